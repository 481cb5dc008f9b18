/*
 * Decides where the app starts: it settles which taxi base to use, checks the stored session with
 * the server, and then opens MainActivity or LoginActivity as the root of a fresh task. iniciar
 * takes one of three paths. Each path ends in resolveSesion, in an error view whose retry button
 * calls iniciar again, or in finish. Base data from the chooser screen or from the server lookup
 * goes through guardarBaseDeTaxi into HandlePreferences before the session is checked, so
 * wsValidarSesion sends the base that was just stored. showMessageBaja and showUpdateAppMessage
 * are public and leave the screen only through finish.
 */
package mx.valdevo.driver;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import mx.valdevo.driver.chooseValdeVo.ChooseValdeVoActivity;
import mx.valdevo.driver.objetos.RespuestaInfoBaseDeTaxi;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.EncriptarAes;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.SqlCodesHandle;
import mx.valdevo.driver.utils.Statics;
import mx.valdevo.driver.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pantalla de inicio: elige la base de taxi (la primera vez, o la que manda otra aplicacion con el
 * extra idBaseDeTaxi), valida la sesion guardada y abre MainActivity o LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Looked up in onCreate; showProgress and showError switch among these three views.
     */
    ProgressBar splashProgress;
    TextView viewErrorSplash;
    Button btnReintentarSplash;

    /**
     * Holds the chosen base (id, logo, name), the saved login, the registration flag and the
     * driver token that the requests below read.
     */
    private HandlePreferences handlePreferences;
    private SqlCodesHandle sqlCodesHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashProgress = (ProgressBar) findViewById(R.id.splashProgress);
        viewErrorSplash = (TextView) findViewById(R.id.viewErrorSplash);
        btnReintentarSplash = (Button) findViewById(R.id.btnReintentarSplash);
        handlePreferences = new HandlePreferences(getApplicationContext());
        sqlCodesHandle = new SqlCodesHandle();

        // Retry restarts the whole decision and reads the intent extra again, so a failed lookup
        // of an external base is retried with the same id.
        btnReintentarSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciar();
            }
        });
        // Al volver de ChooseValdeVoActivity tras recrearse, el resultado llega a onActivityResult.
        if (savedInstanceState == null) {
            iniciar();
        }
    }

    /**
     * Con el extra idBaseDeTaxi se pide la informacion de esa base; sin base guardada se elige una;
     * con base guardada se revisa la sesion.
     */
    private void iniciar() {
        // The progress view goes up first, which also hides the error and retry views during each
        // attempt.
        showProgress(true);
        // A missing extra reads as 0, the same value that means no base, so 0 can never be
        // requested from outside.
        int idBaseDeTaxi = getIntent().getIntExtra("idBaseDeTaxi", 0);
        // The extra wins over a stored base, so another app can switch bases even when one is
        // saved; the lookup result overwrites the stored values.
        if (idBaseDeTaxi != 0) {
            wsObtenerInfoBaseDeTaxi(idBaseDeTaxi);
        } else if (handlePreferences.getIdBaseDeTaxi() == 0) {
            initChooseValdeVoActivity();
        } else {
            resolveSesion();
        }
    }

    /**
     * Solo las aplicaciones instaladas por el usuario, sin esta misma; el servidor decide cuales
     * pertenecen a una base de taxi.
     */
    private void initChooseValdeVoActivity() {
        ArrayList<String> installedAplication = new ArrayList<>();
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            // A set FLAG_SYSTEM bit marks a preinstalled system app, which is skipped; this app's
            // own package is left out too.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getPackageName())) {
                installedAplication.add(info.packageName);
            }
        }
        Intent intent = new Intent(this, ChooseValdeVoActivity.class);
        intent.putStringArrayListExtra("installedAplication", installedAplication);
        // The chooser's answer comes back in onActivityResult under this same request code.
        startActivityForResult(intent, Statics.CODE_RESULT_CHOOSE_BASE_TAXI_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Statics.CODE_RESULT_CHOOSE_BASE_TAXI_ACTIVITY) {
            // A missing extra in data is stored as 0 or null, exactly as it comes back.
            if (resultCode == RESULT_OK && data != null) {
                guardarBaseDeTaxi(data.getIntExtra("idBaseDeTaxi", 0),
                        data.getStringExtra("logoBaseDeTaxi"),
                        data.getStringExtra("nameBaseDeTaxi"));
                // Goes straight to the session check instead of iniciar, so the intent extra is
                // not read again.
                resolveSesion();
            } else {
                // Sin base elegida no hay nada que mostrar.
                finish();
            }
        }
    }

    /**
     * All three values are written together, so id, logo and name always come from the same
     * source.
     */
    private void guardarBaseDeTaxi(int idBaseDeTaxi, String logo, String nombre) {
        handlePreferences.setIdBaseDeTaxi(idBaseDeTaxi);
        handlePreferences.setUrlLogoBaseDeTaxi(logo);
        handlePreferences.setNameBaseDeTaxi(nombre);
    }

    /**
     * Una sesion guardada solo vale para la base registrada; en otro caso se inicia sesion.
     */
    private void resolveSesion() {
        RespuestaValidarSesion datosLogin = handlePreferences.getLoginValidarSesion();
        // Both the registration flag and a stored login are required; if either is missing the
        // driver goes to LoginActivity.
        if (handlePreferences.isRegistered() && datosLogin != null) {
            wsValidarSesion(datosLogin);
        } else {
            initActivity(LoginActivity.class);
        }
    }

    private void wsObtenerInfoBaseDeTaxi(final int idBaseDeTaxi) {
        // Unlike wsValidarSesion, this request and its reply are not encrypted.
        Call<ResponseBody> result = WebService.URLS_RETROFIT.obtenerInfoBaseDeTaxi(idBaseDeTaxi, Statics.ID_APLICATION);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses; the resulting
                    // NullPointerException is caught below as a RuntimeException and shown as a
                    // data error.
                    String result = response.body().string();
                    RespuestaInfoBaseDeTaxi infoBase = new Gson().fromJson(result, RespuestaInfoBaseDeTaxi.class);
                    // Both checks must pass; any other SUCCESS or SQLCODE shows the error view
                    // with retry.
                    if (infoBase.getSUCCESS().equals(Statics.CONSULTA_CORRECTA) && infoBase.getSQLCODE() == Statics.CODE_OK) {
                        // Stores the id from the intent extra, not one taken from the response.
                        guardarBaseDeTaxi(idBaseDeTaxi, infoBase.getUrlLogo(), infoBase.getNOMBRE());
                        resolveSesion();
                    } else {
                        showError(getString(R.string.get_data_error));
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    showError(getString(R.string.get_data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only transport failures land here; a server error with a response goes through
                // onResponse.
                showError(getString(R.string.message_not_internet));
            }
        });
    }

    /**
     * Mismos campos cifrados que el inicio de sesion de LoginActivity, con el id y el celular del
     * taxista de la sesion guardada.
     */
    private void wsValidarSesion(RespuestaValidarSesion datosLogin) {
        // Numbers become strings through "" + value, and each value is encrypted on its own; the
        // argument order must match the validarSesion parameters.
        Call<ResponseBody> result = WebService.URLS_RETROFIT.validarSesion(
                EncriptarAes.encrypt(this, "" + datosLogin.getIdTaxista()),
                EncriptarAes.encrypt(this, datosLogin.getTaxistaCellPhone()),
                EncriptarAes.encrypt(this, "" + Statics.ID_APLICATION),
                EncriptarAes.encrypt(this, "" + Utils.getAppVersionCode()),
                EncriptarAes.encrypt(this, "" + handlePreferences.getIdBaseDeTaxi()),
                EncriptarAes.encrypt(this, Utils.getUuid(this)),
                EncriptarAes.encrypt(this, Utils.getDeviceModel()),
                EncriptarAes.encrypt(this, Utils.getDeviceVersionSO()),
                EncriptarAes.encrypt(this, Utils.getImei(this)),
                EncriptarAes.encrypt(this, handlePreferences.getTaxistaToken()));

        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The reply is decrypted before parsing; an IOException or RuntimeException
                    // from decryption ends in the same catch as a bad body.
                    String result = EncriptarAes.decrypt(SplashActivity.this, response.body().string());
                    RespuestaValidarSesion respuesta = new Gson().fromJson(result, RespuestaValidarSesion.class);
                    // Con SUCCESS distinto de "1" la sesion guardada ya no vale.
                    int code = respuesta.getSUCCESS().equals(Statics.CONSULTA_CORRECTA) ? respuesta.getSQLCODE() : 0;
                    // For example, SUCCESS "1" with SQLCODE CODE_OK opens MainActivity; any
                    // SQLCODE not listed in the cases opens LoginActivity, so the driver logs in
                    // again.
                    switch (code) {
                        case Statics.CODE_OK:
                            initActivity(MainActivity.class);
                            break;
                        // SqlCodesHandle solo sabe mostrar estos codigos en esta pantalla.
                        case Statics.CODE_TAXI_DRIVER_DISABLED:
                        case Statics.CODE_TAXI_DRIVER_IS_NOT_OF_BT:
                        case Statics.CODE_APPLICATION_NEEDS_UPDATE:
                            // The activity is not finished here; what SqlCodesHandle shows decides
                            // what happens next.
                            sqlCodesHandle.handleCode(code, SplashActivity.this);
                            break;
                        default:
                            initActivity(LoginActivity.class);
                            break;
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    // The error is both printed and logged under TAG, with only the message in the
                    // log line.
                    Log.e(TAG, "validar sesion: " + e.getMessage());
                    showError(getString(R.string.get_data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No session was validated, so retry runs iniciar and the whole decision again.
                showError(getString(R.string.message_not_internet));
            }
        });
    }

    /**
     * Limpia la pila: una MainActivity anterior (la que abrio esta pantalla con otra base) no queda
     * detras.
     */
    private void initActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so back from the new screen
        // leaves the app instead of returning here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * With show false only the spinner hides; the error and retry views are hidden either way, so
     * showError has to make them visible after calling this.
     */
    private void showProgress(boolean show) {
        splashProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        viewErrorSplash.setVisibility(View.GONE);
        btnReintentarSplash.setVisibility(View.GONE);
    }

    private void showError(String mensaje) {
        showProgress(false);
        // The text is set before the views become visible, so the retry view never shows a stale
        // message.
        viewErrorSplash.setText(mensaje);
        viewErrorSplash.setVisibility(View.VISIBLE);
        btnReintentarSplash.setVisibility(View.VISIBLE);
    }

    /**
     * A full-screen dialog that neither back nor an outside touch can dismiss. The only way out is
     * the update button, which opens the store page through a market URI and then finishes this
     * activity.
     */
    public void showUpdateAppMessage() {

        showProgress(false);

        final Dialog dialogBuilder = new Dialog(this, R.style.full_screen_dialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_update_app_message, null);
        dialogBuilder.setContentView(dialogView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // With the dialog non-cancelable, skipping the update needs the app to be left some other
        // way.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();

        TextView btnUpdateApp = (TextView) dialogView.findViewById(R.id.btnUpdateApp);

        btnUpdateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.valdevo.driver.test"));
                startActivity(intent);
                dialogBuilder.cancel();
                finish();
            }
        });
    }

    /**
     * CODE_TAXI_DRIVER_DISABLED selects the disabled-driver text; any other code selects the
     * message for leaving the taxi base. Accept dismisses the dialog and finishes the activity.
     */
    public void showMessageBaja(int code) {

        showProgress(false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_baja_taxista_message, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog b = dialogBuilder.create();

        final TextView viewMessageToShow = (TextView) dialogView.findViewById(R.id.viewMessageToShow);
        final TextView btnAcceptGeneralMessage = (TextView) dialogView.findViewById(R.id.btnAcceptGeneralMessage);

        if (code == Statics.CODE_TAXI_DRIVER_DISABLED) {
            viewMessageToShow.setText(getResources().getString(R.string.baja_taxista));
        } else {
            viewMessageToShow.setText(getResources().getString(R.string.baja_taxista_base_de_taxi));
        }

        btnAcceptGeneralMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
                finish();
            }
        });
        // Non-cancelable, so the back key cannot skip the accept button and its finish.
        b.setCancelable(false);
        b.show();
    }
}
