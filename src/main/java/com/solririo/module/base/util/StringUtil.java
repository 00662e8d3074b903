/*
 * Null-safe text checks and one number format used by forms. The phone, password and SMS checks
 * each test the whole input.
 */
package com.solririo.module.base.util;

import java.text.DecimalFormat;

/**
 * String checks. isPhoneValid and isPhoneFormatValid are other names for isPhoneNumber.
 */
public class StringUtil {

    /**
     * True for null or a value whose text is empty.
     */
    public static boolean isEmpty(Object value) {
        // Only length counts, so a value of spaces is not empty; any object works through its
        // toString.
        return value == null || value.toString().length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * At most two decimals: 3.5 gives "3.5", 0 gives "0".
     */
    public static String formatDecimal(float value) {
        // Rounds to two decimals at most: 12.3456 gives 12.35.
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to fit, so spaces or a +86 prefix fail; \d here matches
        // ASCII digits only.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isPhoneValid(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isPhoneFormatValid(String phone) {
        return isPhoneNumber(phone);
    }

    /**
     * 6 to 20 characters after trimming.
     */
    public static boolean isPasswordValid(String password) {
        // The length test uses the trimmed text, so five letters with spaces around them fail;
        // spaces inside the password still count.
        return password != null && password.trim().length() >= 6 && password.trim().length() <= 20;
    }

    /**
     * SMS codes are 6 digits.
     */
    public static boolean isSmsCodeValid(String code) {
        // Exactly six ASCII digits, with no spaces.
        return code != null && code.matches("\\d{6}");
    }
}
