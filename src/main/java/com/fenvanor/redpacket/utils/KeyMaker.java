/*
 * Builds random key strings and prefixed key values from a character set of digits and lowercase
 * letters. A static counter shared by all callers caps makeKey at 500 results, after which it
 * returns empty strings until resetJoins_counter clears the counter.
 */
package com.fenvanor.redpacket.utils;

import java.security.SecureRandom;
import java.util.Arrays;

public class KeyMaker {

    final static String keys = "1234567890abcdefghijklmnopqrstuvwxyz";
    private static int joins_counter = 0;

    public void resetJoins_counter() {
        joins_counter = 0;
    }

    public static String getMtkey() {
        int leth = 32;
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        // The pre-decrement runs the loop 31 times, so the key is 31 characters long.
        while (--leth > 0) {
            sb.append(keys.charAt(random.nextInt(keys.length())));
        }
        return sb.toString();
    }

    public static String makeKey(char[] chars, String mtkey) {

        String rs = "";
        // The counter rises on every call, early returns included. The 501st call and every later
        // one return "" until the counter is reset.
        if (++joins_counter > 500) {
            return rs;
        } else {
            rs = "B";
        }

        if (chars == null) {
            return rs;
        }

        // An empty array, or one whose first char is among keys, takes this branch, giving "BT"
        // followed by the mtkey.
        if (!containChineseChar(chars)) {
            rs += 'T' + mtkey;
            return rs;
        } else {
            // Sorts the caller's array in place, and this result has no "B" prefix.
            Arrays.sort(chars);
            return new String(chars);
        }

    }

    private static boolean containChineseChar(char[] chars) {

        if (chars.length == 0) {
            return false;
        }

        // Only the first char is checked, so {'a','中'} is treated as holding no such char.
        if (keys.contains("" + chars[0])) {
            return false;
        }

        return true;
    }

}
