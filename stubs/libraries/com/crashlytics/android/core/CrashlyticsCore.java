// Stand-in for Crashlytics' core (com.crashlytics.android.core), which no registry serves: it keeps
// whether crash reporting is disabled.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    /**
     * Stored only; the real core disables crash reporting.
     */
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
