/*
 * Binds MainActivity's view fields to the views found by resource id in the given source view, and
 * clears them again on unbind. The base binding is constructed first and unbound last, so it
 * handles the activity's inherited fields.
 */
package kr.co.zaltatra.missha.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;

import kr.co.zaltatra.missha.R;

import library.common.BaseActivity_ViewBinding;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  public MainActivity target2;

  public MainActivity_ViewBinding(MainActivity target2, View source) {
    super(target2, source);

    this.target2 = target2;

    // findRequiredView throws if the id is missing from source. castView throws if the view is not
    // of the listed class. Both name the quoted field in the message.
    target2.webViewContainer = Utils.castView(Utils.findRequiredView(source, R.id.webViewContainer, "field 'webViewContainer'"), R.id.webViewContainer, "field 'webViewContainer'", FrameLayout.class);
    target2.mSplashImg = Utils.castView(Utils.findRequiredView(source, R.id.splash_img, "field 'mSplashImg'"), R.id.splash_img, "field 'mSplashImg'", RelativeLayout.class);
    target2.mPermissionContainer = Utils.castView(Utils.findRequiredView(source, R.id.permissionContainer, "field 'mPermissionContainer'"), R.id.permissionContainer, "field 'mPermissionContainer'", FrameLayout.class);
    target2.mSplashImageView = Utils.castView(Utils.findRequiredView(source, R.id.splash_imgview, "field 'mSplashImageView'"), R.id.splash_imgview, "field 'mSplashImageView'", AppCompatImageView.class);
    target2.loginButton = Utils.castView(Utils.findRequiredView(source, R.id.login_button, "field 'loginButton'"), R.id.login_button, "field 'loginButton'", LoginButton.class);
  }

  @Override
  public void unbind() {
    MainActivity target2 = this.target2;
    // target2 is set to null on the first unbind, so a second call fails here instead of clearing
    // the fields twice.
    if (target2 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    target2.webViewContainer = null;
    target2.mSplashImg = null;
    target2.mPermissionContainer = null;
    target2.mSplashImageView = null;
    target2.loginButton = null;

    // Fields are cleared in reverse order to the constructor: this class's fields first, then the
    // base binding's.
    super.unbind();
  }
}
