/*
 * Binds the activity's toolbar field from the inflated view tree and clears it on unbind. The
 * lookup is optional, so a layout without the toolbar id leaves the field null rather than
 * failing.
 */
package library.common;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.co.zaltatra.missha.R;

/**
 * Base of the activities' bindings: the toolbar, where the layout has one.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  public BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.mActionBarToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mActionBarToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mActionBarToolbar = null;
    target = null;
  }
}
