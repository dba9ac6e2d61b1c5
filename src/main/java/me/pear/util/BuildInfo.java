/*
 * Formats a fixed version label once; Locale.US keeps digits ASCII.
 */
package me.pear.util;

import java.util.Locale;

public class BuildInfo {

    public static final String VERSION_STRING = String.format(Locale.US, "%s Build: %d", "1.0.3",
            2301);
}
