/*
 * Connects ChooseValdeVoActivity's five view fields to views in its layout by id and clears them
 * again on unbind. Each lookup checks that the view exists and has the expected type, failing with
 * an exception that names the field otherwise.
 */
package mx.valdevo.driver.chooseValdeVo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class ChooseValdeVoActivity_ViewBinding implements Unbinder {
  private ChooseValdeVoActivity target;

  @UiThread
  public ChooseValdeVoActivity_ViewBinding(ChooseValdeVoActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseValdeVoActivity_ViewBinding(ChooseValdeVoActivity target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view is not a ProgressBar, stopping the
    // activity at binding rather than later.
    target.chooseValdeVoProgress = Utils.findRequiredViewAsType(source, R.id.chooseValdeVoProgress, "field 'chooseValdeVoProgress'", ProgressBar.class);
    target.recyclerViewChooseValdeVo = Utils.findRequiredViewAsType(source, R.id.recyclerViewChooseValdeVo, "field 'recyclerViewChooseValdeVo'", RecyclerView.class);
    target.mainViewChooseBaseTaxiactivity = Utils.findRequiredViewAsType(source, R.id.mainViewChooseBaseTaxiactivity, "field 'mainViewChooseBaseTaxiactivity'", LinearLayout.class);
    target.viewErrorServer = Utils.findRequiredViewAsType(source, R.id.viewErrorServer, "field 'viewErrorServer'", LinearLayout.class);
    target.viewErrorMessage = Utils.findRequiredViewAsType(source, R.id.viewErrorMessage, "field 'viewErrorMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseValdeVoActivity target = this.target;
    // A second unbind is rejected, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first keeps this object from holding the activity after unbinding.
    this.target = null;

    target.chooseValdeVoProgress = null;
    target.recyclerViewChooseValdeVo = null;
    target.mainViewChooseBaseTaxiactivity = null;
    target.viewErrorServer = null;
    target.viewErrorMessage = null;
  }
}
