/*
 * Connects MisDatosActivity's annotated fields and its logout click method to views in a layout,
 * and disconnects them again. ButterKnife.bind(activity) uses the one-argument constructor, which
 * searches from the window's decor view. The two-argument constructor looks up each id under
 * source, assigns the typed view to the matching field and attaches the logout click handler.
 * unbind nulls those fields, removes the listener and can run only once.
 */
package mx.valdevo.driver.misDatos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import me.grantland.widget.AutofitTextView;

import mx.valdevo.driver.R;

public class MisDatosActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the target's fields. Setting it to null marks the binding as cleared.
   */
  private MisDatosActivity target;

  /**
   * Kept separately so unbind can remove the click listener from the logout button after the
   * target's field has been nulled.
   */
  private View viewBtnLogOut;

  @UiThread
  public MisDatosActivity_ViewBinding(MisDatosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MisDatosActivity_ViewBinding(final MisDatosActivity target, View source) {
    this.target = target;

    // A required lookup throws IllegalStateException, naming the field, when the id is missing
    // under source or the view has another type.
    target.imgFotoPerfilTaxista = Utils.findRequiredViewAsType(source, R.id.imgFotoPerfilTaxista, "field 'imgFotoPerfilTaxista'", CircleImageView.class);
    target.txtNombreTaxista = Utils.findRequiredViewAsType(source, R.id.txtNombreTaxista, "field 'txtNombreTaxista'", EditText.class);
    target.txtApellidosTaxista = Utils.findRequiredViewAsType(source, R.id.txtApellidosTaxista, "field 'txtApellidosTaxista'", EditText.class);
    target.txtCelularTaxista = Utils.findRequiredViewAsType(source, R.id.txtCelularTaxista, "field 'txtCelularTaxista'", EditText.class);
    // Looked up untyped first because the same view serves both the field and the click method,
    // and the description string names both for the error message.
    View view = Utils.findRequiredView(source, R.id.btnLogOut, "field 'btnLogOut' and method 'logOutSubmit'");
    target.btnLogOut = Utils.castView(view, R.id.btnLogOut, "field 'btnLogOut'", Button.class);
    viewBtnLogOut = view;
    // The debouncing listener ignores further clicks until a posted re-enable has run on the main
    // thread, so a double tap calls logOutSubmit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logOutSubmit();
      }
    });
    target.logOutProgress = Utils.findRequiredViewAsType(source, R.id.logOutProgress, "field 'logOutProgress'", ProgressBar.class);
    target.btn_disponible = Utils.findRequiredViewAsType(source, R.id.btn_disponible, "field 'btn_disponible'", SwitchCompat.class);
    target.viewTextPoliticas = Utils.findRequiredViewAsType(source, R.id.viewTextPoliticas, "field 'viewTextPoliticas'", AutofitTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MisDatosActivity target = this.target;
    // A second call throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFotoPerfilTaxista = null;
    target.txtNombreTaxista = null;
    target.txtApellidosTaxista = null;
    target.txtCelularTaxista = null;
    target.btnLogOut = null;
    target.logOutProgress = null;
    target.btn_disponible = null;
    target.viewTextPoliticas = null;

    viewBtnLogOut.setOnClickListener(null);
    viewBtnLogOut = null;
  }
}
