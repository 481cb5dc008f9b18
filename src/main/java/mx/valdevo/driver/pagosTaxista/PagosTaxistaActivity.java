/*
 * Shows a driver's premium subscription status and lets them generate a payment covering 1 to 12
 * months. onCreate loads the cached session response from HandlePreferences and fills the month
 * spinner. It then renders the premium status, any pending payment, and the date range and total
 * for the selected months; choosing a spinner item recomputes the range and total. The button
 * calls the generarPago web service unless a payment is already pending. A successful reply is
 * stored, the session is marked as having a pending payment, and the pending-payment panel is
 * shown.
 */
package mx.valdevo.driver.pagosTaxista;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import mx.valdevo.driver.R;
import mx.valdevo.driver.objetos.RespuestaGenerarPago;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.HandlePreferences;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagosTaxistaActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

  @BindView(R.id.viewTituloPremium)
  TextView viewTituloPremium;
  @BindView(R.id.viewFechaExpiracionPremium)
  TextView viewFechaExpiracionPremium;
  @BindView(R.id.numeroDeMesesPorPagar)
  Spinner numeroDeMesesPorPagar;
  @BindView(R.id.viewTotalAPagar)
  TextView viewTotalAPagar;
  @BindView(R.id.viewFechaProximoPago)
  TextView viewFechaProximoPago;
  @BindView(R.id.btnGenerarPago)
  Button btnGenerarPago;
  @BindView(R.id.viewUltimoPagoGenerado)
  LinearLayout viewUltimoPagoGenerado;
  @BindView(R.id.viewInstrucciones)
  LinearLayout viewInstrucciones;
  @BindView(R.id.viewFolioPago)
  TextView viewFolioPago;
  @BindView(R.id.viewEstatusPago)
  TextView viewEstatusPago;
  @BindView(R.id.viewItemPago)
  TextView viewItemPago;
  @BindView(R.id.viewMontoPagado)
  TextView viewMontoPagado;
  @BindView(R.id.viewFechaLimitePago)
  TextView viewFechaLimitePago;
  @BindView(R.id.viewPaso1)
  TextView viewPaso1;
  @BindView(R.id.viewPaso2)
  TextView viewPaso2;
  @BindView(R.id.viewPaso3)
  TextView viewPaso3;
  @BindView(R.id.generarPagoProgress)
  ProgressBar generarPagoProgress;

  /**
   * Created in onCreate; it supplies the cached session and the last generated payment, and is
   * where both are written back.
   */
  private HandlePreferences handlePreferences;

  /**
   * Session data loaded once from preferences; after a payment is generated its pending flag is
   * set and it is persisted again.
   */
  private RespuestaValidarSesion datosTaxista;
  /**
   * Read from preferences only when the session says a payment is pending and no payment has been
   * loaded yet.
   */
  private RespuestaGenerarPago pagoPendiente;
  private int dia;
  private int mes;
  private int anio;
  /**
   * Number of months chosen in the spinner; it drives the total, the end of the date range and the
   * request sent to the service.
   */
  private int mesesPorPagar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pagos_taxista);
    ButterKnife.bind(this);
    handlePreferences = new HandlePreferences(getApplicationContext());
    if(getSupportActionBar()  != null)
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Set before rendering so the first range and total use one month, matching the spinner's
    // first item.
    mesesPorPagar = 1;
    // Must run first, because every later step dereferences datosTaxista.
    resolveDatosTaxista();
    setNumbersToSpinner();
    resolveIsPremium();
    resolvePagosPendientes();
    generarFechasNuevosPagos();
  }

  private void resolveDatosTaxista(){
    if(datosTaxista == null){
      datosTaxista = handlePreferences.getRespuestaValidarSesion();
    }
    dia = datosTaxista.getDiaExpiracionPremium();
    mes = datosTaxista.getMesExpiracionPremium();
    anio = datosTaxista.getAnioExpiracionPremium();
  }

  private void resolveIsPremium(){
    // Only the value 1 counts as premium; any other value shows the non-premium title and hides
    // the expiration date.
    if(datosTaxista.getPremium() == 1){
      showPremiumView();
    }else{
      showNoPremiumView();
    }
  }

  private void resolvePagosPendientes(){
    // If a payment is flagged but the stored reply is missing or has no folio, both panels keep
    // the visibility set in the layout.
    if(datosTaxista.isPagoPendiente()){
      if(pagoPendiente == null){
        pagoPendiente = handlePreferences.getRespuestaGenerarPago();
      }
      if(pagoPendiente != null && pagoPendiente.getFolio() != null) {
        showInfoPagoPendiente();
      }
    }else{
      viewUltimoPagoGenerado.setVisibility(View.GONE);
      viewInstrucciones.setVisibility(View.GONE);
    }
  }

  private void showNoPremiumView(){
    viewFechaExpiracionPremium.setVisibility(View.GONE);
    viewTituloPremium.setText(R.string.No_premium_title);
  }

  private void showPremiumView(){
    viewFechaExpiracionPremium.setText(getFormatFecha(datosTaxista.getDiaExpiracionPremium(),
            datosTaxista.getMesExpiracionPremium(),
            datosTaxista.getAnioExpiracionPremium()));
    viewTituloPremium.setText(R.string.premium_title);
  }

  private void setNumbersToSpinner(){
    // These Integer items are turned back into mesesPorPagar by parsing their text in
    // onItemSelected.
    Integer[] items = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_item, items);
    adapter.setDropDownViewResource(R.layout.layout_spinner_item);
    numeroDeMesesPorPagar.setAdapter(adapter);
    numeroDeMesesPorPagar.setOnItemSelectedListener(this);
  }

  /**
   * Builds "start al end" and the total, which is the premium price times mesesPorPagar. Premium
   * drivers start from their expiration date; everyone else starts from today. The end date adds
   * the months to the month number and relies on GregorianCalendar being lenient: month 11 plus 3
   * months gives 14, which rolls over into February of the following year.
   */
  private void generarFechasNuevosPagos(){
    if(datosTaxista.getPremium() == 1){
      String intervaloFechas = "";
      intervaloFechas = intervaloFechas +
              getFormatFecha(datosTaxista.getDiaExpiracionPremium(),
                      datosTaxista.getMesExpiracionPremium(),
                      datosTaxista.getAnioExpiracionPremium());
      intervaloFechas = intervaloFechas + " al ";
      intervaloFechas = intervaloFechas +
              getFormatFecha(datosTaxista.getDiaExpiracionPremium(),
                      datosTaxista.getMesExpiracionPremium() + mesesPorPagar ,
                      datosTaxista.getAnioExpiracionPremium());
      viewFechaProximoPago.setText(intervaloFechas);
      viewTotalAPagar.setText("$"+datosTaxista.getPrecioPremium()*mesesPorPagar);
    }else{
      String intervaloFechas = "";
      Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);
      // Calendar.MONTH is 0-based, and getFormatFecha expects a 1-based month because it subtracts
      // 1.
      month ++;
      intervaloFechas = intervaloFechas +
              getFormatFecha(day, month, year);
      intervaloFechas = intervaloFechas + " al ";
      intervaloFechas = intervaloFechas +
              getFormatFecha(day, mesesPorPagar + month, year);
      viewFechaProximoPago.setText(intervaloFechas);
      viewTotalAPagar.setText("$"+datosTaxista.getPrecioPremium()*mesesPorPagar);
    }
  }

  /**
   * Callers only reach this with a non-null pagoPendiente that has a folio; it fills the panel and
   * then makes both sections visible.
   */
  private void showInfoPagoPendiente(){
    viewFolioPago.setText(getString(R.string.folio_helper) + pagoPendiente.getFolio());
    viewMontoPagado.setText(""+pagoPendiente.getMontoAPagar());
    viewFechaLimitePago.setText(pagoPendiente.getFechaExpiracionComproPago());
    viewPaso1.setText(pagoPendiente.getStep1());
    viewPaso2.setText(pagoPendiente.getStep2());
    viewPaso3.setText(pagoPendiente.getStep3());
    viewUltimoPagoGenerado.setVisibility(View.VISIBLE);
    viewInstrucciones.setVisibility(View.VISIBLE);
  }

  /**
   * When a payment is already pending the progress bar is shown and hidden at once, so no second
   * payment is requested.
   */
  @OnClick(R.id.btnGenerarPago)
  public void handleBtnGenerarPago(){
    showProgress(true);
    if (datosTaxista.isPagoPendiente()){
      showProgress(false);
    }else {
      wsGenerarPago();
    }
  }

  /**
   * The arguments are the taxi id, the taxi base id from preferences, a fixed 1, and the selected
   * number of months.
   */
  private void wsGenerarPago(){
    Call<ResponseBody> result = WebService.URLS_RETROFIT
            .generarPago(datosTaxista.getIdTaxista(), handlePreferences.getIdBaseDeTaxi(),
                    1, mesesPorPagar);
    // Retrofit on Android delivers these callbacks on the main thread, so they can update views
    // directly.
    result.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // body() is null for a non-2xx response, and the resulting NullPointerException is
          // caught below.
          String result = response.body().string();
          Type objectType = new TypeToken<RespuestaGenerarPago>(){}.getType();
          RespuestaGenerarPago respuestaGenerarPago = new Gson().fromJson(result, objectType);
          // Success needs both SUCCESS equal to "1" and SQLCODE equal to 200; every other outcome
          // shows the same error dialog.
          if (respuestaGenerarPago.getSUCCESS().equals("1")) {
            if (respuestaGenerarPago.getSQLCODE() == 200) {
              // Both replies are persisted before resolvePagosPendientes runs. pagoPendiente is
              // still null at this point, because it is only loaded when a payment was already
              // pending, so that call reads the new payment back from preferences.
              handlePreferences.setRespuestaGenerarPago(respuestaGenerarPago);
              datosTaxista.setPagoPendiente(true);
              handlePreferences.setRespuestaValidarSesion(datosTaxista);
              resolvePagosPendientes();
              showProgress(false);
            } else {
              showMessage(getString(R.string.error_generar_pago));
              showProgress(false);
            }
          } else {
            showMessage(getString(R.string.error_generar_pago));
            showProgress(false);
          }
        } catch (IOException | NullPointerException | IllegalStateException | JsonParseException e) {
          showMessage(getString(R.string.error_generar_pago));
          showProgress(false);
        }
      }
      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Only transport-level failures reach here, and they are reported as a missing connection.
        showMessage(getString(R.string.message_not_internet));
        showProgress(false);
      }
    });
  }

  /**
   * Builds a dialog from a custom layout; its accept button is the only way this code dismisses
   * it.
   */
  private void showMessage(final String mensaje){
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    final LayoutInflater inflater = this.getLayoutInflater();
    final View dialogView = inflater.inflate(R.layout.dialog_general_message, null);
    dialogBuilder.setView(dialogView);
    final AlertDialog alertDialog = dialogBuilder.create();
    final TextView viewMessageToShow = dialogView.findViewById(R.id.viewMessageToShow);
    final TextView btnAcceptGeneralMessage = dialogView.findViewById(R.id.btnAcceptGeneralMessage);
    viewMessageToShow.setText(mensaje);
    btnAcceptGeneralMessage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
      }
    });
    alertDialog.show();
  }

  /**
   * Exactly one of the progress bar and the button is visible, so the button cannot be tapped
   * while a request is in flight.
   */
  private void showProgress(boolean show){
    generarPagoProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    btnGenerarPago.setVisibility(show ? View.GONE : View.VISIBLE);
  }

  /**
   * mes is 1-based. The output follows the pattern day, "de", full month name, "de", year, with
   * the month name in the device's default locale. Out-of-range days or months are normalized by
   * the lenient calendar.
   */
  private String getFormatFecha(int dia, int mes, int anio){
    Date date = new GregorianCalendar(anio, mes-1, dia).getTime();
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");
    Log.e("formato 2: ", ":" + dateFormat.format(date));
    return dateFormat.format(date);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The selected item is the Integer from the adapter, so its text always parses.
    mesesPorPagar = Integer.parseInt(parent.getSelectedItem().toString());
    Log.e("Selecciono: ", ": "+ mesesPorPagar);
    generarFechasNuevosPagos();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow enabled in onCreate closes the screen.
    if(item.getItemId() == android.R.id.home){
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
