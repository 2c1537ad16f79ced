package com.velrivik.base.utils;

import java.util.regex.Pattern;

/**
 * Account and password rules of the sign-in, registration and member screens.
 */
public class UserVerifyUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Digits only (an optional leading +), 6 to 15 of them: the length of international numbers. */
    private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{6,15}$");
    /** 6 to 20 letters, digits or the symbols the password field lets through, with a letter and a digit. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9`~!@#$%^&*()\\-_=+,.;':|><?]{6,20}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    /**
     * Masks an account for display: a phone number keeps its first 3 and last 4 digits
     * (138****5678), an e-mail its first character and domain (a****@mail.com); other names are
     * returned unchanged.
     */
    public static String accountMask(String account) {
        // length >= 8 keeps the first 3 and last 4 from overlapping. A leading + counts in both,
        // so +8613812345678 gives +86****5678.
        if (isMobileNumber(account) && account.length() >= 8) {
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        if (isEmail(account)) {
            // This keeps one character before the mask and everything from @ on.
            return account.charAt(0) + "****" + account.substring(account.indexOf('@'));
        }
        return account;
    }
}
