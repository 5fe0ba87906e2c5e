/*
 * Each check rejects null and then requires the whole string to match its pattern; the other
 * methods are aliases of the three checks.
 */
package com.ixvalix.common.utils;

import java.util.regex.Pattern;

/**
 * The input rules of the account screens: a mainland mobile number, a password of 6 to 16
 * characters, an SMS code of 6 digits.
 */
public class InputValidator {

    /**
     * 11 digits in all: 1, then 3 to 9, then nine digits. A country-code prefix or separators
     * fail.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    /**
     * Any non-whitespace character counts, so a space anywhere fails, and length is counted in
     * chars.
     */
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,16}");
    private static final Pattern SMS_CODE = Pattern.compile("\\d{6}");

    public static boolean isPhoneNumber(String phone) {
        // matches() needs the whole input, so leading or trailing spaces fail.
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isPassword(String password) {
        return isValidPassword(password);
    }

    public static boolean isSmsCode(String code) {
        return code != null && SMS_CODE.matcher(code).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isValidVerifyCode(String code) {
        return isSmsCode(code);
    }
}
