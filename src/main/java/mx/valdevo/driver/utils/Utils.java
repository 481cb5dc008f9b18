package mx.valdevo.driver.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import mx.valdevo.driver.BuildConfig;

/**
 * Datos del dispositivo y de la aplicacion, y conversiones pequenas que usan varias pantallas.
 */
public class Utils {

    public static int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Identificador de esta instalacion: se crea la primera vez y se guarda, asi cada inicio de
     * sesion manda el mismo.
     */
    public static String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("DISPOSITIVO", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        // Created once per installation and kept across restarts; clearing the app data produces a
        // new one.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceVersionSO() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Necesita el permiso READ_PHONE_STATE, que los que llaman revisan antes.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Hora del dispositivo como "HH:mm", por ejemplo "17:05".
     */
    public static String getHoraActual() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * El servidor manda algunos textos con entidades HTML (por ejemplo "Jos&eacute;"); aqui se
     * convierten a texto normal. Un null se devuelve igual.
     */
    public static String getNormalString(String texto) {
        if (texto == null) {
            return null;
        }
        return Html.fromHtml(texto).toString();
    }

    /**
     * True cuando las dos listas tienen los mismos elementos, sin importar el orden.
     */
    public static <T> boolean sameElements(List<T> lista1, List<T> lista2) {
        // Uses equals and ignores how often an element appears, so [a, a, b] and [a, b, b] count
        // as equal.
        return lista1.size() == lista2.size() && lista1.containsAll(lista2) && lista2.containsAll(lista1);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's, and truncates: 3 dp at density 2.625
        // gives 7 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
