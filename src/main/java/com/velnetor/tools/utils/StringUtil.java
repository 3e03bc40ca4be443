package com.velnetor.tools.utils;

import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isSameStr(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 手机号: 11 digits starting with 1.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * 13812345678 -> 138****5678; anything that is not 11 characters long stays as it is.
     */
    public static String phoneNumReplace(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * The last four characters, e.g. the tail of an account number.
     */
    public static String getAfterFour(String str) {
        if (str == null) {
            return "";
        }
        return str.length() > 4 ? str.substring(str.length() - 4) : str;
    }

    /**
     * null when the text is not a number.
     */
    public static Double string2double(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            return Double.valueOf(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The amount as a number, 0 when the text is not one.
     */
    public static double formatMoneyDouble(String money) {
        Double value = string2double(money);
        return value == null ? 0 : value;
    }

    /**
     * The amount with two decimals: "12." -> "12.00".
     */
    public static String formatMoney(String money) {
        return String.format(Locale.US, "%.2f", formatMoneyDouble(money));
    }
}
