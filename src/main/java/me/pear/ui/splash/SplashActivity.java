package me.pear.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import me.pear.data.LocalStorage;
import me.pear.data.keys.FlagKey;
import me.pear.ui.base.BaseActivity;
import me.pear.ui.comparisons.ComparisonActivity;
import me.pear.ui.login.WelcomeActivity;

/**
 * Launcher: a signed-in user goes on to the comparisons, with the extras of a tapped push
 * notification; anyone else to the welcome screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        if (LocalStorage.open(this).getFlag(FlagKey.USER_LOGGED_IN, false)) {
            intent = new Intent(this, ComparisonActivity.class);
            // A plain launch has no extras, and getExtras() then returns null. A tapped
            // notification's extras are passed on to the comparisons.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        } else {
            intent = new Intent(this, WelcomeActivity.class);
        }
        startActivity(intent);
        // finish() removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
