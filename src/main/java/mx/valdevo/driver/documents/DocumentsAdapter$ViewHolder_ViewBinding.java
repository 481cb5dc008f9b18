/*
 * Binds the five views of one document row to the fields of a DocumentsAdapter.ViewHolder, and
 * clears them again on unbind. The constructor looks up each id inside the row view and casts the
 * result, and it throws when an id is missing or has another type. unbind clears the target
 * reference before the fields, so a second call throws instead of silently doing nothing.
 */
package mx.valdevo.driver.documents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class DocumentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DocumentsAdapter.ViewHolder target;

  @UiThread
  public DocumentsAdapter$ViewHolder_ViewBinding(DocumentsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Lookups start at source, the inflated row, so each id must appear once inside
    // item_recycler_view_documents.
    target.viewTituloArchivo = Utils.findRequiredViewAsType(source, R.id.viewTituloArchivo, "field 'viewTituloArchivo'", TextView.class);
    target.viewInformacion = Utils.findRequiredViewAsType(source, R.id.viewInformacion, "field 'viewInformacion'", TextView.class);
    target.imgArchivo = Utils.findRequiredViewAsType(source, R.id.imgArchivo, "field 'imgArchivo'", ImageView.class);
    target.btnSubirArchivo = Utils.findRequiredViewAsType(source, R.id.btnSubirArchivo, "field 'btnSubirArchivo'", TextView.class);
    target.btnTomarFoto = Utils.findRequiredViewAsType(source, R.id.btnTomarFoto, "field 'btnTomarFoto'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewTituloArchivo = null;
    target.viewInformacion = null;
    target.imgArchivo = null;
    target.btnSubirArchivo = null;
    target.btnTomarFoto = null;
  }
}
