package app.notification;

import android.view.View;

import app.config.ScreenConfig.ActionCallback;

/**
 * @Description : {@link PushPopupActivity}의 리치 ppy 버튼 눌렀을 경우 처리
 * @see {@link PushPopupActivity}
 */
public class BottomRichButtonListener implements android.view.View.OnClickListener {
	/**
	 * Held so the click can reach the activity's shared config.
	 */
	public final PushPopupActivity activity;
	public final int buttonIndex;

	/**
	 * 버튼 클릭별 인덱스 부여
	 */
	public BottomRichButtonListener(PushPopupActivity activity, int buttonIndex) {
		this.activity = activity;
		this.buttonIndex = buttonIndex;
	}

	/**
	 * 리치/간편 ppy 버튼 클릭 hook
	 */
	@Override
	public void onClick(View v) {
		// The callback array comes from the config map, not getBottomButtonListener.
		ActionCallback[] callback = activity.config.values.containsKey("bottom_btn_rich_clickListener") ? (ActionCallback[])activity.config.values.get("bottom_btn_rich_clickListener")
				: null;
		// Without a configured array the click does nothing; a configured one must have an entry
		// for every bottom button index.
		if (callback != null) {
			callback[buttonIndex].invoke();
		}
	}
}
