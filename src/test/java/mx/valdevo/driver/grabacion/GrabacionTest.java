/*
 * Robolectric tests of the recording screens: the record switch and its stored permission, the
 * camera preview, saving the newest video, and the lists of recorded and saved videos.
 * responderPermisos answers Android's permission request as the platform would and returns the
 * request code. siguientePantalla skips queued permission requests to reach the next real screen.
 * Test videos are files written into the external records folder with set modification times.
 * preparar clears FileProvider's static cache so content URIs resolve against each test's own
 * folders.
 */
package mx.valdevo.driver.grabacion;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import mx.valdevo.driver.StandIn;
import mx.valdevo.driver.R;
import mx.valdevo.driver.services.RecorderServiceTest;
import mx.valdevo.driver.utils.HandlePreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrabacionTest {

    /**
     * Permissions the switch and the preview ask for together, in this order; responderPermisos
     * checks that the request lists exactly these.
     */
    private static final String[] PERMISOS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int SI = PackageManager.PERMISSION_GRANTED;
    private static final int NO = PackageManager.PERMISSION_DENIED;

    private Application app;
    private File records;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        // Folder the tests fill with videos. Its sibling saves receives the copy made by the save
        // button.
        records = new File(Environment.getExternalStorageDirectory(), "ValdeVoDriver/records");
        // FileProvider guarda sus carpetas en estatico; cada prueba de Robolectric tiene otras.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static GrabacionActivity grabacion() {
        return Robolectric.buildActivity(GrabacionActivity.class).setup().get();
    }

    /**
     * Creates the folder if needed, writes the text as the file's content and sets its
     * modification time, so tests decide which file is newest.
     */
    private static File video(File carpeta, String nombre, String contenido, long modificado) throws Exception {
        carpeta.mkdirs();
        File f = new File(carpeta, nombre);
        Files.write(f.toPath(), contenido.getBytes("UTF-8"));
        f.setLastModified(modificado);
        return f;
    }

    // Contesta como Android el pedido de permisos abierto y devuelve su codigo.
    private int responderPermisos(Activity pantalla, String[] pedidos, int... resultados) {
        ShadowActivity.IntentForResult pedido = shadowOf(pantalla).getNextStartedActivityForResult();
        assertArrayEquals(pedidos, pedido.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Results are matched to pedidos by index, so resultados needs at least as many entries.
        // Only SI entries are granted in the shadow application before the result is delivered, so
        // later permission checks agree with the reported answer.
        for (int i = 0; i < pedidos.length; i++) {
            if (resultados[i] == SI) {
                shadowOf(app).grantPermissions(pedidos[i]);
            }
        }
        shadowOf(pantalla).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", pedidos)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", resultados));
        // The request code tells which action asked: the tests expect 400 for the switch, 500 for
        // saving and 600 for the preview.
        return pedido.requestCode;
    }

    private static Intent siguientePantalla(Activity pantalla) {
        Intent i;
        // Requested permissions are recorded as started activities, so those intents are dropped
        // until a real screen, or null, is left.
        do {
            i = shadowOf(pantalla).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    @Test
    public void elInterruptorPideCamaraMicrofonoYAlmacenamientoYGuardaElPermiso() {
        HandlePreferences preferencias = new HandlePreferences(app);
        GrabacionActivity grab = grabacion();
        Switch grabar = grab.findViewById(R.id.switchGrabar);
        assertFalse(grabar.isChecked());
        grabar.performClick();
        assertEquals(400, responderPermisos(grab, PERMISOS, SI, NO, SI));
        assertFalse(grabar.isChecked());
        assertEquals(0, preferencias.getPermisoGrabar());

        grabar.performClick();
        responderPermisos(grab, PERMISOS, SI, SI, SI);
        assertTrue(grabar.isChecked());
        assertEquals(1, preferencias.getPermisoGrabar());
        assertTrue(((Switch) grabacion().findViewById(R.id.switchGrabar)).isChecked());
        grabar.performClick();
        assertEquals(0, preferencias.getPermisoGrabar());
    }

    @Test
    public void laVistaPreviaAbreLaCamaraYLaSueltaAlOcultarse() {
        GrabacionActivity grab = grabacion();
        StandIn.clic(grab.findViewById(R.id.btnPreviewVideo));
        assertEquals(600, responderPermisos(grab, PERMISOS, NO, NO, NO));
        assertNull(siguientePantalla(grab));
        assertEquals("Has denegado los permisos necesarios para ver la vista previa de la camara", ShadowToast.getTextOfLatestToast());

        // Set up before the second attempt so the preview screen has a camera to open.
        RecorderServiceTest.camaraTrasera();
        StandIn.clic(grab.findViewById(R.id.btnPreviewVideo));
        responderPermisos(grab, PERMISOS, SI, SI, SI);
        Intent abierta = siguientePantalla(grab);
        assertEquals(PreviewVideoActivity.class.getName(), abierta.getComponent().getClassName());
        ActivityController<PreviewVideoActivity> vista = Robolectric.buildActivity(PreviewVideoActivity.class, abierta).setup();
        SurfaceView superficie = vista.get().findViewById(R.id.surfaceViewPreview);
        shadowOf(superficie).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 1080, 1920);
        // Read by reflection after the first surface change, to compare with the camera held after
        // the second.
        Camera primera = ReflectionHelpers.getStaticField(PreviewVideoActivity.class, "mServiceCamera");
        // Un segundo cambio de la superficie suelta la camara abierta antes de abrirla otra vez.
        shadowOf(superficie).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 1920, 1080);
        assertTrue(shadowOf(primera).isReleased());
        Camera camara = ReflectionHelpers.getStaticField(PreviewVideoActivity.class, "mServiceCamera");
        assertTrue(shadowOf(camara).isPreviewing());
        // The preview must draw on the SurfaceView's own holder.
        assertEquals(superficie.getHolder(), shadowOf(camara).getPreviewDisplay());

        vista.pause().stop();
        assertTrue(shadowOf(camara).isReleased());
    }

    @Test
    public void guardarElUltimoVideoCopiaElMasNuevoDeRecordsASaves() throws Exception {
        GrabacionActivity grab = grabacion();
        StandIn.clic(grab.findViewById(R.id.btnGuardarUltimoVideo));
        // Saving asks only for storage, with request code 500.
        assertEquals(500, responderPermisos(grab, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SI));
        StandIn.esperar(() -> "No tienes videos grabados para guardar".equals(ShadowToast.getTextOfLatestToast()));

        video(records, "video-100.mp4", "viejo", 1_000_000_000L);
        video(records, "video-300.mp4", "nuevo", 3_000_000_000L);
        video(records, "video-200.mp4", "medio", 2_000_000_000L);
        StandIn.clic(grab.findViewById(R.id.btnGuardarUltimoVideo));
        StandIn.esperar(() -> "Tu video Se ha guardado".equals(ShadowToast.getTextOfLatestToast()));
        // saves sits next to records under the same parent, and exactly one file is expected
        // there.
        File[] guardados = new File(records.getParentFile(), "saves").listFiles();
        assertEquals(1, guardados.length);
        assertTrue(guardados[0].getName().matches("video-\\d+\\.mp4"));
        assertEquals("nuevo", new String(Files.readAllBytes(guardados[0].toPath()), "UTF-8"));
    }

    @Test
    public void lasListasMuestranLosMp4DeSuCarpetaParaVerYBorrar() throws Exception {
        shadowOf(app).grantPermissions(PERMISOS);
        File primero = video(records, "video-100.mp4", "a", 1_000_000_000L);
        video(records, "video-200.mp4", "b", 2_000_000_000L);
        video(records, "notas.txt", "c", 2_000_000_000L);
        GrabacionActivity grab = grabacion();

        StandIn.clic(grab.findViewById(R.id.btnVideosGuardados));
        Intent guardados = siguientePantalla(grab);
        // The videos extra selects the folder: guardados here for saves, and grabados, as the last
        // test passes it, for records.
        assertEquals("guardados", guardados.getStringExtra("videos"));
        VideosGrabadosActivity vacia = Robolectric.buildActivity(VideosGrabadosActivity.class, guardados).setup().get();
        assertEquals("No hay videos", ((TextView) vacia.findViewById(R.id.viewInfo)).getText().toString());
        assertTrue(vacia.findViewById(R.id.btnReintentar).isShown());

        StandIn.clic(grab.findViewById(R.id.btnVideosGrabados));
        VideosGrabadosActivity lista = Robolectric.buildActivity(VideosGrabadosActivity.class, siguientePantalla(grab)).setup().get();
        RecyclerView filas = lista.findViewById(R.id.taxistaVideosRecyclerView);
        assertEquals(2, filas.getChildCount());
        // Row order is not fixed, so the row showing video-100.mp4 is found by its name.
        int fila = ((TextView) filas.getChildAt(0).findViewById(R.id.viewNombreVideo)).getText().equals("video-100.mp4") ? 0 : 1;

        filas.getChildAt(fila).findViewById(R.id.videoPreview).performClick();
        Intent ver = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("video/mp4", ver.getType());
        // El reproductor recibe un content:// del FileProvider de la app, con permiso de lectura.
        assertEquals("content", ver.getData().getScheme());
        assertEquals("mx.valdevo.driver.fileprovider", ver.getData().getAuthority());
        assertTrue((ver.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The path keeps the records folder and the file name under the /videos prefix.
        assertEquals("/videos/records/video-100.mp4", ver.getData().getPath());

        // Tocar de nuevo la fila mientras se quita (posicion -1) no hace nada.
        View borrada = filas.getChildAt(fila);
        borrada.findViewById(R.id.btnEliminarVideo).performClick();
        // The second delete and the preview click hit a row already being removed. The file is
        // deleted once, the adapter drops to one item and no viewer is started.
        borrada.findViewById(R.id.btnEliminarVideo).performClick();
        borrada.findViewById(R.id.videoPreview).performClick();
        assertNull(shadowOf(lista).getNextStartedActivity());
        assertFalse(primero.exists());
        assertEquals(1, filas.getAdapter().getItemCount());
    }

    @Test
    public void sinPermisoDeAlmacenamientoLaListaMuestraElAvisoYReintentar() {
        Intent abrir = new Intent(app, VideosGrabadosActivity.class).putExtra("videos", "grabados");
        VideosGrabadosActivity lista = Robolectric.buildActivity(VideosGrabadosActivity.class, abrir).setup().get();
        responderPermisos(lista, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, NO);
        assertTrue(((TextView) lista.findViewById(R.id.viewInfo)).getText().toString().startsWith("No se puede acceder a los videos"));
        assertTrue(lista.findViewById(R.id.btnReintentar).isShown());
        assertFalse(lista.findViewById(R.id.progressData).isShown());
    }
}
