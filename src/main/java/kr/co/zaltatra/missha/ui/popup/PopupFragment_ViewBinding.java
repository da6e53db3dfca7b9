/*
 * Connects PopupFragment to its inflated layout: the constructor stores the container FrameLayout
 * in the fragment and routes taps on the close button to closeButtonTouched through a debounced
 * listener. findRequiredView and castView throw with the given description if the id is missing or
 * has the wrong type. unbind clears both links, and a second unbind throws.
 */
package kr.co.zaltatra.missha.ui.popup;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import kr.co.zaltatra.missha.R;

public class PopupFragment_ViewBinding implements Unbinder {
  public PopupFragment target;

  public View closeButton;

  public PopupFragment_ViewBinding(final PopupFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.webPopupFragmentContainer, "field 'webviewContainer'");
    target.webviewContainer = Utils.castView(view, R.id.webPopupFragmentContainer, "field 'webviewContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.popup_close_button, "method 'closeButtonTouched'");
    closeButton = view;
    closeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonTouched();
      }
    });
  }

  @Override
  public void unbind() {
    PopupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest so a repeated unbind fails at the check above.
    this.target = null;

    target.webviewContainer = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
