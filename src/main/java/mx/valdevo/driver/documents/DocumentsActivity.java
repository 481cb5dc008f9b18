/*
 * Lists the driver's documents from the server and uploads a file for one of them, either picked
 * from storage or taken with the camera. A tap in DocumentsAdapter records the document's
 * idTipoArchivo and then starts a picker or the camera, the camera only after a permission check.
 * onActivityResult turns the result into a request body, and subirArchivo posts it as multipart
 * together with the driver id and the type id. After a successful upload the list is requested
 * again; on failure the old list comes back with a dialog. The type id and photo path outlive
 * recreation through onSaveInstanceState, since the picker or camera may run while this activity
 * is destroyed.
 */
package mx.valdevo.driver.documents;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mx.valdevo.driver.LoginActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.MimeType;
import mx.valdevo.driver.utils.Statics;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Documentos del taxista: la lista de get_documentos.php; cada documento se sube eligiendo un
 * archivo o tomando una foto, y la lista se vuelve a pedir.
 */
public class DocumentsActivity extends AppCompatActivity implements DocumentsAdapter.OnClicDocument {

    private static final String TAG = "DocumentsActivity";
    /**
     * Request codes that tell the picker result from the camera result in onActivityResult; the
     * third is used only for the permission request.
     */
    private static final int CODE_SUBIR_ARCHIVO = 1;
    private static final int CODE_TOMAR_FOTO = 2;
    private static final int CODE_PERMISO_CAMARA = 3;

    RecyclerView recyclerViewDocuments;
    ProgressBar documentsProgress;
    TextView viewErrorDocuments;
    Button btnReintentarDocuments;

