package com.cashfree.pg.ui.hidden.utils;

public final class UrlUtils {

    /** The image host: the system property "cashfree.pg.image_base_url", ending in "/". */
    private static final String BASE_URL = System.getProperty("cashfree.pg.image_base_url", "http://localhost:8089/");

    private UrlUtils() {
    }

    /**
     * The URL of a bank's logo for the given theme, such as BASE/light/hdfc.png.
     */
    public static String buildUrl(String name, String theme) {
        // No escaping: name and theme go into the path as they are.
        return BASE_URL + theme + "/" + name + ".png";
    }
}
