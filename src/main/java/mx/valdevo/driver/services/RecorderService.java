package mx.valdevo.driver.services;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import mx.valdevo.driver.MainActivity;
import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.ottos.OttoRecorderService;
import mx.valdevo.driver.utils.HandlePreferences;

/**
 * Graba el camino con la camara sobre la superficie oculta de MainActivity mientras el taxista
 * trabaja. Graba en tramos de DURACION_TRAMO en ValdeVoDriver/records y deja solo los
 * MAX_VIDEOS mas nuevos; los eventos OttoRecorderService del bus lo encienden y lo apagan.
 */
public class RecorderService extends Service implements MediaRecorder.OnInfoListener {

    private static final String TAG = "RecorderService";
    /**
     * Five minutes in milliseconds, 300000. setMaxDuration takes milliseconds, and onInfo fires
     * when the limit is reached.
     */
    private static final int DURACION_TRAMO = 5 * 60 * 1000;
    private static final int MAX_VIDEOS = 6;

    private HandlePreferences handlePreferences;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File archivoActual;

    @Override
    public void onCreate() {
        super.onCreate();
        handlePreferences = new HandlePreferences(getApplicationContext());
        // Registered here and unregistered in onDestroy, so bus events reach only a live service.
        MyApplication.getInstanceBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        iniciarGrabacion();
        // Sin la pantalla principal no hay superficie, asi que no se recrea solo.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        MyApplication.getInstanceBus().unregister(this);
        liberarCamara();
        super.onDestroy();
    }

    @Subscribe
    public void onOpcionRecorder(OttoRecorderService evento) {
        Log.e(TAG, "opcion: " + evento.getOpcion());
        switch (evento.getOpcion()) {
            case OttoRecorderService.OPCION_START_RECORD:
            case OttoRecorderService.OPCION_APP_RESTART:
                iniciarGrabacion();
                break;
            case OttoRecorderService.OPCION_STOP_HILO:
            case OttoRecorderService.OPCION_APP_STOP:
                liberarCamara();
                break;
            case OttoRecorderService.OPCION_RELEASE_CAMERA:
                liberarCamara();
                stopSelf();
                break;
        }
    }

    /**
     * Al cumplirse un tramo se cierra el archivo y se empieza el siguiente con la misma camara.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Stop must come first, because iniciarGrabacion returns at once while mediaRecorder is
        // still set. Other info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            detenerGrabacion();
            iniciarGrabacion();
        }
    }

    /**
     * Solo graba si no esta grabando ya, si MainActivity dio su superficie, si el taxista esta
     * conectado y si la grabacion sigue encendida en GrabacionActivity.
     */
    private void iniciarGrabacion() {
        // The mediaRecorder check makes repeated start or restart events harmless while a
        // recording runs.
        if (mediaRecorder != null || MainActivity.mSurfaceHolder == null || !handlePreferences.getConnected()
                || handlePreferences.getPermisoGrabar() != 1) {
            return;
        }
        File carpeta = new File(Environment.getExternalStorageDirectory(), "ValdeVoDriver/records");
        carpeta.mkdirs();
        borrarVideosViejos(carpeta);
        archivoActual = new File(carpeta, "video-" + (System.currentTimeMillis() / 1000) + ".mp4");
        try {
            // The camera is kept open between tramos; only liberarCamara releases it.
            if (camera == null) {
                camera = Camera.open();
            }
            // MediaRecorder can use the camera only after it is unlocked. detenerGrabacion locks
            // it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // Sources must be set before setProfile, and setProfile before setOutputFile and
            // prepare, or MediaRecorder throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            mediaRecorder.setOutputFile(archivoActual.getPath());
            mediaRecorder.setPreviewDisplay(MainActivity.mSurfaceHolder.getSurface());
            mediaRecorder.setMaxDuration(DURACION_TRAMO);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            Log.e(TAG, "grabando " + archivoActual.getPath());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "no se pudo grabar: " + e.getMessage());
            liberarCamara();
        }
    }

    private void detenerGrabacion() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() falla si no se grabo nada; el archivo queda vacio y no sirve.
                archivoActual.delete();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            // camera is not null here because it is opened before mediaRecorder is created.
            camera.lock();
        }
    }

    private void liberarCamara() {
        detenerGrabacion();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Deja lugar para el tramo nuevo: borra los videos mas viejos hasta quedar MAX_VIDEOS - 1.
     */
    private void borrarVideosViejos(File carpeta) {
        File[] videos = carpeta.listFiles();
        if (videos != null && videos.length >= MAX_VIDEOS) {
            Arrays.sort(videos, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
                }
            });
            // Deletes the length - MAX_VIDEOS + 1 oldest entries. With 8 files, indexes 0 to 2 go
            // and 5 remain, which makes 6 with the new tramo. Every file in the folder counts, not
            // only videos.
            for (int i = 0; i <= videos.length - MAX_VIDEOS; i++) {
                videos[i].delete();
            }
        }
    }
}
