package app.config;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String checks shared by the SDK.
 */
public class StringUtil {
    /**
     * Needs a letter right after < or </. So "a < b" is not a tag, but "<br>" and "</p>" are.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    public static boolean isEmpty(String value) {
        // Whitespace-only text counts as not empty.
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** True when the text holds an HTML tag; null holds none. */
    public static boolean containsHtml(String value) {
        return value != null && HTML_TAG.matcher(value).find();
    }

    public static String toJson(Map<String, Object> values) throws JSONException {
        return new JSONObject(values).toString();
    }
}
