/*
 * When Firebase issues a new instance ID token, the service saves it in HandlePreferences and then
 * tries to register it with the server through WebService.actualizarTokenTaxista. The upload
 * happens only when there is a saved login with a nonzero driver id and, on Android 6.0 and later,
 * READ_PHONE_STATE is granted; otherwise the token stays only in local preferences. The request is
 * asynchronous, and its reply is only logged and parsed.
 */
package mx.valdevo.driver.services;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.Statics;
import mx.valdevo.driver.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIDService";

    @Override
    public void onTokenRefresh() {
        Log.e("entro", "on MyFirebaseInstanceIDService");
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        HandlePreferences handlePreferences = new HandlePreferences(getApplicationContext());
        // Saved before any check, so the new token is kept even when the upload below is skipped.
        handlePreferences.setTaxistaToken(refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * ACTUALIZAR TOKEN DEL TAXISTA EN EL SERVER. -> actualizar_token.php
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        HandlePreferences handlePreferences = new HandlePreferences(getApplicationContext());
        RespuestaValidarSesion datosLogin = handlePreferences.getLoginValidarSesion();

        if(datosLogin != null){
            // A driver id of 0 is treated like no login, and nothing is sent.
            if(datosLogin.getIdTaxista() != 0){
                // Runtime permission checks exist only from API 23 (M); on older versions
                // permissions are granted at install, so the check is skipped.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Arguments follow the interface order: OS version, uuid, model, IMEI, token,
                    // app version code, driver id, app id.
                    Call<ResponseBody> result = WebService.URLS_RETROFIT.actualizarTokenTaxista(Utils.getDeviceVersionSO(),
                            datosLogin.getUuid(),
                            Utils.getDeviceModel(),
                            Utils.getImei(getApplicationContext()),
                            token,
                            Utils.getAppVersionCode(),
                            datosLogin.getIdTaxista(),
                            Statics.ID_APLICATION);

                    // enqueue returns at once; on Android, Retrofit runs these callbacks on the
                    // main thread.
                    result.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // body() is null for a non-2xx reply, which ends in the
                                // NullPointerException catch below; a body that is not JSON or has
                                // no SUCCESS key ends in the JSONException catch.
                                String respuesta = response.body().string();
                                Log.e(TAG, "getSettingsUser json: " + respuesta);
                                JSONObject obj = new JSONObject(respuesta);

                                switch (obj.getString("SUCCESS")){
                                    case "1":

                                        break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "getSettingsUser: " + e.getMessage());
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                }
            }
        }

    }
}
