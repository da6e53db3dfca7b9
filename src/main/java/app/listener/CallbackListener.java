package app.listener;

import com.google.gson.JsonObject;

/**
 * SDK 콜백 이벤트를 외부에 전달하기 위한 리스너 인터페이스입니다.
 *
 * <p>
 * - {@code onResult} : 단순 문자열 이벤트를 전달할 때 호출됩니다.
 * </p>
 * <p>
 * - {@code onEvent} : 구조화된 {@link JsonObject} 객체를 통해 상세 정보를 전달할 때 호출됩니다.
 * </p>
 *
 * <p>
 * 사용자는 이 인터페이스를 구현하여 SDK의 이벤트를 받아 처리할 수 있습니다.
 * </p>
 *
 * <blockquote><pre>
 * public class MainActivity implements CallbackListener {
 *     @Override
 *     public void onEvent(JsonObject event) {
 *         // JSON 데이터 처리
 *         Log.d("TMS", "Received event: " + event.toString());
 *     }
 *
 *     @Override
 *     public void onResult(String event) {
 *         // 단순 문자열 이벤트 처리
 *         Log.d("TMS", "Received result: " + event);
 *     }
 * }
 * </pre></blockquote>
 *
 * @see JsonObject
 */
public interface CallbackListener {

	/**
	 * SDK 이벤트 발생 시 결과를 문자열 형태로 전달받습니다.
	 *
	 * @param event SDK 내부에서 발생한 이벤트를 나타내는 문자열
	 */
	void onResult(String event);

	/**
	 * SDK 이벤트 발생 시 결과를 {@link JsonObject} 형태로 전달받습니다.
	 *
	 * @param jsonObject {@link JsonObject} 타입의 구조화된 결과 데이터 객체
	 */
	void onEvent(JsonObject jsonObject);
}
