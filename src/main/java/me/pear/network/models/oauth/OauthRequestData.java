/*
 * Holds the provider name, token, gender and birthday for a third-party sign-in; only gender and
 * birthday can be read back, and no value is checked or formatted here.
 */
package me.pear.network.models.oauth;

/**
 * The provider's login data, sent under "oauth"; the birthday goes out as dd-MM-yyyy.
 */
public class OauthRequestData {

    private String provider;
    private String token;
    private String gender;
    private String birthday;

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
