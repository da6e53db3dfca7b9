/*
 * Small string helpers: a non-empty check, which the URL check reuses as its whole test, and a
 * mutable pair of two strings.
 */
package app.util2;

public class UrlUtils {

  public static boolean isNotEmpty(String str) {
    return (str != null && str.length() != 0);
  }

  public static boolean isValidUrl(String url) {
    return isNotEmpty(url);
  }

  public static class StringPair {
    public String first;
    public String second;

    public StringPair(String key, String value) {
      this.first = key;
      this.second = value;
    }
  }
}
