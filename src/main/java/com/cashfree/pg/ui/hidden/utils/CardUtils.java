/*
 * Card entry helpers that work on digits only: they group a number in fours while keeping the
 * cursor in place, tell the network and whether the number is full from those digits, and check an
 * "MM/YY" expiry against the current month.
 */
package com.cashfree.pg.ui.hidden.utils;

import java.util.Calendar;

public final class CardUtils {

    private CardUtils() {
    }

    /**
     * Groups the digits in fours, keeping the cursor after the same digit it followed.
     */
    public static CardFormatResult formatCardNumber(String text, int cursor) {
        // The cursor is clamped to the text's bounds before the digits to its left are counted.
        int digitsBeforeCursor = stripFormatting(text.substring(0, Math.max(0, Math.min(cursor, text.length())))).length();
        String digits = stripFormatting(text);
        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
            // The cursor goes just after the last digit that was to its left: "41111" with cursor
            // 5 gives "4111 1" and cursor 6; a cursor of 0 stays 0.
            if (i < digitsBeforeCursor) {
                newCursor = formatted.length();
            }
        }
        // needsUpdate is false when the text already has this grouping, so callers can skip
        // rewriting it.
        return new CardFormatResult(formatted.toString(), newCursor, !formatted.toString().equals(text));
    }

    public static CardType getCardType(String text) {
        return CardType.of(stripFormatting(text));
    }

    /**
     * True once the number has all its digits: 15 for Amex, 16 for every other card.
     */
    public static boolean hasFullNumber(String text) {
        // The length check is a minimum, so extra digits still count as full.
        return stripFormatting(text).length() >= (getCardType(text) == CardType.AMEX ? 15 : 16);
    }

    public static String stripFormatting(String text) {
        return text.replaceAll("\\D", "");
    }

    /**
     * True for "MM/YY" with a month 01–12 that is this month or later.
     */
    public static boolean isValidExpiry(String expiry) {
        if (!expiry.matches("\\d\\d/\\d\\d")) {
            return false;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        // Two-digit years are taken as 2000 plus YY.
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return month >= 1 && month <= 12
                && (year > thisYear || year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }

    public static class CardFormatResult {
        private final String text;
        private final int cursorPosition;
        private final boolean needsUpdate;

        CardFormatResult(String text, int cursorPosition, boolean needsUpdate) {
            this.text = text;
            this.cursorPosition = cursorPosition;
            this.needsUpdate = needsUpdate;
        }

        public boolean needsUpdate() {
            return needsUpdate;
        }

        public String getText() {
            return text;
        }

        public int getCursorPosition() {
            return cursorPosition;
        }
    }
}
