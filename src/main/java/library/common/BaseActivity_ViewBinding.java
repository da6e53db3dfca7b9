package library.common;

import android.view.View;

import butterknife.Unbinder;

/**
 * Base of the activities' bindings; it binds no view of its own.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  public BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
