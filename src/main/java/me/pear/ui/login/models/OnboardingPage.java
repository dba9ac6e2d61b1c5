/*
 * Holds a message resource id and an image resource id for one onboarding page, both fixed at
 * construction.
 */
package me.pear.ui.login.models;

public class OnboardingPage {

    private int message;
    private int image;


    public OnboardingPage(int message, int image) {
        this.message = message;
        this.image = image;
    }


    public int getImage() {
        return image;
    }


    public int getMessage() {
        return message;
    }
}
