package support;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import app.config.TmsLog;
import kr.co.zaltatra.missha.NuncApplication;

/**
 * Called when the session cookies are removed at start; writes the remaining cookies to storage.
 */
public class CookieClearCallback implements ValueCallback<Boolean> {
    public final NuncApplication application;

    public CookieClearCallback(NuncApplication application) {
        this.application = application;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        TmsLog.debug("session cookies removed: " + removed);
        // flush writes the cookie state left after the removal to storage now.
        CookieManager.getInstance().flush();
    }
}
