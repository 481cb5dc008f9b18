/*
 * Robolectric tests of the panic feature. Three taps on the MainActivity panic button within about
 * a second post an alert with the last stored GPS position and show a confirmation dialog, while
 * slower taps only count up and reset. PanicoActivity lists a base's alerts, with empty, error and
 * retry states, and the messaging service turns a "panico" message into a siren notification.
 * Every test resets the server through StandIn first, so base 1 starts with exactly one seeded
 * alert. Alerts are read back over HTTP with alertasDeLaBase, not through the app.
 */
package mx.valdevo.driver.Panico;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import mx.valdevo.driver.MainActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.StandIn;
import mx.valdevo.driver.services.MyFirebaseMessagingService;
import mx.valdevo.driver.utils.HandlePreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanicoTest {

    private Application app;

    @Before
    public void preparar() throws Exception {
        // Runs before every test so that alerts added by one test don't change the counts another
        // test expects.
        StandIn.arrancarLimpio();
        app = RuntimeEnvironment.getApplication();
        // Granted before login so MainActivity can use the location the first test simulates.
        StandIn.permisos();
    }

    @Test
    public void tresToquesRapidosEnvianLaAlertaConLaPosicionYMuestranElDialogo() throws Exception {
        // StandIn.entrar logs in through LoginActivity on base 1 and builds MainActivity from the
        // intent that the login started.
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        // Advances both clocks so work queued during startup runs before the button is used.
        inactivo(500);
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(19.4361);
        fijo.setLongitude(-99.1410);
        fijo.setAccuracy(5);
        fijo.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
        HandlePreferences preferencias = new HandlePreferences(app);
        // The alert uses the position stored in preferences, so tapping before this wait would
        // send an older position.
        StandIn.esperar(() -> preferencias.getLastLatitud() == 19.4361);

        // Three clicks 100 ms apart stay well inside the one-second window, so the alert is armed.
        tocarPanico(main, 3);
        // The alert is sent asynchronously, so the test waits for base 1 to grow from its one
        // seeded alert to two.
        StandIn.esperar(() -> alertasDeLaBase(1).size() == 2);
        // Index 0 holds the new alert, so the list the server returns puts the newest alert first.
        JsonObject alerta = alertasDeLaBase(1).get(0).getAsJsonObject();
        assertEquals("Juan Pérez López", alerta.get("nombre").getAsString());
        // The position is written with five decimals, so 19.4361 becomes "19.43610" and -99.1410
        // becomes "-99.14100".
        assertEquals("Lat 19.43610, Lng -99.14100", alerta.get("direccion").getAsString());

        // The dialog only appears after the server answers, so the test polls for it instead of
        // asserting at once.
        StandIn.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog enviado = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alerta_panico_enviada),
                ((TextView) enviado.findViewById(R.id.viewMessageBotonPanico)).getText().toString());
        enviado.findViewById(R.id.btnCerrarBotonPanico).performClick();
        assertFalse(enviado.isShowing());

        // Armada la alerta, el siguiente toque pregunta si cancelarla y no envia otra.
        tocarPanico(main, 3);
        // Two more seconds give any second request time to land, yet the count must stay at two.
        inactivo(2000);
        assertEquals(2, alertasDeLaBase(1).size());
        // A new dialog is showing, and it lacks the confirmation message view, so it uses a
        // different layout from the one just closed.
        assertTrue(ShadowDialog.getLatestDialog() != enviado && ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.viewMessageBotonPanico));
    }

    @Test
    public void toquesSeparadosPorMasDeUnSegundoNoArmanLaAlerta() throws Exception {
        MainActivity main = StandIn.entrar("5523456789", "taxista456").get();
        inactivo(500);
        TextView contador = main.findViewById(R.id.viewContadorPanico);
        // Each lone tap shows "1", and 1100 ms of quiet clears the counter, so three taps a second
        // apart never reach three.
        for (int i = 0; i < 3; i++) {
            tocarPanico(main, 1);
            assertEquals("1", contador.getText().toString());
            inactivo(1100);
            assertEquals("", contador.getText().toString());
        }
        // Only the seeded alert is there and no dialog has been created, so nothing was sent.
        assertEquals(1, alertasDeLaBase(1).size());
        assertNull(ShadowDialog.getLatestDialog());

        // Dos toques en menos de un segundo siguen la cuenta: "2"; al tercero se arma.
        tocarPanico(main, 2);
        assertEquals("2", contador.getText().toString());
        // This third tap lands within a second of the previous two, which completes the count and
        // sends.
        tocarPanico(main, 1);
        StandIn.esperar(() -> alertasDeLaBase(1).size() == 2);
    }

    @Test
    public void siElServidorFallaLaAlertaNoSeDaPorEnviada() throws Exception {
        MainActivity main = StandIn.entrar("5523456789", "taxista456").get();
        inactivo(500);
        // The failure is queued for one request only, so this alert attempt is the one that
        // receives HTTP 500.
        StandIn.fallar("solicitud_panico.php", 500, "");
        tocarPanico(main, 3);
        inactivo(2000);
        // A failed send must not show the confirmation dialog or add an alert.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, alertasDeLaBase(1).size());
    }

    @Test
    public void lasAlertasDeLaBaseSeVenDesdeElMenu() throws Exception {
        MainActivity main = StandIn.entrar("5523456789", "taxista456").get();
        inactivo(500);
        NavigationView menu = main.findViewById(R.id.nav_view);
        // The drawer item starts PanicoActivity, but Robolectric only records the intent, so the
        // test builds the activity from it.
        menu.getMenu().performIdentifierAction(R.id.nav_solicitudes_ayuda, 0);
        Intent abierta = shadowOf(main).getNextStartedActivity();
        assertEquals(PanicoActivity.class.getName(), abierta.getComponent().getClassName());

        PanicoActivity panico = Robolectric.buildActivity(PanicoActivity.class, abierta).setup().get();
        RecyclerView lista = panico.findViewById(R.id.recyclerViewSolicitudesPanico);
        // The list loads asynchronously; one row is expected because the logged-in session is on
        // base 1, which has one seeded alert.
        StandIn.esperar(() -> lista.getVisibility() == View.VISIBLE && lista.getChildCount() == 1);
        View fila = lista.getChildAt(0);
        assertEquals("Rosa Martínez Ruiz", texto(fila, R.id.viewNombreUsuario));
        // The date and time sit in separate views, formatted as dd/MM/yyyy and HH:mm.
        assertEquals("14/03/2025", texto(fila, R.id.viewFecha));
        assertEquals("22:15", texto(fila, R.id.viewHora));
        assertEquals("Paseo de la Reforma y Río Tíber", texto(fila, R.id.viewdireccion));
        // After a successful load, both the progress view and the error text are hidden.
        assertEquals(View.GONE, panico.findViewById(R.id.solicitudesProgress).getVisibility());
        assertEquals(View.GONE, panico.findViewById(R.id.textSolicitudesError).getVisibility());
    }

    @Test
    public void sinAlertasSeAvisaYConErrorSeMuestraSuTexto() throws Exception {
        // Base 3 has no alerts and gets the "no requests" text, while base 9 ends in the generic
        // data error.
        assertEquals(app.getString(R.string.not_panic_request), mensajeDeLaLista(3));
        assertEquals(app.getString(R.string.get_data_error), mensajeDeLaLista(9));
    }

    @Test
    public void unMensajePanicoMuestraLaNotificacionConLaSirena() throws Exception {
        NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The extras are delivered straight to the service as an Intent, standing for the fields
        // of an incoming data message.
        recibir(new Intent().putExtra("funcion", "panico").putExtra("titulo", "Alerta de pánico")
                .putExtra("mensaje", "Rosa Martínez Ruiz pidió ayuda"));
        // The panic notification uses id 235, and it is posted asynchronously.
        StandIn.esperar(() -> shadowOf(notificaciones).getNotification(235) != null);
        Notification sirena = shadowOf(notificaciones).getNotification(235);
        assertEquals("Alerta de pánico", sirena.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rosa Martínez Ruiz pidió ayuda", sirena.extras.getString(Notification.EXTRA_TEXT));
        // The sound is a resource URI built from the package name and the raw resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.sirena, sirena.sound.toString());
        // Auto-cancel is off, so tapping the notification does not remove it.
        assertEquals(0, sirena.flags & Notification.FLAG_AUTO_CANCEL);
        // Opening the URI proves the raw resource resolves to readable bytes.
        try (InputStream sonido = app.getContentResolver().openInputStream(sirena.sound)) {
            assertTrue(sonido.read() >= 0);
        }

        // Un mensaje de otro tipo con notificacion no suena la sirena: va a la notificacion comun.
        recibir(new Intent().putExtra("funcion", "otro").putExtra("gcm.notification.title", "Aviso")
                .putExtra("gcm.notification.body", "Texto"));
        // A message of another type that carries notification fields goes to id 250.
        StandIn.esperar(() -> shadowOf(notificaciones).getNotification(250) != null);
        // Matching on the trailing resource id counts siren sounds across all notifications; only
        // the panic one may have it.
        assertEquals(1, shadowOf(notificaciones).getAllNotifications().stream()
                .filter(n -> n.sound != null && n.sound.toString().endsWith("/" + R.raw.sirena)).count());
    }

    private void tocarPanico(Activity main, int veces) {
        // The loop only idles the looper and never sleeps, so real time barely moves and all the
        // taps count as quick.
        for (int i = 0; i < veces; i++) {
            main.findViewById(R.id.btnPanico).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void unErrorDelServidorMuestraElErrorYReintentarVuelveACargar() throws Exception {
        // No login happens in this test, so the base id is written directly.
        new HandlePreferences(app).setIdBaseDeTaxi(1);
        // The failure applies once: the first load gets 500, and the retry gets the real alerts.
        StandIn.fallar("get_solicitudes_panico.php", 500, "");
        PanicoActivity panico = Robolectric.buildActivity(PanicoActivity.class).setup().get();
        View reintentar = panico.findViewById(R.id.btnSolicitudesReintentar);
        StandIn.esperar(() -> reintentar.getVisibility() == View.VISIBLE);
        reintentar.performClick();
        // The retry shows progress synchronously, before the new request is answered.
        assertEquals(View.VISIBLE, panico.findViewById(R.id.solicitudesProgress).getVisibility());
        RecyclerView lista = panico.findViewById(R.id.recyclerViewSolicitudesPanico);
        StandIn.esperar(() -> lista.getVisibility() == View.VISIBLE && lista.getChildCount() > 0);
    }

    /** Pasa el tiempo en el reloj del sistema, que lee el boton, y en el hilo principal. */
    private void inactivo(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the base and opens PanicoActivity without extras, waits for the error text, and checks
     * that the list is hidden.
     */
    private String mensajeDeLaLista(int idBase) throws Exception {
        new HandlePreferences(app).setIdBaseDeTaxi(idBase);
        PanicoActivity panico = Robolectric.buildActivity(PanicoActivity.class).setup().get();
        TextView error = panico.findViewById(R.id.textSolicitudesError);
        StandIn.esperar(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, panico.findViewById(R.id.recyclerViewSolicitudesPanico).getVisibility());
        return error.getText().toString();
    }

    private void recibir(Intent mensaje) {
        // create followed by startCommand(0, 1) runs the service with the Intent as a start
        // command.
        Robolectric.buildService(MyFirebaseMessagingService.class, mensaje).create().startCommand(0, 1);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /** Lo que el stand-in guarda: las alertas de la base, como las pide la app. */
    private static JsonArray alertasDeLaBase(int idBase) {
        // Checked exceptions are wrapped because this is called inside the BooleanSupplier lambdas
        // given to StandIn.esperar.
        try {
            // Sends the same form field the app sends for that base and reads the
            // solicitudesPanico array.
            String json = StandIn.post("get_solicitudes_panico.php", "_idBaseDeTaxi=" + idBase);
            return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("solicitudesPanico");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
