/*
 * Connects the four annotated view fields of PanicoActivity to the views with matching ids and
 * clears them again. The one-argument constructor searches the activity window's decor view, while
 * the other searches any root it is given. A missing id or a view of the wrong type makes
 * findRequiredViewAsType throw, so the layout must contain all four. unbind nulls the fields and
 * works once; a second call throws.
 */
package mx.valdevo.driver.Panico;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class PanicoActivity_ViewBinding implements Unbinder {
  private PanicoActivity target;

  @UiThread
  public PanicoActivity_ViewBinding(PanicoActivity target) {
    // The decor view is the window's root, so this covers the whole content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PanicoActivity_ViewBinding(PanicoActivity target, View source) {
    this.target = target;

    target.recyclerViewSolicitudesPanico = Utils.findRequiredViewAsType(source, R.id.recyclerViewSolicitudesPanico, "field 'recyclerViewSolicitudesPanico'", RecyclerView.class);
    target.btnSolicitudesReintentar = Utils.findRequiredViewAsType(source, R.id.btnSolicitudesReintentar, "field 'btnSolicitudesReintentar'", Button.class);
    target.textSolicitudesError = Utils.findRequiredViewAsType(source, R.id.textSolicitudesError, "field 'textSolicitudesError'", TextView.class);
    target.solicitudesProgress = Utils.findRequiredViewAsType(source, R.id.solicitudesProgress, "field 'solicitudesProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PanicoActivity target = this.target;
    // A null target means unbind already ran, and the error reports that second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewSolicitudesPanico = null;
    target.btnSolicitudesReintentar = null;
    target.textSolicitudesError = null;
    target.solicitudesProgress = null;
  }
}
