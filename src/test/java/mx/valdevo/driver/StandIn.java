package mx.valdevo.driver;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mx.valdevo.driver.utils.HandlePreferences;
import standin.servidor.ServidorWeb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Para las pruebas: el stand-in del servicio web en la direccion de valdevo.urlBase, la espera
 * de las respuestas, que Retrofit entrega en el hilo principal, y el inicio de sesion por LoginActivity.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Arranca el stand-in (una vez por JVM) y lo deja como su semilla.
     */
    public static void arrancarLimpio() throws MalformedURLException {
        // The port comes from valdevo.urlBase, the same URL the app calls; reiniciar restores the
        // seed data on every call.
        ServidorWeb.iniciar(new URL(System.getProperty("valdevo.urlBase")).getPort());
        ServidorWeb.reiniciar();
    }

    /**
     * Corre el hilo principal hasta que se cumple la condicion, diez segundos a lo mas.
     */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // The deadline uses the real clock, because responses arrive on server and network
        // threads, not in looper time.
        long limite = System.currentTimeMillis() + 10_000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < limite) {
            // Idling the looper delivers Retrofit callbacks, and the sleep gives network threads
            // time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition met at the last moment passes; otherwise
        // the test fails with this message.
        assertTrue("la condicion no se cumplio a tiempo", condicion.getAsBoolean());
    }

    /** Los permisos que la app pide: ubicacion, telefono, camara, microfono y almacenamiento. */
    public static void permisos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Inicia sesion como LoginActivity lo hace, en la base 1 que deja el selector, y devuelve la
     * pantalla que el login abre.
     */
    public static Intent iniciarSesion(String celular, String password) throws InterruptedException {
        new HandlePreferences(RuntimeEnvironment.getApplication()).setIdBaseDeTaxi(1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtPhone)).setText(celular);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnIniciarSesion).performClick();
        // LoginActivity finishes only after it has started the next screen.
        esperar(login::isFinishing);
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        return siguiente;
    }

    /** Inicia sesion y abre la pantalla principal que el login arranca. */
    public static ActivityController<MainActivity> entrar(String celular, String password) throws InterruptedException {
        return Robolectric.buildActivity(MainActivity.class, iniciarSesion(celular, password)).setup();
    }

    /** Un toque de verdad: ButterKnife vuelve a aceptar toques en la siguiente vuelta del hilo principal. */
    public static void clic(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Otro programa (el pasajero, otro taxista, la prueba) habla con el stand-in. */
    public static String post(String php, String formulario) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("valdevo.urlBase") + php).openConnection();
        c.setDoOutput(true);
        try (OutputStream salida = c.getOutputStream()) {
            salida.write(formulario.getBytes(UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token; an empty body makes next()
            // throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** Un servidor que falla: la siguiente peticion a php recibe ese estado HTTP con ese cuerpo, una vez. */
    public static void fallar(String php, int estado, String cuerpo) throws IOException {
        // Only the body is URL-encoded, so HTML or "&" in it survive the form; php and estado go
        // in as given.
        post("fallar.php", "_php=" + php + "&_estado=" + estado + "&_cuerpo=" + URLEncoder.encode(cuerpo, "UTF-8"));
    }

    /** El pasajero (pasajero.php): aceptar, cancelar o leer los mensajes del servicio. */
    public static String pasajero(int idServicio, String accion) throws IOException {
        return post("pasajero.php", "_idServicio=" + idServicio + "&_accion=" + accion);
    }
}
