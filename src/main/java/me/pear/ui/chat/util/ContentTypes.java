/*
 * Holds a shared timeout of 20 seconds, expressed in milliseconds.
 */
package me.pear.ui.chat.util;

import java.util.concurrent.TimeUnit;

public class ContentTypes {

    public static final long TIMEOUT = TimeUnit.SECONDS.toMillis(20);

}
