/*
 * Formats double amounts, either as default-locale currency or as two-decimal text after rounding
 * to cents.
 */
package com.zalratra.yellibbaselibrary;

import java.text.NumberFormat;

public class YELCurrency {

    public static String toCurrencyString(double number) {
        NumberFormat lCurrencyFormatter = NumberFormat.getCurrencyInstance();
        return lCurrencyFormatter.format(number);
    }
    public static String toString(double number) {
        return String.format("%.2f",toMoney(number));
    }
    public static double toMoney(double num) {
        // Rounds to cents: 12.346 becomes 1234.6, rounds to 1235, then gives 12.35.
        return (double) Math.round((num) * 100) / 100;
    }
}
