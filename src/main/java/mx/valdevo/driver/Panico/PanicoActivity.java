/*
 * Shows the panic requests for the taxi base saved in preferences, fetched from a web service and
 * listed in a RecyclerView. onCreate binds the views, switches to the progress state and starts an
 * asynchronous Retrofit call. Its callback reads the JSON reply by hand, turns the request array
 * into SolicitudesPanicoItem objects with Gson, and then either builds the adapter or shows an
 * error text with a retry button. The progress, list and error states each show some of the four
 * bound views and hide the rest. Retry returns to the progress state and repeats the same request.
 */
package mx.valdevo.driver.Panico;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import mx.valdevo.driver.R;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.SimpleDividerItemDecoration;
import mx.valdevo.driver.utils.Statics;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PanicoActivity extends AppCompatActivity {

    /**
     * Filled only when the reply holds a non-empty array; the adapter is given this same list
     * reference.
     */
    private List<SolicitudesPanicoItem> solicitudesPanicoItemList;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapterSolicitudesPanico;
    /**
     * Supplies the taxi base id sent with every request; it must exist before
     * getSolicitudesFromService runs.
     */
    HandlePreferences handlePreferences;
    @BindView(R.id.recyclerViewSolicitudesPanico)
    RecyclerView recyclerViewSolicitudesPanico;
    @BindView(R.id.btnSolicitudesReintentar)
    Button btnSolicitudesReintentar;
    @BindView(R.id.textSolicitudesError)
    TextView textSolicitudesError;
    @BindView(R.id.solicitudesProgress)
    ProgressBar solicitudesProgress;
    private String from="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panico);

        // Must follow setContentView so the @BindView fields can find their views, and must
        // precede any show or hide call, which would otherwise touch null fields.
        ButterKnife.bind(this);
        handlePreferences=new HandlePreferences(this);
        // The up arrow's click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts in the progress state so that neither an empty list nor an error shows while the
        // first request is pending.
        showProgressView();

        // Created before the request because the success path attaches this same manager to the
        // RecyclerView.
        layoutManager = new LinearLayoutManager(this);
        getSolicitudesFromService();
        // Retry shows the progress state, which also hides the old error text, and sends the
        // identical request again.
        btnSolicitudesReintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressView();
                getSolicitudesFromService();
            }
        });
    }

    /**
     * Runs only after a successful parse has set solicitudesPanicoItemList, because the adapter's
     * getItemCount calls size on it; it then attaches the manager, the divider and the adapter and
     * switches to the list state.
     */
    private void setadapterAndRecyclerView() {

        adapterSolicitudesPanico = new SolicitudPanicoAdapter(solicitudesPanicoItemList, R.layout.recycler_view_solicitudes_panico_item, new SolicitudPanicoAdapter.onClickSolicitudPanicoItem() {
            @Override
            public void solicitudPanicoItemListener(SolicitudesPanicoItem solicitudesPanicoItem, int position) {
            }
        });
        recyclerViewSolicitudesPanico.setLayoutManager(layoutManager);
        recyclerViewSolicitudesPanico.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerViewSolicitudesPanico.setAdapter(adapterSolicitudesPanico);

        showSolicitudesList();
    }

    private void showSolicitudesList() {
        showViews(recyclerViewSolicitudesPanico);
        hideViews(btnSolicitudesReintentar, textSolicitudesError, solicitudesProgress);
    }

    private void showProgressView() {
        showViews(solicitudesProgress);
        hideViews(btnSolicitudesReintentar, textSolicitudesError, recyclerViewSolicitudesPanico);
    }

    /**
     * The text shown is whatever was last set; the empty-array and exception paths leave it
     * unchanged, so the layout's text or an earlier message remains.
     */
    private void showErrorMessage() {
        showViews(btnSolicitudesReintentar, textSolicitudesError);
        hideViews(recyclerViewSolicitudesPanico, solicitudesProgress);
    }
    /**
     * enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the main
     * thread, which is why the callbacks can change views directly.
     */
    private void getSolicitudesFromService() {
        String LOG="Panico";

        Call<ResponseBody> result = WebService.URLS_RETROFIT.getSolicitudesPanico(handlePreferences.getIdBaseDeTaxi());
        result.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    // body() is null for non-2xx responses; the NullPointerException this line
                    // then throws falls through to the error view.
                    String result = response.body().string();
                    Log.e(LOG,": result: "+result );
                    JSONObject tasksObject = new JSONObject(result);
                    // getString turns a numeric 1 into "1", so either form passes the check below;
                    // a missing SUCCESS or SQLCODE key throws JSONException and leads to the error
                    // view.
                    String status = tasksObject.getString("SUCCESS");
                    int  sqlCode=tasksObject.getInt("SQLCODE");

                    // Outcomes: SUCCESS "1" with SQLCODE equal to CODE_OK parses the list; SUCCESS
                    // "1" with 214 shows the no-requests message; any other SQLCODE or SUCCESS
                    // value shows the generic data error.
                    if(status.equals("1")){

                        // 200: requests found, 214: no panic requests
                        if(sqlCode==Statics.CODE_OK){
                            JSONArray allTasks = tasksObject.getJSONArray("solicitudesPanico");
                            // The anonymous TypeToken subclass keeps the generic type, so Gson
                            // builds SolicitudesPanicoItem objects instead of plain maps.
                            Type listType = new TypeToken<List<SolicitudesPanicoItem>>() {}.getType();


                            if(allTasks==null){
                                showErrorMessage();
                            }else if(allTasks.length()>0){
                                // The org.json array is serialized back to text because Gson
                                // cannot read org.json objects directly.
                                solicitudesPanicoItemList = new Gson().fromJson(allTasks.toString(), listType);
                                setadapterAndRecyclerView();
                            }
                            else{
                                showErrorMessage();
                            }

                        }else  if(sqlCode==214){
                            textSolicitudesError.setText(getString(R.string.not_panic_request));
                            showErrorMessage();
                        }else{
                            textSolicitudesError.setText(getString(R.string.get_data_error));
                            showErrorMessage();
                        }
                    }else{
                        textSolicitudesError.setText(getString(R.string.get_data_error));
                        showErrorMessage();
                    }
                }catch (JSONException | NullPointerException jsEx){
                    jsEx.printStackTrace();
                    showErrorMessage();
                }
                catch (IOException e){
                    e.printStackTrace();
                    showErrorMessage();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("ddd", ":"+ t.getMessage());
                showErrorMessage();
            }
        });

    }

    /**
     * GONE also frees the view's space in the layout, unlike INVISIBLE.
     */
    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    private void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void enableViews(View... views) {
        for (View view : views) {
            view.setEnabled(true);
        }
    }

    private void disableViews(View... views) {
        for (View view : views) {
            view.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; super still runs and supplies the return value.
        if(item.getItemId() == android.R.id.home){
            cerrarPnicoActivity();
        }
        return super.onOptionsItemSelected(item);
    }
    private void cerrarPnicoActivity(){
        finish();
    }
}
