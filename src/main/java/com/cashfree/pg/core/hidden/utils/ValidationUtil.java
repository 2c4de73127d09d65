package com.cashfree.pg.core.hidden.utils;

import java.util.regex.Pattern;

public final class ValidationUtil {

    /** A handle, "@", and a provider name, such as "asha.rao@okbank". */
    private static final Pattern UPI_VPA = Pattern.compile("[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,63}");

    private ValidationUtil() {
    }

    public static boolean isUpiVpaValid(String vpa) {
        // The whole string must match, not just a part of it; a null vpa throws
        // NullPointerException.
        return UPI_VPA.matcher(vpa).matches();
    }
}
