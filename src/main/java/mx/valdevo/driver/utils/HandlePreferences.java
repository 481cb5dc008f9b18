package mx.valdevo.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import mx.valdevo.driver.objetos.CalificacionPasajero;
import mx.valdevo.driver.objetos.ConfiguracionTaxista;
import mx.valdevo.driver.objetos.RespuestaAceptarServicio;
import mx.valdevo.driver.objetos.RespuestaGenerarPago;
import mx.valdevo.driver.objetos.RespuestaValidarSesion;

public class HandlePreferences {

    Context context;
    private SharedPreferences preferencesAplication;
    private SharedPreferences.Editor editorAplication;

    public HandlePreferences(Context context){
        this.context = context;
        initPreferences();
    }

    private void initPreferences(){
        preferencesAplication = context.getSharedPreferences("APLICATION", Context.MODE_PRIVATE);
    }

    private String encryptInt(int encriptar){
        String intString = EncriptarAes.encrypt(context,""+encriptar);
        if(intString==null || intString.isEmpty())
            intString="0";
        return intString;
    }

    private int decrypInt(String intEncrypt){
        int id = 0;
        if(!intEncrypt.equals("0")) {
            String decrypted = EncriptarAes.decrypt(context, intEncrypt);
            if (decrypted != null && !decrypted.isEmpty())
                id = Integer.parseInt(decrypted);
        }
        return id;
    }

    private String encryptString(String stringEncrypt){
        String encrypted = EncriptarAes.encrypt(context, stringEncrypt);
        if (encrypted==null || encrypted.isEmpty()){
            encrypted = "";
        }
        return encrypted;
    }

    private String decryptString(String stringEncrypt){
        String decrypted;
        if(stringEncrypt.isEmpty())
            decrypted = "";
        else if(stringEncrypt.equals("0"))
            decrypted = "0";
        else{
            decrypted = EncriptarAes.decrypt(context, stringEncrypt);
            if(decrypted == null || decrypted.isEmpty())
                decrypted = "";
        }
        return decrypted;
    }

    public void setIdBaseDeTaxi(int idBaseDeTaxi){
        String idBaseDeTaxiString = encryptInt(idBaseDeTaxi);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("WaPJuKDbGdMFKh0+L8XqJA==",idBaseDeTaxiString);
        editorAplication.apply();
    }

    public int getIdBaseDeTaxi(){
        String intIdBaseDeTaxi = preferencesAplication.getString("WaPJuKDbGdMFKh0+L8XqJA==", "0");
        return decrypInt(intIdBaseDeTaxi);
    }

    public void setBaseDeTaxiRegistered(int idBaseDeTaxi){
        String idBaseDeTaxiRegistered = encryptInt(idBaseDeTaxi);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("eC5v/iEvZOGTU++kdmO6t6t8+yPmWE489JD4GQWWtWU=",idBaseDeTaxiRegistered);
        editorAplication.apply();
    }

    public int getBaseDeTaxiRegistered(){
        String intIdBaseDeTaxiRegistered = preferencesAplication.getString("eC5v/iEvZOGTU++kdmO6t6t8+yPmWE489JD4GQWWtWU=", "0");
        return decrypInt(intIdBaseDeTaxiRegistered);
    }

    public boolean isRegistered(){
        return !(getBaseDeTaxiRegistered()==0) && getBaseDeTaxiRegistered() == getIdBaseDeTaxi();
    }

    public void setPermisoGrabar(String grabar){
        String encrypted = encryptString(grabar);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("vzIspbyOn5GyLt3MohF9==",encrypted);
        editorAplication.apply();
    }

    public int getPermisoGrabar(){
        String permiso = decryptString(preferencesAplication.getString("vzIspbyOn5GyLt3MohF9==", "0"));
        return permiso.isEmpty() ? 0 : Integer.parseInt(permiso);
    }

    public void setTaxistaToken(String token){
        String encrypted = encryptString(token);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("QRoYwlBfsvEC6ruD8PIHFw==",encrypted);
        editorAplication.apply();
    }

    public String getTaxistaToken(){
        return decryptString(preferencesAplication.getString("QRoYwlBfsvEC6ruD8PIHFw==", ""));
    }

