/*
 * Drives MisDatosActivity under Robolectric to check three things: that it shows the logged-in
 * driver's name, surnames and phone; what the logout button does; and what the availability switch
 * does. Each test logs in through StandIn first, builds the activity with setup(), clicks views
 * and then reads HandlePreferences to see what was stored or cleared. The session and any service
 * id are put into preferences before the activity is built, because the asserts compare the screen
 * with that stored state.
 */
package mx.valdevo.driver.misDatos;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import mx.valdevo.driver.LoginActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.StandIn;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.HandlePreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mis datos contra el stand-in: los datos de la sesion, el interruptor y cerrar sesion. */
@RunWith(RobolectricTestRunner.class)
public class MisDatosTest {

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        StandIn.permisos();
    }

    @Test
    public void muestraLosDatosYCerrarSesionLlevaAlLogin() throws Exception {
        StandIn.iniciarSesion("5512345678", "taxista123");
        MisDatosActivity misDatos = Robolectric.buildActivity(MisDatosActivity.class).setup().get();
        assertEquals("Juan", texto(misDatos, R.id.txtNombreTaxista));
        assertEquals("Pérez López", texto(misDatos, R.id.txtApellidosTaxista));
        assertEquals("5512345678", texto(misDatos, R.id.txtCelularTaxista));
        HandlePreferences prefs = new HandlePreferences(misDatos);

        misDatos.findViewById(R.id.btnLogOut).performClick();
        // The progress view is checked right after the click, before esperar waits for the result,
        // so it must be shown by the click itself and not by the response.
        assertEquals(View.VISIBLE, misDatos.findViewById(R.id.logOutProgress).getVisibility());
        StandIn.esperar(() -> shadowOf(misDatos).peekNextStartedActivity() != null);
        Intent login = shadowOf(misDatos).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Both flags are compared with equals, so no other flag may be set. NEW_TASK together with
        // CLEAR_TASK starts the login screen in place of the whole task instead of on top of it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // A successful logout removes the stored session and clears the registered flag.
        assertNull(prefs.getLoginValidarSesion());
        assertFalse(prefs.isRegistered());
    }

    @Test
    public void conServicioEnCursoNoCierraSesionNiDejaDeTrabajar() throws Exception {
        StandIn.iniciarSesion("5523456789", "taxista456");
        HandlePreferences prefs = new HandlePreferences(RuntimeEnvironment.getApplication());
        // Service id 102 stands for the trip in progress that blocks both logout and going off
        // duty below.
        prefs.setIdServicio(102);
        MisDatosActivity misDatos = Robolectric.buildActivity(MisDatosActivity.class).setup().get();

        misDatos.findViewById(R.id.btnLogOut).performClick();
        assertEquals(misDatos.getString(R.string.mensaje_cerrar_sesion_servicio_activo), mensaje());
        assertEquals(View.VISIBLE, misDatos.findViewById(R.id.btnLogOut).getVisibility());
        // Advancing the main looper by one second lets any delayed work run, so the null check
        // shows that no login screen was started at all, not merely that none was started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(misDatos).getNextStartedActivity());
        assertNotNull(prefs.getLoginValidarSesion());

        SwitchCompat disponible = misDatos.findViewById(R.id.btn_disponible);
        // After the click the switch still reads checked and connected stays true, and the
        // snackbar text gives the reason.
        disponible.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(disponible.isChecked());
        assertTrue(prefs.getConnected());
        assertEquals(misDatos.getString(R.string.mensaje_no_trabajar_servicio_activo),
                ((TextView) misDatos.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        // Sin servicio el interruptor guarda lo elegido, y la pantalla lo vuelve a mostrar.
        prefs.setIdServicio(0);
        // With service id 0 the same click is accepted and connected becomes false. A freshly
        // built activity then shows the switch off, so the choice was persisted and not only
        // drawn.
        disponible.performClick();
        assertFalse(prefs.getConnected());
        MisDatosActivity otra = Robolectric.buildActivity(MisDatosActivity.class).setup().get();
        assertFalse(((SwitchCompat) otra.findViewById(R.id.btn_disponible)).isChecked());
    }

    @Test
    public void siElServicioNoCierraLaSesionSeMuestraElErrorYSeConserva() throws Exception {
        StandIn.iniciarSesion("5512345678", "taxista123");
        HandlePreferences prefs = new HandlePreferences(RuntimeEnvironment.getApplication());
        RespuestaValidarSesion sesion = prefs.getLoginValidarSesion();
        // La sesion ya se cerro del lado del servicio: el segundo cierre responde con error.
        assertTrue(WebService.URLS_RETROFIT.cerrarSesion(sesion.getIdTaxista(), sesion.getIdDispositivo()).execute().isSuccessful());
        // The direct close above must succeed, so the error dialog that follows comes from the
        // activity's own second close and not from some other failure.
        MisDatosActivity misDatos = Robolectric.buildActivity(MisDatosActivity.class).setup().get();

        misDatos.findViewById(R.id.btnLogOut).performClick();
        StandIn.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(misDatos.getString(R.string.mensaje_error_cerrar_sesion), mensaje());
        assertEquals(View.VISIBLE, misDatos.findViewById(R.id.btnLogOut).getVisibility());
        // On failure the button is shown again, the progress is hidden and the stored session is
        // kept.
        assertEquals(View.GONE, misDatos.findViewById(R.id.logOutProgress).getVisibility());
        assertNull(shadowOf(misDatos).getNextStartedActivity());
        assertNotNull(prefs.getLoginValidarSesion());
    }

    /**
     * Reads the message of the most recent dialog. The isShowing assert stops a dialog that was
     * already dismissed from passing. If no dialog was ever shown, this fails with a null
     * dereference.
     */
    private static String mensaje() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        return ((TextView) dialogo.findViewById(R.id.viewMessageToShow)).getText().toString();
    }

    private static String texto(MisDatosActivity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }
}
