/*
 * Tests service rules in MapServicioFragment against the server that StandIn and ServidorWeb
 * drive, plus the location math it relies on. The two flow tests log in and feed GPS fixes with
 * fijo. They wait on the service pager and on the service id and status in HandlePreferences, and
 * react to server-side changes made with StandIn.post or pasajero. The last test calls
 * isBetterLocation, the private getBearing by reflection, and
 * DrawRouteManually.createRouteManually on a fragment that is never attached, checking the numbers
 * each returns.
 */
package mx.valdevo.driver;

import android.app.Dialog;
import android.location.Location;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.valdevo.driver.utils.DrawRouteManually;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.viewPagerService.CardPagerAdapterService;
import standin.host.Inicio;
import standin.servidor.ServidorWeb;

import static mx.valdevo.driver.StandIn.clic;
import static mx.valdevo.driver.StandIn.pasajero;
import static mx.valdevo.driver.ViajeTest.fijo;
import static mx.valdevo.driver.ViajeTest.fin;
import static mx.valdevo.driver.ViajeTest.tomar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapServicioReglasTest {

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        StandIn.permisos();
    }

    @Test
    public void sinTarifaSeTomaDirectoLaRutaPerdidaSePideDeNuevoYLasCancelacionesDesmontanElViaje() throws Exception {
        MainActivity main = StandIn.entrar("5523456789", "taxista456").get();
        MapServicioFragment mapa = ViajeTest.mapa(main);
        HandlePreferences prefs = new HandlePreferences(main);
        // A first fix at the center lets the fragment look for nearby services; the pager should
        // then hold two cards.
        fijo(19.4330, -99.1400);
        StandIn.esperar(() -> mapa.servicioLayout.getAdapter() != null && mapa.servicioLayout.getAdapter().getCount() == 2);

        // Otro taxista se lleva la 101 antes del toque: el servidor contesta 214 y se puede tomar otra.
        StandIn.post("tomar_servicio.php", "_idServicio=101&_idTaxista=1&_latitudTaxista=19.43&_longitudTaxista=-99.14&_idBaseDeTaxi=1&_tarifa=0");
        tomar(mapa, "Av. Juárez 50, Centro");
        StandIn.esperar(() -> mapa.servicioLayout.getAdapter().getCount() == 1);
        // After the rejection, no service id is kept and the card for 101 is removed, leaving one.
        assertEquals(0, prefs.getIdServicio());
        tomar(mapa, "Calle Madero 17, Centro");
        // Status 2 with a drawn route shows that 102 was taken with no fare step.
        StandIn.esperar(() -> prefs.getServiceStatus() == 2 && mapa.polylineRuta != null);
        assertEquals(102, prefs.getIdServicio());

        // Tres fijos hacia atras de la ruta: se pide otra desde donde esta el taxi.
        for (int n = 1; n <= 3; n++) {
            // Each fix moves 0.00007 south and 0.0003 west from the route's start. Three of them
            // are what trigger the new route request.
            fijo(19.43309 - 0.00007 * n, -99.140021 - 0.0003 * n);
        }
        // The new route starts at the third fix: 19.43309 − 3·0.00007 = 19.43288 and −99.140021 −
        // 3·0.0003 = −99.140921, within 2e-5.
        StandIn.esperar(() -> Math.abs(mapa.polylineRuta.getPoints().get(0).latitude - 19.43288) < 2e-5);
        assertEquals(-99.140921, mapa.polylineRuta.getPoints().get(0).longitude, 2e-5);
        // The new route keeps the same destination.
        assertEquals(new LatLng(19.4337, -99.1370), fin(mapa));

        // Canceling from the driver side clears the service id, ends the active state, and hides
        // the drag panel.
        clic(mapa.btnCancelarViaje);
        StandIn.esperar(() -> prefs.getIdServicio() == 0 && !mapa.isServiceActive);
        assertEquals(View.GONE, mapa.dragView.getVisibility());
        StandIn.esperar(() -> Inicio.textos(main.getWindow().getDecorView()).contains(main.getString(R.string.canceled_service)));

        ServidorWeb.reiniciar();
        // After the server reset, both cards are expected back before 101 is taken again.
        StandIn.esperar(() -> mapa.servicioLayout.getVisibility() == View.VISIBLE && mapa.servicioLayout.getChildCount() == 2);
        tomar(mapa, "Av. Juárez 50, Centro");
        StandIn.esperar(() -> prefs.getServiceStatus() == 2 && mapa.viewPassengerData.getVisibility() == View.VISIBLE);
        // The passenger cancels on the server; the app must notice, tear the trip down, and show
        // its own message.
        pasajero(101, "cancelar");
        StandIn.esperar(() -> prefs.getIdServicio() == 0 && !mapa.isServiceActive);
        assertEquals(View.GONE, mapa.viewPassengerData.getVisibility());
        StandIn.esperar(() -> Inicio.textos(main.getWindow().getDecorView()).contains(main.getString(R.string.passenger_canceled)));
    }

    @Test
    public void unaTarifaRechazadaVuelveAPedirseYCancelarlaTerminaElViaje() throws Exception {
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        MapServicioFragment mapa = ViajeTest.mapa(main);
        HandlePreferences prefs = new HandlePreferences(main);
        fijo(19.4330, -99.1400);
        StandIn.esperar(() -> mapa.servicioLayout.getAdapter() != null && mapa.servicioLayout.getAdapter().getCount() == 2);
        // Vaciar las tarjetas y avisar al pager las quita; el sondeo las vuelve a poner.
        CardPagerAdapterService tarjetas = (CardPagerAdapterService) mapa.servicioLayout.getAdapter();
        tarjetas.removeAllItems();
        tarjetas.notifyDataSetChanged();
        // Zero children right after the notify shows the pages are removed at once; the wait below
        // then shows that polling restores both.
        assertEquals(0, mapa.servicioLayout.getChildCount());
        StandIn.esperar(() -> mapa.servicioLayout.getChildCount() == 2);
        tomar(mapa, "Calle Madero 17, Centro");
        // Status 101 together with a shown dialog means the app is asking the driver for a fare.
        StandIn.esperar(() -> prefs.getServiceStatus() == 101 && ShadowDialog.getLatestDialog() != null);
        Dialog primera = ShadowDialog.getLatestDialog();

        // El pasajero se va mientras el taxista cotiza: el servidor ya no espera tarifa (214).
        pasajero(102, "cancelar");
        ((EditText) primera.findViewById(R.id.txtTarifa)).setText("120");
        // The server rejects 120 because the passenger left, so a new fare dialog must replace
        // both the first one and the waiting dialog.
        primera.findViewById(R.id.btnAceptarTarifa).performClick();
        StandIn.esperar(() -> ShadowDialog.getLatestDialog() != primera && ShadowDialog.getLatestDialog() != mapa.pdEsperarRespuestaPasajero);
        assertFalse(mapa.pdEsperarRespuestaPasajero.isShowing());
        Dialog segunda = ShadowDialog.getLatestDialog();
        assertTrue(segunda.isShowing());
        // The status stays at the fare step after the rejection.
        assertEquals(101, prefs.getServiceStatus());

        // Canceling from the second fare dialog ends the trip and closes that dialog.
        segunda.findViewById(R.id.btnCancelarTarifa).performClick();
        StandIn.esperar(() -> prefs.getIdServicio() == 0 && !mapa.isServiceActive);
        assertFalse(segunda.isShowing());
    }

    @Test
    public void reglasDeUbicacionRumboYRecorteDeRuta() throws Exception {
        MapServicioFragment mapa = new MapServicioFragment();
        // Reference fix: gps provider, time 100 000 ms, accuracy 10.
        Location actual = fijoDe("gps", 100_000, 10);
        assertTrue(mapa.isBetterLocation(actual, null));
        // 221 000 − 100 000 = 121 s newer wins, despite accuracy 500 and a different provider.
        assertTrue(mapa.isBetterLocation(fijoDe("network", 221_000, 500), actual));
        // 100 000 − (−21 000) = 121 s older loses, even with accuracy 1.
        assertFalse(mapa.isBetterLocation(fijoDe("gps", -21_000, 1), actual));
        // 50 s older, but more accurate (5 against 10), still wins.
        assertTrue(mapa.isBetterLocation(fijoDe("network", 50_000, 5), actual));
        // 1 s newer, same provider, 140 less accurate: accepted.
        assertTrue(mapa.isBetterLocation(fijoDe("gps", 101_000, 150), actual));
        // The same numbers from a different provider: rejected.
        assertFalse(mapa.isBetterLocation(fijoDe("network", 101_000, 150), actual));
        // 1 s newer but 240 less accurate: rejected even from the same provider.
        assertFalse(mapa.isBetterLocation(fijoDe("gps", 101_000, 250), actual));

        // getBearing is private, so it is reached by reflection with setAccessible.
        Method rumbo = MapServicioFragment.class.getDeclaredMethod("getBearing", LatLng.class, LatLng.class);
        rumbo.setAccessible(true);
        LatLng o = new LatLng(0, 0);
        // Degrees clockwise from north from the origin to each destination, in the same order as
        // destinos; (0,0) to (0,0) is checked separately.
        float[] esperados = {45, 135, 225, 315, 90, 180, 270};
        LatLng[] destinos = {new LatLng(1, 1), new LatLng(-1, 1), new LatLng(-1, -1), new LatLng(1, -1),
                new LatLng(0, 1), new LatLng(-1, 0), new LatLng(0, -1)};
        for (int i = 0; i < destinos.length; i++) {
            assertEquals(esperados[i], (float) rumbo.invoke(mapa, o, destinos[i]), 0.01f);
        }
        // Two identical points give NaN rather than 0.
        assertTrue(Float.isNaN((float) rumbo.invoke(mapa, o, o)));

        // Sobre la ruta el primer punto pasa a ser el del taxi; a 2 km de ella no hay recorte (un fallo).
        List<LatLng> ruta = Arrays.asList(new LatLng(19.4300, -99.1400), new LatLng(19.4300, -99.1400),
                new LatLng(19.4310, -99.1400), new LatLng(19.4320, -99.1400));
        // The taxi at 19.4305 lies between the second and third points, which follow a repeated
        // first point. Its longitude −99.14001 is snapped onto the route to −99.1400, and points 2
        // and 3 follow.
        ArrayList<LatLng> recortada = new DrawRouteManually().createRouteManually(new LatLng(19.4305, -99.14001), new ArrayList<>(ruta), mapa);
        assertEquals(ruta.subList(2, 4), recortada.subList(1, 3));
        assertEquals(19.4305, recortada.get(0).latitude, 1e-9);
        assertEquals(-99.1400, recortada.get(0).longitude, 1e-9);
        assertNull(new DrawRouteManually().createRouteManually(new LatLng(19.4315, -99.1600), new ArrayList<>(ruta), mapa));
        // Un fallo no borra los anteriores: a 100 m del tramo la cuenta sigue.
        mapa.countNullRoutes = 2;
        // Longitude −99.1410 is about 0.001° (roughly 100 m) off the sub-route made of points 1
        // and 2.
        assertNull(new DrawRouteManually().createRouteManually(new LatLng(19.4305, -99.1410), new ArrayList<>(ruta.subList(1, 3)), mapa));
        assertEquals(2, mapa.countNullRoutes);

        // Con varios tramos ya pasados la ruta sigue desde el del taxi, tambien parado justo en un vertice.
        List<LatLng> larga = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six points, 0.001° of latitude apart, heading north along one meridian.
            larga.add(new LatLng(19.4300 + 0.001 * i, -99.1400));
        }
        // The taxi at 19.4335 is between points 3 and 4, so the result is its own point followed
        // by points 4 and 5.
        recortada = new DrawRouteManually().createRouteManually(new LatLng(19.4335, -99.1400), new ArrayList<>(larga), mapa);
        assertEquals(larga.subList(4, 6), recortada.subList(1, 3));
        // Standing exactly on vertex 2 returns the route from that vertex with no extra point in
        // front.
        assertEquals(larga.subList(2, 6), new DrawRouteManually().createRouteManually(larga.get(2), new ArrayList<>(larga), mapa));
    }

    /**
     * Only provider, time and accuracy are set; every other field keeps the Location defaults.
     */
    private static Location fijoDe(String proveedor, long tiempo, float precision) {
        Location l = new Location(proveedor);
        l.setTime(tiempo);
        l.setAccuracy(precision);
        return l;
    }
}
