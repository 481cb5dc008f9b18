package mx.valdevo.driver.chat;

/**
 * Evento del bus con el estatus del servicio que llego por push (6 pasajero cancelo, 8 sistema
 * cancelo).
 */
public class OttoOpciones {
    /**
     * No check is done here, so any int is stored as given.
     */
    private int opcion;

    public void setOpcion(int opcion) {
        this.opcion = opcion;
    }
}
