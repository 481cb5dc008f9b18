/*
 * Arranque de la app en esta maquina, donde Robolectric es su host (stand-in del dispositivo y de
 * su lanzador): instala en el dispositivo las apps de las bases de la semilla, arranca el
 * stand-in del servicio web en la direccion de valdevo.urlBase, lanza la actividad lanzadora del
 * manifest con su Application y sigue las pantallas que la app abre sola (los resultados de
 * startActivityForResult vuelven a quien los pidio). Al final escribe target/inicio.png con la
 * pantalla alcanzada e imprime sus textos. Se corre con: mvn -B -q test -Dtest=Inicio
 */
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.servidor.ServidorWeb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Activity pantalla = lanzar();
        System.out.println("Pantalla: " + pantalla.getClass().getName());
        for (String texto : textos(pantalla.getWindow().getDecorView())) {
            System.out.println("  " + texto);
        }
        View vista = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/inicio.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: target/inicio.png");
    }

    /**
     * Lanza la app como Android y devuelve la pantalla en la que se queda.
     */
    public static Activity lanzar() throws Exception {
        ServidorWeb.iniciar(new URL(System.getProperty("valdevo.urlBase")).getPort());
        Application app = RuntimeEnvironment.getApplication();
        instalarAplicacionesDeLasBases(app);
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Deque<Activity> pila = new ArrayDeque<>();
        pila.push(abrir(lanzador));
        for (int quietud = 0; quietud < 40; quietud++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            ShadowActivity.IntentForResult siguiente = shadowOf(pila.peek()).getNextStartedActivityForResult();
            if (siguiente != null) {
                quietud = 0;
                if (pila.peek().isFinishing()) {
                    pila.pop();
                }
                pila.push(abrir(siguiente.intent));
            } else if (pila.peek().isFinishing() && pila.size() > 1) {
                quietud = 0;
                Activity hija = pila.pop();
                shadowOf(pila.peek()).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
            }
        }
        return pila.peek();
    }

    private static Activity abrir(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private static void instalarAplicacionesDeLasBases(Application app) throws Exception {
        String datos = new String(Files.readAllBytes(Paths.get("stubs/server/datos.json")), UTF_8);
        for (JsonElement base : JsonParser.parseString(datos).getAsJsonObject().getAsJsonArray("bases")) {
            PackageInfo paquete = new PackageInfo();
            paquete.packageName = base.getAsJsonObject().get("paqueteDriver").getAsString();
            paquete.applicationInfo = new ApplicationInfo();
            paquete.applicationInfo.packageName = paquete.packageName;
            shadowOf(app.getPackageManager()).installPackage(paquete);
        }
    }

    public static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista.getVisibility() != View.VISIBLE) {
            return textos;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return textos;
    }
}
