/*
 * Shared constants for the driver app: server response codes, trip and service states, activity
 * request codes, permission request codes, and timing and distance limits. SqlCodesHandle switches
 * on the driver error codes, so those values must match what the server sends.
 */
package mx.valdevo.driver.utils;

public class Statics {
    /**
     * String result value, kept apart from the integer response codes below.
     */
    public static final String CONSULTA_CORRECTA = "1";
    //Codigos de respuesta
    public static final int CODE_OK = 200;
    //Codigos de error
    public static final int CODE_PASSENGER_DISABLED = 201;
    public static final int CODE_NOT_REGISTERED_PASSENGER = 202;
    public static final int CODE_REPEATED_CELL_PHONE = 203;
    /**
     * These driver codes, with 209, 210 and 213, are the ones SqlCodesHandle reacts to; the other
     * error codes here are not among its cases.
     */
    public static final int CODE_TAXI_DRIVER_DISABLED = 206;
    public static final int CODE_TAXI_DRIVER_IS_NOT_OF_BT = 207;
    public static final int CODE_INCORRECT_CREDENTIALS = 209;
    public static final int CODE_TAXI_DRIVER_HAS_ANOTHER_SESSION = 210;
    public static final int CODE_APPLICATION_NEEDS_UPDATE = 213;
    //estados de los viajes y servicios
    public static final int PASAJERO_SOLICITO_TAXI = 1;
    public static final int TAXISTA_ACEPTO_SERVICIO = 2;
    /**
     * The fare-wait state is 10, so numeric order does not follow the order the states are
     * declared in; compare states by equality, not by range.
     */
    public static final int TAXISTA_ESPERA_INDICO_TARIFA = 10;
    public static final int TAXISTA_LLEGO_POR_PASAJERO = 3;
    public static final int COMIENZA_CAMINO_AL_DESTINO = 4;
    public static final int SERVICIO_COMPLETADO = 5;
    public static final int PASAJERO_CANCELO_SERVICIO = 6;
    public static final int TAXISTA_CANCELO_SERVICIO = 7;
    public static final int SISTEMA_CANCELO_SERVICIO = 8;
    //codigo de resultado al elegir base de taxi
    public static final int CODE_RESULT_CHOOSE_BASE_TAXI_ACTIVITY = 700;
    //codigo para la cancelacion por tiempo
    public final static int CANCELACION_POR_TIEMPO = 9;
    //permissontypes
    public static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 800;
    /**
     * Permission request codes must differ from each other and from the other request codes so
     * that result callbacks can tell them apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 801;

    //identificador de la aplicacion
    public final static int ID_APLICATION = 2;

    /**
     * The limit with an active service is smaller than the limit without one.
     */
    public final static int DISTANCE_LIMIT_TO_UPDATE_WITH_SERVICE = 1;
    public final static int DISTANCE_LIMIT_TO_UPDATE = 3;
    /**
     * Values in this group are milliseconds, as TWO_MINUTES = 120_000 shows.
     */
    public static final int LIMIT_TIME_WHITOUT_SERVICE = 60000;
    public static final int LIMIT_TIME_WHIT_SERVICE = 60000;
    public static final int TIME_TO_EXECUTE_GPS_THREAD_WITHOUT_SERVICE = 4000;
    public static final int TIME_TO_EXECUTE_GPS_THREAD_WITH_SERVICE = 4000;
    /**
     * Derived from the idle limit: 60000 / 30 = 2000 ms, so changing LIMIT_TIME_WHITOUT_SERVICE
     * also changes this interval.
     */
    public static final int TIME_TO_EXECUTE_CHECK_THREAD = LIMIT_TIME_WHITOUT_SERVICE / 30;
    public static final int CODE_MOTIVO_PAGO_PREMIUM = 1;
    public static final int TWO_MINUTES = 120_000;
    public static final int TIEMPO_DE_PRUEBA = 60_000;
    //Code for the taxi driver to indicate the fare
    public static final int TAXISTA_INDICAR_TARIFA = 101;
}
