/*
 * Exercises the premium payment screen and the PayPal screen under Robolectric, with the es
 * qualifier that the long Spanish date strings are written against. Tests log in either the driver
 * 5512345678, who is shown as premium, or 5523456789, who is shown without it. They build
 * PagosTaxistaActivity, pick a month count in the spinner, click generate and read the result back
 * from views and from HandlePreferences. A generated payment is stored and marks the session as
 * pending, and a screen built later shows that payment and sends no second one. The last test
 * opens PayPal from MainActivity's menu and checks its enter and exit animations.
 */
package mx.valdevo.driver.pagosTaxista;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import mx.valdevo.driver.MainActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.StandIn;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.paypal.PagarPaypalActivity;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pagos premium contra el stand-in (generar_pago.php) y la pantalla de PayPal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class PagosTest {

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        StandIn.permisos();
    }

    @Test
    public void elPremiumEligeMesesYGeneraSuPago() throws Exception {
        StandIn.iniciarSesion("5512345678", "taxista123");
        PagosTaxistaActivity pagos = Robolectric.buildActivity(PagosTaxistaActivity.class).setup().get();
        assertEquals(pagos.getString(R.string.premium_title), texto(pagos, R.id.viewTituloPremium));
        // The premium driver's expiry date, which the payment period below starts from.
        assertEquals("30 de junio de 2030", texto(pagos, R.id.viewFechaExpiracionPremium));
        assertEquals(View.GONE, pagos.findViewById(R.id.viewUltimoPagoGenerado).getVisibility());

        ((Spinner) pagos.findViewById(R.id.numeroDeMesesPorPagar)).setSelection(2);
        // Selection index 2 is the third entry, and it gives three months here: the period runs
        // from the 30 June 2030 expiry to 30 September 2030, and the total is 297.0, three times
        // the 99.0 shown for one month in the non-premium test. Idling lets the posted selection
        // callback run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30 de junio de 2030 al 30 de septiembre de 2030", texto(pagos, R.id.viewFechaProximoPago));
        assertEquals("$297.0", texto(pagos, R.id.viewTotalAPagar));

        pagos.findViewById(R.id.btnGenerarPago).performClick();
        // The progress view is visible straight after the click; esperar then waits for the
        // payment block to appear.
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.generarPagoProgress).getVisibility());
        StandIn.esperar(() -> pagos.findViewById(R.id.viewUltimoPagoGenerado).getVisibility() == View.VISIBLE);
        assertEquals("Folio: F-000001", texto(pagos, R.id.viewFolioPago));
        assertEquals("297.0", texto(pagos, R.id.viewMontoPagado));
        // The deadline is three days after today in dd/MM/yyyy, computed from the test's own clock
        // so the assert holds on any run date.
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), texto(pagos, R.id.viewFechaLimitePago));
        // The amount is written with two decimals in this step, so 297.0 becomes $297.00.
        assertEquals("Indica que pagaras el servicio ComproPago por $297.00.", texto(pagos, R.id.viewPaso2));
        assertTrue(texto(pagos, R.id.viewPaso3).contains("VDV0001000001"));
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.viewInstrucciones).getVisibility());
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.btnGenerarPago).getVisibility());
        HandlePreferences prefs = new HandlePreferences(pagos);
        assertEquals("F-000001", prefs.getRespuestaGenerarPago().getFolio());
        // Generating a payment also flips the stored session to pending, and the next test relies
        // on that.
        assertTrue(prefs.getRespuestaValidarSesion().isPagoPendiente());
    }

    @Test
    public void conUnPagoPendienteSeMuestraYNoSeEnviaOtro() throws Exception {
        StandIn.iniciarSesion("5512345678", "taxista123");
        // A throwaway screen generates the first payment. Waiting until the response is stored
        // makes sure the second screen is built with the pending payment already saved.
        Robolectric.buildActivity(PagosTaxistaActivity.class).setup().get().findViewById(R.id.btnGenerarPago).performClick();
        HandlePreferences prefs = new HandlePreferences(RuntimeEnvironment.getApplication());
        StandIn.esperar(() -> prefs.getRespuestaGenerarPago() != null);

        PagosTaxistaActivity pagos = Robolectric.buildActivity(PagosTaxistaActivity.class).setup().get();
        assertEquals("Folio: F-000001", texto(pagos, R.id.viewFolioPago));
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.viewUltimoPagoGenerado).getVisibility());
        ((Spinner) pagos.findViewById(R.id.numeroDeMesesPorPagar)).setSelection(5);
        // With a payment pending, clicking generate after choosing the sixth entry shows no
        // progress and leaves the button visible.
        pagos.findViewById(R.id.btnGenerarPago).performClick();
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.btnGenerarPago).getVisibility());
        assertEquals(View.GONE, pagos.findViewById(R.id.generarPagoProgress).getVisibility());
        // Twenty rounds of 50 ms of looper time plus 50 ms of real sleep, about one second, give
        // any background request time to finish. After that the folio is still F-000001 and no
        // dialog appeared.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("F-000001", prefs.getRespuestaGenerarPago().getFolio());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sinPremiumElPeriodoEmpiezaHoyYUnRechazoMuestraSuMensaje() throws Exception {
        StandIn.iniciarSesion("5523456789", "taxista456");
        PagosTaxistaActivity pagos = Robolectric.buildActivity(PagosTaxistaActivity.class).setup().get();
        assertEquals(pagos.getString(R.string.No_premium_title), texto(pagos, R.id.viewTituloPremium));
        assertEquals(View.GONE, pagos.findViewById(R.id.viewFechaExpiracionPremium).getVisibility());
        String hoy = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy").format(new Date());
        // Without premium the period starts today, so only the start of the text is compared; its
        // end depends on how many months are chosen.
        assertTrue(texto(pagos, R.id.viewFechaProximoPago).startsWith(hoy + " al "));
        assertEquals("$99.0", texto(pagos, R.id.viewTotalAPagar));

        // La base ya genero una orden para el taxista: el servicio no da otra.
        RespuestaValidarSesion sesion = new HandlePreferences(pagos).getRespuestaValidarSesion();
        // This direct generarPago call must itself succeed, so the screen's later request is the
        // one that meets an existing order and gets rejected.
        assertTrue(WebService.URLS_RETROFIT.generarPago(sesion.getIdTaxista(), 1, 1, 2).execute().isSuccessful());
        pagos.findViewById(R.id.btnGenerarPago).performClick();
        StandIn.esperar(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals(pagos.getString(R.string.error_generar_pago), ((TextView) dialogo.findViewById(R.id.viewMessageToShow)).getText().toString());
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.btnGenerarPago).getVisibility());
        assertEquals(View.GONE, pagos.findViewById(R.id.viewUltimoPagoGenerado).getVisibility());
        // A rejected request leaves the payment block hidden and the session not pending.
        assertFalse(new HandlePreferences(pagos).getRespuestaValidarSesion().isPagoPendiente());
    }

    @Test
    public void paypalSeAbreConSuAnimacionYAtrasLaCierra() throws Exception {
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        shadowOf(main).clickMenuItem(R.id.nav_paypal);
        // clickMenuItem on the nav_paypal item starts the activity. Its intent is reused to build
        // PagarPaypalActivity, so the screen gets the same DRAWING_START_LOCATION extra.
        Intent abierta = shadowOf(main).getNextStartedActivity();
        PagarPaypalActivity paypal = Robolectric.buildActivity(PagarPaypalActivity.class, abierta).setup().get();
        LinearLayout contenido = paypal.findViewById(R.id.contentRoot);
        // After 300 ms the enter animation has reached full scale, as the scaleY assert of 1
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // La animacion de entrada crece desde la altura recibida (no desde el centro) hasta su tamano.
        assertEquals(abierta.getIntExtra(PagarPaypalActivity.DRAWING_START_LOCATION, -1), contenido.getPivotY(), 0.01);
        // The pivot is compared with half the height to rule out the default center pivot.
        assertTrue(contenido.getPivotY() != contenido.getHeight() / 2f);
        assertEquals(1f, contenido.getScaleY(), 0.001);

        paypal.onBackPressed();
        // Back does not finish at once. The content first slides down by a full screen height over
        // the next 300 ms, and only after that is the activity finishing.
        assertFalse(paypal.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Utils.getScreenHeight(paypal), contenido.getTranslationY(), 0.01);
        assertTrue(paypal.isFinishing());
    }

    private static String texto(PagosTaxistaActivity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }
}