    public void setUrlLogoBaseDeTaxi(String urlLogo){
        String encrypted = encryptString(urlLogo);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("PsXh6wp1c0j77+u7u+Uk1hvKQhmR5seUTGd/Mx5N0XU=",encrypted);
        editorAplication.apply();
    }

    public String getUrlLogoBaseDeTaxi(){
        return decryptString(preferencesAplication.getString("PsXh6wp1c0j77+u7u+Uk1hvKQhmR5seUTGd/Mx5N0XU=", ""));
    }

    public void setNameBaseDeTaxi(String name){
        String encrypted = encryptString(name);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("p21gF5VXdQ6hwDRDg8aa1B3gY+SDYPHmt6gzPepF1Tc=",encrypted);
        editorAplication.apply();
    }

    public String getNameBaseDeTaxi(){
        return decryptString(preferencesAplication.getString("p21gF5VXdQ6hwDRDg8aa1B3gY+SDYPHmt6gzPepF1Tc=", ""));
    }

    //Cuenta para el taxista
    public void setLoginValidarSesion(RespuestaValidarSesion validarSesion){
        Gson gson = new Gson();
        String json = gson.toJson(validarSesion);
        json = encryptString(json);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("XRRt6RnE0/vzIspbyOn5GyLt3MSDzEzSUIDyP1WwKVA=", json);
        editorAplication.apply();
    }

    public RespuestaValidarSesion getLoginValidarSesion(){
        Gson gson = new Gson();
        String json = preferencesAplication.getString("XRRt6RnE0/vzIspbyOn5GyLt3MSDzEzSUIDyP1WwKVA=", "");
        json = decryptString(json);
        return gson.fromJson(json, RespuestaValidarSesion.class);
    }

    public void cerrarSesion(){
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("XRRt6RnE0/vzIspbyOn5GyLt3MSDzEzSUIDyP1WwKVA=","");
        editorAplication.putString("eC5v/iEvZOGTU++kdmO6t6t8+yPmWE489JD4GQWWtWU=","0");
        editorAplication.apply();
    }

    /***Configuracion del taxista***/

    public void setConfiguracionTaxista(String configuracionTaxista){
        String encrypted = encryptString(configuracionTaxista);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("DUj1WlQ4jzX/N0bFXo32Hwmal8309QuWuR/JqHRdLvI=", encrypted);
        editorAplication.apply();
    }

    public ConfiguracionTaxista getConfiguracionTaxista(){
        Gson gson = new Gson();
        String json = decryptString(preferencesAplication.getString("DUj1WlQ4jzX/N0bFXo32Hwmal8309QuWuR/JqHRdLvI=", ""));
        return gson.fromJson(json, ConfiguracionTaxista.class);
    }

    /***Estatus del mapFragment***/

    public void setMapServicioFragmentActivo(boolean activo){
        editorAplication = preferencesAplication.edit();
        editorAplication.putBoolean("4DwJR+c9p2X3ISo7TJsCjvV7Ly1njA8bZN7QKg7vveA=",activo);
        editorAplication.apply();
    }

    public boolean getMapServicioFragmentActivo(){
        return preferencesAplication.getBoolean("4DwJR+c9p2X3ISo7TJsCjvV7Ly1njA8bZN7QKg7vveA=",false);
    }

    public void setChatActivityActivo(boolean activo){
        editorAplication = preferencesAplication.edit();
        editorAplication.putBoolean("F9+fanvKs0QZcl4/XTG3comCzugPCHvTgaVoBCgXF+w=",activo);
        editorAplication.apply();
    }

    public boolean getChatActivityActivo(){
        return preferencesAplication.getBoolean("F9+fanvKs0QZcl4/XTG3comCzugPCHvTgaVoBCgXF+w=",false);
    }

    public void setRespuestaValidarSesion(RespuestaValidarSesion datosTaxista){
        Gson gson = new Gson();
        String json = gson.toJson(datosTaxista);
        json = encryptString(json);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("5QVKzfn9Fkg6hUEGm8c+mttcyVwbJtexPdrf9wEsBgE=", json);
        editorAplication.apply();
    }

