/*
 * Formats an int, or a string holding one, as a short label with one decimal and a K, M or B
 * suffix.
 */
package com.talderex.dongxi.utility;

/**
 * Number shrinker: Shrink big number strings into smaller, readable number
 * strings.
 * <p/>
 */
public class NumberUtils {

    private static final float THOUSAND = 1E3f;
    private static final float MILLION = 1E6f;
    private static final float BILLION = 1E9f;

    public static String numberShrinker(int number) {

        String numStr;

           // Dividing by float constants keeps the fraction, so 1,500,000 gives "1.5M" and 999
           // stays "999"; any negative number falls through to the plain branch.
           if (number/BILLION >= 1) {
            // Visual check: 1,000,000,000 -> 1.0B
            numStr = String.format("%.1fB", number/BILLION);
        }else if (number/MILLION >= 1) {
            numStr = String.format("%.1fM", number/MILLION);
        }else if (number/THOUSAND >= 1) {
            // Visual check: 10,000 -> 10.0K
            numStr = String.format("%.1fK", number/THOUSAND);
        } else {
            numStr = String.valueOf(number);
        }
        return numStr;
}

    public static String numberShrinker(String stringNumber){
        try{
            int number = Integer.parseInt(stringNumber);
            stringNumber = numberShrinker(number);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        // After a parse failure stringNumber still holds the original text, so unparsable input
        // comes back unchanged.
        return stringNumber;
    }
}
