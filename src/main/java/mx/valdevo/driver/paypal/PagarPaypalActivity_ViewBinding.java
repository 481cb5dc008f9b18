/*
 * Butter Knife binding for PagarPaypalActivity: the constructor finds the required
 * R.id.contentRoot LinearLayout in the source view, which is the decor view by default, and stores
 * it in contentRoot; unbind sets the field back to null.
 */
package mx.valdevo.driver.paypal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class PagarPaypalActivity_ViewBinding implements Unbinder {
  private PagarPaypalActivity target;

  @UiThread
  public PagarPaypalActivity_ViewBinding(PagarPaypalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PagarPaypalActivity_ViewBinding(PagarPaypalActivity target, View source) {
    this.target = target;

    target.contentRoot = Utils.findRequiredViewAsType(source, R.id.contentRoot, "field 'contentRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PagarPaypalActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentRoot = null;
  }
}
