/*
 * Robolectric tests of the driver's chat with the passenger of a trip the driver has taken. Each
 * test logs in and takes a trip on the map with tomarServicio, then feeds incoming chat messages
 * through push. The checks cover the toast or notification, the pending-message count in
 * preferences, the message tables in MensajesBD and the texts ChatActivity shows. preparar builds
 * new preference and database handles on the same application before every test, so the assertions
 * read what the app code writes. Sent messages are checked against the passenger's side, and
 * cancelling the trip on the map must empty the message table.
 */
package mx.valdevo.driver.chat;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mx.valdevo.driver.MainActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.StandIn;
import mx.valdevo.driver.chat.sqlite.ConstantDB;
import mx.valdevo.driver.chat.sqlite.MensajesBD;
import mx.valdevo.driver.services.MyFirebaseMessagingService;
import mx.valdevo.driver.utils.HandlePreferences;
import standin.host.Inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Application app;
    /**
     * Opened on the same application the activities use, so getServiceStatus, getIdServicio and
     * getMensajesPendientes see the values the screens store.
     */
    private HandlePreferences preferencias;
    private MensajesBD mensajesBD;

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        // The application is read only after the reset call above, and both handles below are
        // built on it, so they point at the state this test starts from.
        app = RuntimeEnvironment.getApplication();
        StandIn.permisos();
        preferencias = new HandlePreferences(app);
        mensajesBD = new MensajesBD(app);
    }

    /** El taxi llega al centro, toma la primera solicitud de su mapa, la cotiza y el pasajero acepta. */
    public static void tomarServicio(final MainActivity main) throws Exception {
        // A fixed GPS location with the current time is fed to the shadow LocationManager. The
        // test then expects the accept-trip button to appear and be shown.
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(19.4326);
        fijo.setLongitude(-99.1332);
        fijo.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
        StandIn.esperar(() -> main.findViewById(R.id.btn_aceptar_viaje) != null && main.findViewById(R.id.btn_aceptar_viaje).isShown());
        main.findViewById(R.id.btn_aceptar_viaje).performClick();
        final HandlePreferences preferencias = new HandlePreferences(main);
        // The trip status must pass through 101, then 10, then 2, in that order: after accepting,
        // after sending the fare and after the passenger accepts. Each wait holds the test until
        // the next value is stored.
        StandIn.esperar(() -> preferencias.getServiceStatus() == 101);
        // The fare dialog is taken as the most recent dialog once status 101 is reached. The fare
        // 85 is typed into it and confirmed.
        Dialog tarifa = ShadowDialog.getLatestDialog();
        ((EditText) tarifa.findViewById(R.id.txtTarifa)).setText("85");
        tarifa.findViewById(R.id.btnAceptarTarifa).performClick();
        StandIn.esperar(() -> preferencias.getServiceStatus() == 10);
        StandIn.pasajero(preferencias.getIdServicio(), "aceptar");
        StandIn.esperar(() -> preferencias.getServiceStatus() == 2);
    }

    /** Un mensaje push armado con el stand-in de Firebase: cada extra es un dato del mensaje. */
    public static void push(String... datos) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class);
        // Arguments are read as key, value pairs, so the count must be even. For example,
        // push("funcion","chat","Mensaje","Hola") puts the two extras funcion=chat and
        // Mensaje=Hola.
        for (int i = 0; i < datos.length; i += 2) {
            intent.putExtra(datos[i], datos[i + 1]);
        }
        // The service is created and given a single start command with start id 1.
        final ServiceController<MyFirebaseMessagingService> servicio =
                Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // The test goes on only after the service stops itself. Then the main looper runs for 100
        // ms so that toasts, notifications and UI updates posted by the handler are done before
        // any assertion.
        StandIn.esperar(() -> shadowOf(servicio.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the chat the way the map does. The started intent must target ChatActivity with
     * fromMapServicioFragment true, and that same intent builds the activity so it gets the same
     * extras.
     */
    private ChatActivity abrirChatDesdeElMapa(MainActivity main) {
        main.findViewById(R.id.btn_chat).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromMapServicioFragment", false));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Returns the texts of the chat window's views, for checks like contains("Gracias").
     */
    private static List<String> textos(ChatActivity chat) {
        View decor = chat.getWindow().getDecorView();
        // The decor view is measured and laid out at 480x800 so list rows exist and report as
        // shown before their texts are collected.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return Inicio.textos(decor);
    }

    @Test
    public void elChatConElPasajeroDelServicioTomado() throws Exception {
        // The main path. A push on the map raises a toast and one pending message; opening the
        // chat shows it and clears the pending count and table. A sent message appears on screen
        // and on the passenger's side, and a second push is added while the chat is open.
        ActivityController<MainActivity> controlador = StandIn.entrar("5512345678", "taxista123");
        MainActivity main = controlador.get();
        tomarServicio(main);

        push("funcion", "chat", "Mensaje", "Ya voy saliendo");
        assertEquals(app.getString(R.string.new_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, preferencias.getMensajesPendientes());

        ChatActivity chat = abrirChatDesdeElMapa(main);
        // The map is paused, as it would be behind the open chat, before the chat's contents are
        // checked.
        controlador.pause();
        assertTrue(textos(chat).contains("Ya voy saliendo"));
        assertEquals(0, preferencias.getMensajesPendientes());
        assertTrue(mensajesBD.loadMensajes(ConstantDB.TABLA_MENSAJES_PENDIENTES).isEmpty());

        EditText texto = (EditText) chat.findViewById(R.id.txtMensajeChat);
        texto.setText("Estoy en la esquina");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        // The input is emptied when the send completes, so an empty field marks the end of the
        // send.
        StandIn.esperar(() -> texto.length() == 0);
        assertTrue(textos(chat).contains("Estoy en la esquina"));
        // The passenger's message list for this trip must carry the sent text in a JSON mensaje
        // field.
        assertTrue(StandIn.pasajero(preferencias.getIdServicio(), "mensajes").contains("\"mensaje\":\"Estoy en la esquina\""));

        push("funcion", "chat", "Mensaje", "Gracias");
        assertTrue(textos(chat).contains("Gracias"));
        // Three rows: the first incoming message, the sent one and the second incoming one.
        assertEquals(3, mensajesBD.loadMensajes(ConstantDB.TABLA_MENSAJES).size());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());

        // El taxista cancela el viaje en el mapa: el servicio termina y sus mensajes se van.
        controlador.resume();
        StandIn.clic(main.findViewById(R.id.btn_cancelar_viaje_usuario));
        // An idServicio of 0 marks the trip as ended, and from then on the message table must be
        // empty.
        StandIn.esperar(() -> preferencias.getIdServicio() == 0);
        assertTrue(mensajesBD.loadMensajes(ConstantDB.TABLA_MENSAJES).isEmpty());
    }

    @Test
    public void conLaAppFueraDeVistaAvisaConNotificacionYAlVolverAbreElChat() throws Exception {
        ActivityController<MainActivity> controlador = StandIn.entrar("5512345678", "taxista123");
        tomarServicio(controlador.get());
        controlador.pause().stop();

        push("funcion", "chat", "Mensaje", "Ya llegue");
        NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The body is read from the android.text extra, where the notification keeps its content
        // text.
        assertEquals("Ya llegue", String.valueOf(shadowOf(notificaciones).getNotification(234).extras.getCharSequence("android.text")));
        assertEquals(1, mensajesBD.loadMensajes(ConstantDB.TABLA_MENSAJES_PENDIENTES).size());

        controlador.start().resume();
        Intent intent = shadowOf(controlador.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(textos(Robolectric.buildActivity(ChatActivity.class, intent).setup().get()).contains("Ya llegue"));

        // With the driver marked disconnected, the next push must not add a row, so the table
        // stays at the single earlier message.
        preferencias.setConnected(false);
        push("funcion", "chat", "Mensaje", "Fuera de turno");
        assertEquals("fuera de servicio no se guarda", 1, mensajesBD.loadMensajes(ConstantDB.TABLA_MENSAJES).size());
    }

    @Test
    public void elChatSoloAbreParaPremiumYSinServicioDelPasajeroNoSeEnvia() throws Exception {
        MainActivity noPremium = StandIn.entrar("5523456789", "taxista456").get();
        noPremium.findViewById(R.id.btn_chat).performClick();
        assertNull(shadowOf(noPremium).getNextStartedActivity());
        assertTrue(Inicio.textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.only_for_premium)));

        ActivityController<MainActivity> controlador = StandIn.entrar("5512345678", "taxista123");
        tomarServicio(controlador.get());
        ChatActivity chat = abrirChatDesdeElMapa(controlador.get());
        controlador.pause();
        // The passenger cancels before the driver sends, so the send with text below must fail.
        StandIn.pasajero(preferencias.getIdServicio(), "cancelar");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        // The button stays enabled, which shows that the click with an empty field started no
        // request.
        assertTrue("vacio no se envia", chat.findViewById(R.id.btnEnviarMensaje).isEnabled());

        ((EditText) chat.findViewById(R.id.txtMensajeChat)).setText("Hola");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        // The button is enabled again once the failed request has finished, so the wait marks its
        // end.
        StandIn.esperar(() -> chat.findViewById(R.id.btnEnviarMensaje).isEnabled());
        assertTrue(textos(chat).contains(app.getString(R.string.request_failed)));
        // The typed text stays in the field after the failure so it can be sent again.
        assertEquals("Hola", ((EditText) chat.findViewById(R.id.txtMensajeChat)).getText().toString());
        assertTrue(mensajesBD.loadMensajes(ConstantDB.TABLA_MENSAJES).isEmpty());
    }
}
