/*
 * Robolectric tests of first launch. SplashActivity either starts ChooseValdeVoActivity for a
 * result, or takes a base id passed in an extra and fetches that base. It then stores the base's
 * id, name and logo URL in HandlePreferences and opens LoginActivity. With a saved session, it
 * validates the session and opens MainActivity, shows a dialog that finishes the splash, or falls
 * back to login. Robolectric only records started activities, so the tests build each next
 * activity from the recorded intent and hand results back with receiveResult.
 */
package mx.valdevo.driver;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mx.valdevo.driver.chooseValdeVo.ChooseValdeVoActivity;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.SqlCodesHandle;
import mx.valdevo.driver.utils.Statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrimerInicioTest {

    private Application app;
    private HandlePreferences preferencias;

    @Before
    public void preparar() throws Exception {
        // Resets the server so every test starts from the same seeded bases and sessions.
        StandIn.arrancarLimpio();
        app = RuntimeEnvironment.getApplication();
        preferencias = new HandlePreferences(app);
    }

    @Test
    public void eligeLaBaseYElLoginMuestraSuLogo() throws Exception {
        // Three packages are installed, but the selector ends with two rows, so the package
        // outside mx.valdevo.driver adds none.
        instalar("mx.valdevo.driver.sitiocentro", "mx.valdevo.driver.radionorte", "com.otra.app");
        // The launcher intent makes this a normal cold start with no base extra.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // With no stored base, the splash asks the selector for a result under the choose-base
        // request code.
        ShadowActivity.IntentForResult pedido = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Statics.CODE_RESULT_CHOOSE_BASE_TAXI_ACTIVITY, pedido.requestCode);
        ChooseValdeVoActivity selector = Robolectric.buildActivity(ChooseValdeVoActivity.class, pedido.intent).setup().get();
        final RecyclerView lista = selector.findViewById(R.id.recyclerViewChooseValdeVo);
        // Rows are filled after a server answer, so the test waits for both of them.
        StandIn.esperar(() -> lista.getChildCount() == 2);
        TextView segunda = lista.getChildAt(1).findViewById(R.id.viewTaxiBaseName);
        assertEquals("Radio Taxi Norte", segunda.getText().toString());
        // Clicking a row sets the result and finishes the selector.
        lista.getChildAt(1).performClick();
        assertTrue(selector.isFinishing());
        // The result is handed back by hand, which triggers the splash's onActivityResult.
        shadowOf(splash).receiveResult(pedido.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // The chosen row's id, name and logo URL are now stored.
        assertEquals(2, preferencias.getIdBaseDeTaxi());
        assertEquals("Radio Taxi Norte", preferencias.getNameBaseDeTaxi());
        assertTrue(preferencias.getUrlLogoBaseDeTaxi().endsWith("logo_radio_norte.png"));
        Intent siguiente = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), siguiente.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, siguiente).setup().get();
        final ImageView logo = login.findViewById(R.id.imgTaxiBaseLogo);
        // The logo loads asynchronously from the stored URL.
        StandIn.esperar(() -> logo.getDrawable() != null);
    }

    @Test
    public void conUnaSolaAppLaPrimeraFilaSeEligeSola() throws Exception {
        // With only one matching package, the selector picks it without a tap.
        instalar("mx.valdevo.driver.ejecutivosur");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult pedido = shadowOf(splash).getNextStartedActivityForResult();
        ChooseValdeVoActivity selector = Robolectric.buildActivity(ChooseValdeVoActivity.class, pedido.intent).setup().get();
        StandIn.esperar(selector::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The result Intent carries idBaseDeTaxi and nameBaseDeTaxi; here that is base 3.
        assertEquals(3, shadowOf(selector).getResultIntent().getIntExtra("idBaseDeTaxi", 0));
        assertEquals("Ejecutivo Sur", shadowOf(selector).getResultIntent().getStringExtra("nameBaseDeTaxi"));
    }

    @Test
    public void elSelectorMuestraElErrorSiElServidorFallaYNoSeCaeSinExtras() throws Exception {
        // The next request for the base list returns HTTP 500 once.
        StandIn.fallar("get_info_bases_de_taxi.php", 500, "");
        ChooseValdeVoActivity selector = Robolectric.buildActivity(ChooseValdeVoActivity.class).setup().get();
        View error = selector.findViewById(R.id.viewErrorServer);
        StandIn.esperar(() -> error.getVisibility() == View.VISIBLE);
        // On failure the progress view is hidden along with showing the error.
        assertEquals(View.GONE, selector.findViewById(R.id.chooseValdeVoProgress).getVisibility());
        // A 200 status with an HTML body is also shown as a server error, so an unparsable body is
        // treated like a failed request.
        StandIn.fallar("get_info_bases_de_taxi.php", 200, "<html><body>Error interno</body></html>");
        ChooseValdeVoActivity otro = Robolectric.buildActivity(ChooseValdeVoActivity.class).setup().get();
        StandIn.esperar(() -> otro.findViewById(R.id.viewErrorServer).getVisibility() == View.VISIBLE);
        // Sin extras y con la respuesta del servidor la lista queda vacia.
        ChooseValdeVoActivity sinExtras = Robolectric.buildActivity(ChooseValdeVoActivity.class).setup().get();
        // Both queued failures have been used up, so this third selector gets the real response.
        StandIn.esperar(() -> sinExtras.findViewById(R.id.chooseValdeVoProgress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, sinExtras.findViewById(R.id.recyclerViewChooseValdeVo).getVisibility());
        // Without the expected extras, no row is picked automatically and the selector stays open.
        assertFalse(sinExtras.isFinishing());
    }

    @Test
    public void laBaseQueMandaOtraAppSeTomaDelServidor() throws Exception {
        // The extra gives base 3, so the splash fetches that base and skips the selector.
        SplashActivity splash = abrirSplash(3);
        StandIn.esperar(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, preferencias.getIdBaseDeTaxi());
        assertEquals("Ejecutivo Sur", preferencias.getNameBaseDeTaxi());
        assertTrue(preferencias.getUrlLogoBaseDeTaxi().endsWith("logo_ejecutivo_sur.png"));
    }

    @Test
    public void unaBaseDesconocidaMuestraElErrorConReintentar() throws Exception {
        // Id 99 makes the load fail, so the splash shows the generic data error.
        SplashActivity splash = abrirSplash(99);
        final TextView error = splash.findViewById(R.id.viewErrorSplash);
        StandIn.esperar(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.get_data_error), error.getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.splashProgress).getVisibility());
        splash.findViewById(R.id.btnReintentarSplash).performClick();
        // The retry shows progress again, then fails again, and the splash never moves on.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashProgress).getVisibility());
        StandIn.esperar(() -> error.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void laSesionGuardadaValidaAbreMainSoloEnSuBase() throws Exception {
        // This permission is granted before the splash runs its session check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Logs in on base 1 so that a saved session exists.
        StandIn.iniciarSesion("5523456789", "taxista456");

        // Started without extras, the splash keeps the stored base 1 and validates the saved
        // session, which opens MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.esperar(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Otra app manda otra base: la sesion guardada no vale ahi y se inicia sesion.
        splash = abrirSplash(2);
        StandIn.esperar(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(preferencias.isRegistered());
    }

    @Test
    public void validarSesionDecideEntreBajaYNuevoInicio() throws Exception {
        // Each row holds a driver id, a phone number, and the expected dialog text, or null when
        // login is expected instead.
        Object[][] casos = {
                {3, "5534567890", R.string.baja_taxista},
                {5, "5556789012", R.string.baja_taxista_base_de_taxi},
                {2, "5523456789", null}};
        for (Object[] caso : casos) {
            // Only the id and phone are saved, which is enough for the splash to ask the server
            // about the session.
            guardarSesion((Integer) caso[0], (String) caso[1]);
            // ShadowDialog keeps the last dialog across iterations, so the earlier one is
            // remembered to detect that a new dialog appeared.
            Dialog antes = ShadowDialog.getLatestDialog();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Waits for whichever outcome happens: the splash finishing toward login, or a new
            // dialog.
            StandIn.esperar(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != antes);
            if (caso[2] == null) {
                // Sin sesion abierta en el servidor la guardada ya no vale.
                assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            } else {
                Dialog dialogo = ShadowDialog.getLatestDialog();
                assertEquals(splash.getString((Integer) caso[2]),
                        ((TextView) dialogo.findViewById(R.id.viewMessageToShow)).getText().toString());
                // While the dialog shows, nothing is started; accepting it finishes the splash.
                assertNull(shadowOf(splash).getNextStartedActivity());
                dialogo.findViewById(R.id.btnAcceptGeneralMessage).performClick();
                assertTrue(splash.isFinishing());
            }
        }
    }

    @Test
    public void laVersionViejaPideActualizarEnLaTienda() {
        preferencias.setIdBaseDeTaxi(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Calls the code handler directly, with no server, to show the update dialog on the
        // splash.
        new SqlCodesHandle().handleCode(Statics.CODE_APPLICATION_NEEDS_UPDATE, splash);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals(View.GONE, splash.findViewById(R.id.splashProgress).getVisibility());
        dialogo.findViewById(R.id.btnUpdateApp).performClick();
        Intent tienda = shadowOf(splash).getNextStartedActivity();
        // The update button opens a market: URI and finishes the splash.
        assertEquals("market", tienda.getData().getScheme());
        assertTrue(splash.isFinishing());
    }

    private SplashActivity abrirSplash(int idBaseDeTaxi) {
        // The explicit extra stands for another app that passes its base id to the splash.
        Intent intent = new Intent(app, SplashActivity.class).putExtra("idBaseDeTaxi", idBaseDeTaxi);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Lo que guarda LoginActivity al iniciar sesion en la base 1. */
    private void guardarSesion(int idTaxista, String celular) {
        RespuestaValidarSesion sesion = new RespuestaValidarSesion();
        sesion.setIdTaxista(idTaxista);
        sesion.setTaxistaCellPhone(celular);
        preferencias.setIdBaseDeTaxi(1);
        preferencias.setLoginValidarSesion(sesion);
        // Marks base 1 as the base this saved session was registered on.
        preferencias.setBaseDeTaxiRegistered(1);
    }

    private void instalar(String... paquetes) {
        for (String nombre : paquetes) {
            // Only the package name is filled in on both objects.
            PackageInfo paquete = new PackageInfo();
            paquete.packageName = nombre;
            paquete.applicationInfo = new ApplicationInfo();
            paquete.applicationInfo.packageName = nombre;
            shadowOf(app.getPackageManager()).installPackage(paquete);
        }
    }
}
