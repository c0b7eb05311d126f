/*
 * Turns a currency code into the symbol shown in front of a price.
 */
package com.galnotra.sdk.domestic.utils;

import java.util.Currency;
import java.util.Locale;

public class ConversionUtils {
    /**
     * The symbol shown before a price: "¥" for CNY, else the currency's symbol in Chinese, or the
     * code itself when it names no currency; "" for none.
     */
    public static String getCurrencySymbol(String currency) {
        if (currency == null || currency.isEmpty()) {
            return "";
        }
        // ROOT casing keeps "cny" matching in every default locale.
        String code = currency.toUpperCase(Locale.ROOT);
        if (code.equals("CNY")) {
            return "¥";
        }
        try {
            return Currency.getInstance(code).getSymbol(Locale.SIMPLIFIED_CHINESE);
        } catch (IllegalArgumentException e) {
            // The input comes back as it was given, so "xyz" stays lower case.
            return currency;
        }
    }
}
