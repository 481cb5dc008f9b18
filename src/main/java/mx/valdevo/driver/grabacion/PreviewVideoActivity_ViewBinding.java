/*
 * Looks up the SurfaceView by id and assigns it to PreviewVideoActivity.surfaceViewPreview,
 * throwing if it is missing or of another type. unbind clears the field after the target, so
 * calling it twice throws.
 */
package mx.valdevo.driver.grabacion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class PreviewVideoActivity_ViewBinding implements Unbinder {
  private PreviewVideoActivity target;

  @UiThread
  public PreviewVideoActivity_ViewBinding(PreviewVideoActivity target) {
    // The one-argument form searches from the window's decor view, so the whole activity layout is
    // covered.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviewVideoActivity_ViewBinding(PreviewVideoActivity target, View source) {
    this.target = target;

    target.surfaceViewPreview = Utils.findRequiredViewAsType(source, R.id.surfaceViewPreview, "field 'surfaceViewPreview'", SurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceViewPreview = null;
  }
}
