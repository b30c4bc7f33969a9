package com.nortalio.sdk.util;

/**
 * Input checks shared by the account screens.
 */
public class StringUtil {

    public static boolean isEmail(String text) {
        return text != null && text.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /**
     * A password is 6 to 16 letters or digits.
     */
    public static boolean checkPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }
}
