package com.cashfree.pg.base.util;

/**
 * Both checks treat null as having no text.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(String text) {
        // Whitespace counts as text here: " " is not empty, though isBlank(" ") is true.
        return text == null || text.isEmpty();
    }
}