    public RespuestaValidarSesion getRespuestaValidarSesion(){
        Gson gson = new Gson();
        String json = preferencesAplication.getString("5QVKzfn9Fkg6hUEGm8c+mttcyVwbJtexPdrf9wEsBgE=", "");
        json = decryptString(json);
        return gson.fromJson(json, RespuestaValidarSesion.class);
    }

    public void setRespuestaGenerarPago(RespuestaGenerarPago pagoObject){
        Gson gson = new Gson();
        String json = gson.toJson(pagoObject);
        json = encryptString(json);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("5QVKzfn9Fkg6hUEGm8c+mp2zy/nUkPRz0Hdsr/UhayY=", json);
        editorAplication.apply();
    }

    public RespuestaGenerarPago getRespuestaGenerarPago(){
        Gson gson = new Gson();
        String json = preferencesAplication.getString("5QVKzfn9Fkg6hUEGm8c+mp2zy/nUkPRz0Hdsr/UhayY=", "");
        json = decryptString(json);
        return gson.fromJson(json, RespuestaGenerarPago.class);
    }

    public boolean isAliveMainActivity(){
        return preferencesAplication.getBoolean("P8ol8Ad5EM+sTsrSHqg0frxOZLZIJF/nSEUnnKFb9y4=", false);
    }

    public void setAliveMainActivity(boolean alive){
        editorAplication = preferencesAplication.edit();
        editorAplication.putBoolean("P8ol8Ad5EM+sTsrSHqg0frxOZLZIJF/nSEUnnKFb9y4=", alive);
        editorAplication.apply();
    }

    public void setAbrirChat(boolean abrir){
        editorAplication = preferencesAplication.edit();
        editorAplication.putBoolean("rwNk3EOv/YFuCenYuI4Hcw==", abrir);
        editorAplication.apply();
    }

    public boolean abrirChat(){
        return preferencesAplication.getBoolean("rwNk3EOv/YFuCenYuI4Hcw==", false);
    }

    public void setCalificacionPendiente(boolean pendiente){
        editorAplication = preferencesAplication.edit();
        editorAplication.putBoolean("lfIvNg3LBbmu/eWJV5Li2DgODvt+s+TpcVdjWPasp4A=", pendiente);
        editorAplication.apply();
    }

    public boolean getCalificaionPendiente(){
        return preferencesAplication.getBoolean("lfIvNg3LBbmu/eWJV5Li2DgODvt+s+TpcVdjWPasp4A=", false);
    }

    public void setJsonCalificacion(CalificacionPasajero calificacionObject){
        Gson gson = new Gson();
        String json = gson.toJson(calificacionObject);
        json = encryptString(json);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("chTzbPXD6eD+xAOtgEyDRD3oTFv/2V8QqS9WZ7+lc1Q=", json);
        editorAplication.apply();
    }

    public CalificacionPasajero getObjectCalificacion(){
        Gson gson = new Gson();
        String json = preferencesAplication.getString("chTzbPXD6eD+xAOtgEyDRD3oTFv/2V8QqS9WZ7+lc1Q=", "");
        json = decryptString(json);
        return gson.fromJson(json, CalificacionPasajero.class);
    }

    public void setConnected(boolean connected){
        editorAplication = preferencesAplication.edit();
        editorAplication.putBoolean("i7kFWFFaKJpSKm4xc3Uhww==", connected);
        editorAplication.apply();
    }

    public boolean getConnected(){
        return preferencesAplication.getBoolean("i7kFWFFaKJpSKm4xc3Uhww==",true);
    }

    public void setLastLatitudTaxista(double latitud){
        String latitudTaxista = ""+latitud;
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("HBfHQ5mu4TF8TptLua1Qdg==",latitudTaxista);
        editorAplication.apply();
    }

    public double getLastLatitud(){
        String latitud = preferencesAplication.getString("HBfHQ5mu4TF8TptLua1Qdg==", "0.0");
        return Double.parseDouble(latitud);
    }

