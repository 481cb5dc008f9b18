package mx.valdevo.driver;

import android.os.Looper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.servidor.ServidorWeb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Para las pruebas: el stand-in del servicio web en la direccion de valdevo.urlBase, y la espera
 * de las respuestas, que Retrofit entrega en el hilo principal.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Arranca el stand-in (una vez por JVM) y lo deja como su semilla.
     */
    public static void arrancarLimpio() throws MalformedURLException {
        ServidorWeb.iniciar(new URL(System.getProperty("valdevo.urlBase")).getPort());
        ServidorWeb.reiniciar();
    }

    /**
     * Corre el hilo principal hasta que se cumple la condicion, diez segundos a lo mas.
     */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10_000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("la condicion no se cumplio a tiempo", condicion.getAsBoolean());
    }
}
