package mx.valdevo.driver.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * La aplicacion guarda el bus de eventos que comparten pantallas y servicios.
 */
public class MyApplication extends Application {

    /**
     * A single bus for the whole process. Being static, it exists before any screen does.
     */
    private static final Bus bus = new BusHiloPrincipal();

    public static Bus getInstanceBus() {
        return bus;
    }

    /**
     * Otto solo acepta eventos en el hilo principal; lo que se publica desde otro hilo (por
     * ejemplo el servicio de mensajes push) se manda al hilo principal.
     */
    private static class BusHiloPrincipal extends Bus {
        @Override
        public void post(final Object event) {
            // On the main thread the event is delivered before post() returns. From another thread
            // it is delivered later, after post() has returned.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This calls Bus.post directly, not this override, so the thread is not
                        // checked again.
                        BusHiloPrincipal.super.post(event);
                    }
                });
            }
        }
    }
}
