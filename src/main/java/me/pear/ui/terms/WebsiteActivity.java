/*
 * Opens one website page in a WebView. Callers build the intent with createIntent, and onCreate
 * reads the page back from the extra, shows its title and loads the base URL followed by the
 * page's path.
 */
package me.pear.ui.terms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import me.pear.R;
import me.pear.ui.base.BaseActivity;

/**
 * Shows one page of the website (setting pear.website.url) under its title.
 */
public class WebsiteActivity extends BaseActivity {

    private static final String EXTRA_PAGE = "me.pear.ui.terms.Page";

    /**
     * The enum travels in the intent as a Serializable extra under EXTRA_PAGE.
     */
    public static Intent createIntent(Context context, TermsPage page) {
        return new Intent(context, WebsiteActivity.class).putExtra(EXTRA_PAGE, page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        // The activity must be started with an intent from createIntent, because page is used
        // without a null check.
        TermsPage page = (TermsPage) getIntent().getSerializableExtra(EXTRA_PAGE);
        ((TextView) findViewById(R.id.website_title)).setText(page.getTitle());
        ((WebView) findViewById(R.id.website_web_view))
                .loadUrl(System.getProperty("pear.website.url", "https://website.example/") + page.getPath());
    }
}
