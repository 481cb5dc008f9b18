/*
 * Sends the driver's requests to the server and reports each result to one ResponsesRetrofit
 * listener. Each ws method builds a Retrofit call through WebService.URLS_RETROFIT, enqueues it,
 * and parses the JSON reply with Gson or org.json. Every request kind keeps its latest Call in its
 * own field, so a new request of that kind cancels the earlier one, and stopRetrofitCalls cancels
 * them all. The callbacks share one shape: an error flag set when the request failed or the body
 * could not be read or parsed, then the SQLCODE, the SUCCESS string, a payload and an ok flag. In
 * most methods ok is true only when SUCCESS is "1" and SQLCODE equals Statics.CODE_OK.
 * wsAceptarServicio stores the accepted service id in HandlePreferences and wsActualizarServicio
 * reads it back, so a service must be accepted before its status is updated.
 */
package mx.valdevo.driver;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import mx.valdevo.driver.objetos.ConfiguracionTaxista;
import mx.valdevo.driver.objetos.RespuestaAceptarServicio;
import mx.valdevo.driver.objetos.RespuestaActualizarPosicion;
import mx.valdevo.driver.objetos.RespuestaActualizarServicio;
import mx.valdevo.driver.objetos.RespuestaEstatusServicio;
import mx.valdevo.driver.objetos.RespuestaRutaMapa;
import mx.valdevo.driver.retrofit.WebService;
import mx.valdevo.driver.utils.HandlePreferences;
import mx.valdevo.driver.utils.Statics;
import mx.valdevo.driver.viewPagerService.ServicesItem;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallRetrofit {
    /**
     * Each field holds the most recent Call of one request kind. Each stays null until its ws
     * method first runs, which is why every use checks for null before cancelling.
     */
    private Call<ResponseBody> resultServicio,   resultUpdateServicio,
                               resultBuscarServicio,
                               resultPosicionTaxista, resultAceptarServicio,
                               resultEnviarTarifa,
                               resultRegenerarRuta,
                               resultGuardarCalificacion;
    private Context context;
    /**
     * Receives every outcome. It is called only from inside the Retrofit callbacks, never directly
     * by the ws methods.
     */
    private ResponsesRetrofit listener;
    /**
     * wsAceptarServicio writes the accepted service id and its configuration here after a
     * successful accept, and wsActualizarServicio reads that id back.
     */
    private HandlePreferences handlePreferences;

    CallRetrofit(Context context, ResponsesRetrofit responsesRetrofit, HandlePreferences handlePreferences){
        this.context = context;
        this.listener = responsesRetrofit;
        this.handlePreferences = handlePreferences;
    }

    /**
     * isExecuted() turns true once a call has been enqueued, so the only kinds skipped here are
     * those never started in this instance.
     */
    public void stopRetrofitCalls() {
        if (resultServicio != null && resultServicio.isExecuted()) {
            resultServicio.cancel();
        }
        if (resultUpdateServicio != null && resultUpdateServicio.isExecuted()) {
            resultUpdateServicio.cancel();
        }
        if (resultBuscarServicio != null && resultBuscarServicio.isExecuted()) {
            resultBuscarServicio.cancel();
        }
        if (resultPosicionTaxista != null && resultPosicionTaxista.isExecuted()) {
            resultPosicionTaxista.cancel();
        }
        if (resultAceptarServicio != null && resultAceptarServicio.isExecuted()) {
            resultAceptarServicio.cancel();
        }
        if (resultEnviarTarifa != null && resultEnviarTarifa.isExecuted()) {
            resultEnviarTarifa.cancel();
        }
        if (resultRegenerarRuta != null && resultRegenerarRuta.isExecuted()) {
            resultRegenerarRuta.cancel();
        }
        if (resultGuardarCalificacion != null && resultGuardarCalificacion.isExecuted()) {
            resultGuardarCalificacion.cancel();
        }
    }

    public void wsStatusServicio(int idServicio) {
        // Replaces any earlier status request. The cancelled call's callback may still fire,
        // usually through onFailure, so the listener can receive an error report for a request
        // that was superseded.
        if (resultServicio != null && resultServicio.isExecuted()) {
            resultServicio.cancel();
        }
        resultServicio = WebService.URLS_RETROFIT.estatusServicio(idServicio);
        Log.e("Servicio: ",": "+ idServicio);
        resultServicio.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null on a non-2xx HTTP status, and an empty body parses to null.
                    // The NullPointerException that follows is reported as an error below.
                    String result = response.body().string();
                    Log.e("RespuestaEstatus",": "+result.toString());
                    Type objectType = new TypeToken<RespuestaEstatusServicio>(){}.getType();
                    RespuestaEstatusServicio respuestaEstatusServicio = new Gson().fromJson (result, objectType);
                    // A reply without a SUCCESS field makes getSUCCESS() return null and throw
                    // NullPointerException here, which the catch below reports with error=true.
                    if (respuestaEstatusServicio.getSUCCESS().equals("1")) {
                        if (respuestaEstatusServicio.getSQLCODE() == Statics.CODE_OK) {
                            // When SUCCESS is "1", SQLCODE is CODE_OK and idStatusServicio is 0,
                            // no branch calls the listener, so the caller receives nothing for
                            // that reply.
                            if(respuestaEstatusServicio.getIdStatusServicio() != 0){
                                listener.responseServicioEstatusListener(false, Statics.CODE_OK, "1", respuestaEstatusServicio.getIdStatusServicio(), true, "Sin excepciones");
                            }

                        } else {
                            // With SUCCESS "1" but another SQLCODE, the server's code and its
                            // status id are passed on with ok=false.
                            listener.responseServicioEstatusListener(false, respuestaEstatusServicio.getSQLCODE(), "1", respuestaEstatusServicio.getIdStatusServicio(), false, "Sin excepciones");
                        }
                    } else  {
                        // For any SUCCESS other than "1" the code is reported as 0, while the
                        // parsed status id is still passed.
                        listener.responseServicioEstatusListener(false, 0, "0", respuestaEstatusServicio.getIdStatusServicio(), false, "Sin excepciones");
                    }
                } catch (IOException | NullPointerException | JsonParseException e) {
                    e.printStackTrace();
                    Log.e("Error","ioException");
                    listener.responseServicioEstatusListener(true, 0, "0", 0, false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // Network errors, timeouts and cancellation arrive here instead of in onResponse.
                listener.responseServicioEstatusListener(true, 0, "0", 0, false, t.getMessage());
            }
        });
    }

    public void wsActualizarServicio(int idEstatusServicio, double lastLatitude, double lastLongitude) {
        if (resultUpdateServicio != null && resultUpdateServicio.isExecuted()) {
            resultUpdateServicio.cancel();
        }
        // The service id comes from HandlePreferences, set by a successful wsAceptarServicio, and
        // not from a parameter. The last known position is sent along with the new status.
        resultUpdateServicio = WebService.URLS_RETROFIT.actualizarServicio(handlePreferences.getIdServicio(), idEstatusServicio, lastLatitude, lastLongitude);
        resultUpdateServicio.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    Type objectType = new TypeToken<RespuestaActualizarServicio>() {
                    }.getType();
                    RespuestaActualizarServicio respuestaActualizarServicio = new Gson().fromJson(result, objectType);
                    if (respuestaActualizarServicio.getSUCCESS().equals("1")) {
                        if (respuestaActualizarServicio.getSQLCODE() == Statics.CODE_OK) {
                            // Passes the status id from the reply, not the idEstatusServicio
                            // argument.
                            listener.responseActualizarEstatusListener(false, Statics.CODE_OK, "1", respuestaActualizarServicio.getIdEstatusServicio(), true, "Sin excepciones");
                        } else {
                            listener.responseActualizarEstatusListener(false, respuestaActualizarServicio.getSQLCODE(), "1", respuestaActualizarServicio.getIdEstatusServicio(), false, "Sin excepciones");
                        }
                    } else {
                        // Unlike the SQLCODE branch above, the status id is reported as 0 here.
                        listener.responseActualizarEstatusListener(false, 0, "0", 0, false, "Sin excepciones");
                    }
                } catch (IOException | NullPointerException | JsonParseException e) {
                    e.printStackTrace();
                    Log.e("Error","ioException");
                    listener.responseActualizarEstatusListener(true, 0, "0", 0, false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                listener.responseActualizarEstatusListener(true, 0, "0", 0, false, t.getMessage());
            }
        });
    }

    public void wsBuscarServicios(double lastLatitude, double lastLongitude, int idBaseDeTaxi, int idTaxista) {
        if (resultBuscarServicio != null && resultBuscarServicio.isExecuted()) {
            resultBuscarServicio.cancel();
        }
        // On a parsed reply the listener always receives the server's own SQLCODE and SUCCESS, not
        // the 0 and "0" that sibling methods substitute.
        resultBuscarServicio = WebService.URLS_RETROFIT.serviciosCercanos(lastLatitude, lastLongitude, idBaseDeTaxi, idTaxista);
        resultBuscarServicio.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    // org.json is used here instead of a Gson response class. getString and getInt
                    // throw JSONException when SUCCESS or SQLCODE is missing, and the catch
                    // reports that as an error.
                    JSONObject respuestaJson = new JSONObject(result);
                    String success = respuestaJson.getString("SUCCESS");
                    int code = respuestaJson.getInt("SQLCODE");
                    // When SUCCESS is not "1" the listener gets a failure, like a SQLCODE other than 200.
                    if (success.equals("1")) { // servicios encontrados.
                        if (code == Statics.CODE_OK) {
                            // The servicios array is needed only on the OK path. It is serialised
                            // back to text and mapped by Gson into a list, so a two-element array
                            // yields a list of two ServicesItem.
                            JSONArray jsonArray = respuestaJson.getJSONArray("servicios");
                            List<ServicesItem> servicesItemList = new ArrayList<>();
                            Type listType = new TypeToken<ArrayList<ServicesItem>>() {
                            }.getType();
                            servicesItemList = new Gson().fromJson(jsonArray.toString(), listType);
                            listener.responseBuscarServiciosListener(false, code, success, servicesItemList, true, "sin excepciones");
                        } else {
                            // The list is null on every outcome except OK, so the listener has to
                            // check ok before using it.
                            listener.responseBuscarServiciosListener(false, code, success, null, false, "sin excepciones");
                        }
                    } else {
                        listener.responseBuscarServiciosListener(false, code, success, null, false, "sin excepciones");
                    }
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                    listener.responseBuscarServiciosListener(true, 0, "0", null, false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                }
                // Whatever the Throwable type, the listener gets error=true and no list.
                listener.responseBuscarServiciosListener(true, 0, "0", null, false, t.getMessage());
            }
        });
    }

    public void wsUpdateTaxistaPosition(int idTaxista, double lastLatitud, double lastLongitud) {
        if (resultPosicionTaxista != null && resultPosicionTaxista.isExecuted()) {
            resultPosicionTaxista.cancel();
        }
        resultPosicionTaxista = WebService.URLS_RETROFIT.actualizarPosicion(idTaxista, lastLatitud, lastLongitud);
        resultPosicionTaxista.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only SUCCESS and SQLCODE are taken from this reply. No other field of the
                    // position reply reaches the listener.
                    String result = response.body().string();
                    Type objectType = new TypeToken<RespuestaActualizarPosicion>() {
                    }.getType();
                    RespuestaActualizarPosicion respuestaActualizarPosicion = new Gson().fromJson(result, objectType);
                    if (respuestaActualizarPosicion.getSUCCESS().equals("1")) {
                        if (respuestaActualizarPosicion.getSQLCODE() == Statics.CODE_OK) {

                            listener.responseUpdateTaxistaPositionListener(false, Statics.CODE_OK, "1", true, "Sin Excepciones");
                        } else {
                            listener.responseUpdateTaxistaPositionListener(false, respuestaActualizarPosicion.getSQLCODE(), "1", false, "Sin Excepciones");
                        }
                    } else {
                        // Unlike its sibling methods, this branch forwards the server's SQLCODE
                        // even when SUCCESS is not "1".
                        listener.responseUpdateTaxistaPositionListener(false, respuestaActualizarPosicion.getSQLCODE(), "0", false, "Sin Excepciones");
                    }
                } catch (IOException | NullPointerException | JsonParseException e) {
                    e.printStackTrace();
                    Log.e("Error","ioException");
                    listener.responseUpdateTaxistaPositionListener(true, 0, "0", false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                //MENSAJE DE NO EXISTE CONEXION
                listener.responseUpdateTaxistaPositionListener(true, 0, "0", false, t.getMessage());

            }
        });

    }

    public void wsAceptarServicio(int idServicio, int tarifa, int idTaxista, double lastLatitude, double lastLongitude, int idBaseDeTaxi ) {
        if (resultAceptarServicio != null && resultAceptarServicio.isExecuted()) {
            resultAceptarServicio.cancel();
        }
        // tomarServicio takes its arguments in a different order from this method, with tarifa
        // last, so any edit must keep the positions matched.
        resultAceptarServicio = WebService.URLS_RETROFIT.tomarServicio(idServicio, idTaxista, lastLatitude, lastLongitude, idBaseDeTaxi, tarifa);
        resultAceptarServicio.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    Log.e("servicio",": "+result);
                    Type objectType = new TypeToken<RespuestaAceptarServicio>() {
                    }.getType();
                    RespuestaAceptarServicio respuestaAceptarServicio = new Gson().fromJson(result, objectType);
                    if (respuestaAceptarServicio.getSUCCESS().equals("1")) {
                        if (respuestaAceptarServicio.getSQLCODE() == Statics.CODE_OK) {
                            // Three values are stored before the listener runs: the whole reply
                            // serialised back to JSON, the idServicio argument (not a value from
                            // the reply), and the taxi configuration as its own JSON string.
                            Gson gson = new Gson();
                            String json = gson.toJson(respuestaAceptarServicio);
                            handlePreferences.setRespuestaAceptarServicio(json);
                            handlePreferences.setIdServicio(idServicio);
                            ConfiguracionTaxista configuracionTaxista = respuestaAceptarServicio.getConfiguracionTaxista();
                            String jsonConfiguracion = gson.toJson(configuracionTaxista);
                            handlePreferences.setConfiguracionTaxista(jsonConfiguracion);
                            // tarifa is echoed from the argument in every callback of this method,
                            // failures included, so the listener always receives the amount that
                            // was sent.
                            listener.responseAceptarServicioListener(false, Statics.CODE_OK, "1", tarifa, configuracionTaxista, true, "Sin excepciones");
                        } else {
                            listener.responseAceptarServicioListener(false, respuestaAceptarServicio.getSQLCODE(), "1", tarifa, null, false, "Sin Excepciones");
                        }
                    } else {
                        listener.responseAceptarServicioListener(false, 0, "0", tarifa, null, false, "Sin Excepciones");
                    }
                } catch (IOException | NullPointerException | JsonParseException e) {
                    e.printStackTrace();
                    Log.e("Error","ioException");
                    listener.responseAceptarServicioListener(true, 0, "0", tarifa, null, false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.responseAceptarServicioListener(true, 0, "0", tarifa, null, false, t.getMessage());
            }
        });
    }

    public void wsEnviarTarifa(int idServicio, int tarifa){
        if (resultEnviarTarifa != null && resultEnviarTarifa.isExecuted()) {
            resultEnviarTarifa.cancel();
        }
        // Unlike wsAceptarServicio, nothing is written to HandlePreferences here, whatever the
        // outcome.
        resultEnviarTarifa = WebService.URLS_RETROFIT.enviarTarifa(idServicio, tarifa);
        resultEnviarTarifa.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String resul = response.body().string();
                    Log.e("Servicio", ": " + resul);
                    // A missing SUCCESS or SQLCODE throws JSONException, and the catch reports it
                    // with error=true.
                    JSONObject respuesta = new JSONObject(resul);
                    if (respuesta.getString("SUCCESS").equals("1")) {
                        if (respuesta.getInt("SQLCODE") == Statics.CODE_OK) {
                            listener.responseEnviarTarifaListener(false, Statics.CODE_OK, "1", true, "Sin Excepciones");
                        } else {
                            listener.responseEnviarTarifaListener(false, respuesta.getInt("SQLCODE"), "1", false, "Sin Excepciones");
                        }
                    } else {
                        listener.responseEnviarTarifaListener(false, 0, "0", false, "Sin Excepciones");
                    }
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                    listener.responseEnviarTarifaListener(true, 0, "0", false, e.getMessage());

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                //MENSAJE DE NO EXISTE CONEXION
                listener.responseEnviarTarifaListener(true, 0, "0", false, t.getMessage());
            }
        });

    }

    public void wsRegenerarRuta(double lastLatitude, double lastLongitude, double latitudDestinoRuta, double longitudDestinoRuta){
        Log.e("regenerarRuta","--><--");
        if (resultRegenerarRuta != null && resultRegenerarRuta.isExecuted()) {
            resultRegenerarRuta.cancel();
        }
        resultRegenerarRuta = WebService.URLS_RETROFIT.obtenerRutaMapa(lastLatitude, lastLongitude, latitudDestinoRuta, longitudDestinoRuta);
        resultRegenerarRuta.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    Type objectType = new TypeToken<RespuestaRutaMapa>() {
                    }.getType();
                    RespuestaRutaMapa respuestaRutaMapa = new Gson().fromJson(result, objectType);
                    // Only SUCCESS is checked. No SQLCODE is read, and CODE_OK is passed as the
                    // code whenever SUCCESS is "1".
                    if (respuestaRutaMapa.getSUCCESS().equals("1")) {
                        listener.responseRegenerarRutaListener(false, Statics.CODE_OK, "1", respuestaRutaMapa.getRouteInfo(), true,"Sin Excepciones");
                    } else {
                        // The route info from the reply is forwarded even on failure, while the
                        // catch and onFailure paths pass an empty string instead.
                        listener.responseRegenerarRutaListener(false, 0, "0", respuestaRutaMapa.getRouteInfo(), false,"Sin Excepciones");
                    }
                } catch (IOException | NullPointerException | JsonParseException e) {
                    e.printStackTrace();
                    listener.responseRegenerarRutaListener(true, 0, "0", "", false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                listener.responseRegenerarRutaListener(true, 0, "0", "", false, t.getMessage());
            }
        });
    }

    public void wsGuardarCalificacion(int idServicio,  float calificacion, String comentario, Dialog dialog){
        if( resultGuardarCalificacion != null && resultGuardarCalificacion.isExecuted() ) {
            resultGuardarCalificacion.cancel();
        }
        // The dialog is never touched here. It is handed back unchanged in every callback, so the
        // listener receives the same dialog that started the request.
        resultGuardarCalificacion = WebService.URLS_RETROFIT.guardarCalificacion(idServicio, calificacion, comentario);
        resultGuardarCalificacion.enqueue( new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    // Parsed with org.json, like wsEnviarTarifa. A missing SUCCESS or SQLCODE
                    // becomes an error report through the JSONException catch.
                    JSONObject respuesta = new JSONObject(result);
                    if(respuesta.getString("SUCCESS").equals("1")){
                        // A success of "1" with a SQLCODE other than 200 is reported with ok=false.
                        if(respuesta.getInt("SQLCODE") == Statics.CODE_OK )  {
                            listener.responseGuardarCalificacionListener(false, Statics.CODE_OK, "1", dialog, true, "Sin Excepciones");
                        } else {
                            listener.responseGuardarCalificacionListener(false, respuesta.getInt("SQLCODE"), "1", dialog, false, "Sin Excepciones");
                        }
                    }else{
                        listener.responseGuardarCalificacionListener(false, 0, "0", dialog, false, "Sin Excepciones");
                    }
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                    listener.responseGuardarCalificacionListener(true, 0, "0", dialog, false, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                listener.responseGuardarCalificacionListener(true, 0, "0", dialog, false, t.getMessage());
            }
        });
    }
}
