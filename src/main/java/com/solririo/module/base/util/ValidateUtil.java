/*
 * Forwards phone checks to StringUtil.isPhoneNumber.
 */
package com.solririo.module.base.util;

public class ValidateUtil {

    public static boolean isPhoneNumber(String phone) {
        return StringUtil.isPhoneNumber(phone);
    }
}
