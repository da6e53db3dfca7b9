package app.notification;

import android.view.View;

/**
 * @Description : {@link PushPopupActivity}의 리치 ppy 중 xml로 구성한 ppy 버튼 눌렀을 경우 처리
 * @see {@link PushPopupActivity}
 */
public class XmlRichButtonListener implements View.OnClickListener {
	/**
	 * Held so the click can reach the shared config.
	 */
	public final PushPopupActivity activity;
	public final int buttonIndex;

	/**
	 * 버튼 클릭별 인덱스 부여
	 */
	public XmlRichButtonListener(PushPopupActivity activity, int buttonIndex) {
		this.activity = activity;
		this.buttonIndex = buttonIndex;
	}

	@Override
	public void onClick(View v) {
		// Uses the same getBottomButtonListener lookup as the text buttons, by button index.
		activity.config.getBottomButtonListener(buttonIndex).invoke();
	}
}
