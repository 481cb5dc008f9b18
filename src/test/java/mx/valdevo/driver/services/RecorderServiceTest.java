/*
 * Checks that RecorderService records with the rear camera while MainActivity is in front for a
 * premium driver who has recording permission. preparar registers a back-facing camera with a
 * high-quality profile in Robolectric's shadows and stores permission 1. arrancarServicio fires
 * surfaceChanged on MainActivity's SurfaceView, takes the service start that the activity
 * requested and builds RecorderService from that intent. The tests then step through the activity
 * lifecycle, the availability switch and GrabacionActivity, reading the service's private
 * mediaRecorder field to see whether recording is under way; terminar destroys the service after
 * each test.
 */
package mx.valdevo.driver.services;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.SurfaceView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import mx.valdevo.driver.MainActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.StandIn;
import mx.valdevo.driver.grabacion.GrabacionActivity;
import mx.valdevo.driver.utils.HandlePreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {

    private Application app;
    /**
     * Kept in a field so terminar can destroy it; it stays null in tests that never start the
     * service.
     */
    private ServiceController<RecorderService> servicio;

    // El telefono: una camara trasera que graba en alta calidad.
    public static void camaraTrasera() {
        Camera.CameraInfo trasera = new Camera.CameraInfo();
        trasera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, trasera);
        // The profile is MPEG-4 with H.264 video at 12000000 bps, 30 fps and 1920x1080, and AAC
        // audio at 96000 bps, 48000 Hz and 2 channels.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                12000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
    }

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        app = RuntimeEnvironment.getApplication();
        StandIn.permisos();
        camaraTrasera();
        new HandlePreferences(app).setPermisoGrabar("1");
    }

    @After
    public void terminar() {
        // El bus es de toda la app: el servicio se destruye para que no escuche en otra prueba.
        if (servicio != null) {
            servicio.destroy();
        }
    }

    // Android da tamano a la superficie oculta; MainActivity pide el servicio, que Android crea.
    private RecorderService arrancarServicio(MainActivity main) {
        SurfaceView superficie = main.findViewById(R.id.surfaceView1);
        assertEquals(View.VISIBLE, superficie.getVisibility());
        // A 1x1 surfaceChanged is what leads MainActivity to request the service, and the started
        // intent is checked to name RecorderService.
        shadowOf(superficie).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 1, 1);
        Intent arranque = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), arranque.getComponent().getClassName());
        servicio = Robolectric.buildService(RecorderService.class, arranque).create().startCommand(0, 1);
        return servicio.get();
    }

    private static ShadowMediaRecorder grabadora(RecorderService servicio) {
        // Reads the private field by its name, so renaming it in RecorderService breaks this
        // helper; null here means the service holds no recorder.
        MediaRecorder grabadora = ReflectionHelpers.getField(servicio, "mediaRecorder");
        return grabadora == null ? null : shadowOf(grabadora);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conPermisoYTaxistaPremiumSeGrabaElCaminoEnRecordsHastaCerrarLaPantalla() throws Exception {
        // Seis videos viejos: al empezar se borra el mas viejo para que con el nuevo queden seis.
        File records = new File(Environment.getExternalStorageDirectory(), "ValdeVoDriver/records");
        records.mkdirs();
        for (int i = 0; i < 6; i++) {
            File viejo = new File(records, "video-" + (1000 + i) + ".mp4");
            viejo.createNewFile();
            // Video-1000 gets 1000000000 ms and video-1005 gets 1000005000 ms, which makes
            // video-1000 the oldest by last-modified time.
            viejo.setLastModified(1_000_000_000L + i * 1000L);
        }
        ActivityController<MainActivity> main = StandIn.entrar("5512345678", "taxista123");
        RecorderService servicio = arrancarServicio(main.get());
        assertFalse(new File(records, "video-1000.mp4").exists());
        assertEquals(5, records.listFiles().length);

        ShadowMediaRecorder tramo = grabadora(servicio);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, tramo.getState());
        File archivo = new File(tramo.getOutputPath());
        assertEquals(records, archivo.getParentFile());
        assertTrue(archivo.getName().matches("video-\\d+\\.mp4"));
        // The recorder previews into MainActivity's static holder, and the camera is left unlocked
        // so that MediaRecorder can use it.
        assertEquals(MainActivity.mSurfaceHolder.getSurface(), tramo.getPreviewDisplay());
        assertFalse(shadowOf(tramo.getCamera()).isLocked());

        // El tramo cumple su duracion maxima: sigue otro archivo con la misma camara.
        Thread.sleep(1100); // el nombre lleva los segundos del reloj del sistema
        // Raising MAX_DURATION_REACHED by hand releases the old recorder and starts a new one on a
        // new path with the same Camera object.
        tramo.getInfoListener().onInfo(ReflectionHelpers.getField(servicio, "mediaRecorder"),
                MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, tramo.getState());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, grabadora(servicio).getState());
        assertNotEquals(tramo.getOutputPath(), grabadora(servicio).getOutputPath());
        assertEquals(tramo.getCamera(), grabadora(servicio).getCamera());

        // La pantalla se oculta: se suelta la camara; vuelve: se graba otra vez; se cierra: termina.
        main.pause().stop();
        idle();
        // Once stopped, the service holds no recorder and the camera is released.
        assertNull(grabadora(servicio));
        assertTrue(shadowOf(tramo.getCamera()).isReleased());
        main.restart().start().resume();
        idle();
        // Coming back to the front opens a new camera, and destroying the activity releases it and
        // stops the service.
        Camera segunda = grabadora(servicio).getCamera();
        main.pause().stop().destroy();
        idle();
        assertTrue(shadowOf(segunda).isReleased());
        assertTrue(shadowOf(servicio).isStoppedBySelf());
    }

    @Test
    public void sinPremiumLaSuperficieQuedaOcultaYNoSeGraba() throws Exception {
        MainActivity main = StandIn.entrar("5523456789", "taxista456").get();
        // Without premium the SurfaceView is GONE, so no surfaceChanged occurs and no service
        // start is queued.
        assertEquals(View.GONE, main.findViewById(R.id.surfaceView1).getVisibility());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void laDisponibilidadYElInterruptorDeGrabacionPrendenYApaganLaCamara() throws Exception {
        ActivityController<MainActivity> main = StandIn.entrar("5512345678", "taxista123");
        RecorderService servicio = arrancarServicio(main.get());
        NavigationView menu = main.get().findViewById(R.id.nav_view);
        // The switch lives in the header of the navigation drawer, not in the activity layout.
        SwitchCompat disponible = menu.getHeaderView(0).findViewById(R.id.btn_disponible);

        // Deja de trabajar: se suelta la camara, y volver a la pantalla no graba; vuelve a trabajar: graba.
        disponible.setChecked(false);
        idle();
        assertNull(grabadora(servicio));
        // A full stop and resume while off duty does not start recording again.
        main.pause().stop().restart().start().resume();
        idle();
        assertNull(grabadora(servicio));
        disponible.setChecked(true);
        idle();
        Camera camara = grabadora(servicio).getCamera();

        // La pantalla de grabacion suelta la camara al abrirse; ahi se apaga la grabacion.
        menu.getMenu().performIdentifierAction(R.id.nav_grabacion, 0);
        main.pause().stop();
        // The GrabacionActivity intent is taken from the one MainActivity started, and
        // MainActivity is paused and stopped as it would be when covered.
        ActivityController<GrabacionActivity> grab = Robolectric.buildActivity(GrabacionActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        idle();
        assertTrue(shadowOf(camara).isReleased());
        grab.get().findViewById(R.id.switchGrabar).performClick();
        // The switch click turns the stored recording permission into 0.
        assertEquals(0, new HandlePreferences(app).getPermisoGrabar());
        grab.pause().stop().destroy();
        main.restart().start().resume();
        disponible.setChecked(false);
        disponible.setChecked(true);
        idle();
        // With permission 0, switching availability off and on after returning does not start a
        // recorder.
        assertNull(grabadora(servicio));
    }
}
