package mx.valdevo.driver.interfaces;

/**
 * Interfaz OnBatteryLowReceiverListener
 * Interfaz que escucha cuando la bateria del dispositivo esta baja
 */

public interface OnBatteryLowReceiverListener {
    /**
     * level is the battery charge in percent.
     */
    void onBatteryLowListener(int level);
}
