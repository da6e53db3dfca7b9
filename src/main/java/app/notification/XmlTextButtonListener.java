/*
 * Click handler for XML text-popup buttons: it runs the callback the shared config returns for its
 * button index.
 */
package app.notification;

import android.view.View;

public class XmlTextButtonListener implements View.OnClickListener {

	public final PushPopupActivity activity;
	public final int buttonIndex;

	public XmlTextButtonListener(PushPopupActivity activity, int buttonIndex) {
		this.activity = activity;
		this.buttonIndex = buttonIndex;
	}

	@Override
	public void onClick(View v) {
		activity.config.getBottomButtonListener(buttonIndex).invoke();
	}
}
