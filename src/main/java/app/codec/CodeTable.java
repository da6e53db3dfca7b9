package app.codec;

/**
 * Lookup table of SdkSettings.decodeText: symbols[i] has the code codes[i], and decoded[i] is the
 * text of that code. The table's entries are not part of this source.
 */
public class CodeTable {
    /**
     * The three arrays are parallel and must keep the same length and order.
     */
    public static String[] symbols = {};
    public static int[] codes = {};
    public static String[] decoded = {};
}
