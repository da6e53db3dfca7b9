/*
 * Concatenates two strings; a null argument becomes the text "null".
 */
package text;

/**
 * Joins two strings.
 */
public class TextJoiner {

    public static String join(String first, String second) {
        return first + second;
    }
}
