/*
 * Connects GrabacionActivity's fields and click handlers to the views of its layout, and undoes
 * this on unbind. One field-and-click view plus two plain fields are assigned to the activity, and
 * three further buttons get only click handlers. All four clickable views are kept in fields so
 * unbind can remove their listeners. Each DebouncingOnClickListener ignores a further click until
 * the main thread has handled the current one.
 */
package mx.valdevo.driver.grabacion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class GrabacionActivity_ViewBinding implements Unbinder {
  private GrabacionActivity target;

  private View view2131230777;

  private View view2131230768;

  private View view2131230778;

  private View view2131230762;

  @UiThread
  public GrabacionActivity_ViewBinding(GrabacionActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GrabacionActivity_ViewBinding(final GrabacionActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; castView throws if the view is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.btnVideosGrabados, "field 'btnVideosGrabados' and method 'handleVideosGrabados'");
    target.btnVideosGrabados = Utils.castView(view, R.id.btnVideosGrabados, "field 'btnVideosGrabados'", TextView.class);
    view2131230777 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleVideosGrabados();
      }
    });
    target.switchGrabar = Utils.findRequiredViewAsType(source, R.id.switchGrabar, "field 'switchGrabar'", Switch.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    // The preview, saved-videos and save buttons have no field in the activity, so the view is
    // kept here only so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.btnPreviewVideo, "method 'handleBtnPreviewVideo'");
    view2131230768 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleBtnPreviewVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVideosGuardados, "method 'handleVideosGuardados'");
    view2131230778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleVideosGuardados();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGuardarUltimoVideo, "method 'handleGuardarUltimoVideo'");
    view2131230762 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleGuardarUltimoVideo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GrabacionActivity target = this.target;
    // The target is cleared before anything else, so a second unbind throws instead of detaching
    // listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnVideosGrabados = null;
    target.switchGrabar = null;
    target.progressbar = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // click classes.
    view2131230777.setOnClickListener(null);
    view2131230777 = null;
    view2131230768.setOnClickListener(null);
    view2131230768 = null;
    view2131230778.setOnClickListener(null);
    view2131230778 = null;
    view2131230762.setOnClickListener(null);
    view2131230762 = null;
  }
}
