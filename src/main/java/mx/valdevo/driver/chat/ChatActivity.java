/*
 * Shows the chat with the passenger of the accepted service and sends new messages. Stored
 * messages are loaded into an in-memory list that MensajesAdapter draws. New messages are appended
 * through agregarMensaje, whether they come from the pending table on resume, from the event bus
 * while the screen is visible, or from a confirmed send. Between onResume and onPause the activity
 * is registered on the bus and the chat-active flag in HandlePreferences is set; onPause undoes
 * both so that events stop once the screen leaves. The driver's own messages are told apart by
 * comparing each sender with the driver's name.
 */
package mx.valdevo.driver.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mx.valdevo.driver.MainActivity;
import mx.valdevo.driver.R;
import mx.valdevo.driver.app.MyApplication;
import mx.valdevo.driver.chat.sqlite.ConstantDB;
import mx.valdevo.driver.chat.sqlite.MensajesBD;
import mx.valdevo.driver.objetos.RespuestaAceptarServicio;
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

/**
 * Chat con el pasajero del servicio tomado. Los mensajes se guardan en MensajesBD; los que llegan
 * con la pantalla cerrada esperan en la tabla de pendientes hasta que se abre.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Looked up in onCreate; the list view also anchors the Snackbar messages.
     */
    RecyclerView recyclerViewChat;
    EditText txtMensajeChat;
    Button btnEnviarMensaje;

    private HandlePreferences handlePreferences;
    private MensajesBD mensajesBD;
    /**
     * The same list the adapter reads; it must only change on the main thread, each change
     * followed by the matching notify call.
     */
    private List<ChatMessage> mensajes;
    private MensajesAdapter mensajesAdapter;
    /**
     * Los mensajes del taxista se guardan con su nombre como remitente, el mismo que se envia.
     */
    private String nombreTaxista;
    /**
     * Read once from the intent; onBackPressed uses it to pick where back goes.
     */
    private boolean fromMapServicioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        recyclerViewChat = (RecyclerView) findViewById(R.id.recyclerViewChat);
        txtMensajeChat = (EditText) findViewById(R.id.txtMensajeChat);
        btnEnviarMensaje = (Button) findViewById(R.id.btnEnviarMensaje);
        handlePreferences = new HandlePreferences(getApplicationContext());
        mensajesBD = new MensajesBD(getApplicationContext());
        // A saved login is a precondition; the name is read from it without a null check.
        nombreTaxista = handlePreferences.getLoginValidarSesion().getNombre();
        fromMapServicioFragment = getIntent().getBooleanExtra("fromMapServicioFragment", false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RespuestaAceptarServicio servicio = handlePreferences.getRespuestaAceptarServicio();
        // Without a stored service the title stays at its default and sending is refused later.
        if (servicio != null) {
            getSupportActionBar().setTitle(servicio.getNombre() + " " + servicio.getApellidos());
        }

        // Only the main table is loaded here; pending messages are merged in onResume, which runs
        // after onCreate.
        mensajes = mensajesBD.loadMensajes(ConstantDB.TABLA_MENSAJES);
        mensajesAdapter = new MensajesAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom and in view.
        layoutManager.setStackFromEnd(true);
        recyclerViewChat.setLayoutManager(layoutManager);
        recyclerViewChat.setAdapter(mensajesAdapter);

        btnEnviarMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarMensaje();
            }
        });
    }

    /**
     * Mientras la pantalla se ve, el servicio de mensajes guarda lo que llega como leido y lo manda
     * por el bus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstanceBus().register(this);
        handlePreferences.setChatActivityActivo(true);
        agregarMensajesPendientes();
        // Resets the counter that each OttoNuevoMensaje raises, after the pending rows are already
        // shown.
        OttoNuevoMensaje.borrarContador(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the flag cleared, messages that arrive while the screen is away wait in the pending
        // table.
        handlePreferences.setChatActivityActivo(false);
        MyApplication.getInstanceBus().unregister(this);
    }

    /**
     * Pasa los pendientes a la tabla de mensajes y los muestra.
     */
    private void agregarMensajesPendientes() {
        ArrayList<ChatMessage> pendientes = mensajesBD.loadMensajes(ConstantDB.TABLA_MENSAJES_PENDIENTES);
        if (pendientes.isEmpty()) {
            return;
        }
        // Rows are copied into the main table before the pending table is emptied, and they are
        // shown only afterwards, so the screen matches what is stored.
        for (ChatMessage pendiente : pendientes) {
            mensajesBD.insertMensaje(pendiente);
        }
        mensajesBD.truncateTablaPendientes();
        for (ChatMessage pendiente : pendientes) {
            agregarMensaje(pendiente);
        }
    }

    /**
     * Example: with 3 messages on screen, the new one goes to index 3, only that item is inserted,
     * and the list scrolls to it.
     */
    private void agregarMensaje(ChatMessage mensaje) {
        mensajes.add(mensaje);
        mensajesAdapter.notifyItemInserted(mensajes.size() - 1);
        recyclerViewChat.scrollToPosition(mensajes.size() - 1);
    }

    /**
     * MyFirebaseMessagingService ya guardo el mensaje; los eventos del bus llegan desde su hilo.
     */
    @Subscribe
    public void recibirMensaje(final ChatMessage mensaje) {
        // If the event is already on the main thread, runOnUiThread runs it at once; otherwise it
        // is queued there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                agregarMensaje(mensaje);
            }
        });
    }

    private void enviarMensaje() {
        // Text is trimmed, so input made only of spaces sends nothing.
        final String texto = txtMensajeChat.getText().toString().trim();
        if (texto.isEmpty()) {
            return;
        }
        // The service is read again at send time, so the token and device type belong to the
        // current service.
        RespuestaAceptarServicio servicio = handlePreferences.getRespuestaAceptarServicio();
        if (servicio == null) {
            showMessage(getString(R.string.chat_sin_servicio));
            return;
        }
        // Disabled until the reply arrives to block double sends; both callbacks enable it again.
        btnEnviarMensaje.setEnabled(false);
        Call<ResponseBody> result = WebService.URLS_RETROFIT.enviarMensajeChat(nombreTaxista, texto,
                servicio.getToken(), servicio.getTipoSoDispositivoPasajero());
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                btnEnviarMensaje.setEnabled(true);
                try {
                    // A null body on an error response throws NullPointerException, which the
                    // catch below handles.
                    JSONObject respuesta = new JSONObject(response.body().string());
                    if (respuesta.getString("SUCCESS").equals(Statics.CONSULTA_CORRECTA)
                            && respuesta.getInt("SQLCODE") == Statics.CODE_OK) {
                        // The message is stored and shown only after the server confirms it,
                        // stamped with the time of confirmation; on failure the text stays in the
                        // input so it can be sent again.
                        ChatMessage mensaje = new ChatMessage(nombreTaxista, texto, Utils.getHoraActual());
                        // The bubble side is decided by the sender name in the adapter, not by
                        // this flag.
                        mensaje.setSentByMe(true);
                        mensajesBD.insertMensaje(mensaje);
                        agregarMensaje(mensaje);
                        txtMensajeChat.setText("");
                    } else {
                        showMessage(getString(R.string.request_failed));
                    }
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.request_failed));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btnEnviarMensaje.setEnabled(true);
                showMessage(getString(R.string.message_not_internet));
            }
        });
    }

    private void showMessage(String mensaje) {
        Snackbar.make(recyclerViewChat, mensaje, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Abierto desde el mapa se vuelve a el; abierto desde otro lugar se vuelve a MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (!fromMapServicioFragment) {
            Intent intent = new Intent(this, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        finish();
    }

    class MensajesAdapter extends RecyclerView.Adapter<MensajesAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ChatMessage mensaje = mensajes.get(position);
            // Messages from the driver's name align to the end with colorPrimary; all others align
            // to the start in grey.
            boolean enviadoPorMi = mensaje.getSender().equals(nombreTaxista);
            ((LinearLayout) holder.itemView).setGravity(enviadoPorMi ? Gravity.END : Gravity.START);
            holder.layoutBurbuja.setBackgroundColor(ContextCompat.getColor(ChatActivity.this,
                    enviadoPorMi ? R.color.colorPrimary : android.R.color.darker_gray));
            holder.viewMensaje.setText(mensaje.getMsg());
            holder.viewHora.setText(mensaje.getHora());
        }

        @Override
        public int getItemCount() {
            return mensajes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layoutBurbuja;
            TextView viewMensaje;
            TextView viewHora;

            ViewHolder(View itemView) {
                super(itemView);
                layoutBurbuja = (LinearLayout) itemView.findViewById(R.id.layoutBurbuja);
                viewMensaje = (TextView) itemView.findViewById(R.id.viewMensaje);
                viewHora = (TextView) itemView.findViewById(R.id.viewHora);
            }
        }
    }
}
