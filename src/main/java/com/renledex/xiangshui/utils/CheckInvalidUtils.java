package com.renledex.xiangshui.utils;

import java.util.regex.Pattern;

/**
 * Input checks for accounts, passwords and verification codes.
 */
public class CheckInvalidUtils {

    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** 6 to 16 visible ASCII characters (the input fields stop at 16). */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    /** Numeric verification code of 4 to 6 digits. */
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");

    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    public static boolean checkPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkVeificationCode(String code) {
        return code != null && CODE.matcher(code.trim()).matches();
    }

    /**
     * True when an account that is neither a phone number nor an e-mail address is made of
     * digits only, i.e. it was meant as a phone number but has the wrong form.
     */
    public static boolean specialABC(String account) {
        return account != null && DIGITS.matcher(account.trim()).matches();
    }
}
