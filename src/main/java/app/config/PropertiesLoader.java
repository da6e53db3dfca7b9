/*
 * Reads one key from the tms.properties asset, parsing the file again on each call and keeping the
 * latest parse in a shared static field.
 */
package app.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader {
    public static Properties properties;

    public static String loadProperty(Context context, String key) {
        try {
            // Created before the asset is opened, so a read failure leaves an empty set and
            // getProperty returns null instead of throwing.
            properties = new Properties();
            InputStream inputStream = context.getAssets().open("tms.properties");
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            TmsLog.error(e.getMessage());
        } catch (Exception e) {
            TmsLog.error(e.getMessage());
        }

        String value = properties.getProperty(key);
        if (StringUtil.isEmpty(value)) {
            value = "";
        }

        return value;

    }
}