    private HandlePreferences handlePreferences;
    /**
     * Read from the saved login in onCreate, which must exist; it goes with every list request and
     * upload.
     */
    private int idTaxista;
    /**
     * The same instance is handed to the adapter, so refreshes change it in place rather than
     * replacing it.
     */
    private List<DocumentsProperties> documentsPropertiesList = new ArrayList<>();
    private DocumentsAdapter documentsAdapter;
    /**
     * El tipo del documento elegido y la foto pedida a la camara se guardan por si la pantalla se
     * recrea mientras la otra aplicacion esta abierta.
     */
    private int idTipoArchivo;
    private String rutaFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        recyclerViewDocuments = (RecyclerView) findViewById(R.id.recyclerViewDocuments);
        documentsProgress = (ProgressBar) findViewById(R.id.documentsProgress);
        viewErrorDocuments = (TextView) findViewById(R.id.viewErrorDocuments);
        btnReintentarDocuments = (Button) findViewById(R.id.btnReintentarDocuments);
        handlePreferences = new HandlePreferences(getApplicationContext());
        idTaxista = handlePreferences.getLoginValidarSesion().getIdTaxista();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nav_documentos);

        if (savedInstanceState != null) {
            // Restored before the list request, so a result delivered after recreation still knows
            // the document and the photo file.
            idTipoArchivo = savedInstanceState.getInt("idTipoArchivo");
            rutaFoto = savedInstanceState.getString("rutaFoto");
        }

        documentsAdapter = new DocumentsAdapter(this, documentsPropertiesList, this);
        recyclerViewDocuments.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewDocuments.setAdapter(documentsAdapter);
        btnReintentarDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wsGetDocuments();
            }
        });
        // The list is requested on every creation, including after recreation.
        wsGetDocuments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("idTipoArchivo", idTipoArchivo);
        outState.putString("rutaFoto", rutaFoto);
    }

    private void wsGetDocuments() {
        showProgress();
        Call<ResponseBody> result = WebService.URLS_RETROFIT.getDocuments(idTaxista, handlePreferences.getIdBaseDeTaxi());
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject respuesta = new JSONObject(response.body().string());
                    if (respuesta.getString("SUCCESS").equals(Statics.CONSULTA_CORRECTA)
                            && respuesta.getInt("SQLCODE") == Statics.CODE_OK) {
                        // The documentos array is written back to a string and parsed by Gson into
                        // the list; a missing array throws JSONException, caught below.
                        List<DocumentsProperties> documentos = new Gson().fromJson(
                                respuesta.getJSONArray("documentos").toString(),
                                new TypeToken<List<DocumentsProperties>>() {
                                }.getType());
                        // clear and addAll keep the adapter's reference valid, and
                        // notifyDataSetChanged redraws every row.
                        documentsPropertiesList.clear();
                        documentsPropertiesList.addAll(documentos);
                        documentsAdapter.notifyDataSetChanged();
                        showList();
                    } else {
                        showError(getString(R.string.get_data_error));
                    }
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                    showError(getString(R.string.get_data_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showError(getString(R.string.message_not_internet));
            }
        });
    }

    @Override
    public void onClicUploadFileTaxista(int position) {
        // NO_POSITION comes from a row whose position is not settled, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The type is stored before the picker starts, so the upload can name the document once
        // the result arrives.
        idTipoArchivo = documentsPropertiesList.get(position).getIdTipoArchivo();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any type may be picked here; subirArchivoElegido does the filtering afterwards.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, CODE_SUBIR_ARCHIVO);
    }

    @Override
    public void onclicTakePhotoFileTaxista(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        idTipoArchivo = documentsPropertiesList.get(position).getIdTipoArchivo();
        // La app declara el permiso de camara, asi que la camara del sistema lo exige concedido.
        if (LoginActivity.needPermissionToCamera(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_PERMISO_CAMARA);
        } else {
            tomarFoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_PERMISO_CAMARA) {
            // An empty result, as with an interrupted request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tomarFoto();
            } else {
                showMessageGeneral(getString(R.string.permission_denied));
            }
        }
    }

    /**
     * La camara escribe la foto en un archivo propio de la app, compartido con un FileProvider.
     */
    private void tomarFoto() {
        // The file goes in the app's own external pictures folder, named with the current time in
        // milliseconds so each capture gets a new file.
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "documento_" + System.currentTimeMillis() + ".jpg");
        // The path is saved before the camera starts, because the result carries no data and the
        // activity may be recreated in the meantime.
        rutaFoto = foto.getAbsolutePath();
        // The authority must match a FileProvider declared for this package with the .fileprovider
        // suffix.
        Uri uriFoto = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", foto);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFoto);
        // Lets the camera app write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CODE_TOMAR_FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is both the initial value and what getInt returns when nothing was saved, so a result
        // is never uploaded without a chosen document.
        if (resultCode != RESULT_OK || idTipoArchivo == 0) {
            return;
        }
        // A picker result needs both an intent and a URI, either of which may be null.
        if (requestCode == CODE_SUBIR_ARCHIVO && data != null && data.getData() != null) {
            subirArchivoElegido(data.getData());
        } else if (requestCode == CODE_TOMAR_FOTO && rutaFoto != null) {
            File foto = new File(rutaFoto);
            // The photo is sent straight from the file as image/jpeg, without going through the
            // MIME checks.
            subirArchivo(RequestBody.create(MediaType.parse("image/jpeg"), foto), "image/jpeg");
        }
    }

    /**
     * El tipo MIME viene del ContentResolver; si no lo da, de la extension del archivo.
     */
    private void subirArchivoElegido(Uri uri) {
        String mime = getContentResolver().getType(uri);
        if (mime == null) {
            // Fallback: the extension is taken from the URI string and used only when MimeType
            // lists it.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (MimeType.existsExtencion(extension)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        // The MIME type must map to an extension in MimeType, because that extension becomes the
        // upload's file name; otherwise nothing is sent.
        if (mime == null || MimeType.getExtencionFromMime(mime) == null) {
            showMessageGeneral(getString(R.string.documento_tipo_no_soportado));
            return;
        }
        try {
            // The whole file is read into memory; a null stream throws NullPointerException, which
            // the catch turns into the upload error dialog.
            InputStream entrada = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int leidos; (leidos = entrada.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, leidos);
            }
            entrada.close();
            subirArchivo(RequestBody.create(MediaType.parse(mime), bytes.toByteArray()), mime);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            showMessageGeneral(getString(R.string.documento_error_subir));
        }
    }

    private void subirArchivo(RequestBody archivo, String mime) {
        // The file part is named _archivo, and its file name is documento plus the extension
        // MimeType gives for the MIME type.
        MultipartBody.Part parteArchivo = MultipartBody.Part.createFormData("_archivo",
                "documento." + MimeType.getExtencionFromMime(mime), archivo);
        // The ids go as plain-text parts, turned into strings through "" + value.
        RequestBody idTaxistaBody = RequestBody.create(MediaType.parse("text/plain"), "" + idTaxista);
        RequestBody idTipoArchivoBody = RequestBody.create(MediaType.parse("text/plain"), "" + idTipoArchivo);

        // The progress view hides the list while the upload runs.
        showProgress();
        Call<ResponseBody> result = WebService.URLS_RETROFIT.uploadFile(parteArchivo, idTaxistaBody, idTipoArchivoBody);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject respuesta = new JSONObject(response.body().string());
                    if (respuesta.getString("SUCCESS").equals(Statics.CONSULTA_CORRECTA)
                            && respuesta.getInt("SQLCODE") == Statics.CODE_OK) {
                        Toast.makeText(DocumentsActivity.this, getString(R.string.documento_subido), Toast.LENGTH_SHORT).show();
                        // The new request shows progress again and rebuilds the list; return skips
                        // the failure handling below.
                        wsGetDocuments();
                        return;
                    }
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Reached by every other reply: a SUCCESS or SQLCODE mismatch, a parse error or a
                // null body.
                showList();
                showMessageGeneral(getString(R.string.documento_error_subir));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "uploadFile: " + t.getMessage());
                showList();
                // The list stays as it was, since nothing changed on the server.
                showMessageGeneral(getString(R.string.message_not_internet));
            }
        });
    }

    private void showProgress() {
        documentsProgress.setVisibility(View.VISIBLE);
        recyclerViewDocuments.setVisibility(View.GONE);
        viewErrorDocuments.setVisibility(View.GONE);
        btnReintentarDocuments.setVisibility(View.GONE);
    }

    /**
     * The error views are not touched here; the showProgress that comes before every request has
     * already hidden them.
     */
    private void showList() {
        documentsProgress.setVisibility(View.GONE);
        recyclerViewDocuments.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the list, so only the message and retry button are left.
     */
    private void showError(String mensaje) {
        documentsProgress.setVisibility(View.GONE);
        recyclerViewDocuments.setVisibility(View.GONE);
        viewErrorDocuments.setText(mensaje);
        viewErrorDocuments.setVisibility(View.VISIBLE);
        btnReintentarDocuments.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog keeps the default cancelable behavior, so back or Accept both close it without
     * leaving the screen.
     */
    private void showMessageGeneral(String mensaje) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_general_message, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog b = dialogBuilder.create();

        TextView viewMessageToShow = (TextView) dialogView.findViewById(R.id.viewMessageToShow);
        TextView btnAcceptGeneralMessage = (TextView) dialogView.findViewById(R.id.btnAcceptGeneralMessage);

        viewMessageToShow.setText(mensaje);

        btnAcceptGeneralMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen and returns to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
