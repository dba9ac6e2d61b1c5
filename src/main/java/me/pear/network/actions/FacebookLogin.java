/*
 * Runs a Facebook sign-in and turns it into a backend OAuth registration. The constructor
 * registers the login callback, and login() starts the Facebook flow. The hosting activity must
 * forward its results through onActivityResult for that callback to fire. A successful login
 * starts a Graph profile fetch that fills requestData. validateProfile then checks gender and,
 * when required, the birthday, asking the user through dialogs or a date picker for anything
 * missing before sendOauthRequest registers the user. Every failure goes through notifyError,
 * which also logs the Facebook session out.
 */
package me.pear.network.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import me.pear.R;
import timber.log.Logger;

import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.data.keys.TokenKey;
import me.pear.network.callbacks.AuthCallback;
import me.pear.network.callbacks.ResponseCallback;
import me.pear.network.models.oauth.OauthRequest;
import me.pear.network.models.oauth.OauthRequestData;
import me.pear.network.status.NetworkError;
import me.pear.ui.dialogs.MessageDialogs;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class FacebookLogin {

    private CallbackManager callbackManager;
    private Activity activity;
    private AuthCallback listener;
    /**
     * This object is shared by the profile callback, the dialogs, the picker and validateProfile.
     * It is replaced on each profile fetch and changed as the user supplies missing fields.
     */
    private OauthRequestData requestData;

    public FacebookLogin(Activity activity, AuthCallback listener) {
        this.activity = activity;
        this.listener = listener;
        registerLoginCallback();
    }

    private void fetchProfile(String fields, final String token) {
        // The callback uses the current access token. A null profile object, or any exception
        // while reading it, falls through to notifyError with ERROR.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
            if (object != null) {
                try {
                    requestData = new OauthRequestData();
                    requestData.setProvider("facebook");
                    requestData.setToken(token);
                    // optString yields an empty string for a missing field, which validateProfile
                    // then treats as missing.
                    requestData.setGender(object.optString("gender"));
                    requestData.setBirthday(object.optString("birthday"));
                    
                    Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
                    // Birthday checks run only when the granted permissions include user_birthday.
                    validateProfile(permissions != null && permissions.contains("user_birthday"));
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            notifyError(FacebookError.ERROR);
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void logout(LogoutCallback callback){

        // Revokes the app's permissions with a DELETE on /me/permissions. Only in the response
        // handler does it log out locally and notify the optional callback, and it does so
        // whatever the Graph result.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions", new Bundle(), HttpMethod.DELETE,
                (graphResponse) -> {

                    LoginManager.getInstance().logOut();

                    if(callback != null){
                        callback.onLoggedOut();
                    }
                }).executeAsync();
    }

    private void registerLoginCallback() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A login result counts only when it carries a non-empty access token
                        // string; the id, gender and birthday fields are then fetched with it.
                        if (loginResult != null && loginResult.getAccessToken() != null &&
                                !TextUtils.isEmpty(loginResult.getAccessToken().getToken())) {
                            fetchProfile("id, gender, birthday", loginResult.getAccessToken().getToken());
                        } else {
                            notifyError(FacebookError.ERROR);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A user cancel maps to CANCELLED, while an SDK error below maps to ERROR.
                        notifyError(FacebookError.CANCELLED);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        notifyError(FacebookError.ERROR);
                    }
                });
    }

    private void showBirthdayPicker() {

        // The latest selectable birthday is exactly 18 years before now, and the picker opens on
        // that date with the year list shown first.
        DateTime maxBirthday = DateTime.now().minusYears(18);

        DatePickerDialog dialog = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    DateTime birthday = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                    requestData.setBirthday(birthday.toString("dd-MM-yyyy", Locale.US));
                    // false skips the birthday parse, which expects MM/dd/yyyy and would fail on
                    // the dd-MM-yyyy value just stored. The maximum date already keeps the age at
                    // 18 or more.
                    validateProfile(false);
                },
                maxBirthday.getYear(), maxBirthday.getMonthOfYear() - 1, maxBirthday.getDayOfMonth());

        dialog.setVersion(DatePickerDialog.Version.VERSION_2);
        dialog.setMaxDate(maxBirthday.toCalendar(null));
        dialog.showYearPickerFirst(true);
        // Dismissing the picker without choosing a date counts as an ERROR failure.
        dialog.setOnCancelListener((cancelledDialog)->notifyError(FacebookError.ERROR));

        dialog.show(activity.getFragmentManager(), "datePickerDialog");
    }

    /**
     * Gender must be exactly "male" or "female", otherwise the user is asked for it. The birthday
     * is checked only when checkBirthday is true.
     */
    private void validateProfile(boolean checkBirthday) {
        // Any other value fails this check and opens the gender dialog, ending this pass; that
        // includes an empty string or a different casing such as "Male".
        if (TextUtils.isEmpty(requestData.getGender()) ||
                !(requestData.getGender().equals("male") || requestData.getGender().equals("female"))) {
            handleMissingField(MissingField.GENDER);
            return;
        }

        if (checkBirthday) {
            if (TextUtils.isEmpty(requestData.getBirthday())) {
                handleMissingField(MissingField.BIRTHDAY);
                return;
            } else {
                try {
                    // Facebook delivers the birthday as MM/dd/yyyy; the backend expects dd-MM-yyyy
                    Date newDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(requestData.getBirthday());
                    DateTime birthday = new DateTime(newDate);
                    // Period counts whole years, so a user one day short of their eighteenth
                    // birthday gets 17 and is rejected as UNDERAGE.
                    int age = new Period(birthday, DateTime.now()).getYears();

                    if (age < 18){
                        notifyError(FacebookError.UNDERAGE);
                        return;
                    }else{
                        // The birthday is stored back in dd-MM-yyyy. A malformed date throws in
                        // parse and is reported as ERROR.
                        requestData.setBirthday(birthday.toString("dd-MM-yyyy", Locale.US));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyError(FacebookError.ERROR);
                    return;
                }
            }
        }
        // Reached only once gender is valid and, when checked, the birthday has parsed to an age
        // of at least 18.
        sendOauthRequest(requestData);
    }

    private enum MissingField {
        BIRTHDAY, GENDER
    }

    private void handleMissingField(MissingField field) {
        switch (field) {
            case BIRTHDAY:
                // Yes opens the birthday picker; No fails with ERROR.
                MessageDialogs.showResponseDialog(activity, R.string.facebook_missing_birthday, R.string.general_yes, R.string.general_no,
                        (dialog, which) -> showBirthdayPicker(),
                        (dialog, which) -> notifyError(FacebookError.ERROR)
                );
                break;
            case GENDER:
                MessageDialogs.showResponseDialog(activity, R.string.facebook_missing_gender, R.string.facebook_gender_female,
                        R.string.facebook_gender_male,
                        (dialog, which) -> {
                            requestData.setGender("female");
                            validateProfile(true);
                        },
                        (dialog, which) -> {
                            requestData.setGender("male");
                            validateProfile(true);
                        });
                break;
        }
    }

    private void notifyError(FacebookError error) {
        Logger.debug("Facebook login error");
        // Every failure, a user cancel included, revokes permissions and logs out of Facebook
        // before the listener is told.
        FacebookLogin.logout(null);
        if (listener != null){
            listener.onFailure(error);
        }
    }

    private void sendOauthRequest(OauthRequestData requestData) {
        // The stored Firebase token is sent along with the OAuth data; an empty string is sent
        // when none is stored.
        String fcmToken = LocalStorage.open(activity).getToken(TokenKey.FIREBASE_TOKEN, "");

        OauthRequest request = new OauthRequest(requestData, fcmToken);

        UserRegistration.registerWithOauth(activity, request, new ResponseCallback<ResponseBody>() {
            @Override
            public void onError(NetworkError networkError) {
                // Only NO_INTERNET maps to INTERNET; AUTHORIZATION and GENERAL_ERROR both become
                // ERROR.
                notifyError(networkError == NetworkError.NO_INTERNET ? FacebookError.INTERNET : FacebookError.ERROR);
            }

            @Override
            public void onSuccess(ResponseBody response) {
                // The Facebook-user flag is set here rather than in
                // UserRegistration.registerWithOauth.
                LocalStorage.open(activity).putFlag(FlagKey.FACEBOOK_USER,true);
                if (listener != null){
                    listener.onComplete();
                }
            }
        });
    }

    public void login(){
        // Logging out first means each login starts a fresh Facebook session instead of reusing
        // the current access token.
        LoginManager.getInstance().logOut();
        // user_birthday must be among these for fetchProfile's callback to turn on the birthday
        // check.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile",
                        "email",
                        "user_birthday",
                        "user_gender"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Must be called from the hosting activity's onActivityResult; otherwise the login
        // callback registered in the constructor never receives the result.
        callbackManager.onActivityResult(requestCode,resultCode, data);
    }

    public void release(){
        // Clears the held references. After this, the failure and success paths skip the listener
        // because it is null.
        activity = null;
        callbackManager = null;
        listener = null;
    }

    /**
     * CANCELLED is for a user cancel, UNDERAGE for a computed age below 18, INTERNET for no
     * connectivity during registration, and ERROR for everything else.
     */
    public enum FacebookError{
        CANCELLED,
        ERROR,
        UNDERAGE,
        INTERNET
    }

    public interface LogoutCallback{
         void onLoggedOut();
    }
}
