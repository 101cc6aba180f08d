package alrolia.io;

import java.util.StringTokenizer;

/**
 *
 * Utility class, offers some helpful methods.
 */
public class stringHelper {

    /**
     * Streams the parameters of a funktion call.
     * @param input The stringrepresentation of a funktion.
     * @param regex The seperating divisor, usualy ",".
     * @return The parameters as array.
     */
    public static String[] get_parameters(String input, String regex) {
        // Keeps the text between the last "(" and the first ")", then cuts it at any character of
        // regex, so "f(a,b)" with "," gives {"a", "b"}.
        String next = "";
        StringTokenizer tmp = new StringTokenizer(input, ")");
        String inner = tmp.nextToken();
        tmp = new StringTokenizer(inner, "(");
        int counter = 0;
        while (tmp.hasMoreElements()) {
            next = tmp.nextToken();
        }
        if (inner.endsWith("(")) {
            next = "";
        }
        tmp = new StringTokenizer(next, regex);
        String[] result = new String[tmp.countTokens()];
        while (tmp.hasMoreElements()) {
            next = tmp.nextToken();
            result[counter] = next;
            counter++;
        }
        return result;
    }

    /** Streams the time value of a stringrepresentation.<br>
     * Valid is: [ms], [s], [m].
     * @param input String to convert.
     * @return Corresponding long value in milliseconds.
     */
    public static long get_parameter(String input) {
        // Units are tried in the order ms, s, m, and done blocks the later tries, since "500ms"
        // also contains "s" and "m". "2s" gives 2000, "1.5m" gives 90000, and no unit gives 0.
        String[] tmp = input.split("ms");
        boolean done = false;
        long value = 0;
        if (!input.equals(tmp[0])) {
            if (!done) {
                value = Long.parseLong(tmp[0]);
                done = true;
            }
        }
        tmp = input.split("s");
        if (!input.equals(tmp[0])) {
            if (!done) {
                value = (long) (1000 * Double.parseDouble(tmp[0]));
                done = true;
            }
        }
        tmp = input.split("m");
        if (!input.equals(tmp[0])) {
            if (!done) {
                value = (long) (60000 * Double.parseDouble(tmp[0]));
                done = true;
            }
        }
        return (value);
    }

    /** Streams the numeric value of this string representation.
     * <br><b> Caution!</b> Deletes the [px] statement in every case.
     * @param input The string to convert.
     * @return The corresponding value.
     */
    public static double get_value(String input) {
        // Text from the first "px" on is dropped, so "12px" and "12" both give 12.0.
        String[] tmp = input.split("px");
        return Double.parseDouble(tmp[0]);
    }

    /** Seperates a String at the given token and streams out a
     * string array with all parts.
     * @param input The input string.
     * @param delim The Token at which the input string is divided.
     * @return A String Array with all the parts.
     */
    public static String[] split(String input, String delim) {
        String next = "";
        // delim is a set of characters and empty parts are skipped, so "a,,b" gives {"a", "b"}.
        StringTokenizer tmp = new StringTokenizer(input, delim);
        String[] result = new String[tmp.countTokens()];
        int counter = 0;
        while (tmp.hasMoreElements()) {
            next = tmp.nextToken();
            result[counter] = next;
            counter++;
        }
        return result;
    }
}
