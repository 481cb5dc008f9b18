/*
 * Connects the five annotated view fields of one SolicitudPanicoAdapter.ViewHolder to views inside
 * a single inflated row. Each lookup uses findRequiredViewAsType, so a row layout that lacks an
 * id, or holds a view of another type, throws while the holder is created. unbind nulls the fields
 * and clears the stored target, so calling it a second time throws IllegalStateException.
 */
package mx.valdevo.driver.Panico;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class SolicitudPanicoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SolicitudPanicoAdapter.ViewHolder target;

  @UiThread
  public SolicitudPanicoAdapter$ViewHolder_ViewBinding(SolicitudPanicoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The source is the row's itemView, so ids are looked up only inside that row and never in the
    // activity.
    target.viewNombreUsuario = Utils.findRequiredViewAsType(source, R.id.viewNombreUsuario, "field 'viewNombreUsuario'", TextView.class);
    target.imgMapaUbicacion = Utils.findRequiredViewAsType(source, R.id.imgMapaUbicacion, "field 'imgMapaUbicacion'", ImageView.class);
    target.viewFecha = Utils.findRequiredViewAsType(source, R.id.viewFecha, "field 'viewFecha'", TextView.class);
    target.viewHora = Utils.findRequiredViewAsType(source, R.id.viewHora, "field 'viewHora'", TextView.class);
    target.viewdireccion = Utils.findRequiredViewAsType(source, R.id.viewdireccion, "field 'viewdireccion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SolicitudPanicoAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewNombreUsuario = null;
    target.imgMapaUbicacion = null;
    target.viewFecha = null;
    target.viewHora = null;
    target.viewdireccion = null;
  }
}
