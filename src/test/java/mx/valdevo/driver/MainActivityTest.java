/*
 * Exercises MainActivity after a login made through StandIn.entrar. It covers the drawer header
 * and its menu items, the availability switch and the recorder events it posts on the
 * application's Otto bus, battery broadcasts that write config files, and permission handling for
 * the camera surface. Work the activity posts to the main looper only runs when a test drains it
 * with idle or idleFor, so checks come after that. escucharGrabador captures bus events, bateria
 * simulates battery levels, and archivosConfig counts the files written.
 */
package mx.valdevo.driver;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.hdodenhof.circleimageview.CircleImageView;
import mx.valdevo.driver.Panico.PanicoActivity;
import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.documents.DocumentsActivity;
import mx.valdevo.driver.grabacion.GrabacionActivity;
import mx.valdevo.driver.misDatos.MisDatosActivity;
import mx.valdevo.driver.ottos.OttoRecorderService;
import mx.valdevo.driver.pagosTaxista.PagosTaxistaActivity;
import mx.valdevo.driver.paypal.PagarPaypalActivity;
import mx.valdevo.driver.utils.HandlePreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** La pantalla principal contra el stand-in: cajon, interruptor de disponibilidad, bateria baja. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        // Grants the runtime permissions before each test; the camera test denies three of them
        // and calls this again later to grant them back.
        StandIn.permisos();
    }

    @Test
    public void elCajonMuestraAlTaxistaYCadaOpcionAbreSuPantalla() throws Exception {
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        View cabecera = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Juan", texto(cabecera, R.id.viewNavTaxistaName));
        assertEquals("5512345678", texto(cabecera, R.id.viewNavTaxistaPhone));
        assertEquals("Placas: A-123-BCD", texto(cabecera, R.id.viewNavTaxistaPlatesCar));
        CircleImageView foto = cabecera.findViewById(R.id.imgNavFotoPerfilTaxista);
        // The profile photo is set asynchronously, so the test waits for a drawable instead of
        // checking at once.
        StandIn.esperar(() -> foto.getDrawable() != null);

        NavigationView menu = main.findViewById(R.id.nav_view);
        // opciones and pantallas are parallel arrays: item i must start screen i.
        int[] opciones = {R.id.nav_mis_datos, R.id.nav_solicitudes_ayuda, R.id.nav_grabacion, R.id.nav_documentos, R.id.nav_premium};
        Class<?>[] pantallas = {MisDatosActivity.class, PanicoActivity.class, GrabacionActivity.class, DocumentsActivity.class, PagosTaxistaActivity.class};
        for (int i = 0; i < opciones.length; i++) {
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            // performIdentifierAction triggers the same selection handling as tapping the item.
            menu.getMenu().performIdentifierAction(opciones[i], 0);
            assertEquals(pantallas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // PayPal is selected through the shadow instead, and its intent must also carry
        // DRAWING_START_LOCATION.
        shadowOf(main).clickMenuItem(R.id.nav_paypal);
        Intent paypal = shadowOf(main).getNextStartedActivity();
        assertEquals(PagarPaypalActivity.class.getName(), paypal.getComponent().getClassName());
        assertTrue(paypal.hasExtra(PagarPaypalActivity.DRAWING_START_LOCATION));
    }

    @Test
    public void laPantallaPrincipalAvisaSiSigueViva() throws Exception {
        HandlePreferences prefs = new HandlePreferences(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = StandIn.entrar("5512345678", "taxista123");
        // The activity marks itself alive in preferences once set up, and clears the flag after
        // pause, stop and destroy.
        assertTrue(prefs.isAliveMainActivity());
        main.pause().stop().destroy();
        assertFalse(prefs.isAliveMainActivity());
    }

    @Test
    public void sinFotoElCajonMuestraElAvatar() throws Exception {
        MainActivity main = StandIn.entrar("5523456789", "taxista456").get();
        View cabecera = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Rosa", texto(cabecera, R.id.viewNavTaxistaName));
        CircleImageView foto = cabecera.findViewById(R.id.imgNavFotoPerfilTaxista);
        // With no photo, the header shows the default avatar, identified by the resource the
        // drawable was created from.
        assertEquals(R.mipmap.avatar_default_c, shadowOf(foto.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void elInterruptorGuardaElEstadoYAvisaAlMapaYAlGrabador() throws Exception {
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        // The fragment is looked up by tag, then the looper is drained so its pending setup
        // finishes before the switch is touched.
        MapServicioFragment mapa = (MapServicioFragment) main.getSupportFragmentManager().findFragmentByTag("MapServicioFragment");
        shadowOf(Looper.getMainLooper()).idle();
        HandlePreferences prefs = new HandlePreferences(main);
        // The subscriber is registered after setup, so it only collects events caused by the
        // clicks below.
        List<Integer> grabador = escucharGrabador();
        SwitchCompat disponible = main.findViewById(R.id.btn_disponible);
        assertTrue(disponible.isChecked());

        // Turning off must store false, show the no-service overlay, and send the recorder
        // OPCION_STOP_HILO.
        disponible.performClick();
        assertFalse(prefs.getConnected());
        assertEquals(View.VISIBLE, mapa.screenSinServicio.getVisibility());
        assertEquals(OttoRecorderService.OPCION_STOP_HILO, (int) grabador.get(grabador.size() - 1));
        // Dos segundos sin poder volver a cambiarlo.
        assertFalse(disponible.isClickable());
        // idleFor advances the looper clock by two seconds, which runs the delayed work that makes
        // the switch clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(disponible.isClickable());

        // Turning back on reverses each effect and sends OPCION_START_RECORD.
        disponible.performClick();
        assertTrue(prefs.getConnected());
        assertEquals(View.GONE, mapa.screenSinServicio.getVisibility());
        assertEquals(OttoRecorderService.OPCION_START_RECORD, (int) grabador.get(grabador.size() - 1));

        // Lo cambiado en otra pantalla se ve al abrir el cajon.
        prefs.setConnected(false);
        DrawerLayout cajon = main.findViewById(R.id.drawer_layout);
        // The switch is expected to re-read the stored preference when the drawer opens; opening
        // without animation plus idle gets there in one step.
        cajon.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(disponible.isChecked());
    }

    @Test
    public void conServicioEnCursoElInterruptorSigueEncendido() throws Exception {
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        HandlePreferences prefs = new HandlePreferences(main);
        // An active service id makes the switch refuse to turn off.
        prefs.setIdServicio(101);
        List<Integer> grabador = escucharGrabador();
        SwitchCompat disponible = main.findViewById(R.id.btn_disponible);

        disponible.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(disponible.isChecked());
        assertTrue(prefs.getConnected());
        // A refused change posts no recorder event at all.
        assertTrue(grabador.isEmpty());
        // The refusal appears as a Snackbar, found through the design library's text view id.
        TextView aviso = main.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(aviso);
        assertEquals(main.getString(R.string.mensaje_no_trabajar_servicio_activo), aviso.getText().toString());
    }

    @Test
    public void conLaBateriaAlCincoPorCientoSeEscribeUnSoloArchivo() throws Exception {
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        File carpeta = main.getExternalFilesDir(null);
        // 6 of 100 is 6 %, above the threshold, so no file is written.
        bateria(main, 6, 100);
        assertEquals(0, archivosConfig(carpeta));
        // 10 de 200 es el 5 %.
        bateria(main, 10, 200);
        // Reaching exactly 5 % writes one config file.
        assertEquals(1, archivosConfig(carpeta));
        // A second broadcast at 5 % of 100 does not add another file.
        bateria(main, 5, 100);
        assertEquals(1, archivosConfig(carpeta));
    }

    @Test
    public void trasUnaPausaLaBateriaBajaSigueEscribiendo() throws Exception {
        ActivityController<MainActivity> main = StandIn.entrar("5512345678", "taxista123");
        // After a pause and resume, battery handling must still be active, so a low level still
        // writes a file.
        main.pause().resume();
        bateria(main.get(), 5, 100);
        assertEquals(1, archivosConfig(main.get().getExternalFilesDir(null)));
    }

    @Test
    public void laBaseDeOtraAppAbreElSplashUnaSolaVez() throws Exception {
        // An idBaseDeTaxi extra of 2 makes MainActivity open SplashActivity and pass the same id
        // on.
        Intent conBase = StandIn.iniciarSesion("5512345678", "taxista123").putExtra("idBaseDeTaxi", 2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, conBase).setup();
        Intent splash = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(2, splash.getIntExtra("idBaseDeTaxi", 0));
        // No second launch follows the resume, so the extra is acted on only once.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void laCamaraSoloArrancaConLosTresPermisos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permisos = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All three are denied before the activity starts, so the surface begins hidden.
        shadowOf(app).denyPermissions(permisos);
        ActivityController<MainActivity> main = StandIn.entrar("5512345678", "taxista123");
        View superficie = main.get().findViewById(R.id.surfaceView1);
        // La grabacion se enciende estando en otra pantalla: al volver se piden los permisos.
        new HandlePreferences(app).setPermisoGrabar("1");
        // On resume, the activity reads the recording preference and asks for the permissions with
        // code 400.
        main.pause().resume();
        assertEquals(View.GONE, superficie.getVisibility());
        ShadowActivity.PermissionsRequest pedido = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(400, pedido.requestCode);
        // The result arrays below are matched by position to pedido.requestedPermissions.
        int si = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only one of the three is granted, so the surface stays hidden.
        main.get().onRequestPermissionsResult(400, pedido.requestedPermissions, new int[]{si, no, no});
        assertEquals(View.GONE, superficie.getVisibility());
        StandIn.permisos();
        // With all three granted, both in the shadow and in the results, the surface becomes
        // visible.
        main.get().onRequestPermissionsResult(400, pedido.requestedPermissions, new int[]{si, si, si});
        assertEquals(View.VISIBLE, superficie.getVisibility());
    }

    /**
     * Returns a live list that grows with the option of every OttoRecorderService event posted on
     * the application bus after this call; the subscriber stays registered for the rest of the
     * test.
     */
    private static List<Integer> escucharGrabador() {
        final List<Integer> opciones = new ArrayList<>();
        MyApplication.getInstanceBus().register(new Object() {
            @Subscribe
            public void recibir(OttoRecorderService evento) {
                opciones.add(evento.getOpcion());
            }
        });
        return opciones;
    }

    /**
     * Sends level and scale as a battery-changed broadcast, then drains the main looper so the
     * receiver has run before the caller counts files.
     */
    private static void bateria(MainActivity main, int nivel, int escala) {
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, nivel).putExtra(BatteryManager.EXTRA_SCALE, escala));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int archivosConfig(File carpeta) {
        // Counts files named config*.txt; listFiles returns null if the folder is missing or
        // unreadable, and that counts as zero.
        File[] archivos = carpeta.listFiles((d, nombre) -> nombre.startsWith("config") && nombre.endsWith(".txt"));
        return archivos == null ? 0 : archivos.length;
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }
}
