/*
 * Formats numbers for display. It cuts a double to a set number of decimals, scales byte counts
 * into B, KB, MB or GB strings, and computes whole-number percentages.
 */
package com.fenvanor.redpacket.utils;

public class BoyaaMath {
    private static String[] unitType = { "B", "KB", "MB", "GB" };

    /**
     * Cuts the text of String.valueOf rather than rounding: 1234.5678 with decimal 2 gives
     * "1234.56".
     */
    public static String double2String(double d, int decimal) {
        String ds = String.valueOf(d);
        int dotPos = ds.indexOf(".");
        int decimalLength = ds.substring(dotPos + 1).length();
        int minLength = Math.min(decimalLength, decimal);
        return ds.substring(0, dotPos + 1 + minLength);
    }

    public static String reduceUnit(long l) {
        int times = 0;
        // The test is strictly greater than 1024, so 1024 stays "1024B". Integer division drops
        // the remainder: 5000000 becomes 4882, then 4, giving "4MB".
        while (l > 1024) {
            l /= 1024;
            times++;
        }
        return String.valueOf(l) + unitType[times];
    }

    public static String reduceUnit(double d, int decimal) {
        int times = 0;
        while (d > 1024) {
            d /= 1024;
            times++;
        }
        return double2String(d, decimal) + unitType[times];
    }

    // 双精度浮点数相除
    public static int percent(double dividend, double divisor) {
        // Both values are narrowed to float before dividing, and the product is truncated: 1 and 3
        // give 33.
        return divisor == 0 ? 0
                : (int) (((float) dividend / (float) divisor) * 100);
    }

    public static int percent(int numerator, int denominator) {
        double quotient = numerator * 1.0 / denominator;
        return (int) (quotient * 100);
    }
}
