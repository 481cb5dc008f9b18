/*
 * Binds LoginActivity's view fields from a view tree, wires the login button to submitLogIn, and
 * clears all of it again on unbind. The constructor finds each view by id and fails if a view is
 * missing or has the wrong type. It keeps the button view so that unbind can remove its listener.
 * Each binding can be unbound once; a second unbind throws because the target reference has
 * already been cleared.
 */
package mx.valdevo.driver;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewBtnIniciarSesion;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The one-argument form searches the activity's whole decor view, so the content view must
    // already be set when it runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txtPhone, "field 'txtPhone'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.logInProgress = Utils.findRequiredViewAsType(source, R.id.logInProgress, "field 'logInProgress'", ProgressBar.class);
    target.imgTaxiBaseLogo = Utils.findRequiredViewAsType(source, R.id.imgTaxiBaseLogo, "field 'imgTaxiBaseLogo'", ImageView.class);
    // The button is looked up once as a plain View and cast separately, so one reference serves
    // both the field and the click listener; the description names both uses for the error raised
    // when the id is missing.
    View view = Utils.findRequiredView(source, R.id.btnIniciarSesion, "field 'btnIniciarSesion' and method 'submitLogIn'");
    target.btnIniciarSesion = Utils.castView(view, R.id.btnIniciarSesion, "field 'btnIniciarSesion'", Button.class);
    viewBtnIniciarSesion = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // quick double tap reaches submitLogIn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitLogIn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target is the only guard against unbinding twice, and it is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPhone = null;
    target.txtPassword = null;
    target.logInProgress = null;
    target.imgTaxiBaseLogo = null;
    target.btnIniciarSesion = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    viewBtnIniciarSesion.setOnClickListener(null);
    viewBtnIniciarSesion = null;
  }
}
