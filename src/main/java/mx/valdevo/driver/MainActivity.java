/*
 * Runs the driver's main screen: it hosts the map fragment, a navigation drawer with the driver's
 * profile and an availability switch, and a camera preview surface used for recording. onCreate
 * loads the session data from HandlePreferences, builds the toolbar and drawer, adds the first
 * fragment and, when recording is permitted, either requests camera, audio and storage permissions
 * or starts the preview. The switch, the lifecycle callbacks and the surface callbacks post
 * OttoRecorderService messages on the application bus to drive recording. The switch also notifies
 * each fragment that implements MainActivityFragmentInterface. permisoGrabar keeps the recording
 * flag last acted on, and onResume compares it with the stored flag to start or stop recording.
 */
package mx.valdevo.driver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import mx.valdevo.driver.Panico.PanicoActivity;
import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.chat.ChatActivity;
import mx.valdevo.driver.documents.DocumentsActivity;
import mx.valdevo.driver.grabacion.GrabacionActivity;
import mx.valdevo.driver.interfaces.OnBatteryLowReceiverListener;
import mx.valdevo.driver.misDatos.MisDatosActivity;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.ottos.OttoRecorderService;
import mx.valdevo.driver.pagosTaxista.PagosTaxistaActivity;
import mx.valdevo.driver.paypal.PagarPaypalActivity;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.services.CheckBatteryStatusReceiver;
import mx.valdevo.driver.services.RecorderService;
import mx.valdevo.driver.utils.HandlePreferences;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MapServicioFragment.OnFragmentInteractionListener, OnBatteryLowReceiverListener, SurfaceHolder.Callback {

    /**
     * Set to true by startCamera once the preview surface is shown and this activity is registered
     * as its callback.
     */
    private boolean camaraIniciada = false;
    /**
     * Tag of the fragment added at startup; it is written only by startFirsFragmentApp.
     */
    private String activatedFragment = "";
    HandlePreferences handlePreferences;
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.containerMainActivity)
    FrameLayout containerMainActivity;
    /**
     * Session data loaded lazily by resolveDatosLogin. setDatosTaxistaMenu, startCamera and
     * enviarSolicitudPanico read it without a null check, so it must be loaded before they run.
     */
    RespuestaValidarSesion datosLogin;
    SwitchCompat btnDisponible;
    /**
     * Last availability state the switch handler acted on. onDrawerOpened sets it before calling
     * setChecked, so the listener sees no difference and does not treat the resync as a user
     * toggle.
     */
    boolean change;
    CheckBatteryStatusReceiver batteryStatusReceiver;
    /**
     * Recording flag (1 or 0) as this activity last applied it. onResume compares it with the
     * stored value to detect a change made elsewhere.
     */
    int permisoGrabar;
    /**
     * Static so code outside this activity can reach the preview surface; each startCamera call
     * overwrites these with this instance's view, and onDestroy clears them while they still hold it.
     */
    public static SurfaceHolder mSurfaceHolder;
    public static SurfaceView mSurfaceView;
    /**
     * Counts low-battery file writes; once it is 1, this instance writes no more files.
     */
    int write = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Crashlytics is initialised through Fabric before any other setup, so later failures in
        // onCreate are reported.
        Fabric.with(this, new Crashlytics());
        ButterKnife.bind(this);
        // closeApp sets the "Exit me" extra; here it is only logged.
        if (getIntent().getBooleanExtra("Exit me", false)) {
            Log.e("CAMERA", "FINISH()");
        }
        handlePreferences = new HandlePreferences(getApplicationContext());
        // Must run before setDatosTaxistaMenu and startCamera, since both dereference datosLogin.
        resolveDatosLogin();
        // onDestroy resets this flag to false, so the stored value tells whether an instance is
        // currently alive.
        handlePreferences.setAliveMainActivity(Boolean.TRUE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(handlePreferences.getNameBaseDeTaxi());
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);
        // The fragment is added only on a fresh start. On recreation the fragment manager restores
        // the existing one, so adding it again would duplicate it.
        startFirsFragmentApp(savedInstanceState);
        setDatosTaxistaMenu();
        if (handlePreferences.abrirChat()) {
        }
        startDrawerListener();
        // Snapshot of the stored flag taken at creation. onResume uses it as the previous value.
        permisoGrabar = handlePreferences.getPermisoGrabar();

        if (permisoGrabar == 1) {
            // onRequestPermissionsResult checks request code 400 to start the camera after the
            // user answers.
            int PERMISSION_ALL = 400;
            String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            } else {
                startCamera();
            }
        }
        // Keeps the screen on while this window is visible, so the preview surface stays alive.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns true on API levels below 23, and also when context or permissions is null. Otherwise
     * it stops at the first permission that is not granted; for example, with CAMERA granted and
     * RECORD_AUDIO denied it returns false without checking storage.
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

    private void startDrawerListener() {
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Re-reads the stored connected state each time the drawer opens, so the switch
                // reflects changes made while the drawer was closed.
                change = handlePreferences.getConnected();
                btnDisponible.setChecked(change);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Adds MapServicioFragment, with this activity's intent extras as its arguments, under the tag
     * "MapServicioFragment" and pushes it onto the back stack. Nothing happens when the container
     * view is missing.
     */
    private void startFirsFragmentApp(Bundle savedInstanceState) {
        if (containerMainActivity != null) {
            if (savedInstanceState == null) {
                MapServicioFragment firstFragment = new MapServicioFragment();
                firstFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.containerMainActivity, firstFragment, "MapServicioFragment").addToBackStack(null).commit();
                activatedFragment = "MapServicioFragment";
                Log.e("MainActivity", "Levanto el fragment");
            }
        }
    }

    private void startBatteryReceiver() {
        // A fresh receiver is created on each call and replaces the field, so onPause unregisters
        // only the most recent one.
        batteryStatusReceiver = new CheckBatteryStatusReceiver();
        registerReceiver(batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryStatusReceiver.setOnBatteryLowReceiverListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers a new receiver each time, so low-battery handling stops only while
        // the activity is paused.
        try {
            if (batteryStatusReceiver != null) {
                unregisterReceiver(batteryStatusReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the recorder over the bus that the activity is no longer visible.
        MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_APP_STOP));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads the stored flag rather than permisoGrabar, so a permission granted while stopped
        // is already honoured on restart.
        if (handlePreferences.getPermisoGrabar() == 1) {
            MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_APP_RESTART));
        }
    }

    private void resolveDatosLogin() {
        // Loads only once. Later calls keep the cached object even if the stored session changes.
        if (datosLogin == null) {
            datosLogin = handlePreferences.getLoginValidarSesion();
        }

    }

    private void setDatosTaxistaMenu() {
        View navView = navigationView.getHeaderView(0);
        TextView nameTaxista = (TextView) navView.findViewById(R.id.viewNavTaxistaName);
        TextView phoneTaxista = (TextView) navView.findViewById(R.id.viewNavTaxistaPhone);
        TextView platesCarTaxista = (TextView) navView.findViewById(R.id.viewNavTaxistaPlatesCar);
        btnDisponible = (SwitchCompat) navView.findViewById(R.id.btn_disponible);
        CircleImageView pictureProfile = (CircleImageView) navView.findViewById(R.id.imgNavFotoPerfilTaxista);
        change = handlePreferences.getConnected();
        btnDisponible.setChecked(change);
        nameTaxista.setText(datosLogin.getNombre());
        phoneTaxista.setText(datosLogin.getTaxistaCellPhone());
        platesCarTaxista.setText(String.format(getString(R.string.placas_helper), datosLogin.getPlacas()));
        // An empty photo URL shows the bundled avatar; any other value is loaded by Glide into the
        // round image view.
        if (datosLogin.getUrlFoto().equals("")) {
            pictureProfile.setImageResource(R.mipmap.avatar_default_c);
        } else {
            Glide.with(this).load(datosLogin.getUrlFoto()).into(pictureProfile);
        }
        btnDisponible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("Cerrar", "isChecked: " + isChecked + " -- change" + change);
                // The availability can change only while the stored service id is 0. Any other id
                // forces the connected state back to true and shows a message that stays until
                // dismissed.
                if (handlePreferences.getIdServicio() == 0) {
                    // Skips callbacks whose state matches change, such as the programmatic
                    // setChecked calls made when the drawer opens.
                    if (change != isChecked) {
                        // Blocks further taps until the delayed runnable re-enables the switch
                        // 2000 ms later, so start and stop messages cannot be posted back to back.
                        btnDisponible.setClickable(false);
                        // Stored before the fragments are notified, so fragments that read the
                        // connected state see the new value.
                        handlePreferences.setConnected(isChecked);
                        Log.e("Cerrar", "cerrar escucha");
                        executeListenerCheckedChange();
                        change = isChecked;
                        if (isChecked) {
                            // Checking the switch starts recording; unchecking it posts the
                            // message that stops the recording thread.
                            MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_START_RECORD));
                        } else {
                            MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_STOP_HILO));
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnDisponible.setClickable(true);
                            }
                        }, 2000);
                    }
                } else {
                    handlePreferences.setConnected(true);
                    btnDisponible.setChecked(true);
                    Log.e("Cerrar", "abrir escucha");
                    Snackbar.make(buttonView, getString(R.string.mensaje_no_trabajar_servicio_activo), Snackbar.LENGTH_INDEFINITE).setActionTextColor(ContextCompat.getColor(MainActivity.this, R.color.blanco)).setAction(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Calls onConectedServiceChange on every attached fragment that implements the interface, in
     * the fragment manager's list order.
     */
    public void executeListenerCheckedChange() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment f = fragmentList.get(i);
            if (f instanceof MainActivityFragmentInterface) {
                ((MainActivityFragmentInterface) f).onConectedServiceChange();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments get the first chance, in list order; the first one that returns true stops the
        // loop.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        boolean handled = false;
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment f = fragmentList.get(i);
            if (f instanceof MainActivityFragmentInterface) {
                handled = ((MainActivityFragmentInterface) f).onBackPressed();
                if (handled) {
                    break;
                }
            }
        }
        // Unhandled presses close the open drawer, or else finish the activity directly, so the
        // back-stack entry added at startup is never popped here.
        if (!handled) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only nav_paypal is handled. Every item, handled or not, returns true.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_paypal:
                Intent intent = new Intent(this, PagarPaypalActivity.class);
                int[] startingLocation = new int[2];
                // Passes the drawer's on-screen y coordinate to the payment screen as
                // "drawing_start_location". The default transition is then disabled.
                drawer.getLocationOnScreen(startingLocation);
                intent.putExtra("drawing_start_location", startingLocation[1]);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_mis_datos:
                initMisDatosActivity();
                break;
            case R.id.nav_solicitudes_ayuda:
                initSolicitudesPanico();
                break;
            case R.id.nav_grabacion:
                initgrabacionActivity();
                break;
            case R.id.nav_documentos:
                initDocumentsActivity();
                break;
            case R.id.nav_premium:
                initPagosTaxistaActivity();
                break;
        }
        // The drawer closes after any item, including ones no case handles.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Any interaction from the map fragment sends a panic request; the Uri is ignored.
        enviarSolicitudPanico();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the recorder over the bus to release the camera before this instance marks itself
        // as no longer alive.
        MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_RELEASE_CAMERA));
        handlePreferences.setAliveMainActivity(Boolean.FALSE);
        // A newer MainActivity may already hold the statics; only this instance's view is cleared.
        if (mSurfaceView == findViewById(R.id.surfaceView1)) {
            mSurfaceView = null;
            mSurfaceHolder = null;
        }
        Log.e("ondestroy", "main activity");
    }

    private void initMisDatosActivity() {
        Intent intent = new Intent(this, MisDatosActivity.class);
        // REORDER_TO_FRONT brings an existing instance of that screen forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void initPagosTaxistaActivity() {
        Intent intent = new Intent(this, PagosTaxistaActivity.class);
        startActivity(intent);
    }

    private void initDocumentsActivity() {
        Intent intent = new Intent(this, DocumentsActivity.class);
        startActivity(intent);
    }

    private void initgrabacionActivity() {
        Intent intent = new Intent(this, GrabacionActivity.class);
        startActivity(intent);
    }

    private void initSolicitudesPanico() {
        Intent intent = new Intent(this, PanicoActivity.class);
        startActivity(intent);
    }

    private void initChatActivity() {
        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBatteryReceiver();
        // Checked on every resume; getBundle removes the idBaseDeTaxi extra once it has
        // relaunched SplashActivity, so later resumes do not relaunch it again.
        if (getBundle()) {
            Log.e("bundle", "true");
        } else {
            Log.e("bundle", "else");
        }
        int permisoGrabarGuardado = handlePreferences.getPermisoGrabar();
        Log.e("GRABARRR", "1: " + permisoGrabarGuardado);
        // Three cases follow. With a previous value of 1 and a stored value of 0, the recording
        // thread stops and the flag becomes 0. With 0 and 0, nothing happens.
        if (permisoGrabar == 1 && permisoGrabarGuardado == 0) {
            MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_STOP_HILO));
            permisoGrabar = 0;
        }
        // With a previous value of 0 and a stored value of 1, the camera is started or permissions
        // are requested. The flag becomes 1, so the next block also runs in this same call and
        // posts START_RECORD.
        if (permisoGrabar == 0 && permisoGrabarGuardado == 1) {
            // As in onCreate, missing permissions are requested first and code 400 starts the camera.
            String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 400);
            } else {
                startCamera();
            }
            permisoGrabar = 1;
        }
        // With 1 and 1, START_RECORD is posted on every resume.
        if (permisoGrabar == 1 && permisoGrabarGuardado == 1) {
            MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_START_RECORD));
            permisoGrabar = 1;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing, so only a nonzero base id relaunches
            // SplashActivity. setIntent is not called, so getBundle still reads the original
            // launch intent.
            if (extras.getInt("idBaseDeTaxi") != 0) {
                Log.e("Hola", "Iniciaste desde otra aplicacion main onNewIntent");
                initValdeVo(extras.getInt("idBaseDeTaxi"));
            }
            Log.e("Hola", "Iniciaste desde otra aplicacion main onNewIntent 2");
        }
        Log.e("Hola", "Iniciaste desde otra aplicacion main onNewIntent 3");
    }

    /**
     * Starts SplashActivity with the base id as its only extra.
     */
    private void initValdeVo(int idBaseDeTaxi) {
        Bundle dataItems = new Bundle();
        dataItems.putInt("idBaseDeTaxi", idBaseDeTaxi);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(dataItems);
        startActivity(intent);
    }

    /**
     * Returns true only when a nonzero idBaseDeTaxi triggered the relaunch. It returns false when
     * there are no extras or the id is 0.
     */
    private boolean getBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getInt("idBaseDeTaxi") != 0) {
                Log.e("Hola", "Iniciaste desde otra aplicacion main activity");
                initValdeVo(extras.getInt("idBaseDeTaxi"));
                getIntent().removeExtra("idBaseDeTaxi");
                return true;
            }
        }
        return false;
    }

    private void enviarSolicitudPanico() {
        resolveDatosLogin();
        // The Location object only holds the stored coordinates, which are read straight back out.
        Location lastLocation = new Location("");
        lastLocation.setLatitude(handlePreferences.getLastLatitud());
        lastLocation.setLongitude(handlePreferences.getLastLongitud());
        double latitud = lastLocation.getLatitude();
        double longitude = lastLocation.getLongitude();
        // Sends the driver id, the stored service id, the base id and the last stored coordinates
        // in an asynchronous request.
        Call<ResponseBody> result = WebService.URLS_RETROFIT.enviarSolicitudPanico(datosLogin.getIdTaxista(), handlePreferences.getIdServicio(), handlePreferences.getIdBaseDeTaxi(), latitud, longitude);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null on non-2xx responses, and then no dialog is shown. A successful
                    // read always shows the sent dialog, whatever the response says.
                    String respuesta = response.body().string();
                    showMessageSolicitudEnviada();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    Log.e("Error", "ioException");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Shows a dialog that cannot be cancelled by back or outside taps; only its close button
     * dismisses it.
     */
    public void showMessageSolicitudEnviada() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_alert_sended, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        TextView btnCerrarBotonPanico = (TextView) dialogView.findViewById(R.id.btnCerrarBotonPanico);
        btnCerrarBotonPanico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Every non-null fragment receives the result first, so a fragment's own permission
        // requests are answered; the activity's code 400 is handled afterwards.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Log.e("Main activity", "ok permissions");
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
        if (requestCode == 400) {
            // The camera starts only when camera, audio and storage were all granted.
            if (grantResults.length > 0
                    && hasPermissions(this, permissions)) {
                startCamera();
            }
        }
    }

    @Override
    public void onBatteryLowListener(int level) {
        Log.e("BATTERY LOw", ": " + level + " %");
        if (write == 0) {
            if (level == 5) {
                write++;
                // Seconds since the epoch give each file a distinct name, such as configN.txt.
                Long tsLong = System.currentTimeMillis() / 1000;
                String ts = tsLong.toString();
                writeToFile(ts);
            }
        }
    }

    private void writeToFile(String data) {
        // App-specific external files directory.
        File path = getExternalFilesDir(null);
        // The timestamp is used only in the file name; the file content is always the same fixed
        // text.
        File file = new File(path, "config" + data + ".txt");
        Log.e("file", "File write failed: " + file.exists() + " -- " + file.getPath());
        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write("text-to-write".getBytes());
            } finally {
                // Closing in finally releases the stream even when write throws.
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Camera
     */
    private void startCamera() {
        // Requires both the premium flag and the route-recording flag in the driver's
        // configuration to equal 1; otherwise the preview stays hidden.
        if (datosLogin.getConfiguracionTaxista().getPremium() == 1 && datosLogin.getConfiguracionTaxista().getGrabarCamino() == 1) {
            Log.e("CAMERA", "startCamera");
            mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
            mSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceHolder = mSurfaceView.getHolder();
            // Recording begins from surfaceChanged, once the surface has a size, not from this
            // call.
            mSurfaceHolder.addCallback(this);
            camaraIniciada = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("CAMERA", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mSurfaceView == null) {
            Log.e("CAMERA", "msurfaceview = null");
        } else {
            Log.e("CAMERA", "msurfaceview = ok");
        }
        if (mSurfaceHolder == null) {
            Log.e("CAMERA", "mSurfaceHolder = null");
        } else {
            Log.e("CAMERA", "mSurfaceHolder = ok");
        }
        if (isMyServiceRunning(RecorderService.class)) {
            Log.e("CAMERA", "Services is running start record");
            MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_START_RECORD));
        } else {
            Log.e("CAMERA", "Nuevo Start");
            Intent intent = new Intent(MainActivity.this, RecorderService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        }
        unCaughtExceptionHandler();
        Log.e("CAMERA", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("CAMERA", "surfaceDestroyed");
    }

    private void unCaughtExceptionHandler() {
    }

    /**
     * Relaunches this activity with CLEAR_TOP and the "Exit me" extra, then finishes the current
     * instance.
     */
    private void closeApp() {
        Log.e("CAMERA", "CLOSEAPP");
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Exit me", true);
        startActivity(intent);
        finish();
    }

    /**
     * Compares class names against the running services the system reports and returns true on the
     * first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
