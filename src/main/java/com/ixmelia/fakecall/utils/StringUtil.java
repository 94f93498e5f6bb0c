/*
 * Static text check used before form values get their defaults; the private constructor keeps it
 * from being instantiated.
 */
package com.ixmelia.fakecall.utils;

public final class StringUtil {

    private StringUtil() { }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
