/*
 * Maps a card number's digits to a network and its icon, using the first prefix that matches.
 */
package com.cashfree.pg.ui.hidden.utils;

import com.cashfree.pg.ui.R;

/**
 * Card networks told apart by a number's leading digits.
 */
public enum CardType {
    VISA(R.drawable.cf_ic_visa, "4"),
    MASTERCARD(R.drawable.cf_ic_mastercard, "51", "52", "53", "54", "55", "22", "23", "24", "25", "26", "27"),
    AMEX(R.drawable.cf_ic_amex, "34", "37"),
    RUPAY(R.drawable.cf_ic_rupay, "60", "65", "81", "82", "508"),
    /**
     * UNKNOWN has no prefixes, so of never matches it in the loop and returns it only as the
     * fallback.
     */
    UNKNOWN(null);

    private final Integer iconResource;
    private final String[] prefixes;

    CardType(Integer iconResource, String... prefixes) {
        this.iconResource = iconResource;
        this.prefixes = prefixes;
    }

    /**
     * The network's icon, or null for an unknown card.
     */
    public Integer getIconResource() {
        return iconResource;
    }

    /**
     * Types are checked in declaration order: "4111" gives VISA, "2221" gives MASTERCARD, and "5"
     * alone gives UNKNOWN until a second digit arrives.
     */
    static CardType of(String digits) {
        for (CardType type : values()) {
            for (String prefix : type.prefixes) {
                if (digits.startsWith(prefix)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
