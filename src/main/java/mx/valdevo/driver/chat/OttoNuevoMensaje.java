package mx.valdevo.driver.chat;

import android.app.Application;
import android.content.Context;

import mx.valdevo.driver.utils.HandlePreferences;

/**
 * Evento del bus: llego un mensaje de chat que queda pendiente de leer. Crear el evento lo suma
 * al contador de mensajes pendientes.
 */
public class OttoNuevoMensaje {

    /**
     * Every construction adds one, so creating two events for one message counts it twice.
     */
    public OttoNuevoMensaje(Application application) {
        HandlePreferences handlePreferences = new HandlePreferences(application);
        handlePreferences.setMensajesPendientes(handlePreferences.getMensajesPendientes() + 1);
    }

    /**
     * Pone en cero los mensajes pendientes, cuando el taxista abre el chat.
     */
    public static void borrarContador(Context context) {
        // The count is set to 0 whatever it was.
        new HandlePreferences(context).setMensajesPendientes(0);
    }
}
