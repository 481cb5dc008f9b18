/*
 * Checks how CallRetrofit reports server failures to its ResponsesRetrofit listener. The listener
 * is a dynamic proxy that saves the argument array of every callback into avisos. responder runs
 * one request, waits until a new entry arrives, and returns the newest one. The assertions read
 * fixed positions of that array. Index 0 is expected to be true when the server answers with an
 * error status or an HTML page. Indexes 0 and 4 are expected to be false when the reply is JSON
 * without success.
 */
package mx.valdevo.driver;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mx.valdevo.driver.utils.HandlePreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Lo que CallRetrofit reporta a su oyente cuando el servidor falla. */
@RunWith(RobolectricTestRunner.class)
public class CallRetrofitTest {

    /**
     * Each element is the raw args array of one callback, in arrival order; responder only ever
     * returns the last one.
     */
    private final List<Object[]> avisos = new ArrayList<>();
    private CallRetrofit llamadas;

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        Context app = RuntimeEnvironment.getApplication();
        // A proxy records any callback of ResponsesRetrofit, whatever its name, as its raw
        // argument array; it returns null for every method.
        ResponsesRetrofit oyente = (ResponsesRetrofit) Proxy.newProxyInstance(ResponsesRetrofit.class.getClassLoader(),
                new Class<?>[]{ResponsesRetrofit.class}, (proxy, metodo, args) -> {
                    avisos.add(args);
                    return null;
                });
        llamadas = new CallRetrofit(app, oyente, new HandlePreferences(app));
    }

    @Test
    public void unEstadoDeErrorOUnaPaginaDeErrorLleganComoError() throws Exception {
        // LinkedHashMap keeps insertion order, so scripts are failed and checked one at a time in
        // this order; the key is both the script name passed to StandIn.fallar and the assertion
        // message.
        Map<String, Runnable> peticiones = new LinkedHashMap<>();
        peticiones.put("estatus_servicio.php", () -> llamadas.wsStatusServicio(101));
        peticiones.put("actualizar_estatus.php", () -> llamadas.wsActualizarServicio(3, 19.43, -99.14));
        peticiones.put("actualizar_posicion.php", () -> llamadas.wsUpdateTaxistaPosition(1, 19.43, -99.14));
        peticiones.put("tomar_servicio.php", () -> llamadas.wsAceptarServicio(101, 1, 1, 19.43, -99.14, 1));
        peticiones.put("enviar_tarifa.php", () -> llamadas.wsEnviarTarifa(101, 90));
        peticiones.put("obtener_ruta_mapa.php", () -> llamadas.wsRegenerarRuta(19.43, -99.14, 19.44, -99.15));
        peticiones.put("guardar_calificacion.php", () -> llamadas.wsGuardarCalificacion(101, 4, "", null));
        for (Map.Entry<String, Runnable> peticion : peticiones.entrySet()) {
            // Each script is set to answer HTTP 500 with an empty body just before its own request
            // runs.
            StandIn.fallar(peticion.getKey(), 500, "");
            // The literal true is autoboxed and compared with the recorded Boolean at index 0 of
            // the last callback.
            assertEquals(peticion.getKey(), true, responder(peticion.getValue())[0]);
        }
        // A 200 status whose body is an HTML page rather than JSON must still reach the listener
        // as an error.
        StandIn.fallar("estatus_servicio.php", 200, "<html><body>Error interno</body></html>");
        assertEquals(true, responder(() -> llamadas.wsStatusServicio(101))[0]);
    }

    @Test
    public void unaRespuestaSinExitoLlegaComoFalla() throws Exception {
        // Sin el servicio en el servidor la calificacion no se guarda.
        Object[] aviso = responder(() -> llamadas.wsGuardarCalificacion(999, 4, "", null));
        assertEquals(false, aviso[0]);
        assertEquals(false, aviso[4]);
        // SUCCESS "1" with SQLCODE 500 must still leave index 4 false, so a success flag alone is
        // not enough.
        StandIn.fallar("guardar_calificacion.php", 200, "{\"SUCCESS\":\"1\",\"SQLCODE\":500}");
        assertEquals(false, responder(() -> llamadas.wsGuardarCalificacion(101, 4, "", null))[4]);
        // Same expectation for the nearby-services request when the reply carries SUCCESS "0" and
        // SQLCODE 214.
        StandIn.fallar("servicios_cercanos.php", 200, "{\"SUCCESS\":\"0\",\"SQLCODE\":214}");
        aviso = responder(() -> llamadas.wsBuscarServicios(19.43, -99.14, 1, 1));
        assertFalse((Boolean) aviso[0]);
        assertFalse((Boolean) aviso[4]);
    }

    /**
     * The size is read before the request, so the wait ends only on a callback added afterwards.
     * The result assumes no other callback lands between that one and the return.
     */
    private Object[] responder(Runnable peticion) throws InterruptedException {
        int antes = avisos.size();
        peticion.run();
        StandIn.esperar(() -> avisos.size() > antes);
        return avisos.get(avisos.size() - 1);
    }
}
