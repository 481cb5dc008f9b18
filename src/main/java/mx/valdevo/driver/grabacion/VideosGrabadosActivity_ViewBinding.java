/*
 * Binds VideosGrabadosActivity's four annotated views from a root view and routes clicks on the
 * retry button to handleBtnReintentar. The one-argument constructor uses the activity's decor view
 * as that root. unbind clears the fields and the click listener, and it can run only once.
 */
package mx.valdevo.driver.grabacion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mx.valdevo.driver.R;

public class VideosGrabadosActivity_ViewBinding implements Unbinder {
  private VideosGrabadosActivity target;

  /**
   * Kept apart from target.btnReintentar so unbind can still remove the click listener after that
   * field is nulled.
   */
  private View btnReintentarView;

  @UiThread
  public VideosGrabadosActivity_ViewBinding(VideosGrabadosActivity target) {
    // The decor view holds the activity's content, so this must run after setContentView or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideosGrabadosActivity_ViewBinding(final VideosGrabadosActivity target, View source) {
    this.target = target;

    View view;
    target.progressData = Utils.findRequiredViewAsType(source, R.id.progressData, "field 'progressData'", ProgressBar.class);
    target.viewInfo = Utils.findRequiredViewAsType(source, R.id.viewInfo, "field 'viewInfo'", TextView.class);
    // Looked up as a plain View so the same reference serves both the typed field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.btnReintentar, "field 'btnReintentar' and method 'handleBtnReintentar'");
    target.btnReintentar = Utils.castView(view, R.id.btnReintentar, "field 'btnReintentar'", Button.class);
    btnReintentarView = view;
    // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a double
    // tap on retry reaches handleBtnReintentar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleBtnReintentar();
      }
    });
    target.taxistaVideosRecyclerView = Utils.findRequiredViewAsType(source, R.id.taxistaVideosRecyclerView, "field 'taxistaVideosRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideosGrabadosActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressData = null;
    target.viewInfo = null;
    target.btnReintentar = null;
    target.taxistaVideosRecyclerView = null;

    // Removing the listener drops its reference to the activity held by the retry button.
    btnReintentarView.setOnClickListener(null);
    btnReintentarView = null;
  }
}
