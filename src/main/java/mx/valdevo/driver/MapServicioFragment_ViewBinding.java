/*
 * Connects a MapServicioFragment to the views of its inflated layout and later undoes that
 * connection. The constructor looks up each view by id under a root view, stores the typed results
 * in the fragment's fields and attaches click listeners that call the fragment's handler methods.
 * Views that got a listener are also kept in this object's own fields. unbind then clears the
 * fragment's view fields and detaches those listeners. It may be called at most once per
 * constructed binding.
 */
package mx.valdevo.driver;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import me.grantland.widget.AutofitTextView;

import mx.valdevo.driver.customWidget.EditTextExpandible;

public class MapServicioFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind runs; unbind sets it to null and then treats null as the sign
   * that the bindings are already cleared.
   */
  private MapServicioFragment target;

  /**
   * Each of these fields keeps the view that was given a click listener, so unbind can remove the
   * listener later without looking the view up again.
   */
  private View cancelarViajeClickView;
  private View showMoreClickView;
  private View avisarPasajeroClickView;
  private View comenzarViajeClickView;
  private View terminarViajeClickView;
  private View panicoClickView;
  private View myLocationClickView;
  private View comenzarATrabajarClickView;
  private View navigationClickView;
  private View chatClickView;

  /**
   * Runs on the UI thread because it reads the view hierarchy and sets listeners; source is the
   * root searched for every id. Each required lookup throws IllegalStateException if the id is
   * absent, and its description string names the field or method in that message, so the layout
   * must contain every id below.
   */
  @UiThread
  public MapServicioFragment_ViewBinding(final MapServicioFragment target, View source) {
    this.target = target;

    // Shared temporary for views that need both a field and a listener; it holds the untyped view
    // between lookup, cast and listener registration.
    View view;
    target.slidingLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingLayout'", SlidingUpPanelLayout.class);
    target.dragView = Utils.findRequiredViewAsType(source, R.id.dragView, "field 'dragView'", LinearLayout.class);
    target.layoutBotonOpciones = Utils.findRequiredViewAsType(source, R.id.layoutBotonOpciones, "field 'layoutBotonOpciones'", LinearLayout.class);
    target.servicioLayout = Utils.findRequiredViewAsType(source, R.id.servicioLayout, "field 'servicioLayout'", ViewPager.class);
    target.viewMyLocationText = Utils.findRequiredViewAsType(source, R.id.viewMyLocationText, "field 'viewMyLocationText'", TextView.class);
    // Lookup and cast are separate steps so the untyped view can still take a listener; castView
    // throws if the view found under this id is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.btn_cancelar_viaje_usuario, "field 'btnCancelarViaje' and method 'submitCancelarViaje'");
    target.btnCancelarViaje = Utils.castView(view, R.id.btn_cancelar_viaje_usuario, "field 'btnCancelarViaje'", LinearLayout.class);
    cancelarViajeClickView = view;
    // Butter Knife's DebouncingOnClickListener uses one enabled flag shared by all such listeners
    // and re-enables it on a later main-thread post. A second tap on any of these buttons before
    // that post runs is therefore dropped, not queued.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitCancelarViaje();
      }
    });
    target.viewReferenciaOrigenPasajero = Utils.findRequiredViewAsType(source, R.id.viewReferenciaOrigenPasajero, "field 'viewReferenciaOrigenPasajero'", EditTextExpandible.class);
    view = Utils.findRequiredView(source, R.id.btnShowMore, "field 'btnShowMore' and method 'submitShowMoreReference'");
    target.btnShowMore = Utils.castView(view, R.id.btnShowMore, "field 'btnShowMore'", TextView.class);
    showMoreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitShowMoreReference();
      }
    });
    target.viewPassengerData = Utils.findRequiredViewAsType(source, R.id.viewPassengerData, "field 'viewPassengerData'", LinearLayout.class);
    target.viewNombrePasajero = Utils.findRequiredViewAsType(source, R.id.viewNombrePasajero, "field 'viewNombrePasajero'", AutofitTextView.class);
    target.viewDescripcionOrigen = Utils.findRequiredViewAsType(source, R.id.viewDescripcionOrigen, "field 'viewDescripcionOrigen'", AutofitTextView.class);
    target.viewDescripcionDestino = Utils.findRequiredViewAsType(source, R.id.viewDescripcionDestino, "field 'viewDescripcionDestino'", AutofitTextView.class);
    view = Utils.findRequiredView(source, R.id.btnAvisarPasajero, "field 'btnAvisarPasajero' and method 'submitAvisarPasajero'");
    target.btnAvisarPasajero = Utils.castView(view, R.id.btnAvisarPasajero, "field 'btnAvisarPasajero'", LinearLayout.class);
    avisarPasajeroClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitAvisarPasajero();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnComenzarViaje, "field 'btnComenzarViaje' and method 'submitComenzarViaje'");
    target.btnComenzarViaje = Utils.castView(view, R.id.btnComenzarViaje, "field 'btnComenzarViaje'", Button.class);
    comenzarViajeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitComenzarViaje();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTerminarViaje, "field 'btnTerminarViaje' and method 'submitTerminarViaje'");
    target.btnTerminarViaje = Utils.castView(view, R.id.btnTerminarViaje, "field 'btnTerminarViaje'", Button.class);
    terminarViajeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitTerminarViaje();
      }
    });
    target.screenSinServicio = Utils.findRequiredViewAsType(source, R.id.screenSinServicio, "field 'screenSinServicio'", FrameLayout.class);
    // The panic button is bound as an ImageView, so a layout change to another view type makes
    // castView throw here.
    view = Utils.findRequiredView(source, R.id.btnPanico, "field 'btnPanico' and method 'pressPanicButton'");
    target.btnPanico = Utils.castView(view, R.id.btnPanico, "field 'btnPanico'", ImageView.class);
    panicoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pressPanicButton();
      }
    });
    target.viewContadorPanico = Utils.findRequiredViewAsType(source, R.id.viewContadorPanico, "field 'viewContadorPanico'", TextView.class);
    // This view and the next three get only a listener: the fragment has no field for them, so
    // unbind clears just their listeners.
    view = Utils.findRequiredView(source, R.id.btnMyLocation, "method 'submitLocalizarTaxista'");
    myLocationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitLocalizarTaxista();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnComenzarATrabajar, "method 'handleComenzarATrabajar'");
    comenzarATrabajarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleComenzarATrabajar();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNavigation, "method 'submitStartNavigation'");
    navigationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitStartNavigation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_chat, "method 'messageSubmit'");
    chatClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // messageSubmit is the only handler here that receives the clicked view; every other
        // handler is called with no arguments.
        target.messageSubmit(p0);
      }
    });
  }

  /**
   * Subclasses that override unbind must call this implementation so the fields below are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    MapServicioFragment target = this.target;
    // A second call finds target already null and throws IllegalStateException, so callers must
    // unbind exactly once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the rest of the teardown, so any later call sees null even
    // though the views are still being released.
    this.target = null;

    // Nulling the fragment's view fields drops its references to a view hierarchy that may already
    // be destroyed, so the fragment does not keep it in memory.
    target.slidingLayout = null;
    target.dragView = null;
    target.layoutBotonOpciones = null;
    target.servicioLayout = null;
    target.viewMyLocationText = null;
    target.btnCancelarViaje = null;
    target.viewReferenciaOrigenPasajero = null;
    target.btnShowMore = null;
    target.viewPassengerData = null;
    target.viewNombrePasajero = null;
    target.viewDescripcionOrigen = null;
    target.viewDescripcionDestino = null;
    target.btnAvisarPasajero = null;
    target.btnComenzarViaje = null;
    target.btnTerminarViaje = null;
    target.screenSinServicio = null;
    target.btnPanico = null;
    target.viewContadorPanico = null;

    // Each anonymous listener holds the fragment, so removing the listeners stops the views from
    // keeping the fragment reachable. These calls assume the constructor completed, since every
    // click view is dereferenced without a null check.
    cancelarViajeClickView.setOnClickListener(null);
    cancelarViajeClickView = null;
    showMoreClickView.setOnClickListener(null);
    showMoreClickView = null;
    avisarPasajeroClickView.setOnClickListener(null);
    avisarPasajeroClickView = null;
    comenzarViajeClickView.setOnClickListener(null);
    comenzarViajeClickView = null;
    terminarViajeClickView.setOnClickListener(null);
    terminarViajeClickView = null;
    panicoClickView.setOnClickListener(null);
    panicoClickView = null;
    myLocationClickView.setOnClickListener(null);
    myLocationClickView = null;
    comenzarATrabajarClickView.setOnClickListener(null);
    comenzarATrabajarClickView = null;
    navigationClickView.setOnClickListener(null);
    navigationClickView = null;
    chatClickView.setOnClickListener(null);
    chatClickView = null;
  }
}
