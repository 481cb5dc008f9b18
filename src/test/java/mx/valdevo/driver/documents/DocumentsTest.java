/*
 * Robolectric tests of the driver's documents screen. The screen is opened from the side menu,
 * lists three document types fetched from the web service, and uploads either a camera photo or a
 * file picked with ACTION_GET_CONTENT. ProveedorDescargas answers the type of each picked file,
 * and enElServidor reads back the stored file name and bytes, so each upload is checked end to
 * end. preparar grants phone, location and camera permissions, registers that provider and clears
 * FileProvider's static cache before every test. Other tests cover a failed list fetch with retry,
 * a denied camera permission and the screen being recreated while the camera is open.
 */
package mx.valdevo.driver.documents;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import mx.valdevo.driver.MainActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.StandIn;
import mx.valdevo.driver.utils.HandlePreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Authority under which ProveedorDescargas is registered. The picked test URIs are built on it
     * so the content resolver reaches that provider.
     */
    private static final String DESCARGAS = "com.android.providers.downloads.documents";
    private Application app;

    /** La app de archivos que contesta al selector: da el tipo de cada documento que ofrece. */
    public static class ProveedorDescargas extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The type comes only from the extension of the last path segment. ine.pdf gives
         * application/pdf, placa.png gives image/png, and notas.txt or any other name falls back
         * to text/plain.
         */
        @Override public String getType(Uri uri) {
            String nombre = uri.getLastPathSegment();
            return nombre.endsWith(".pdf") ? "application/pdf" : nombre.endsWith(".png") ? "image/png" : "text/plain";
        }
        /**
         * The screen only needs getType here; query and insert return null, and delete and update
         * report 0 rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void preparar() throws Exception {
        StandIn.arrancarLimpio();
        app = RuntimeEnvironment.getApplication();
        // Camera is granted here for most tests; the permission test denies it again before
        // opening the screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        // Registered before any upload so that the type lookup on a picked URI reaches getType
        // above.
        Robolectric.buildContentProvider(ProveedorDescargas.class).create(DESCARGAS);
        // FileProvider guarda sus carpetas en estatico; cada prueba de Robolectric tiene otras.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Entra como el taxista 1 y abre Documentos desde el menu lateral. */
    private ActivityController<DocumentsActivity> abrir() throws Exception {
        MainActivity main = StandIn.entrar("5512345678", "taxista123").get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_documentos, 0);
        // The menu action is run directly, and the intent it started is used to build
        // DocumentsActivity, so the screen gets exactly what the menu passes.
        return Robolectric.buildActivity(DocumentsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private DocumentsActivity abrirDocumentos() throws Exception {
        return abrir().get();
    }

    private static RecyclerView lista(DocumentsActivity docs) throws Exception {
        RecyclerView lista = docs.findViewById(R.id.recyclerViewDocuments);
        // Waits until the list is shown with three rows, the number of document types every test
        // here expects.
        StandIn.esperar(() -> lista.isShown() && lista.getChildCount() == 3);
        return lista;
    }

    /** Lo que el servicio web guardo para el documento del tipo dado: el nombre y los bytes. */
    private static Object[] enElServidor(int idTipoArchivo) throws Exception {
        // Queries the service for driver 1 in base 1 and takes the first entry whose idTipoArchivo
        // matches. If no entry matches, or its urlFile is empty, the result is null, so a null
        // means nothing has been uploaded for that type.
        for (JsonElement e : JsonParser.parseString(StandIn.post("get_documentos.php", "_idTaxista=1&_idBaseDeTaxi=1"))
                .getAsJsonObject().getAsJsonArray("documentos")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("idTipoArchivo").getAsInt() == idTipoArchivo) {
                String url = d.get("urlFile").getAsString();
                // The name is the text after the last slash, such as doc_1_2_1.pdf, and the bytes
                // are downloaded from the URL itself.
                return url.isEmpty() ? null : new Object[]{url.substring(url.lastIndexOf('/') + 1), leer(new URL(url).openStream())};
            }
        }
        return null;
    }

    private static byte[] leer(InputStream entrada) throws Exception {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream, then closes
        // the stream.
        for (int n; (n = entrada.read(b)) > 0; ) {
            salida.write(b, 0, n);
        }
        entrada.close();
        return salida.toByteArray();
    }

    private static String mensajeDelDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one was dismissed, so the message of an
        // earlier, closed dialog is never read.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.viewMessageToShow)).getText().toString();
    }

    @Test
    public void elTaxistaVeSusDocumentosYSubeUnaFotoTomadaConLaCamara() throws Exception {
        DocumentsActivity docs = abrirDocumentos();
        RecyclerView lista = lista(docs);
        assertEquals("Licencia de conducir", ((TextView) lista.getChildAt(0).findViewById(R.id.viewTituloArchivo)).getText().toString());
        assertEquals("INE o pasaporte vigente", ((TextView) lista.getChildAt(1).findViewById(R.id.viewInformacion)).getText().toString());
        StandIn.esperar(() -> ((ImageView) lista.getChildAt(0).findViewById(R.id.imgArchivo)).getDrawable() != null);
        assertNull(((ImageView) lista.getChildAt(2).findViewById(R.id.imgArchivo)).getDrawable());
        // La fila con imagen, reciclada para un documento sin archivo, ya no muestra la imagen.
        RecyclerView.ViewHolder fila = lista.getChildViewHolder(lista.getChildAt(0));
        // Row 0's holder is bound to position 2 and then back to 0, so the visible list is
        // unchanged for the rest of the test.
        lista.getAdapter().bindViewHolder(fila, 2);
        assertNull(((ImageView) fila.itemView.findViewById(R.id.imgArchivo)).getDrawable());
        lista.getAdapter().bindViewHolder(fila, 0);

        lista.getChildAt(2).findViewById(R.id.btnTomarFoto).performClick();
        ShadowActivity.IntentForResult camara = shadowOf(docs).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        // La camara escribe la foto donde apunta EXTRA_OUTPUT (el FileProvider de la app) y responde OK.
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("mx.valdevo.driver.fileprovider", salida.getAuthority());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 16x12 image encoded by ImageIO gives real JPEG bytes to compare with what the
        // server stores.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] foto = jpeg.toByteArray();
        // Written under the app's external Pictures folder, with the URI's last segment as the
        // file name. Afterwards the uploaded bytes must equal these.
        try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment()))) {
            out.write(foto);
        }
        // The result is delivered with the camera intent itself, so the screen matches it to the
        // request it started.
        shadowOf(docs).receiveResult(camara.intent, Activity.RESULT_OK, null);

        StandIn.esperar(() -> "Documento enviado".equals(ShadowToast.getTextOfLatestToast()));
        Object[] guardado = enElServidor(3);
        assertEquals("doc_1_3_1.jpeg", guardado[0]);
        assertArrayEquals(foto, (byte[]) guardado[1]);
        // La lista se vuelve a pedir y el documento ya trae su archivo.
        StandIn.esperar(() -> lista.getChildCount() == 3
                && ((ImageView) lista.getChildAt(2).findViewById(R.id.imgArchivo)).getDrawable() != null);
    }

    @Test
    public void elArchivoElegidoSeSubeConSuTipoSoloSiMimeTypeLoConoce() throws Exception {
        DocumentsActivity docs = abrirDocumentos();
        RecyclerView lista = lista(docs);
        byte[] pdf = "%PDF-1.4 ine".getBytes(StandardCharsets.US_ASCII);
        Uri elegido = Uri.parse("content://" + DESCARGAS + "/document/ine.pdf");
        // Both URIs serve the same PDF bytes, so only the type ProveedorDescargas reports decides
        // whether an upload goes through.
        shadowOf(app.getContentResolver()).registerInputStream(elegido, new ByteArrayInputStream(pdf));
        Uri texto = Uri.parse("content://" + DESCARGAS + "/document/notas.txt");
        shadowOf(app.getContentResolver()).registerInputStream(texto, new ByteArrayInputStream(pdf));

        // Un tipo que MimeType no conoce: se avisa y no se envia nada.
        lista.getChildAt(1).findViewById(R.id.btnSubirArchivo).performClick();
        ShadowActivity.IntentForResult selector = shadowOf(docs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, selector.intent.getAction());
        // The picker asks for any type; the check on the chosen file happens after it comes back.
        assertEquals("*/*", selector.intent.getType());
        shadowOf(docs).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().setData(texto));
        assertEquals("Este tipo de archivo no se puede enviar", mensajeDelDialogo());

        // Cancelar el selector tampoco envia nada.
        lista.getChildAt(1).findViewById(R.id.btnSubirArchivo).performClick();
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(docs.findViewById(R.id.documentsProgress).isShown());
        // Type 2 still has no file after both the rejected and the cancelled attempts.
        assertNull(enElServidor(2));

        lista.getChildAt(1).findViewById(R.id.btnSubirArchivo).performClick();
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(elegido));
        StandIn.esperar(() -> "Documento enviado".equals(ShadowToast.getTextOfLatestToast()));
        Object[] guardado = enElServidor(2);
        assertEquals("doc_1_2_1.pdf", guardado[0]);
        assertArrayEquals(pdf, (byte[]) guardado[1]);

        // Una imagen PNG se sube con su extension.
        Uri png = Uri.parse("content://" + DESCARGAS + "/document/placa.png");
        shadowOf(app.getContentResolver()).registerInputStream(png, new ByteArrayInputStream(pdf));
        // Cleared because the earlier "Documento enviado" toast would otherwise satisfy the next
        // wait at once.
        ShadowToast.reset();
        // lista is called again to wait for the three rows of the reload that follows the PDF
        // upload before clicking.
        lista(docs).getChildAt(2).findViewById(R.id.btnSubirArchivo).performClick();
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(png));
        StandIn.esperar(() -> "Documento enviado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("doc_1_3_2.png", enElServidor(3)[0]);
    }

    @Test
    public void siLaListaNoLlegaSeAvisaYSePuedeReintentar() throws Exception {
        // Otra app hizo que la app guarde otra base: el servicio contesta que el taxista no es de ella.
        HandlePreferences preferencias = new HandlePreferences(app);
        // The first screen loads the list normally. Then base 2 is stored and a new screen is
        // built, and its fetch must fail, showing the error text and hiding the list.
        DocumentsActivity docs = abrirDocumentos();
        lista(docs);
        preferencias.setIdBaseDeTaxi(2);
        docs = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        TextView error = docs.findViewById(R.id.viewErrorDocuments);
        StandIn.esperar(error::isShown);
        assertEquals("No se pudieron obtener los datos.", error.getText().toString());
        assertFalse(docs.findViewById(R.id.recyclerViewDocuments).isShown());

        // With base 1 restored, retry must fetch again, fill three rows and hide both the error
        // and the retry button.
        preferencias.setIdBaseDeTaxi(1);
        docs.findViewById(R.id.btnReintentarDocuments).performClick();
        lista(docs);
        assertFalse(error.isShown());
        assertTrue(docs.findViewById(R.id.btnReintentarDocuments).getVisibility() != View.VISIBLE);
    }

    @Test
    public void laFotoPideLaCamaraYSobreviveAQueLaPantallaSeRecree() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<DocumentsActivity> pantalla = abrir();
        lista(pantalla.get()).getChildAt(1).findViewById(R.id.btnTomarFoto).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(pantalla.get()).getNextStartedActivityForResult();
        // The answer is built the way the platform sends it: the names and results extras on the
        // request intent.
        shadowOf(pantalla.get()).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        assertEquals("Permiso denegado", mensajeDelDialogo());
        // Another permission request is expected to have been started after the denial; peek reads
        // it without taking it from the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(pantalla.get()).peekNextStartedActivity().getAction());

        // Con permiso se abre la camara; mientras tanto Android recrea la pantalla.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        lista(pantalla.get()).getChildAt(1).findViewById(R.id.btnTomarFoto).performClick();
        Intent camara = shadowOf(pantalla.get()).getNextStartedActivityForResult().intent;
        Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only raw bytes are compared on the server, so a three-byte file is enough here.
        byte[] foto = {(byte) 0xFF, (byte) 0xD8, 9};
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment()).toPath(), foto);
        // recreate destroys and rebuilds the activity, and the camera result is then delivered to
        // the new instance that pantalla.get() returns.
        pantalla.recreate();
        shadowOf(pantalla.get()).receiveResult(camara, Activity.RESULT_OK, null);
        StandIn.esperar(() -> "Documento enviado".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(foto, (byte[]) enElServidor(2)[1]);
    }
}
