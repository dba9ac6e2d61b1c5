package me.pear.ui.terms;

import me.pear.R;

/**
 * The web pages that the settings open, each with its title and its path on the website.
 */
public enum TermsPage {
    /**
     * Each path is appended straight to the website base URL, which ends with a slash, so paths
     * carry no leading slash.
     */
    ALGORITHM(R.string.terms_algorithm, "algorithm"),
    PRIVACY(R.string.terms_privacy, "privacy"),
    SUPPORT(R.string.terms_support, "support"),
    TERMS(R.string.terms_terms, "terms");

    private final int title;
    private final String path;

    TermsPage(int title, String path) {
        this.title = title;
        this.path = path;
    }

    public int getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
