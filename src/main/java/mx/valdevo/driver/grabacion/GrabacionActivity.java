/*
 * Screen for the driver's video-recording settings. A switch stores a recording flag in
 * HandlePreferences ("1" when on, "0" when off), but it turns on only once camera, microphone and
 * storage permissions are granted. Other buttons open the recorded or saved video lists or a
 * camera preview. Another button copies the newest file from ValdeVoDriver/records to
 * ValdeVoDriver/saves on a background task. Each action that needs permissions carries its own
 * request code (400 switch, 600 preview, 500 save), and onRequestPermissionsResult uses that code
 * to resume the action after the system dialog.
 */
package mx.valdevo.driver.grabacion;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import mx.valdevo.driver.R;
import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.ottos.OttoRecorderService;
import mx.valdevo.driver.utils.HandlePreferences;

public class GrabacionActivity extends AppCompatActivity {


    @BindView(R.id.btnVideosGrabados)
    TextView btnVideosGrabados;
    @BindView(R.id.switchGrabar)
    Switch switchGrabar;
    HandlePreferences handlePreferences;

    private String TAG = "GRABACION ACTIVITY";
    int grabar=0;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;

    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grabacion);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ButterKnife.bind(this);

        // Posts a stop message for the recorder service on the application bus each time this
        // screen is created.
        MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_STOP_HILO));
        handlePreferences = new HandlePreferences(getApplicationContext());

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only the value 1 shows the switch as on; any other stored value shows it off.
        grabar = handlePreferences.getPermisoGrabar();
        initGrabarSwitch();

    }

    private void initGrabarSwitch(){

        // The checked state is set before the listener is attached, so restoring it neither
        // requests permissions nor writes the preference.
        if (grabar == 1){
            switchGrabar.setChecked(true);
        }else {
            switchGrabar.setChecked(false);
        }

        switchGrabar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When the switch turns on, pedirPermisosGrabacion(400) writes "1" right away if
                // all permissions are already held; otherwise onRequestPermissionsResult writes it
                // or turns the switch back off. Turning the switch off writes "0" with no check.
                if (isChecked){

                    Log.e(TAG,"Esta check");
                    pedirPermisosGrabacion(400);
                }else {
                    Log.e(TAG,"NO Esta check");
                    handlePreferences.setPermisoGrabar("0");
                }

            }
        });

    }

    private void initProgress(){
        progressDialog =new ProgressDialog(this);
        progressDialog.setMessage("Guardando...");
        progressDialog.setTitle("Guardar Ultimo Video");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * The null check covers calls made before initProgress has created the dialog.
     */
    private void stopProgress(){

        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }

    /**
     * Request code 600 makes resolveActionAfterPermission open PreviewVideoActivity once the
     * camera, microphone and storage permissions are held.
     */
    @OnClick(R.id.btnPreviewVideo)public void handleBtnPreviewVideo(){
        pedirPermisosGrabacion(600);
    }

    @OnClick(R.id.btnVideosGrabados)public void handleVideosGrabados(){
        // Both video buttons open the same activity, and they differ only in the "videos" extra
        // ("grabados" or "guardados").
        Intent intent = new Intent(GrabacionActivity.this, VideosGrabadosActivity.class);
        intent.putExtra("videos","grabados");
        startActivity(intent);
    }

    @OnClick(R.id.btnVideosGuardados)public void handleVideosGuardados(){
        Intent intent = new Intent(GrabacionActivity.this, VideosGrabadosActivity.class);
        intent.putExtra("videos","guardados");
        startActivity(intent);
    }

    @OnClick(R.id.btnGuardarUltimoVideo)public void handleGuardarUltimoVideo(){
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Saving needs only write access to storage. When access is missing, the 500 result
        // handler calls this method again after the grant, and the check here then passes.
        if (hasPermissions(this, PERMISSIONS)) {
            progressbar.setVisibility(View.VISIBLE);
            new CopyVideoTask().execute();
        } else {
            int PERMISSION_GUARDAR = 500;
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_GUARDAR);
        }
    }


    /**
     * Returns epoch seconds shifted by the default zone's offset at that instant, not plain Unix
     * time. For example, at 1,000,000,000,000 ms with an offset of -21,600,000 ms (UTC-6), the
     * result is 999,978,400. The value names saved files, so two saves in the same second get the
     * same name.
     */
    public long getdateUnix() {

        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();

        Date cals = Calendar.getInstance(TimeZone.getDefault()).getTime();
        long milliseconds = cals.getTime();

        // local time shifted by the zone offset, in seconds
        long unixSeconds = (milliseconds + timeZone.getOffset(milliseconds))/1000;
        return unixSeconds;
    }

    /**
     * Creates missing parent directories and the target file. Opening the FileOutputStream then
     * empties any existing target, and transferFrom writes source.size() bytes starting at offset
     * 0. The finally block closes source and then destination, skipping a channel that was never
     * opened.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if(!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Returns null when listFiles gives null (the directory is missing or unreadable) or an empty
     * array. Otherwise the entries are sorted newest first, because o2 is compared to o1, and the
     * first one is returned. With modification times 100, 300 and 200 the order becomes 300, 200,
     * 100, so the 300 entry wins. Subdirectories are not filtered out.
     */
    public File getLastModifiedFile(File dir) {
        File[] listFile = dir.listFiles();
        File lastModifiedFile = null;
        if (listFile != null && listFile.length != 0) {
            Arrays.sort(listFile, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                }
            });
            lastModifiedFile = listFile[0];
        }
        return lastModifiedFile;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread. mensaje is set
     * only on the failure paths and shown only when the result is false.
     */
    private class CopyVideoTask extends AsyncTask<Void,Void,Boolean> {

        private String mensaje="";

        @Override
        protected Boolean doInBackground(Void... params) {
            File videoFile = getLastModifiedFile(new File(Environment.getExternalStorageDirectory(), "ValdeVoDriver/records"));
            if (videoFile == null) {
                mensaje="No tienes videos grabados para guardar";
                return false;
            }
            long time = getdateUnix();
            String videoName="video-"+time+".mp4";
            // copyFile creates the saves directory when it does not exist yet.
            File filenew = new File(Environment.getExternalStorageDirectory(), "ValdeVoDriver/saves/"+videoName);
            try {
                copyFile(videoFile,filenew);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                mensaje="No se pudo guardar tu video";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean param) {

            // Both branches hide the progress bar shown by handleGuardarUltimoVideo; only the
            // toast text differs.
            if (param) {
                Toast.makeText(GrabacionActivity.this, "Tu video Se ha guardado", Toast.LENGTH_SHORT).show();
                progressbar.setVisibility(View.INVISIBLE);
            }else
            {
                Toast.makeText(GrabacionActivity.this, mensaje, Toast.LENGTH_SHORT).show();
                progressbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The request code is passed through unchanged. If all three permissions are held, the action
     * runs at once; otherwise the system dialog's result reaches onRequestPermissionsResult with
     * the same code.
     */
    private void pedirPermisosGrabacion(int request) {

        int PERMISSION_ALL = request;
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            resolveActionAfterPermission(PERMISSION_ALL);
        }
    }

    /**
     * Returns true below Android M, where permissions are granted at install, and also when
     * context or permissions is null or empty. Otherwise it returns false at the first permission
     * that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Code 400 stores the recording flag as "1", code 600 opens the preview, and any other code
     * does nothing.
     */
    private void resolveActionAfterPermission(int request) {
        switch (request){
            case 400:
                handlePreferences.setPermisoGrabar("1");
                break;

            case 600:
                Intent intent = new Intent(GrabacionActivity.this, PreviewVideoActivity.class);
                startActivity(intent);
                break;

            default:break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 400) {
            // The indexes 0, 1 and 2 follow the order of the array in pedirPermisosGrabacion:
            // camera, microphone, storage. A cancelled request returns an empty array, which the
            // length check sends to the denial branch.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                handlePreferences.setPermisoGrabar("1");
            } else {

                // setChecked(false) fires the switch listener when the state changes, so the
                // stored flag also becomes "0".
                switchGrabar.setChecked(false);
            }
        }

        if (requestCode == 600) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                resolveActionAfterPermission(600);
            } else {
                // Turning the switch off here also runs its listener, which stores "0" even though
                // this request came from the preview button.
                switchGrabar.setChecked(false);
                Toast.makeText(this,"Has denegado los permisos necesarios para ver la vista previa de la camara",Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == 500) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               // Calls the save handler again; now that access is held, it shows the progress bar
               // and starts CopyVideoTask.
               handleGuardarUltimoVideo();
            } else {
                Toast.makeText(this, "Se necesitan permisos de lectura.", Toast.LENGTH_SHORT).show();
               progressbar.setVisibility(View.INVISIBLE);
            }
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
