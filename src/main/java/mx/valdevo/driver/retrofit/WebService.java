/*
 * Declares the driver's HTTP API to the PHP server as a Retrofit interface and builds one shared
 * client for it. Every call is a form-encoded or multipart POST to a path under URL_BASE and
 * returns the raw ResponseBody, which callers read and parse as JSON themselves. Interface fields
 * are implicitly static and final, so the OkHttp client, the Retrofit instance and the
 * URLS_RETROFIT proxy are each created once, when the interface is first used, and are shared by
 * all callers.
 */
package mx.valdevo.driver.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface WebService{

    /**
     * The system property valdevo.urlBase overrides the default. Retrofit rejects a base URL that
     * does not end in "/", and each relative path such as "cerrar_sesion.php" is resolved under
     * this folder.
     */
    String URL_BASE = System.getProperty("valdevo.urlBase", "http://203.0.113.10/web-service-base-taxi/android/taxista/");

    /**
     * Connect, write and read each get 10 seconds, and a slower server makes the call end in the
     * callback's onFailure with a timeout.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(URL_BASE)
            .client(client)
            .build();

    /**
     * Each method on this proxy returns a new Call, which can run only once through execute or
     * enqueue; clone it to send the same request again.
     */
    WebService URLS_RETROFIT = retrofit.create(WebService.class);

    // API calls

    @FormUrlEncoded
    @POST("cerrar_sesion.php")
    Call<ResponseBody> cerrarSesion(@Field("_idTaxista") int idTaxista,
                                    @Field("_idDispositivo") int idDispositivo);

    /**
     * Sends every value as a string, the driver id included, unlike cerrarSesion whose ids are
     * int; the device fields match those sent by iniciarSesion.
     */
    @FormUrlEncoded
    @POST("validar_session.php")
    Call<ResponseBody> validarSesion(@Field("_idTaxista") String idTaxista,
                                     @Field("_celular") String celular,
                                     @Field("_idAplicacion") String idAplicacion,
                                     @Field("_versionApp") String versionApp,
                                     @Field("_idBaseDeTaxi") String idBaseDeTaxi,
                                     @Field("_uuid") String uuid,
                                     @Field("_modelo") String modelo,
                                     @Field("_versionSO") String versionSO,
                                     @Field("_imei") String imei,
                                     @Field("_token") String token);

    /**
     * Same device and app fields as validarSesion, with the password in place of the driver id.
     */
    @FormUrlEncoded
    @POST("iniciar_sesion.php")
    Call<ResponseBody> iniciarSesion(@Field("_celular") String celular,
                                     @Field("_password") String password,
                                     @Field("_idAplicacion") String idAplicacion,
                                     @Field("_versionApp") String versionApp,
                                     @Field("_idBaseDeTaxi") String idBaseDeTaxi,
                                     @Field("_uuid") String uuid,
                                     @Field("_modelo") String modelo,
                                     @Field("_versionSO") String versionSO,
                                     @Field("_imei") String imei,
                                     @Field("_token") String token);

    @FormUrlEncoded
    @POST("get_documentos.php")
    Call<ResponseBody> getDocuments(@Field("_idTaxista") int idTaxistas,
                                    @Field("_idBaseDeTaxi") int idBaseDeTaxi);

    /**
     * tipoSO is sent as an int, and the sender is named by nombreUsuario rather than by a driver
     * id.
     */
    @FormUrlEncoded
    @POST("enviar_mensaje_chat.php")
    Call<ResponseBody> enviarMensajeChat(@Field("_nombreUsuario") String nombreUsuario,
                                         @Field("_mensaje") String mensaje,
                                         @Field("_token") String token,
                                         @Field("_tipoSO") int tipoSO);

    @FormUrlEncoded
    @POST("actualizar_posicion.php")
    Call<ResponseBody> actualizarPosicion(@Field("_idTaxista") int idTaxista,
                                          @Field("_latitud") double latitud,
                                          @Field("_longitud") double longitud);

    @FormUrlEncoded
    @POST("generar_pago.php")
    Call<ResponseBody> generarPago(@Field("_idTaxista") int idTaxista,
                                   @Field("_idBaseDeTaxi") int idBaseDeTaxi,
                                   @Field("_idMotivoPago") int idMotivoPago,
                                   @Field("_mesesPorPagar") int mesesPorPagar);

    /**
     * Keys must match what the server reads exactly: this call spells the app id key
     * _idAplication, getValdeVoInfo uses _id_aplication, and the login calls use _idAplicacion.
     */
    @FormUrlEncoded
    @POST("get_info_base_de_taxi.php")
    Call<ResponseBody> obtenerInfoBaseDeTaxi(@Field("_idBaseDeTaxi") int idBaseDeTaxi,
                                             @Field("_idAplication") int idAplication);

    /**
     * The list of bases goes in one string field, so the caller formats it before the call.
     */
    @FormUrlEncoded
    @POST("get_info_bases_de_taxi.php")
    Call<ResponseBody> getValdeVoInfo(@Field("_arrayBasesDeTaxi") String arrayBasesDeTaxi,
                                       @Field("_id_aplication") int idAplication);

    @FormUrlEncoded
    @POST("obtener_ruta_mapa.php")
    Call<ResponseBody> obtenerRutaMapa(@Field("_latitudTaxista") double latitudTaxista,
                                       @Field("_longitudTaxista") double longitudTaxista,
                                       @Field("_latitudPasajero") double latitudPasajero,
                                       @Field("_longitudPasajero") double longitudPasajero);

    /**
     * Sends the driver, service and base ids together with the position as latitud and longitud in
     * one request.
     */
    @FormUrlEncoded
    @POST("solicitud_panico.php")
    Call<ResponseBody> enviarSolicitudPanico(@Field("_idTaxista") int idTaxista,
                                             @Field("_idServicio") int idServicio,
                                             @Field("_idBaseDeTaxi") int idBaseDeTaxi,
                                             @Field("_latitud") double latitud,
                                             @Field("_longitud") double longitud);

    @FormUrlEncoded
    @POST("enviar_tarifa.php")
    Call<ResponseBody> enviarTarifa(@Field("_idServicio") int idServicio,
                                   @Field("_tarifa") int tarifa);

    @FormUrlEncoded
    @POST("estatus_servicio.php")
    Call<ResponseBody> estatusServicio(@Field("_idServicio") int idServicio);

    @FormUrlEncoded
    @POST("tomar_servicio.php")
    Call<ResponseBody> tomarServicio(@Field("_idServicio") int idServicio,
                                     @Field("_idTaxista") int idTaxista,
                                     @Field("_latitudTaxista") double latitudTaxista,
                                     @Field("_longitudTaxista") double longitudTaxista,
                                     @Field("_idBaseDeTaxi") int idBaseDeTaxi,
                                     @Field("_tarifa") int tarifa);

    @FormUrlEncoded
    @POST("servicios_cercanos.php")
    Call<ResponseBody> serviciosCercanos(@Field("_latitudTaxista") double latitudTaxista,
                                         @Field("_longitudTaxista") double longitudTaxista,
                                         @Field("_idBaseDeTaxi") int idBaseDeTaxi,
                                         @Field("_idTaxista") int idTaxista);
    /**
     * Posts to actualizar_estatus.php, sending the new status id for the service together with a
     * position.
     */
    @FormUrlEncoded
    @POST("actualizar_estatus.php")
    Call<ResponseBody> actualizarServicio(@Field("_idServicio") int idServicio,
                                          @Field("_idEstatusServicio") int idEstatusServicio,
                                          @Field("_latitud") double latitud,
                                          @Field("_longitud") double longitud);

    /**
     * The rating is a float, so a value such as 4.5 is sent as "4.5".
     */
    @FormUrlEncoded
    @POST("guardar_calificacion.php")
    Call<ResponseBody> guardarCalificacion(@Field("_idServicio") int idServicio,
                                           @Field("_calificacion") float calificacion,
                                           @Field("_comentario") String comentario);


    /**
     * Used by MyFirebaseInstanceIDService after a token refresh. Here the OS version key is
     * _versionSo, not _versionSO as in the login calls, and versionApp is a double, so a code of
     * 12 goes out as "12.0".
     */
    @FormUrlEncoded
    @POST("actualizar_token.php")
    Call<ResponseBody> actualizarTokenTaxista(@Field("_versionSo") String versionSo,
                                              @Field("_uuid") String uuid,
                                              @Field("_modelo") String modelo,
                                              @Field("_imei") String imei,
                                              @Field("_token") String token,
                                              @Field("_versionApp") double versionApp,
                                              @Field("_idTaxista") int idTaxista,
                                              @Field("_idAplicacion") int idAplicacion);

    @FormUrlEncoded
    @POST("get_solicitudes_panico.php")
    Call<ResponseBody> getSolicitudesPanico(@Field("_idBaseDeTaxi") int idBaseDeTaxi);

    /**
     * Multipart upload: the file part carries its own form name and file name, while the driver id
     * and the file type id are RequestBody parts named here.
     */
    @Multipart
    @POST("subir_archivo.php")
    Call<ResponseBody> uploadFile(@Part MultipartBody.Part file,
                                  @Part("_idTaxista") RequestBody id_taxista,
                                  @Part("_idTipoArchivo") RequestBody id_tipo_archivo);
}
