package com.hiayi.dialog.common.util;

/** Lenient number parsing: text that is not a number gives 0. */
public class ConvertUtils {

    public static int toInt(CharSequence text) {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(String text) {
        try {
            return Double.parseDouble(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
