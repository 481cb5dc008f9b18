/*
 * Shows the logged-in driver's profile and lets the driver log out or change availability. In
 * onCreate the session object is loaded from HandlePreferences and its name, surname, phone and
 * photo are copied into the views. The availability switch is restored from the stored connected
 * flag. Logout and the switch both check HandlePreferences.getIdServicio(): only a value of 0 lets
 * the logout call go ahead or lets the switch be turned off. A confirmed logout clears the
 * session, posts a camera-release event on the application bus and restarts LoginActivity as a
 * fresh task.
 */
package mx.valdevo.driver.misDatos;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Type;

import me.grantland.widget.AutofitTextView;

import mx.valdevo.driver.LoginActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.objetos.RespuestaCerrarSesion;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.ottos.OttoRecorderService;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.Statics;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MisDatosActivity
 * Activity donde se muestran los datos del taxista almacenados en su sesion
 */

@SuppressWarnings("unused")
public class MisDatosActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.imgFotoPerfilTaxista)
    CircleImageView imgFotoPerfilTaxista;

    @BindView(R.id.txtNombreTaxista)
    EditText txtNombreTaxista;

    @BindView(R.id.txtApellidosTaxista)
    EditText txtApellidosTaxista;

    @BindView(R.id.txtCelularTaxista)
    EditText txtCelularTaxista;

    @BindView(R.id.btnLogOut)
    Button btnLogOut;

    @BindView(R.id.logOutProgress)
    ProgressBar logOutProgress;

    /**
     * This switch mirrors the connected flag in HandlePreferences, and onCheckedChanged writes
     * every user change back to it.
     */
    @BindView(R.id.btn_disponible)
        SwitchCompat btn_disponible;

    View view;

    /**
     * Holds the session data that the profile fields and the logout request read. It is loaded
     * lazily from preferences by resolveDatosLogin.
     */
    private RespuestaValidarSesion datosLogin;

    @BindView(R.id.viewTextPoliticas)
    AutofitTextView viewTextPoliticas;

    /**
     * Created in onCreate. It supplies the session, the current service id and the connected flag.
     */
    HandlePreferences handlePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_datos);
        // Binding must run before any bound view is touched. Otherwise the fields are still null
        // and the next lines would fail.
        ButterKnife.bind(this);
        handlePreferences = new HandlePreferences(getApplicationContext());
        // Without LinkMovementMethod, links inside the policy text show but do not respond to
        // taps.
        viewTextPoliticas.setMovementMethod(LinkMovementMethod.getInstance());
        // resolveDatosLogin must run first because setTaxistaData dereferences datosLogin.
        resolveDatosLogin();
        setTaxistaData();


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The stored state is applied before the listener is registered. This way the programmatic
        // setChecked does not call onCheckedChanged and rewrite the same preference.
        boolean change = handlePreferences.getConnected();
        btn_disponible.setChecked(change);
        btn_disponible.setOnCheckedChangeListener(this);


    }

    /**
     * Obtiene los datos de sesion guardados en preferencias en caso de que esten nulos
     *
     */
    private void resolveDatosLogin(){
        // The object is only loaded when the field is null. Nothing else in this class assigns it,
        // so the load happens once per onCreate.
        if(datosLogin==null){
            datosLogin = handlePreferences.getLoginValidarSesion();
        }
    }

    /**
     * Setea los datos del taxista obtenidos en su sesion
     *
     */
    private void setTaxistaData(){
        txtNombreTaxista.setText(datosLogin.getNombre());
        txtApellidosTaxista.setText(datosLogin.getApellido());
        txtCelularTaxista.setText(datosLogin.getTaxistaCellPhone());

        // An empty photo URL shows the bundled default avatar. Any other value is loaded by Glide
        // asynchronously, scoped to this activity.
        if(datosLogin.getUrlFoto().equals("")){
            imgFotoPerfilTaxista.setImageResource(R.mipmap.avatar_default_c);
        }else{
            Glide.with(this).load(datosLogin.getUrlFoto()).into(imgFotoPerfilTaxista);
        }
    }

    /**
     * El metodo es llamado por ButterKnife por medio de la dependencia de OnClick para la interaccion con el cliente
     *
     */
    @OnClick(R.id.btnLogOut)
    public void logOutSubmit(){
        // Logout is allowed only when no service is stored (id 0). With any other id, for example
        // 57, a dialog is shown and no request is sent.
        if(handlePreferences.getIdServicio()==0){
            // The button is swapped for the spinner while the request runs, so it cannot be tapped
            // again until showProgress(false) restores it.
            showProgress(true);
            wsCerrarSesion();
        }else{
            showMessageActiveService();
        }
    }

    /**
     * Metodo que manda llamar al webService para cerrar la sesion del taxista
     *
     */
    private void wsCerrarSesion(){
        // Sends the driver id and device id from the session. enqueue is asynchronous, and
        // Retrofit on Android delivers callbacks on the main thread, so the callbacks may touch
        // views and show dialogs.
        Call<ResponseBody> result = WebService.URLS_RETROFIT.cerrarSesion(datosLogin.getIdTaxista(), datosLogin.getIdDispositivo());

        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit returns a null body for non-2xx responses, so those are treated as a
                // failed logout.
                if (response.body() == null) {
                    showMessageLogOutEror();
                    return;
                }
                try {
                    String result = null;
                    // string() reads the whole body into memory. A ResponseBody can be consumed
                    // only once.
                    result = response.body().string();
                    Type objecType = new TypeToken<RespuestaCerrarSesion>() { }.getType();
                    RespuestaCerrarSesion respuestaCerrarSesion = new Gson().fromJson(result, objecType);
                    // Logout counts as done only when SUCCESS is "1" and SQLCODE equals
                    // Statics.CODE_OK. For example, SUCCESS "1" with any other SQLCODE still shows
                    // the error dialog.
                    if(respuestaCerrarSesion.getSUCCESS().equals("1")){
                        if(respuestaCerrarSesion.getSQLCODE()==Statics.CODE_OK){
                            // The order is: clear the stored session, tell the recorder through
                            // the bus to release the camera, then open the login screen.
                            handlePreferences.cerrarSesion();
                            MyApplication.getInstanceBus().post(new OttoRecorderService(OttoRecorderService.OPCION_RELEASE_CAMERA));
                            initLoginActivity();
                        }else{
                            showMessageLogOutEror();
                        }
                    }else{
                        showMessageLogOutEror();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Error", "ioException");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Covers network errors and exceptions thrown while building or sending the
                // request. The dialog also brings the logout button back.
                showMessageLogOutEror();
            }
        });

    }

    /**
     * Metodo que inicia activity de Login
     *
     */
    private void initLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK makes LoginActivity the root of a new task and removes
        // this activity and the ones under it, so Back cannot return to the profile.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Metodo muestra un mensaje al usuario cuando ocurre un error y no se puede cerrar sesion
     *
     */
    public void showMessageLogOutEror() {
        // The button is restored first so the driver can retry after the dialog is closed.
        showProgress(false);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // The layout is inflated with no parent because AlertDialog attaches it through setView.
        final View dialogView = inflater.inflate(R.layout.dialog_general_message, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog b = dialogBuilder.create();

        TextView viewMessageToShow = (TextView) dialogView.findViewById(R.id.viewMessageToShow);
        TextView btnAcceptGeneralMessage =(TextView) dialogView.findViewById(R.id.btnAcceptGeneralMessage);

        viewMessageToShow.setText(getResources().getString(R.string.mensaje_error_cerrar_sesion));

        // The accept button only dismisses the dialog.
        btnAcceptGeneralMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.show();
    }

    /**
     * Metodo muestra un mensaje al usuario cuando intenta cerrar sesion con un servicio activo
     *
     */
    @SuppressWarnings("deprecation")
    public void showMessageActiveService() {
        // Uses the same dialog layout with a different message. It is reached before any request
        // starts, so showProgress(false) only makes sure the button stays visible.
        showProgress(false);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_general_message, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog b = dialogBuilder.create();

        TextView viewMessageToShow = (TextView) dialogView.findViewById(R.id.viewMessageToShow);
        TextView btnAcceptGeneralMessage =(TextView) dialogView.findViewById(R.id.btnAcceptGeneralMessage);

        viewMessageToShow.setText(getResources().getString(R.string.mensaje_cerrar_sesion_servicio_activo));

        btnAcceptGeneralMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.show();
    }

    /**
     * Exactly one of the two views is visible. true shows the spinner and hides the button; false
     * does the reverse.
     */
    private void showProgress(boolean active){
        logOutProgress.setVisibility(active ? View.VISIBLE : View.GONE);
        btnLogOut.setVisibility(!active ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen. super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // With no service stored (id 0), the new switch position is saved as the connected flag.
        if(handlePreferences.getIdServicio()==0){
            handlePreferences.setConnected(isChecked);
            Log.e("Cerrar", "cerrar escucha");
        }else{
            // With a service stored, the flag and the switch are forced back to true, so the
            // driver stays available, and an indefinite Snackbar explains why.
            handlePreferences.setConnected(true);
            btn_disponible.setChecked(true);
            Log.e("Cerrar", "abrir escucha");
            Snackbar.make(buttonView,
                    getString(R.string.mensaje_no_trabajar_servicio_activo),
                    Snackbar.LENGTH_INDEFINITE).setActionTextColor(ContextCompat.getColor(this,R.color.blanco)).
                    setAction(getString(R.string.ok), new View.OnClickListener() {
                        // The listener is empty on purpose. Snackbar hides its action when the
                        // listener is null, and it dismisses itself when the action is tapped.
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }
}
