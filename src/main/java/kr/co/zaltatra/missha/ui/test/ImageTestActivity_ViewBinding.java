/*
 * Binds the four image and text fields of an ImageTestActivity to their views by id, using
 * ButterKnife's lookup and cast helpers, and unbind reverses this. Construction needs a source
 * view that contains all four ids. unbind can run only once, and afterwards the activity's fields
 * are null.
 */
package kr.co.zaltatra.missha.ui.test;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.internal.Utils;

import kr.co.zaltatra.missha.R;

import library.common.BaseActivity_ViewBinding;

public class ImageTestActivity_ViewBinding extends BaseActivity_ViewBinding {
  public ImageTestActivity target;

  public ImageTestActivity_ViewBinding(ImageTestActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails if source lacks the id or if the view is not the AppCompatImageView or
    // AppCompatTextView type named here.
    target.mDefaultImg = Utils.castView(Utils.findRequiredView(source, R.id.default_img, "field 'mDefaultImg'"), R.id.default_img, "field 'mDefaultImg'", AppCompatImageView.class);
    target.mChangeImg = Utils.castView(Utils.findRequiredView(source, R.id.change_img, "field 'mChangeImg'"), R.id.change_img, "field 'mChangeImg'", AppCompatImageView.class);
    target.mDefaultSize = Utils.castView(Utils.findRequiredView(source, R.id.default_size, "field 'mDefaultSize'"), R.id.default_size, "field 'mDefaultSize'", AppCompatTextView.class);
    target.mChangeSize = Utils.castView(Utils.findRequiredView(source, R.id.change_size, "field 'mChangeSize'"), R.id.change_size, "field 'mChangeSize'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    ImageTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated call hits the exception above instead of
    // touching the activity again.
    this.target = null;

    target.mDefaultImg = null;
    target.mChangeImg = null;
    target.mDefaultSize = null;
    target.mChangeSize = null;

    // The base bindings are released last, after this class's fields.
    super.unbind();
  }
}
