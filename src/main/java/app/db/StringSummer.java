/*
 * Adds up integer strings, returning 0 if the array is null or any element is null or not a valid
 * integer.
 */
package app.db;

import java.util.FormatFlagsConversionMismatchException;

public class StringSummer {
    public StringSummer() {
    }

    /**
     * For example, "3", "4" gives 7, "3", "x" gives 0, and no arguments give 0; sums past the int
     * range wrap around.
     */
    public int sumOfInts(String... values) {
        try {
            int amount = 0;
            int length = values.length;

            int i;
            String s;
            for(i = 0; i < length; ++i) {
                s = values[i];
                amount += Integer.parseInt(s);
            }

            return amount;
        } catch (NullPointerException | FormatFlagsConversionMismatchException | NumberFormatException e) {
            return 0;
        }
    }
}
