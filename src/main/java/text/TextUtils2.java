package text;

/**
 * Joins two strings.
 */
public class TextUtils2 {

    public static String join(String first, String second) {
        return first + second;
    }
}
