/*
 * Binds the activity's annotated view fields and its click handler. The constructor looks up each
 * required view by id under a root view, assigns it to the matching field, and wires
 * btnGenerarPago to handleBtnGenerarPago through a debouncing listener. unbind nulls every field
 * and removes that listener. An instance can be unbound only once; a second call throws.
 */
package mx.valdevo.driver.pagosTaxista;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class PagosTaxistaActivity_ViewBinding implements Unbinder {
  private PagosTaxistaActivity target;

  /**
   * Kept separately so unbind can still clear the click listener after the activity's button field
   * has been nulled.
   */
  private View btnGenerarPagoView;

  @UiThread
  public PagosTaxistaActivity_ViewBinding(PagosTaxistaActivity target) {
    // Uses the window's decor view as the root, so every id must exist in the activity's content
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PagosTaxistaActivity_ViewBinding(final PagosTaxistaActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or has the wrong type; the description string names the field
    // in that error message.
    target.viewTituloPremium = Utils.findRequiredViewAsType(source, R.id.viewTituloPremium, "field 'viewTituloPremium'", TextView.class);
    target.viewFechaExpiracionPremium = Utils.findRequiredViewAsType(source, R.id.viewFechaExpiracionPremium, "field 'viewFechaExpiracionPremium'", TextView.class);
    target.numeroDeMesesPorPagar = Utils.findRequiredViewAsType(source, R.id.numeroDeMesesPorPagar, "field 'numeroDeMesesPorPagar'", Spinner.class);
    target.viewTotalAPagar = Utils.findRequiredViewAsType(source, R.id.viewTotalAPagar, "field 'viewTotalAPagar'", TextView.class);
    target.viewFechaProximoPago = Utils.findRequiredViewAsType(source, R.id.viewFechaProximoPago, "field 'viewFechaProximoPago'", TextView.class);
    // Looked up once and then cast, because the same view backs both the field and the click
    // method.
    View view = Utils.findRequiredView(source, R.id.btnGenerarPago, "field 'btnGenerarPago' and method 'handleBtnGenerarPago'");
    target.btnGenerarPago = Utils.castView(view, R.id.btnGenerarPago, "field 'btnGenerarPago'", Button.class);
    btnGenerarPagoView = view;
    // The debouncing listener ignores rapid repeat clicks, so only the first tap reaches
    // handleBtnGenerarPago.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleBtnGenerarPago();
      }
    });
    target.viewUltimoPagoGenerado = Utils.findRequiredViewAsType(source, R.id.viewUltimoPagoGenerado, "field 'viewUltimoPagoGenerado'", LinearLayout.class);
    target.viewInstrucciones = Utils.findRequiredViewAsType(source, R.id.viewInstrucciones, "field 'viewInstrucciones'", LinearLayout.class);
    target.viewFolioPago = Utils.findRequiredViewAsType(source, R.id.viewFolioPago, "field 'viewFolioPago'", TextView.class);
    target.viewEstatusPago = Utils.findRequiredViewAsType(source, R.id.viewEstatusPago, "field 'viewEstatusPago'", TextView.class);
    target.viewItemPago = Utils.findRequiredViewAsType(source, R.id.viewItemPago, "field 'viewItemPago'", TextView.class);
    target.viewMontoPagado = Utils.findRequiredViewAsType(source, R.id.viewMontoPagado, "field 'viewMontoPagado'", TextView.class);
    target.viewFechaLimitePago = Utils.findRequiredViewAsType(source, R.id.viewFechaLimitePago, "field 'viewFechaLimitePago'", TextView.class);
    target.viewPaso1 = Utils.findRequiredViewAsType(source, R.id.viewPaso1, "field 'viewPaso1'", TextView.class);
    target.viewPaso2 = Utils.findRequiredViewAsType(source, R.id.viewPaso2, "field 'viewPaso2'", TextView.class);
    target.viewPaso3 = Utils.findRequiredViewAsType(source, R.id.viewPaso3, "field 'viewPaso3'", TextView.class);
    target.generarPagoProgress = Utils.findRequiredViewAsType(source, R.id.generarPagoProgress, "field 'generarPagoProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PagosTaxistaActivity target = this.target;
    // A null target means the bindings were already cleared, so repeated unbinding fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewTituloPremium = null;
    target.viewFechaExpiracionPremium = null;
    target.numeroDeMesesPorPagar = null;
    target.viewTotalAPagar = null;
    target.viewFechaProximoPago = null;
    target.btnGenerarPago = null;
    target.viewUltimoPagoGenerado = null;
    target.viewInstrucciones = null;
    target.viewFolioPago = null;
    target.viewEstatusPago = null;
    target.viewItemPago = null;
    target.viewMontoPagado = null;
    target.viewFechaLimitePago = null;
    target.viewPaso1 = null;
    target.viewPaso2 = null;
    target.viewPaso3 = null;
    target.generarPagoProgress = null;

    // Removing the listener stops the retained view from calling back into the activity after
    // unbinding.
    btnGenerarPagoView.setOnClickListener(null);
    btnGenerarPagoView = null;
  }
}
