/*
 * Looks up the five row views of a VideosAdapter.ViewHolder inside a row layout and stores them in
 * the holder's fields. unbind clears those fields again. The constructor must run before the
 * holder touches any field. unbind works only once, because a second call finds the target already
 * cleared and throws.
 */
package mx.valdevo.driver.grabacion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class VideosAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value here is how a repeated unbind is
   * detected.
   */
  private VideosAdapter.ViewHolder target;

  @UiThread
  public VideosAdapter$ViewHolder_ViewBinding(VideosAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when source lacks the id or the view is not of the given
    // class, so a row layout missing any of these five ids fails while the holder is built rather
    // than later in bind.
    target.viewNombreVideo = Utils.findRequiredViewAsType(source, R.id.viewNombreVideo, "field 'viewNombreVideo'", TextView.class);
    target.viewPesoVideo = Utils.findRequiredViewAsType(source, R.id.viewPesoVideo, "field 'viewPesoVideo'", TextView.class);
    target.viewFechaVideo = Utils.findRequiredViewAsType(source, R.id.viewFechaVideo, "field 'viewFechaVideo'", TextView.class);
    target.btnEliminarVideo = Utils.findRequiredViewAsType(source, R.id.btnEliminarVideo, "field 'btnEliminarVideo'", TextView.class);
    target.videoPreview = Utils.findRequiredViewAsType(source, R.id.videoPreview, "field 'videoPreview'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideosAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewNombreVideo = null;
    target.viewPesoVideo = null;
    target.viewFechaVideo = null;
    target.btnEliminarVideo = null;
    target.videoPreview = null;
  }
}
