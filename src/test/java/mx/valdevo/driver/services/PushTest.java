/*
 * Feeds push messages into the app through ChatTest.push and checks what they cause: values in
 * HandlePreferences, notifications under fixed ids, and OttoOpciones events on the application
 * bus. Each test instance registers on MyApplication's bus in preparar and unregisters in
 * terminar, so recibirOpcion collects the OttoOpciones posted during that one test. The ids seen
 * here are 236 for trip status, 234 for chat, and 250 for payment and plain notification messages.
 * The token tests start MyFirebaseInstanceIDService and read the token back from the server
 * through an encrypted validarSesion call.
 */
package mx.valdevo.driver.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import mx.valdevo.driver.R;
import mx.valdevo.driver.StandIn;
import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.chat.ChatTest;
import mx.valdevo.driver.chat.OttoOpciones;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.pagosTaxista.PagosTaxistaActivity;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.EncriptarAes;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.Utils;

import com.google.gson.JsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private HandlePreferences preferencias;
    private NotificationManager notificaciones;
    /**
     * JUnit 4 creates a new instance for each test, so this list starts empty in every test and
     * its size counts the events posted by that test alone.
     */
    private final List<OttoOpciones> opciones = new ArrayList<>();

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        app = RuntimeEnvironment.getApplication();
        // The permission is granted by default; the last test denies it to check that the token is
        // then not sent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        preferencias = new HandlePreferences(app);
        notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyApplication.getInstanceBus().register(this);
    }

    @After
    public void terminar() {
        // The bus outlives the test instance, so without this an old instance would keep receiving
        // events in later tests.
        MyApplication.getInstanceBus().unregister(this);
    }

    @Subscribe
    public void recibirOpcion(OttoOpciones opcion) {
        opciones.add(opcion);
    }

    /**
     * Returns null when there is no notification with that id. A notification without the extra
     * yields the string "null", because String.valueOf is given a null Object.
     */
    private String texto(int id, String extra) {
        Notification n = shadowOf(notificaciones).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(extra));
    }

    private void estatusViaje(int estatus) throws Exception {
        // The title is always Viaje and the text is Estatus followed by the code, so the asserts
        // can tie each notification to the status that was sent.
        ChatTest.push("funcion", "estatusViaje", "idEstatusServicio", "" + estatus, "titulo", "Viaje", "mensaje", "Estatus " + estatus);
    }

    @Test
    public void elEstatusDelViajeLlegaPorPush() throws Exception {
        // El viaje en curso, guardado como lo guarda el mapa al tomarlo.
        preferencias.setIdServicio(102);
        preferencias.setServiceStatus(2);

        // Status 8 overwrites the stored 2, posts one OttoOpciones and shows Viaje / Estatus 8
        // under id 236.
        estatusViaje(8);

        assertEquals(8, preferencias.getServiceStatus());
        assertEquals(1, opciones.size());
        assertEquals("Viaje", texto(236, Notification.EXTRA_TITLE));
        assertEquals("Estatus 8", texto(236, Notification.EXTRA_TEXT));

        // Un mensaje del chat llega con su propio aviso y no quita el del estatus.
        ChatTest.push("funcion", "chat", "Mensaje", "Ya llegue");
        // The chat text goes to id 234, so id 236 still holds the status text.
        assertEquals("Ya llegue", texto(234, Notification.EXTRA_TEXT));
        assertEquals("Estatus 8", texto(236, Notification.EXTRA_TEXT));
    }

    @Test
    public void elEstatusSoloSeGuardaConViajeYSoloAvisaAlMapaDeSeisYOcho() throws Exception {
        // The service status starts at 0 with nothing set. Status 6 is not stored, yet it still
        // posts an event and a notification.
        estatusViaje(6);
        assertEquals("sin viaje en curso no se guarda", 0, preferencias.getServiceStatus());
        assertEquals(1, opciones.size());
        assertEquals("Estatus 6", texto(236, Notification.EXTRA_TEXT));

        preferencias.setServiceStatus(2);
        // With status 2 stored, status 3 is saved and notified but posts no event: the count stays
        // at the 1 from status 6.
        estatusViaje(3);
        assertEquals(3, preferencias.getServiceStatus());
        assertEquals(1, opciones.size());
        assertEquals("Estatus 3", texto(236, Notification.EXTRA_TEXT));

        // Notifications are cleared first, so the null check on 236 shows that the status 8 push
        // posted nothing while disconnected.
        notificaciones.cancelAll();
        preferencias.setConnected(false);
        estatusViaje(8);
        assertEquals("fuera de servicio no cambia nada", 3, preferencias.getServiceStatus());
        assertEquals(1, opciones.size());
        assertNull(shadowOf(notificaciones).getNotification(236));
    }

    private RespuestaValidarSesion taxista() {
        return preferencias.getRespuestaValidarSesion();
    }

    /** El taxista no premium genera su pago en PagosTaxistaActivity y queda pendiente. */
    private void generarPago() throws Exception {
        PagosTaxistaActivity pagos = Robolectric.buildActivity(PagosTaxistaActivity.class).setup().get();
        pagos.findViewById(R.id.btnGenerarPago).performClick();
        // Returns once the stored session reports a pending payment; the reference check below
        // confirms the payment response was saved too.
        StandIn.esperar(() -> taxista().isPagoPendiente());
        assertTrue(preferencias.getRespuestaGenerarPago().getReferencia() != null);
    }

    @Test
    public void elPagoExpiradoQuitaElPendienteYElAprobadoHacePremium() throws Exception {
        StandIn.entrar("5523456789", "taxista456");
        generarPago();
        // An expired payment clears the pending flag, leaves premium at 0 and empties the stored
        // reference, and its text appears under id 250.
        ChatTest.push("funcion", "pagoExpirado", "titulo", "Pago", "mensaje", "Tu pago expiro");
        assertFalse(taxista().isPagoPendiente());
        assertEquals(0, taxista().getPremium());
        assertNull(preferencias.getRespuestaGenerarPago().getReferencia());
        assertEquals("Tu pago expiro", texto(250, Notification.EXTRA_TEXT));

        // pagoAprovado sets premium to 1 and copies nuevaFecha into the expiry date; dia, mes and
        // anio are stored as the numbers 28, 2 and 2031.
        ChatTest.push("funcion", "pagoAprovado", "titulo", "Pago", "mensaje", "Ya eres premium",
                "nuevaFecha", "2031-02-28", "dia", "28", "mes", "2", "anio", "2031");
        assertEquals(1, taxista().getPremium());
        assertEquals("2031-02-28", taxista().getFechaExpiracionPremium());
        assertEquals(28, taxista().getDiaExpiracionPremium());
        assertEquals(2, taxista().getMesExpiracionPremium());
        assertEquals(2031, taxista().getAnioExpiracionPremium());
        assertEquals("Ya eres premium", texto(250, Notification.EXTRA_TEXT));
    }

    @Test
    public void unMensajeConNotificacionLaMuestra() throws Exception {
        // A message with only the gcm.notification title and body keys is still shown as
        // notification 250, using them as title and text.
        ChatTest.push("gcm.notification.title", "Base Centro", "gcm.notification.body", "Junta a las 8");
        assertEquals("Base Centro", texto(250, Notification.EXTRA_TITLE));
        assertEquals("Junta a las 8", texto(250, Notification.EXTRA_TEXT));
    }

    private void refrescarToken(String token) throws Exception {
        // The token is set before the service starts. The test then waits until the service has
        // stopped itself before it checks anything.
        FirebaseInstanceId.getInstance().setToken(token);
        final ServiceController<MyFirebaseInstanceIDService> servicio = Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(app, MyFirebaseInstanceIDService.class)).create().startCommand(0, 1);
        StandIn.esperar(() -> shadowOf(servicio.get()).isStoppedBySelf());
    }

    /** El token que el servidor tiene del taxista, leido con validar_session.php. */
    private String tokenEnElServidor() throws Exception {
        RespuestaValidarSesion sesion = preferencias.getLoginValidarSesion();
        // Each argument is encrypted with EncriptarAes, the last argument is null, and the body is
        // decrypted before it is parsed as JSON.
        String respuesta = WebService.URLS_RETROFIT.validarSesion(cifrar("" + sesion.getIdTaxista()), cifrar(sesion.getTaxistaCellPhone()),
                cifrar("2"), cifrar("" + Utils.getAppVersionCode()), cifrar("1"), cifrar(sesion.getUuid()),
                cifrar(Utils.getDeviceModel()), cifrar(Utils.getDeviceVersionSO()), cifrar(sesion.getImei()), null)
                .execute().body().string();
        return JsonParser.parseString(EncriptarAes.decrypt(app, respuesta)).getAsJsonObject().get("tokenTaxista").getAsString();
    }

    private String cifrar(String texto) {
        return EncriptarAes.encrypt(app, texto);
    }

    @Test
    public void elTokenNuevoSeGuardaYSeMandaAlServidor() throws Exception {
        StandIn.entrar("5512345678", "taxista123");
        refrescarToken("token-nuevo-1");
        assertEquals("token-nuevo-1", preferencias.getTaxistaToken());
        // The server may be updated after the service stops, so the server read is repeated
        // through esperar. Checked exceptions are wrapped in RuntimeException so they can leave
        // the lambda.
        StandIn.esperar(() -> {
            try {
                return tokenEnElServidor().equals("token-nuevo-1");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void elTokenSoloSeMandaConSesionYPermisoDelTelefono() throws Exception {
        // With no session the new token is still saved on the phone.
        refrescarToken("token-sin-sesion");
        assertEquals("token-sin-sesion", preferencias.getTaxistaToken());

        StandIn.entrar("5512345678", "taxista123");
        // The server's token is recorded before the permission is denied, to compare with it
        // afterwards.
        String anterior = tokenEnElServidor();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        refrescarToken("token-sin-permiso");
        assertEquals("token-sin-permiso", preferencias.getTaxistaToken());
        // Half a second of real sleep and one more esperar give any request started by the refresh
        // time to land, so an unchanged server token shows that none was sent.
        Thread.sleep(500);
        StandIn.esperar(() -> true);
        assertEquals(anterior, tokenEnElServidor());
    }
}
