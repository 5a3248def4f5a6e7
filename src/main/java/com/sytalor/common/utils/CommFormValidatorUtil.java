/*
 * Checks form input. checkPhoneNum accepts only a non-null string of exactly eleven digits
 * starting with 1, so spaces or a leading plus sign fail.
 */
package com.sytalor.common.utils;

import java.util.regex.Pattern;

public class CommFormValidatorUtil {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE_NUM = Pattern.compile("^1\\d{10}$");

    private CommFormValidatorUtil() {
    }

    public static boolean checkPhoneNum(String phoneNum) {
        return phoneNum != null && PHONE_NUM.matcher(phoneNum).matches();
    }
}
