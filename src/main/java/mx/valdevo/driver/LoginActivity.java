/*
 * Driver login screen that checks the typed phone and password and sends them, encrypted, to the
 * login web service. When the screen is created it binds the views, loads the taxi-base logo and
 * asks for the startup permissions. A login tap runs this chain: attemptLogin validates the fields
 * and shows the spinner, then resolvepermisions makes sure READ_PHONE_STATE is granted before
 * wsValidateSession runs, either at once or from onRequestPermissionsResult. The decrypted,
 * Gson-parsed reply either stores the session in HandlePreferences and opens MainActivity, or
 * passes its SQL code to SqlCodesHandle. Every failure path calls showProgress(false) so the
 * button comes back.
 */
package mx.valdevo.driver;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mx.valdevo.driver.objetos.RespuestaCerrarSesion;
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
 * Apart from the bound views, the activity keeps only two helpers; a successful session is stored
 * through HandlePreferences, not in fields.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Read during validation, during encryption, and again inside the success callback, where its
     * plain text is saved as the driver's phone.
     */
    @BindView(R.id.txtPhone)
    EditText txtPhone;
    @BindView(R.id.txtPassword)
    EditText txtPassword;

    /**
     * Shown while a login attempt is running; showProgress keeps it and the login button in
     * opposite visibility.
     */
    @BindView(R.id.logInProgress)
    ProgressBar logInProgress;
    @BindView(R.id.imgTaxiBaseLogo)
    ImageView imgTaxiBaseLogo;

    @BindView(R.id.btnIniciarSesion)
    Button btnIniciarSesion;


    /**
     * Created in onCreate; it supplies the logo URL, the taxi-base id and the driver token, and
     * receives the session data after a successful login.
     */
    private HandlePreferences handlePreferences;

    /**
     * Receives every SQL code from a successful reply that is not Statics.CODE_OK.
     */
    private SqlCodesHandle sqlCodesHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        //Evitar que el teclado se abra cuando se inicia la activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must be created before setBaseDeTaxiLogo, which reads the logo URL from it.
        handlePreferences = new HandlePreferences(getApplicationContext());
        sqlCodesHandle = new SqlCodesHandle();
        setBaseDeTaxiLogo();
        // These startup permissions are asked for apart from the login flow; READ_PHONE_STATE is
        // requested later, only when a login is attempted.
        initPrincipalPermission();
    }

    /**
     * The missing startup permissions are asked for in one request with code 1, because a request
     * sent while another is pending is dropped.
     */
    private void initPrincipalPermission() {
        List<String> permisos = new ArrayList<>();
        // Each check adds only a permission that is still missing: with camera granted and audio
        // and storage missing, the array holds two entries.
        if (needPermissionToCamera(this))
            permisos.add(Manifest.permission.CAMERA);

        if (needPermissionToAudio(this))
            permisos.add(Manifest.permission.RECORD_AUDIO);

        if (needPermissionToStorage(this))
            permisos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With nothing missing no request is made, so no system dialog appears.
        if (!permisos.isEmpty())
            ActivityCompat.requestPermissions(this,
                    permisos.toArray(new String[permisos.size()]),
                    1);

    }

    public void setBaseDeTaxiLogo() {
        // Glide loads the stored URL into the logo view in the background.
        Glide.with(this)
                .load(handlePreferences.getUrlLogoBaseDeTaxi())
                .into(imgTaxiBaseLogo);
    }


    @OnClick(R.id.btnIniciarSesion)
    public void submitLogIn() {
        attemptLogin();
    }

    public static boolean needPermissionToCamera(Context context) {
        // True when the permission is not yet granted; the static checks take any Context, and
        // initPrincipalPermission passes this activity.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean needPermissionToAudio(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean needPermissionToStorage(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }


    private void attemptLogin() {

        // Errors are cleared first so a message from an earlier attempt does not stay on a field
        // that is now valid.
        txtPhone.setError(null);
        txtPassword.setError(null);

        String phone = txtPhone.getText().toString();
        String password = txtPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // A password needs at least 8 characters: "abc12345" passes, while "abc1234" (7) is marked
        // invalid.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            txtPassword.setError(getString(R.string.error_invalid_password));
            focusView = txtPassword;
            cancel = true;
        }

        // The phone is checked after the password, so when both fail the focus ends on the phone
        // field.
        if (TextUtils.isEmpty(phone)) {
            txtPhone.setError(getString(R.string.error_field_required));
            focusView = txtPhone;
            cancel = true;
        } else if (!isPhoneValid(phone)) {
            txtPhone.setError(getString(R.string.error_invalid_phone));
            focusView = txtPhone;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // The request is not sent here; resolvepermisions decides whether it goes out now or
            // after a permission answer.
            resolvepermisions();
        }
    }


    private boolean isPhoneValid(String phone) {
        return true;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 7;
    }

    private void wsValidateSession() {

        // Each value is encrypted on its own with EncriptarAes and sent as a separate parameter of
        // the Retrofit call.
        String txtPhoneEncrypt = EncriptarAes.encrypt(this, txtPhone.getText().toString());
        String txtPasswordEncrypt = EncriptarAes.encrypt(this, txtPassword.getText().toString());
        String idAplicacionEncrypt = EncriptarAes.encrypt(this, "2");
        // Concatenating with "" turns the numeric values into strings before they are encrypted.
        String appVersionCodeEncrypt = EncriptarAes.encrypt(this, "" + Utils.getAppVersionCode());
        String idBaseDeTaxiEncrypt = EncriptarAes.encrypt(this, "" + handlePreferences.getIdBaseDeTaxi());
        String uuidEncrypt = EncriptarAes.encrypt(this, Utils.getUuid(this));
        String deviceModelEncrypt = EncriptarAes.encrypt(this, Utils.getDeviceModel());
        String versionSoEncrypt = EncriptarAes.encrypt(this, Utils.getDeviceVersionSO());
        // Execution gets here only on pre-M devices or after READ_PHONE_STATE has been granted,
        // which reading the IMEI needs.
        String imeiEncrypt = EncriptarAes.encrypt(this, Utils.getImei(this));
        String taxistaTokenEncrypt = EncriptarAes.encrypt(this, handlePreferences.getTaxistaToken());

        Call<ResponseBody> result = WebService.URLS_RETROFIT.iniciarSesion(txtPhoneEncrypt,
                txtPasswordEncrypt,
                idAplicacionEncrypt,
                appVersionCodeEncrypt,
                idBaseDeTaxiEncrypt,
                uuidEncrypt,
                deviceModelEncrypt,
                versionSoEncrypt,
                imeiEncrypt,
                taxistaTokenEncrypt);

        // enqueue runs the call in the background, and Retrofit on Android delivers both callbacks
        // on the main thread, so they can touch views directly.
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null for a non-2xx response; the resulting NullPointerException is
                    // caught below and brings the button back.
                    String result = response.body().string();
                    // The reply is encrypted too, so it is decrypted before Gson parses it as
                    // RespuestaValidarSesion.
                    result = EncriptarAes.decrypt(LoginActivity.this, result);
                    Type objectType = new TypeToken<RespuestaValidarSesion>() {
                    }.getType();
                    RespuestaValidarSesion respuestaValidarSesion = new Gson().fromJson(result, objectType);
                    // Two conditions must hold: SUCCESS must be the string "1", and then SQLCODE
                    // must equal Statics.CODE_OK; a null SUCCESS ends in the catch block.
                    if (respuestaValidarSesion.getSUCCESS().equals("1")) {
                        if (respuestaValidarSesion.getSQLCODE() == Statics.CODE_OK) {
                            respuestaValidarSesion.setTaxistaCellPhone(txtPhone.getText().toString());
                            // IMEI and UUID are recovered by decrypting the values that were just
                            // sent, not by reading them from the device again.
                            respuestaValidarSesion.setImei(EncriptarAes.decrypt(LoginActivity.this, imeiEncrypt));
                            respuestaValidarSesion.setUuid(EncriptarAes.decrypt(LoginActivity.this, uuidEncrypt));
                            // The Firebase token is read at this moment and can be null if it has
                            // not been generated yet.
                            respuestaValidarSesion.setTokenTaxista(FirebaseInstanceId.getInstance().getToken());
                            handlePreferences.setLoginValidarSesion(respuestaValidarSesion);
                            // Marks the taxi base used for this login as the registered one.
                            handlePreferences.setBaseDeTaxiRegistered(handlePreferences.getIdBaseDeTaxi());
                            Gson gson = new Gson();
                            // The driver configuration is also saved on its own as a JSON string.
                            String json = gson.toJson(respuestaValidarSesion.getConfiguracionTaxista());
                            handlePreferences.setConfiguracionTaxista(json);

                            handlePreferences.setRespuestaValidarSesion(respuestaValidarSesion);

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // finish removes the login screen, so Back from MainActivity does not
                            // return here.
                            finish();
                        } else {
                            // The spinner stays as it is here; what happens next depends on
                            // SqlCodesHandle.
                            sqlCodesHandle.handleCode(respuestaValidarSesion.getSQLCODE(), LoginActivity.this);
                        }
                    } else {
                        // A SUCCESS other than "1" only brings the button back, with no message
                        // shown.
                        showProgress(false);
                    }

                } catch (IOException | NullPointerException e) {
                    // A body that cannot be read, or a null body or field, ends the attempt with
                    // the button visible again.
                    e.printStackTrace();
                    Log.e("Error", "ioException");
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failure: the stack trace is printed and the button
                // returns.
                t.printStackTrace();
                showProgress(false);
            }
        });
    }

    private void wsCerrarSesion(final int idTaxista, final int idDispositivo) {
        // Unlike the login call, the ids are sent unencrypted and the reply is parsed without
        // decrypting it.
        Call<ResponseBody> result = WebService.URLS_RETROFIT.cerrarSesion(idTaxista, idDispositivo);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    Type objecType = new TypeToken<RespuestaCerrarSesion>() {
                    }.getType();

                    RespuestaCerrarSesion respuestaCerrarSesion = new Gson().fromJson(result, objecType);
                    // SQLCODE is read only when SUCCESS is "1".
                    if (respuestaCerrarSesion.getSUCCESS().equals("1")) {
                        int sqlcode = respuestaCerrarSesion.getSQLCODE();
                    }
                } catch (IOException | NullPointerException | JsonParseException e) {
                    e.printStackTrace();
                    Log.e("Error", "ioException");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    private void showProgress(final boolean show) {
        // Passing true shows the spinner and hides the button; passing false does the reverse, so
        // only one of them is ever visible.
        logInProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        btnIniciarSesion.setVisibility(show ? View.GONE : View.VISIBLE);

        if (show) {
            logInProgress.setVisibility(View.VISIBLE);
            btnIniciarSesion.setVisibility(View.GONE);
        } else {
            logInProgress.setVisibility(View.GONE);
            btnIniciarSesion.setVisibility(View.VISIBLE);
        }
    }

    public void showUpdateAppMessage() {

        showProgress(false);

        // A full-screen dialog that cannot be cancelled, so its button is the only way out.
        final Dialog dialogBuilder = new Dialog(this, R.style.full_screen_dialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_update_app_message, null);
        dialogBuilder.setContentView(dialogView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();

        TextView btnUpdateApp = (TextView) dialogView.findViewById(R.id.btnUpdateApp);

        btnUpdateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's store listing through the market scheme, then closes the dialog
                // and this activity.
                intent.setData(Uri.parse("market://details?id=com.valdevo.driver.test"));
                startActivity(intent);
                dialogBuilder.cancel();
                finish();
            }
        });

    }


    /**
     * The code chooses the text: Statics.CODE_TAXI_DRIVER_DISABLED shows the driver-disabled
     * message, and any other value shows the taxi-base message.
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
                // Accepting closes the dialog and finishes the activity, ending the login screen.
                closeApplication();
            }
        });
        // Not cancelable, so Back cannot dismiss it and skip the closing step.
        b.setCancelable(false);
        b.show();
    }


    /**
     * Uses the general-message layout; dismissing it leaves the user on the login form with the
     * button already back.
     */
    public void showMessageIncorrectCredentials() {

        showProgress(false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_general_message, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog b = dialogBuilder.create();

        final TextView viewMessageToShow = (TextView) dialogView.findViewById(R.id.viewMessageToShow);
        final TextView btnAcceptGeneralMessage = (TextView) dialogView.findViewById(R.id.btnAcceptGeneralMessage);

        viewMessageToShow.setText(getResources().getString(R.string.incorrect_credentials));

        btnAcceptGeneralMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.show();
    }


    /**
     * Same layout and flow as the credentials dialog, with the active-session text instead.
     */
    public void showMessageDuplicateSession() {

        showProgress(false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_general_message, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog b = dialogBuilder.create();

        final TextView viewMessageToShow = (TextView) dialogView.findViewById(R.id.viewMessageToShow);
        final TextView btnAcceptGeneralMessage = (TextView) dialogView.findViewById(R.id.btnAcceptGeneralMessage);

        viewMessageToShow.setText(getResources().getString(R.string.session_already_activated));

        btnAcceptGeneralMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });


        b.show();
    }


    private void closeApplication() {
        // Finishes only this activity.
        finish();
    }


    public void resolvepermisions() {
        // From API 23 (M) READ_PHONE_STATE must be granted at runtime; older versions grant it at
        // install, so the request goes out directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissions();
        } else {
            wsValidateSession();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissions() {

        // The spinner stays visible while the system dialog is open; the answer comes back under
        // this request code in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, Statics.PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            wsValidateSession();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Answers to the startup request, which uses code 1, reach the default branch and are
        // ignored.
        switch (requestCode) {
            case Statics.PERMISSIONS_REQUEST_READ_PHONE_STATE:
                // The result array is empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted: the login continues exactly as if the permission had already been
                    // held.
                    wsValidateSession();
                } else {
                    // Denied: the button comes back so the user can try again.
                    showProgress(false);
                }
                break;
            default:
                break;
        }
    }


}
