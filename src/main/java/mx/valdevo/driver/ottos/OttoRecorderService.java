package mx.valdevo.driver.ottos;

/**
 * Evento del bus que le dice a RecorderService que hacer con la camara.
 */
public class OttoRecorderService {
    /** Empezar a grabar (el taxista esta trabajando). */
    public static final int OPCION_START_RECORD = 1;
    /** Dejar de grabar y soltar la camara, por ejemplo para la vista previa. */
    public static final int OPCION_STOP_HILO = 2;
    /** La pantalla principal se oculto: su superficie ya no sirve para grabar. */
    public static final int OPCION_APP_STOP = 3;
    /** La pantalla principal volvio. */
    public static final int OPCION_APP_RESTART = 4;
    /** Soltar la camara y terminar el servicio (pantalla principal cerrada o sesion cerrada). */
    public static final int OPCION_RELEASE_CAMERA = 5;

    private int opcion;

    /**
     * Any int is accepted. RecorderService's switch handles only the five constants above and
     * ignores any other value, including zero.
     */
    public OttoRecorderService(int opcion) {
        this.opcion = opcion;
    }

    public int getOpcion() {
        return opcion;
    }
}
