/*
 * Drives LoginActivity under Robolectric through a successful login, a denied phone permission,
 * empty-field validation, server rejection codes shown as dialogs, and the outdated-version
 * dialog. preparar stores a chosen taxi base first. Each scenario then types credentials with
 * escribir and presses the button with StandIn.clic. After that it either answers the permission
 * request by calling onRequestPermissionsResult itself, or waits for the dialog the activity
 * shows. Success is checked in HandlePreferences and then in the drawer header of a MainActivity
 * built from the intent that login started.
 */
package mx.valdevo.driver;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.SqlCodesHandle;
import mx.valdevo.driver.utils.Utils;
import standin.host.Inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application app;
    private HandlePreferences preferencias;

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        app = RuntimeEnvironment.getApplication();
        // Built on the same application context as the activity, so the test sees what the
        // activity stores.
        preferencias = new HandlePreferences(app);
        // Base elegida antes, como la guarda SplashActivity.
        preferencias.setIdBaseDeTaxi(1);
        preferencias.setUrlLogoBaseDeTaxi("");
        preferencias.setNameBaseDeTaxi("Sitio Centro");
    }

    @Test
    public void iniciaSesionYElMenuMuestraAlTaxista() throws Exception {
        // Fixes the IMEI the telephony shadow reports; the saved session is later expected to
        // carry this exact value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // setup() runs create, start and resume, so the views exist before anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, "5512345678", "taxista123");
        StandIn.clic(login.findViewById(R.id.btnIniciarSesion));
        // Sin permiso del telefono se pide primero; al concederlo sigue el inicio de sesion.
        ShadowActivity.PermissionsRequest pedido = shadowOf(login).getLastRequestedPermission();
        // Code 800 identifies the phone-state request, and the same code must be handed back to
        // onRequestPermissionsResult.
        assertEquals(800, pedido.requestCode);
        // The shadow grant happens before the result is delivered, so any permission check inside
        // the activity also sees it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login.onRequestPermissionsResult(800, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Login completes asynchronously; the activity finishing is the signal that the session
        // was saved and MainActivity was started.
        StandIn.esperar(login::isFinishing);

        // This started intent is reused to build MainActivity, so that screen receives exactly the
        // extras login sent.
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(preferencias.isRegistered());
        RespuestaValidarSesion sesion = preferencias.getLoginValidarSesion();
        assertEquals(1, sesion.getIdTaxista());
        assertEquals("5512345678", sesion.getTaxistaCellPhone());
        assertEquals("356938035643809", sesion.getImei());
        // The stored UUID must equal what Utils.getUuid returns for the application context.
        assertEquals(Utils.getUuid(app), sesion.getUuid());
        assertEquals(1, preferencias.getConfiguracionTaxista().getChat());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        View cabecera = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertTrue(Inicio.textos(cabecera).containsAll(Arrays.asList("Juan", "5512345678", "Placas: A-123-BCD")));
    }

    @Test
    public void negarElPermisoDelTelefonoDevuelveElBoton() {
        // READ_PHONE_STATE is never granted here, so the click stops at the permission request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, "5512345678", "taxista123");
        StandIn.clic(login.findViewById(R.id.btnIniciarSesion));
        ShadowActivity.PermissionsRequest pedido = shadowOf(login).getLastRequestedPermission();
        assertEquals(800, pedido.requestCode);
        login.onRequestPermissionsResult(800, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial, the button returns and the progress view hides, so the user can try
        // again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnIniciarSesion).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.logInProgress).getVisibility());
    }

    @Test
    public void losCamposVaciosSeMarcanSinMandarNada() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText telefono = login.findViewById(R.id.txtPhone);
        EditText password = login.findViewById(R.id.txtPassword);
        // With both fields empty, both get errors and focus goes to the phone field.
        StandIn.clic(login.findViewById(R.id.btnIniciarSesion));
        assertEquals(login.getString(R.string.error_field_required), telefono.getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        assertTrue(telefono.hasFocus());

        // With only the password missing, the phone error is cleared and focus moves to the
        // password field.
        escribir(login, "5512345678", "");
        StandIn.clic(login.findViewById(R.id.btnIniciarSesion));
        assertNull(telefono.getError());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        assertTrue(password.hasFocus());
        // Nada se mando: solo estan los permisos pedidos al abrir (codigo 1), no el del telefono (800).
        assertEquals(1, shadowOf(login).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnIniciarSesion).getVisibility());
    }

    @Test
    public void losCodigosDelServidorMuestranSuMensajeYDevuelvenElBoton() throws Exception {
        // Granting up front skips the 800 request, so each click goes straight to the server.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each row holds the phone, the password, the expected message resource, and whether
        // accepting the dialog should finish the activity.
        Object[][] casos = {
                {"5512345678", "otra-clave", R.string.incorrect_credentials, false},
                {"5545678901", "taxista321", R.string.session_already_activated, false},
                {"5534567890", "taxista789", R.string.baja_taxista, true},
                {"5556789012", "taxista654", R.string.baja_taxista_base_de_taxi, true}};
        for (Object[] caso : casos) {
            // A fresh activity per case keeps one case's finishing state from carrying into the
            // next.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            escribir(login, (String) caso[0], (String) caso[1]);
            // The previous latest dialog is remembered, so the wait ends only when a new one
            // appears.
            Dialog antes = ShadowDialog.getLatestDialog();
            StandIn.clic(login.findViewById(R.id.btnIniciarSesion));
            StandIn.esperar(() -> ShadowDialog.getLatestDialog() != antes);
            Dialog dialogo = ShadowDialog.getLatestDialog();
            assertEquals(login.getString((Integer) caso[2]),
                    ((TextView) dialogo.findViewById(R.id.viewMessageToShow)).getText().toString());
            assertEquals(View.VISIBLE, login.findViewById(R.id.btnIniciarSesion).getVisibility());
            assertEquals(View.GONE, login.findViewById(R.id.logInProgress).getVisibility());
            dialogo.findViewById(R.id.btnAcceptGeneralMessage).performClick();
            // Dado de baja cierra la pantalla; los demas dejan corregir los datos.
            assertEquals(caso[3], login.isFinishing());
        }
        // None of the rejected logins may mark the device as registered.
        assertFalse(preferencias.isRegistered());
    }

    @Test
    public void laVersionViejaPideActualizarEnLaTienda() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Code 213 is handed straight to SqlCodesHandle with no server call, to get the update
        // dialog on this activity.
        new SqlCodesHandle().handleCode(213, login);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        dialogo.findViewById(R.id.btnUpdateApp).performClick();
        Intent tienda = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        // The store link uses the market scheme, and the activity closes after launching it.
        assertEquals("market", tienda.getData().getScheme());
        assertTrue(login.isFinishing());
    }

    /**
     * Sets both fields directly; no validation runs until the button is clicked.
     */
    private static void escribir(LoginActivity login, String telefono, String password) {
        ((EditText) login.findViewById(R.id.txtPhone)).setText(telefono);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
    }
}
