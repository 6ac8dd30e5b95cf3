package com.solnotra.ceramah;

import java.util.Locale;

public class NumberUtils {
    /**
     * With decimals 0 the result has grouping and two decimals when there is a fraction. With -1
     * it has no grouping and two decimals. Any other value gives that many decimals. Whole numbers
     * always print without decimals. In a US locale, 1234.5 with 0 gives "1,234.50" and 1234.0
     * gives "1,234".
     */
    public static String formatNumber(double number, int decimals) {
        long longNumber = (long)number;
        double sisa = number - longNumber;

        if(decimals == 0){
            if(sisa != 0) {
                return String.format(Locale.getDefault(), "%,.2f", number);
            } else {
                return String.format(Locale.getDefault(), "%,d", longNumber);
            }
        } else if(decimals == -1) {
            if(sisa != 0) {
                return String.format(Locale.getDefault(), "%.2f", number);
            } else {
                return String.format(Locale.getDefault(), "%d", longNumber);
            }
        } else {
            if(sisa != 0) {
                return String.format(Locale.getDefault(), "%." + String.valueOf(decimals) + "f", number);
            } else {
                return String.format(Locale.getDefault(), "%d", longNumber);
            }
        }

    }

    /**
     * A plain character swap with no locale handling.
     */
    public static String dotToComma(String val) {
        return val.replace(".", ",");
    }

    public static String commaToDot(String val) {
        return val.replace(",", ".");
    }
}
