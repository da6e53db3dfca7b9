package api;

import app.listener.CallbackListener;

/**
 * 앱 설치 정보 전송 응답
 */
public class AppInfoResponseHandler extends ConfigResponseHandler {
    /**
     * Handles responses exactly as ConfigResponseHandler does and adds nothing of its own.
     */
    public AppInfoResponseHandler(CallbackListener listener) {
        super(listener);
    }
}
