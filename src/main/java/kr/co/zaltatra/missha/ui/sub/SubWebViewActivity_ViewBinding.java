/*
 * Binds the webView field of a SubWebViewActivity to the view with id webView using ButterKnife's
 * helpers; unbind clears it again.
 */
package kr.co.zaltatra.missha.ui.sub;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import kr.co.zaltatra.missha.R;

import library.common.BaseActivity_ViewBinding;

public class SubWebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  public SubWebViewActivity target;

  public SubWebViewActivity_ViewBinding(SubWebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView fails when source has no view with this id, and castView fails when that
    // view is not a WebView.
    target.webView = Utils.castView(Utils.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    SubWebViewActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}
