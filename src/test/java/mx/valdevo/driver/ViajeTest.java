/*
 * One end-to-end trip test against the web service that StandIn runs. The driver goes on duty, a
 * GPS fix is sent, and a quoted request is taken with a fare. The passenger side accepts through
 * pasajero.php, the route is drawn and then trimmed as the taxi moves, and a failed cancel leaves
 * the trip running. The trip is then started and ended, and the rating is saved. Static helpers
 * feed LocationManager fixes, tap a request card by its origin, read a private int field by
 * reflection and return a route's last point.
 */
package mx.valdevo.driver;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mx.valdevo.driver.utils.HandlePreferences;

import static mx.valdevo.driver.StandIn.clic;
import static mx.valdevo.driver.StandIn.pasajero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** El viaje completo en el mapa, contra el stand-in, con fijos de ubicacion del LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class ViajeTest {

    @Before
    public void preparar() throws Exception {
        // Resets the server's requests and statuses so the service ids used below, such as 101,
        // are predictable.
        StandIn.arrancarLimpio();
        StandIn.permisos();
    }

    @Test
    public void unViajeCotizadoVaDeLaSolicitudALaCalificacion() throws Exception {
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        // Finds the fragment by tag and idles the looper so its views and pending work are ready.
        MapServicioFragment mapa = mapa(main);
        HandlePreferences prefs = new HandlePreferences(main);

        // Sin trabajar (interruptor del menu) y a trabajar con el boton de la pantalla.
        ((SwitchCompat) main.findViewById(R.id.btn_disponible)).setChecked(false);
        // Going off duty in the menu shows the no-service screen over the map.
        assertEquals(View.VISIBLE, mapa.screenSinServicio.getVisibility());
        // clic idles the looper after the click, so the next click in the test is accepted.
        clic(mapa.view.findViewById(R.id.btnComenzarATrabajar));
        assertEquals(View.GONE, mapa.screenSinServicio.getVisibility());
        assertTrue(prefs.getConnected());

        fijo(19.4330, -99.1400);
        // El hilo GPS ya sumo 4000 ms; solo un envio de la posicion contestado con 200 lo vuelve a 0.
        StandIn.esperar(() -> campo(mapa, "sendLastLocationTimer") == 0);
        // The driver marker follows the simulated fix.
        assertEquals(new LatLng(19.4330, -99.1400), mapa.mCurrentLocationMarker.getPosition());
        // The pager adapter holds two request cards once the requests arrive.
        StandIn.esperar(() -> mapa.servicioLayout.getAdapter() != null && mapa.servicioLayout.getAdapter().getCount() == 2);

        tomar(mapa, "Av. Juárez 50, Centro");
        // Taking a quoted request sets status 101 and opens the fare dialog.
        StandIn.esperar(() -> prefs.getServiceStatus() == 101 && ShadowDialog.getLatestDialog() != null);
        Dialog tarifa = ShadowDialog.getLatestDialog();
        ((EditText) tarifa.findViewById(R.id.txtTarifa)).setText("90");
        // Accepting the fare sets status 10 and shows a dialog while waiting for the passenger.
        tarifa.findViewById(R.id.btnAceptarTarifa).performClick();
        StandIn.esperar(() -> prefs.getServiceStatus() == 10 && mapa.pdEsperarRespuestaPasajero.isShowing());

        // The regex keeps only the digits after idEstatusServicio; if the key is missing, the
        // whole body comes back and the assertion fails.
        assertEquals("2", pasajero(101, "aceptar").replaceAll(".*\"idEstatusServicio\":(\\d+).*", "$1"));
        // Acceptance moves the trip to status 2 and draws a route that starts at the taxi and ends
        // at the passenger.
        StandIn.esperar(() -> prefs.getServiceStatus() == 2 && mapa.polylineRuta != null);
        assertFalse(mapa.pdEsperarRespuestaPasajero.isShowing());
        assertEquals("María González Díaz", mapa.viewNombrePasajero.getText().toString());
        assertEquals(new LatLng(19.4352, -99.1443), mapa.mLocationPassengerMarker.getPosition());
        List<LatLng> ruta = mapa.polylineRuta.getPoints();
        assertEquals(new LatLng(19.4330, -99.1400), ruta.get(0));
        assertEquals(new LatLng(19.4352, -99.1443), ruta.get(ruta.size() - 1));

        // La ruta se recorta al avanzar el taxi sobre ella.
        fijo(19.43314, -99.14027);
        // The first route point is replaced by the new fix, so its latitude moves above the old
        // 19.4330.
        StandIn.esperar(() -> mapa.polylineRuta.getPoints().get(0).latitude > 19.4331);
        // A tolerance of 2e-5 degrees allows for the snapped point not matching the fix exactly.
        assertEquals(19.43314, mapa.polylineRuta.getPoints().get(0).latitude, 2e-5);
        assertEquals(-99.14027, mapa.polylineRuta.getPoints().get(0).longitude, 2e-5);

        clic(mapa.view.findViewById(R.id.btnMyLocation));
        assertEquals(main.getString(R.string.show_passenger), mapa.viewMyLocationText.getText().toString());
        // The navigation URI targets the passenger's coordinates in driving mode.
        clic(mapa.view.findViewById(R.id.btnNavigation));
        assertEquals("google.navigation:q=19.4352,-99.1443&mode=d",
                shadowOf(main).getNextStartedActivity().getData().toString());

        // Si el servidor no registra la cancelacion, el boton vuelve a responder y el viaje sigue.
        StandIn.fallar("actualizar_estatus.php", 500, "");
        clic(mapa.btnCancelarViaje);
        // The button becomes clickable again once the failed request returns, and the status stays
        // at 2.
        StandIn.esperar(() -> mapa.btnCancelarViaje.isClickable());
        assertEquals(2, prefs.getServiceStatus());

        clic(mapa.btnAvisarPasajero);
        // Notifying the passenger sets status 3 and reveals the start button.
        StandIn.esperar(() -> prefs.getServiceStatus() == 3 && mapa.btnComenzarViaje.getVisibility() == View.VISIBLE);
        clic(mapa.btnComenzarViaje);
        // Starting sets status 4 and redraws the route toward the destination, so the test waits
        // for its end point to change.
        StandIn.esperar(() -> prefs.getServiceStatus() == 4 && mapa.polylineRuta != null && fin(mapa).latitude == 19.4260);
        assertEquals(new LatLng(19.4260, -99.1863), fin(mapa));
        assertEquals(new LatLng(19.4260, -99.1863), mapa.mLocationPassengerMarker.getPosition());

        clic(mapa.btnTerminarViaje);
        StandIn.esperar(() -> mapa.dialogBuilder != null && mapa.dialogBuilder.isShowing());
        // Ending the trip clears the current service id to 0 while the rating dialog shows.
        assertEquals(0, prefs.getIdServicio());
        // La respuesta tardia del sondeo, tambien con 5, deja la calificacion en este servicio.
        mapa.responseServicioEstatusListener(false, 200, "1", 5, true, "Sin excepciones");
        assertEquals(101, prefs.getObjectCalificacion().getIdServicio());
        ((RatingBar) mapa.dialogBuilder.findViewById(R.id.ratingBar)).setRating(4);
        // Saving the rating clears the pending-rating flag after the dialog closes.
        mapa.dialogBuilder.findViewById(R.id.btnGuardarCalificacion).performClick();
        StandIn.esperar(() -> !mapa.dialogBuilder.isShowing());
        assertFalse(prefs.getCalificaionPendiente());
    }

    // Ayudas para las pruebas del mapa

    static MapServicioFragment mapa(MainActivity main) throws InterruptedException {
        MapServicioFragment mapa = (MapServicioFragment) main.getSupportFragmentManager().findFragmentByTag("MapServicioFragment");
        shadowOf(Looper.getMainLooper()).idle();
        return mapa;
    }

    /** Un fijo del GPS por el LocationManager, tras correr el hilo GPS que reactiva las actualizaciones. */
    static void fijo(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // The fix carries the current wall-clock time and elapsed-realtime time, so it reads as
        // fresh.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // Idling delivers the fix to the listeners on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Toca "aceptar" en la tarjeta de la solicitud con ese origen. */
    static void tomar(MapServicioFragment mapa, String origen) {
        ViewGroup pager = mapa.servicioLayout;
        // Only cards the pager has laid out are searched; if no card has that origin, an
        // AssertionError is thrown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View tarjeta = pager.getChildAt(i);
            if (((TextView) tarjeta.findViewById(R.id.viewOrigenPasajero)).getText().toString().equals(origen)) {
                tarjeta.findViewById(R.id.btn_aceptar_viaje).performClick();
                return;
            }
        }
        throw new AssertionError("sin tarjeta para " + origen);
    }

    static int campo(Object o, String nombre) {
        try {
            // getDeclaredField searches only the runtime class, not its superclasses, so the field
            // must be declared there.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static LatLng fin(MapServicioFragment mapa) {
        // Expects polylineRuta to be set and non-empty.
        List<LatLng> puntos = mapa.polylineRuta.getPoints();
        return puntos.get(puntos.size() - 1);
    }
}