    public void setLastLongitudTaxista(double longitud){
        String longitudTaxista = ""+longitud;
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("tJH+be+xtC73Jp5yiWkUJA==",longitudTaxista);
        editorAplication.apply();
    }

    public double getLastLongitud(){
        String longitud = preferencesAplication.getString("tJH+be+xtC73Jp5yiWkUJA==", "0.0");
        return Double.parseDouble(longitud);
    }

    public void setMensajesPendientes(int mensajesPendientes){
        String mensajesPendietesString = encryptInt(mensajesPendientes);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("S6p1hWmJvFp3JyYC7DBH8zAbdARjfzPnYBmyi6JcXK4=", mensajesPendietesString);
        editorAplication.apply();
    }

    public int getMensajesPendientes(){
        String mensajesPendientes = preferencesAplication.getString("S6p1hWmJvFp3JyYC7DBH8zAbdARjfzPnYBmyi6JcXK4=", "0");
        return decrypInt(mensajesPendientes);
    }

    public void handleClearServiceData(){
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("5QVKzfn9Fkg6hUEGm8c+mqUC00NWwZTEK12Vb+37G86nByuGGO4YAD9ZJ/fpcEux","");
        editorAplication.putString("gwPeRNBTPHrFY+UxsME7Pw==","0");
        editorAplication.putString("a6PAVJzwLRj32JKQ5WmkKQ==","0");
        editorAplication.putString("R6uykVytV6RQlOYmUnyjSvhBGb/ySJYO5u0fdn6RNEU=","0");
        editorAplication.apply();
    }

    public void setRespuestaAceptarServicio(String respuestaAceptarServicio){
        String encrypted = encryptString(respuestaAceptarServicio);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("5QVKzfn9Fkg6hUEGm8c+mqUC00NWwZTEK12Vb+37G86nByuGGO4YAD9ZJ/fpcEux", encrypted);
        editorAplication.apply();
    }

    public RespuestaAceptarServicio getRespuestaAceptarServicio(){
        Gson gson = new Gson();
        String json = preferencesAplication.getString("5QVKzfn9Fkg6hUEGm8c+mqUC00NWwZTEK12Vb+37G86nByuGGO4YAD9ZJ/fpcEux", "");
        json = decryptString(json);
        return gson.fromJson(json, RespuestaAceptarServicio.class);
    }

    public void setIdServicio(int idServicio){
        String idServicioString = encryptInt(idServicio);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("gwPeRNBTPHrFY+UxsME7Pw==",idServicioString);
        editorAplication.apply();
    }

    public int getIdServicio(){
        String idServicio = preferencesAplication.getString("gwPeRNBTPHrFY+UxsME7Pw==", "0");
        return decrypInt(idServicio);
    }

    public void setServiceStatus(int serviceStatus){
        String servicioEstatus = encryptInt(serviceStatus);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("a6PAVJzwLRj32JKQ5WmkKQ==",servicioEstatus);
        editorAplication.apply();
    }

    public int getServiceStatus(){
        String estatusServicio = preferencesAplication.getString("a6PAVJzwLRj32JKQ5WmkKQ==", "0");
        return decrypInt(estatusServicio);
    }

    public void setLastServiceStatus(int serviceStatus){
        String servicioEstatus = encryptInt(serviceStatus);
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("R6uykVytV6RQlOYmUnyjSvhBGb/ySJYO5u0fdn6RNEU=",servicioEstatus);
        editorAplication.apply();
    }

    public int getLastServiceStatus(){
        String estatusServicio = preferencesAplication.getString("R6uykVytV6RQlOYmUnyjSvhBGb/ySJYO5u0fdn6RNEU=", "0");
        return decrypInt(estatusServicio);
    }

    public void setLastLocationTaxista(String locationTaxista){
        editorAplication = preferencesAplication.edit();
        editorAplication.putString("+6uf1xqCZWvwpjy/1UYGZfGXi2Q39WPCMItm6NuMKJs=",locationTaxista);
        editorAplication.apply();
    }

    public String getLastLocationTaxista(){
        return preferencesAplication.getString("+6uf1xqCZWvwpjy/1UYGZfGXi2Q39WPCMItm6NuMKJs=", "0.0,0.0");
    }

}
