/*
 * Handles incoming Firebase Cloud Messaging messages for the driver app. onMessageReceived picks a
 * handler from the data key "funcion" (panic alert, chat message, trip status, payment expired or
 * approved). The handlers update the state kept in HandlePreferences, store chat text in
 * MensajesBD, post events on the Otto bus from MyApplication.getInstanceBus() and raise
 * notifications. Each notification type has its own fixed id: 234 for chat, 235 for panic, 236 for
 * trip status, and 250 for payments and general messages. A new notification of a type therefore
 * replaces the one before it.
 */
package mx.valdevo.driver.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import mx.valdevo.driver.MainActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.chat.ChatMessage;
import mx.valdevo.driver.chat.OttoNuevoMensaje;
import mx.valdevo.driver.chat.OttoOpciones;
import mx.valdevo.driver.chat.sqlite.MensajesBD;
import mx.valdevo.driver.objetos.RespuestaGenerarPago;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.Statics;
import mx.valdevo.driver.utils.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMSGService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A missing key becomes "" because a switch on a null String throws NullPointerException;
        // "" and any unknown value fall to default and do nothing.
        String metodo = remoteMessage.getData().get("funcion");

        if(metodo == null){
            metodo = "";
        }

        Log.e("entro", "on onMessageReceived: " + metodo);
        switch (metodo){
            case "panico":
                notificacionPanico(remoteMessage);
                break;

            case "chat":
                mensajeParaChat(remoteMessage);
                break;

            case "estatusViaje":
                resolveStatusViaje(remoteMessage);
                break;

            case "pagoExpirado":
                pagoExpirado(remoteMessage);
                break;

            case "pagoAprovado":
                pagoAprovado(remoteMessage);
                break;

            default:

                break;
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Cuerpo de la notificacion: " + remoteMessage.getNotification().getBody());
            showSendedNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        }
    }

    private void resolveStatusViaje(RemoteMessage remoteMessage) {
        HandlePreferences handlePreferences = new HandlePreferences(getApplicationContext());

        // Ignored unless getConnected is true.
        if(handlePreferences.getConnected()){
            int currentServiceStatus = handlePreferences.getServiceStatus();

            Map<String, String> datos = remoteMessage.getData();
            // The payload must carry idEstatusServicio as digits, because Integer.parseInt throws
            // NumberFormatException on null or other text.
            int idStatusServicio = Integer.parseInt(datos.get("idEstatusServicio"));
            String titulo = datos.get("titulo");
            String mensaje = datos.get("mensaje");

            // A stored status of 0 is left at 0, and the new status is saved only over a nonzero
            // one; the notification below is shown either way.
            if(currentServiceStatus != 0){
                handlePreferences.setServiceStatus(idStatusServicio);
            }

            resolveNotification(idStatusServicio, titulo, mensaje);
        }


    }

    /**
     * Only the passenger-cancelled and system-cancelled status ids post an OttoOpciones event
     * carrying that id; every status, those two included, then shows a notification under id 236.
     */
    private void resolveNotification(int idStatusServicio, String titulo, String mensaje) {
        OttoOpciones ottoOpciones = new OttoOpciones();

        switch (idStatusServicio){
            case Statics.PASAJERO_CANCELO_SERVICIO:
                ottoOpciones.setOpcion(Statics.PASAJERO_CANCELO_SERVICIO);
                MyApplication.getInstanceBus().post(ottoOpciones);
                break;

            case Statics.SISTEMA_CANCELO_SERVICIO:
                ottoOpciones.setOpcion(Statics.SISTEMA_CANCELO_SERVICIO);
                MyApplication.getInstanceBus().post(ottoOpciones);
                break;
        }

        showServicedNotification(mensaje, titulo);
    }

    private void mensajeParaChat(RemoteMessage remoteMessage) {
        HandlePreferences handlePreferences = new HandlePreferences(getApplicationContext());

        if(handlePreferences.getConnected()){
            boolean mapServicioActivo = handlePreferences.getMapServicioFragmentActivo();
            boolean chatActivityActivo = handlePreferences.getChatActivityActivo();

            Map<String, String> datos = remoteMessage.getData();
            // The text comes from the key "Mensaje" with a capital M, unlike the "mensaje" key the
            // other handlers read; setSentByMe(false) marks it as received.
            ChatMessage newMesagge = new ChatMessage("taxista",
                    datos.get("Mensaje"),
                    Utils.getHoraActual());
            newMesagge.setSentByMe(false);

            MensajesBD db = new MensajesBD(getApplicationContext());

            if (remoteMessage.getData().size() > 0) {
                // There are three routes. With the chat screen open, the message is saved with
                // insertMensaje and posted on the bus so it appears at once. Otherwise it is saved
                // as pending, and then either an OttoNuevoMensaje event is posted when the map
                // service fragment is active or a chat notification is shown.
                if (chatActivityActivo) {
                    db.insertMensaje(newMesagge);
                    MyApplication.getInstanceBus().post(newMesagge);
                    Log.e("MyFirebase", " _:1");
                }else{
                    db.insertMensajePendiente(newMesagge);
                    Log.e("MyFirebase", " _:2");

                    if (mapServicioActivo) {
                        MyApplication.getInstanceBus().post(new OttoNuevoMensaje(getApplication()));
                        Log.e("MyFirebase", " _:3");
                    }else{
                        showChatNotification(newMesagge.getMsg(), getString(R.string.message_recived));
                        Log.e("MyFirebase", " _:4");
                    }
                }
            }
        }
    }

    /**
     * Unlike the chat and status handlers, this one runs without the getConnected check. It needs
     * numeric dia, mes and anio keys and marks the stored session as premium (1) with no pending
     * payment and the new expiry date. It then replaces the stored payment reply with a freshly
     * constructed RespuestaGenerarPago.
     */
    private void pagoAprovado(RemoteMessage remoteMessage) {
        HandlePreferences handlePreferences = new HandlePreferences(getApplicationContext());
        Map<String, String> datos = remoteMessage.getData();

        String titulo = datos.get("titulo");
        String mensaje = datos.get("mensaje");
        String nuevaFecha = datos.get("nuevaFecha");
        int dia = Integer.parseInt(datos.get("dia"));
        int mes = Integer.parseInt(datos.get("mes"));
        int anio = Integer.parseInt(datos.get("anio"));

        RespuestaValidarSesion datosTaxista = handlePreferences.getRespuestaValidarSesion();
        datosTaxista.setPremium(1);
        datosTaxista.setPagoPendiente(false);
        datosTaxista.setFechaExpiracionPremium(nuevaFecha);
        datosTaxista.setDiaExpiracionPremium(dia);
        datosTaxista.setMesExpiracionPremium(mes);
        datosTaxista.setAnioExpiracionPremium(anio);
        handlePreferences.setRespuestaValidarSesion(datosTaxista);

        RespuestaGenerarPago respuestaGenerarPago = new RespuestaGenerarPago();
        handlePreferences.setRespuestaGenerarPago(respuestaGenerarPago);
        showSendedNotification(mensaje, titulo);
    }

    /**
     * Shown whatever the connection state, and no data is stored.
     */
    private void notificacionPanico(RemoteMessage remoteMessage) {
        Map<String, String> datos = remoteMessage.getData();
        String titulo = datos.get("titulo");
        String mensaje = datos.get("mensaje");
        showPanicNotification(mensaje, titulo);
    }

    /**
     * Clears only the pending-payment flag and leaves the premium value and expiry fields as they
     * are; the stored payment reply is reset as in pagoAprovado.
     */
    private void pagoExpirado(RemoteMessage remoteMessage) {
        HandlePreferences handlePreferences = new HandlePreferences(getApplicationContext());
        Map<String, String> datos = remoteMessage.getData();

        String titulo = datos.get("titulo");
        String mensaje = datos.get("mensaje");

        RespuestaValidarSesion datosTaxista = handlePreferences.getRespuestaValidarSesion();
        datosTaxista.setPagoPendiente(false);
        handlePreferences.setRespuestaValidarSesion(datosTaxista);

        RespuestaGenerarPago respuestaGenerarPago = new RespuestaGenerarPago();
        handlePreferences.setRespuestaGenerarPago(respuestaGenerarPago);
        showSendedNotification(mensaje, titulo);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void showServicedNotification(String messageBody, String messageTitle) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_logo_driver)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setDefaults(16)
                        .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(236, notificationBuilder.build());
    }

    private void showSendedNotification(String messageBody, String messageTitle) {
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The previous id 250 notification is removed first, and the new one is posted under the
        // same id.
        nMgr.cancel(250);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_logo_driver)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        // setDefaults names only vibration, so the sound set above is kept.
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        // BigTextStyle lets the expanded notification show the full body instead of one line.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(250, notificationBuilder.build());
    }

    private void showChatNotification(String messageBody, String messageTitle) {
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(234);

        HandlePreferences handlePreferences = new HandlePreferences(getApplicationContext());
        // Stores abrirChat = true before the notification is built, and the flag stays set in
        // preferences.
        handlePreferences.setAbrirChat(true);

        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed and it is brought to the front instead of being stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and request code 0 is reused
        // for every chat notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_logo_driver)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(234, notificationBuilder.build());
    }

    /**
     * Red-tinted, maximum-priority alert that stays after a tap because auto cancel is off, posted
     * under id 235.
     */
    private void showPanicNotification(String messageBody, String messageTitle) {
        int color = ContextCompat.getColor(getApplicationContext(), R.color.rojo_punto_de_destino);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setColor(color);

        builder.setContentTitle(messageTitle);
        builder.setContentText(messageBody);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.mipmap.ic_sos);
        builder.setPriority(Notification.PRIORITY_MAX);
        // The pattern alternates off and on times in milliseconds, starting with a wait: 1 s off,
        // 1 s on, 1 s off, 1 s on, 1 s off.
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        // The siren plays from the app's raw resources through an android.resource URI built from
        // the package name and the resource id.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sirena);
        builder.setSound(soundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(235, builder.build());
    }
}
