package com.calroto.sdk.internal.telemetry;

/**
 * Names in the form of the telemetry JSON: lower case, with an underscore before each capital that
 * follows a lower-case letter or a digit ("TalkBack" gives "talk_back", "Voice_Access" gives
 * "voice_access").
 */
final class AndroidFieldNamingStrategy {

    private AndroidFieldNamingStrategy() {
    }

    static String handleWords(String name) {
        StringBuilder words = new StringBuilder(name.length() + 4);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char previous = name.charAt(i - 1);
                // An underscore goes only after a lower-case letter or a digit, so a run of
                // capitals stays one word: "URLField" gives "urlfield" and "Tab2Go" gives
                // "tab2_go".
                if (Character.isLowerCase(previous) || Character.isDigit(previous)) words.append('_');
            }
            words.append(Character.toLowerCase(c));
        }
        return words.toString();
    }
}
