/*
 * Click handler for default text-popup buttons: on click, it runs the callback that the shared
 * config returns for the button index it was created with.
 */
package app.notification;

import android.view.View;

public class BottomButtonListener implements View.OnClickListener {

	public final PushPopupActivity activity;
	public final int buttonIndex;

	public BottomButtonListener(PushPopupActivity activity, int buttonIndex) {
		this.activity = activity;
		this.buttonIndex = buttonIndex;
	}

	@Override
	public void onClick(View v) {
		activity.config.getBottomButtonListener(buttonIndex).invoke();
	}
}
