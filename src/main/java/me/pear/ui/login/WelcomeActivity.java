/*
 * Sets up the welcome screen and the two ways to sign in. The three onboarding pages are passed to
 * the pager adapter in display order. This activity is both host and callback of FacebookLogin,
 * and it forwards activity results to FacebookLogin so the Facebook flow can finish. onComplete
 * stores the login flag and replaces the task with the comparison screen. onFailure maps each
 * error kind to a dialog or a snackbar.
 */
package me.pear.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.Arrays;

import me.pear.R;
import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.network.actions.FacebookLogin;
import me.pear.network.callbacks.AuthCallback;
import me.pear.ui.base.BaseActivity;
import me.pear.ui.comparisons.ComparisonActivity;
import me.pear.ui.dialogs.MessageDialogs;
import me.pear.ui.login.adapters.OnboardingPagerAdapter;
import me.pear.ui.login.models.OnboardingPage;
import me.pear.ui.policy.ViewUtils;

/**
 * Entry screen for a signed-out user: the onboarding pages, Facebook sign-in and the way to the
 * e-mail sign-in.
 */
public class WelcomeActivity extends BaseActivity implements AuthCallback {

    private FacebookLogin facebookLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ((ViewPager) findViewById(R.id.welcome_pager)).setAdapter(new OnboardingPagerAdapter(getSupportFragmentManager(),
                Arrays.asList(new OnboardingPage(R.string.welcome_page_compare, 0),
                        new OnboardingPage(R.string.welcome_page_match, 0),
                        new OnboardingPage(R.string.welcome_page_chat, 0))));

        // Created in onCreate. onActivityResult and onDestroy use it without a null check, so they
        // rely on onCreate having run.
        facebookLogin = new FacebookLogin(this, this);
        findViewById(R.id.welcome_facebook_button).setOnClickListener(view -> facebookLogin.login());
        // A plain start keeps this screen on the back stack, so Back from the e-mail sign-in
        // returns here.
        findViewById(R.id.welcome_email_button).setOnClickListener(view -> startActivity(new Intent(this, LoginActivity.class)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, without checking the request code here.
        facebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy().
        facebookLogin.release();
        super.onDestroy();
    }

    /**
     * The backend knows the Facebook user now; the login flag is what the next start looks at.
     */
    @Override
    public void onComplete() {
        // The flag is written before the next screen starts.
        LocalStorage.open(this).putFlag(FlagKey.USER_LOGGED_IN, true);
        Intent intent = new Intent(this, ComparisonActivity.class);
        // Clears the task so Back cannot return to the welcome screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure(FacebookLogin.FacebookError error) {
        switch (error) {
            case UNDERAGE:
                MessageDialogs.showErrorDialog(this, R.string.facebook_underage);
                break;
            case INTERNET:
                ViewUtils.showNoInternetSnackbar(this);
                break;
            case ERROR:
                MessageDialogs.showErrorDialog(this, R.string.dialog_general_error);
                break;
            // Any other error value is ignored without feedback.
            default:
                break;
        }
    }
}
