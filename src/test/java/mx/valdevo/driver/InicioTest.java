/*
 * Launches the app through Inicio.lanzar and checks two things: the first screen reached is
 * ChooseValdeVoActivity, and its view tree, read with Inicio.textos, shows the names of three taxi
 * bases.
 */
package mx.valdevo.driver;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mx.valdevo.driver.chooseValdeVo.ChooseValdeVoActivity;
import standin.host.Inicio;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void elArranqueLlegaAlSelectorConLasBasesDeLasAppsInstaladas() throws Exception {
        Activity pantalla = Inicio.lanzar();
        assertTrue(pantalla instanceof ChooseValdeVoActivity);
        assertTrue(Inicio.textos(pantalla.getWindow().getDecorView())
                .containsAll(Arrays.asList("Sitio Centro", "Radio Taxi Norte", "Ejecutivo Sur")));
    }
}
