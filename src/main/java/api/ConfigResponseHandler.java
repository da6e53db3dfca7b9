/*
 * Adapts ApiService callbacks to a CallbackListener. A success body goes to onEvent as a
 * JsonObject, while every other outcome, whether a non-success body or a transport or parse
 * failure, reaches onResult as a string.
 */
package api;

import com.google.gson.JsonObject;

import app.listener.CallbackListener;
import app.util2.AppUtils;

/**
 * 쇼핑몰 API 응답을 리스너로 넘깁니다: 성공(code 1000)은 onEvent, 그 외는 onResult.
 */
public class ConfigResponseHandler implements ApiService.Callback {
    public final CallbackListener listener;

    public ConfigResponseHandler(CallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(JsonObject body) {
        // With no listener the response is dropped.
        if (listener == null) {
            return;
        }
        if (AppUtils.isSuccessResponse(body)) {
            listener.onEvent(body);
        } else {
            // A non-success body is passed on as its JSON text, the same method that receives
            // failure messages.
            listener.onResult(body.toString());
        }
    }

    @Override
    public void onFailure(String message) {
        if (listener != null) {
            listener.onResult(message);
        }
    }
}
