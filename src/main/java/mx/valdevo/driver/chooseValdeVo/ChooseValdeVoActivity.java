/*
 * Lets the user pick a taxi base. It reads the installed-application names passed in the launching
 * intent and sends them as JSON to the server. It keeps the returned bases whose own SQLCODE is OK
 * and shows them in a list; tapping one returns its id, logo and name as the activity result and
 * finishes. The screen switches between progress, list and error views. When exactly one
 * application name was passed, the first row is clicked automatically after loading unless the
 * activity has been paused.
 */
package mx.valdevo.driver.chooseValdeVo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mx.valdevo.driver.R;
import mx.valdevo.driver.objetos.BaseDeTaxiItem;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.SimpleDividerItemDecoration;
import mx.valdevo.driver.utils.Statics;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseValdeVoActivity extends AppCompatActivity implements ChooseValdeVoAdapter.onChooseValdeVoListener {

    private static String TAG =  "ChooseValdeVoActivity";

    private ArrayList<BaseDeTaxiItem> baseDeTaxiItemList;

    @BindView(R.id.chooseValdeVoProgress)
    ProgressBar chooseValdeVoProgress;
    @BindView(R.id.recyclerViewChooseValdeVo)
    RecyclerView recyclerViewChooseValdeVo;
    @BindView(R.id.mainViewChooseBaseTaxiactivity)
    LinearLayout mainViewChooseBaseTaxiactivity;
    @BindView(R.id.viewErrorServer)
    LinearLayout viewErrorServer;

    @BindView(R.id.viewErrorMessage)
    TextView viewErrorMessage;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapterChooseValdeVo;

    private ArrayList<String> installedAplication;

    /**
     * Runs the delayed auto-click on the main thread; the flag below is cleared in onPause so a
     * pending click does nothing afterwards.
     */
    Handler autoClickHandle;
    boolean autoClicAlive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_base_taxi);

        ButterKnife.bind(this);
        // Created before the web call because setDataToAdapter posts to it when results arrive.
        this.autoClickHandle = new Handler();
        showProgressView();
        getInstalledAplicationBundle();
        layoutManager = new LinearLayoutManager(this);
        // Must exist before the adapter is built: the adapter keeps this same list, so items added
        // later appear after notifyDataSetChanged.
        baseDeTaxiItemList = new ArrayList<>();
        setadapterAndRecyclerView();

        // Asynchronous; results arrive in the Retrofit callback, which on Android runs on the main
        // thread, so views are updated directly there.
        wsGetInfoBasesTaxi();


    }

    private void getInstalledAplicationBundle(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            installedAplication = bundle.getStringArrayList("installedAplication");
            Log.e(TAG,": "+installedAplication.toString());

        }else {
            // Without extras only the result code is set. The activity keeps running and
            // installedAplication stays null, which also prevents the auto-click.
            setResult(RESULT_CANCELED);
        }
    }

    private void showProgressView(){
        chooseValdeVoProgress.setVisibility(View.VISIBLE);
        recyclerViewChooseValdeVo.setVisibility(View.GONE);
        mainViewChooseBaseTaxiactivity.setVisibility(View.GONE);
        viewErrorServer.setVisibility(View.GONE);
    }

    private void hideProgressView(){
        chooseValdeVoProgress.setVisibility(View.GONE);
    }
    private void showRecyclerView(){
        recyclerViewChooseValdeVo.setVisibility(View.VISIBLE);
        mainViewChooseBaseTaxiactivity.setVisibility(View.VISIBLE);
        viewErrorServer.setVisibility(View.GONE);
    }


    private void showViewErrorServer(){
        viewErrorServer.setVisibility(View.VISIBLE);
        recyclerViewChooseValdeVo.setVisibility(View.GONE);
        hideProgressView();
    }

    private void setadapterAndRecyclerView(){
        adapterChooseValdeVo = new ChooseValdeVoAdapter(baseDeTaxiItemList,R.layout.item_recycler_view_choose_base_taxi,this);

        recyclerViewChooseValdeVo.setLayoutManager(layoutManager);
        recyclerViewChooseValdeVo.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerViewChooseValdeVo.setAdapter(adapterChooseValdeVo);

    }

    private void setDataToAdapter(){
        adapterChooseValdeVo.notifyDataSetChanged();
        hideProgressView();
        showRecyclerView();
        showRecyclerView();

        // Auto-selects only when exactly one application name was passed; posting with a 1 ms
        // delay runs the click after the current work, giving the list a chance to lay out row 0.
        if (installedAplication != null && installedAplication.size() == 1){
            autoClickHandle.postDelayed(ClickOnliOneBT,1);
        }
    }

    Runnable ClickOnliOneBT = new Runnable() {
        @Override
        public void run() {
            if (autoClicAlive){
                // Null when row 0 is not laid out, for example when the filtered list is empty,
                // and then no click happens.
                RecyclerView.ViewHolder firstHolder = recyclerViewChooseValdeVo.findViewHolderForAdapterPosition(0);
                if (firstHolder != null){firstHolder.itemView.performClick();}
            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback and clearing the flag together keep a click from firing after the
        // activity leaves the foreground.
        autoClickHandle.removeCallbacks(ClickOnliOneBT);
        autoClicAlive = false;
    }

    /**
     *
     * fetch bases de taxi del server según las aplicaciones instaladas
     */
    private void wsGetInfoBasesTaxi(){
        Gson gson = new Gson();
        // The list becomes a JSON array string, e.g. two names give ["a","b"], sent with
        // Statics.ID_APLICATION.
        String jsonInstalledAplications = gson.toJson(installedAplication);
        Log.e(TAG,"json: "+jsonInstalledAplications);

        Log.e("json installed", jsonInstalledAplications);
        Call<ResponseBody> result = WebService.URLS_RETROFIT.getValdeVoInfo(
                jsonInstalledAplications,
                Statics.ID_APLICATION);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null on a non-2xx response; the resulting NullPointerException is
                    // caught below and shows the error view.
                    String result = response.body().string();
                    JSONObject InfoBasesTaxi = new JSONObject(result);
                    String success = InfoBasesTaxi.getString("SUCCESS");
                    int code = InfoBasesTaxi.getInt("SQLCODE");
                    // The list is shown only when SUCCESS is the string "1" and SQLCODE equals
                    // Statics.CODE_OK; any other value, or a missing key (JSONException), shows
                    // the error view.
                    if (success.equals("1")){
                        if (code == Statics.CODE_OK){
                            JSONArray resultsBasesTaxi = InfoBasesTaxi.getJSONArray("results");
                            // TypeToken keeps the generic element type so Gson builds
                            // BaseDeTaxiItem objects instead of untyped maps.
                            Type listType = new TypeToken<ArrayList<BaseDeTaxiItem>>(){}.getType();
                            List<BaseDeTaxiItem> basesDeTaxi = new Gson().fromJson(
                                    resultsBasesTaxi.toString(),listType);
                            addBasesDeTaxiToArray(basesDeTaxi);
                            setDataToAdapter();
                        }
                        else {
                            showViewErrorServer();
                        }
                    }else {
                        showViewErrorServer();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    showViewErrorServer();
                } catch (IOException e) {
                    e.printStackTrace();
                    showViewErrorServer();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only network failures replace the error text; server and parse errors keep
                // whatever message the layout already shows.
                viewErrorMessage.setText(getResources().getString(R.string.message_not_internet));

                showViewErrorServer();
            }
        });

    }

    /**
     *
     * recibimos la lista de baseDeTaxiItem y validamos  si es SQLCODE == 200 siginifica que alguno de los allowed o disallowed conincidieron
     *
     */
    public void addBasesDeTaxiToArray(List<BaseDeTaxiItem> basesDeTaxiFromServer){

        // Appends to the existing list rather than replacing it; items whose own SQLCODE is not
        // CODE_OK are dropped, so the list can end up empty.
        for (int i = 0; i < basesDeTaxiFromServer.size();i++){

            if (basesDeTaxiFromServer.get(i).getSQLCODE() == Statics.CODE_OK){
                baseDeTaxiItemList.add(basesDeTaxiFromServer.get(i));
            }
        }
    }

    /**
     * implements of listener from recyclerView
     *
     * @param baseDeTaxiItem
     * @param position
     */
    @Override
    public void onChooseValdeVo(BaseDeTaxiItem baseDeTaxiItem, int position) {
        Bundle dataItems = new Bundle();
        // These extra keys are what the calling activity must read from the returned Intent.
        dataItems.putInt("idBaseDeTaxi",baseDeTaxiItem.getID_BASE_DE_TAXI());
        dataItems.putString("logoBaseDeTaxi", baseDeTaxiItem.getLOGO());
        dataItems.putString("nameBaseDeTaxi", baseDeTaxiItem.getNOMBRE());
        Intent data = new Intent();
        data.putExtras(dataItems);

        // When hosted inside a parent activity, the result must be set on the parent for it to
        // reach the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK,data);
        }
        else {
            getParent().setResult(Activity.RESULT_OK,data);
        }
        // Finishing delivers the result set above.
        finish();

    }
}
