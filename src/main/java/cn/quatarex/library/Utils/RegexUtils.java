/*
 * Checks text against a regular expression without throwing on null text.
 */
package cn.quatarex.library.Utils;

import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public final class RegexUtils {

    private RegexUtils() {
    }

    /**
     * True when the whole text matches; a null text never matches.
     */
    public static boolean matches(String regex, String text) {
        // Pattern.matches compiles the regex on every call and must match the whole text: "\\d+"
        // against "123a" gives false.
        return text != null && Pattern.matches(regex, text);
    }
}
