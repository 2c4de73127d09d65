/*
 * Bundles four colour strings for the checkout: navigation bar background, primary text, button
 * background and button text. They are stored as given, with no parsing or checking here.
 */
package com.cashfree.pg.core.api;

/**
 * The checkout's colours, each as text Color.parseColor reads, such as "#6A3FD3".
 */
public class CFTheme {

    private final String navigationBarBackgroundColor;
    private final String primaryTextColor;
    private final String buttonBackgroundColor;
    private final String buttonTextColor;

    /**
     * Argument order matters. The example passes "#6A3FD3" for the bar, "#212121" for text,
     * "#6A3FD3" for the button and "#FFFFFF" for the button text.
     */
    public CFTheme(String navigationBarBackgroundColor, String primaryTextColor,
                   String buttonBackgroundColor, String buttonTextColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
        this.primaryTextColor = primaryTextColor;
        this.buttonBackgroundColor = buttonBackgroundColor;
        this.buttonTextColor = buttonTextColor;
    }

    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }
}
