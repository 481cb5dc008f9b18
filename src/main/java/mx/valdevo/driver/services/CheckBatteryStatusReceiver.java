package mx.valdevo.driver.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import mx.valdevo.driver.interfaces.OnBatteryLowReceiverListener;

/**
 * Recibe ACTION_BATTERY_CHANGED y pasa el nivel de bateria en porcentaje al listener.
 */
public class CheckBatteryStatusReceiver extends BroadcastReceiver {
    private OnBatteryLowReceiverListener listener;

    public void setOnBatteryLowReceiverListener(OnBatteryLowReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing level gives -1, which reaches the listener as -1 percent.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // El broadcast pegajoso puede llegar al registrar, antes de que haya listener.
        if (listener != null) {
            // Integer division truncates: level 45 with scale 50 gives 90, and level 1 with scale
            // 3 gives 33.
            listener.onBatteryLowListener(level * 100 / scale);
        }
    }
}
