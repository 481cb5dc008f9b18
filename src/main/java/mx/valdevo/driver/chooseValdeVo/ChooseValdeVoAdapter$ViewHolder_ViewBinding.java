/*
 * Looks up the row's logo image and name text in the inflated item view by id, assigning them to
 * the ViewHolder's fields, and nulls them on unbind.
 */
package mx.valdevo.driver.chooseValdeVo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class ChooseValdeVoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChooseValdeVoAdapter.ViewHolder target;

  @UiThread
  public ChooseValdeVoAdapter$ViewHolder_ViewBinding(ChooseValdeVoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imgTaxiBaseLogo = Utils.findRequiredViewAsType(source, R.id.imgTaxiBaseLogo, "field 'imgTaxiBaseLogo'", ImageView.class);
    target.viewTaxiBaseName = Utils.findRequiredViewAsType(source, R.id.viewTaxiBaseName, "field 'viewTaxiBaseName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseValdeVoAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgTaxiBaseLogo = null;
    target.viewTaxiBaseName = null;
  }
}
