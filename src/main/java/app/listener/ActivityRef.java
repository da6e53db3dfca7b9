package app.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * The main screen as the chrome client sees it.
 */
public interface ActivityRef {
    /**
     * 페이지의 파일 선택(input type=file): 고른 파일은 callback으로 페이지에 돌려줍니다.
     */
    void openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);
}
