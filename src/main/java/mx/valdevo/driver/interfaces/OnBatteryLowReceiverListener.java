package mx.valdevo.driver.interfaces;

/**
 * Interfaz OnBatteryLowReceiverListener
 * Interfaz que escucha cuando la bateria del dispositivo esta baja
 */

public interface OnBatteryLowReceiverListener {
    /**
     * The meaning of opcion is decided by each implementer and caller; this interface sets no
     * range for it.
     */
    void onBatteryLowListener(int opcion);
}
