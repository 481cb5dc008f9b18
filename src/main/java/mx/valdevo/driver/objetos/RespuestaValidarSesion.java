/*
 * Gathers what a session-validation request returns about a driver: status fields, identity,
 * device ids, premium subscription details, vehicle data, a ConfiguracionTaxista object and a
 * token. Every member is a plain get/set pair except getApellido, getMENSAJE and getNombre, which
 * return their field passed through Utils.getNormalString. Nothing is validated or derived between
 * fields, so callers must keep related values in agreement themselves, such as the premium date
 * string and its separate day, month and year parts.
 */
package mx.valdevo.driver.objetos;

import mx.valdevo.driver.utils.Utils;

public class RespuestaValidarSesion {

    private String SUCCESS;
    private String MENSAJE;
    private String apellido;
    private String nombre;
    private int SQLCODE;
    private int idTaxista;
    /**
     * Held by reference: the getter hands back this same object, so changes made through it show
     * up in this response.
     */
    private ConfiguracionTaxista configuracionTaxista;
    /**
     * A boxed Double, unlike the other numbers here, so it stays null until set, and unboxing an
     * unset value into a double throws NullPointerException.
     */
    private Double promedioCalificacion;
    /**
     * Activity is an int, not a boolean, and defaults to 0 until set.
     */
    private int taxistaActivo;
    private String urlFoto;
    /**
     * The expiry date is stored both as this string and as the separate day, month and year ints
     * below; setting one never updates the others.
     */
    private String fechaExpiracionPremium;
    /**
     * An int flag that defaults to 0 and is independent of precioPremium and the expiry fields.
     */
    private int premium;
    private int idDispositivo;
    private double precioPremium;
    /**
     * Declared in day, year, month order, while the accessors come in day, month, year order; all
     * three default to 0 when unset.
     */
    private int diaExpiracionPremium;
    private int anioExpiracionPremium;
    private int mesExpiracionPremium;
    /**
     * A primitive boolean, so an unset value reads as false; its getter is isPagoPendiente rather
     * than getPagoPendiente.
     */
    private boolean pagoPendiente;
    private String taxistaCellPhone;
    /**
     * Device identifiers are kept as text exactly as given; idDispositivo above is a separate int.
     */
    private String imei;
    private String uuid;
    private String marcaAuto;
    private String modeloAuto;
    private String color;
    private String placas;
    private String tokenTaxista;

    public String getTokenTaxista() {
        return tokenTaxista; }

    public void setTokenTaxista(String tokenTaxista) {
        this.tokenTaxista = tokenTaxista; }

    public String getImei() {
        return imei; }

    public void setImei(String imei) {
        this.imei = imei; }

    public String getUuid() {
        return uuid; }

    public void setUuid(String uuid) {
        this.uuid = uuid; }

    public String getTaxistaCellPhone() {
        return taxistaCellPhone; }

    public void setTaxistaCellPhone(String taxistaCellPhone) {
        this.taxistaCellPhone = taxistaCellPhone; }

    public boolean isPagoPendiente() {
        return pagoPendiente; }

    public void setPagoPendiente(boolean pagoPendiente) {
        this.pagoPendiente = pagoPendiente; }

    public double getPrecioPremium() {
        return precioPremium; }

    public void setPrecioPremium(double precioPremium) {
        this.precioPremium = precioPremium; }

    public int getDiaExpiracionPremium() {
        return diaExpiracionPremium; }

    public void setDiaExpiracionPremium(int diaExpiracionPremium) {
        this.diaExpiracionPremium = diaExpiracionPremium; }

    public int getMesExpiracionPremium() {
        return mesExpiracionPremium; }

    public void setMesExpiracionPremium(int mesExpiracionPremium) {
        this.mesExpiracionPremium = mesExpiracionPremium; }

    public int getAnioExpiracionPremium() {
        return anioExpiracionPremium; }

    public void setAnioExpiracionPremium(int anioExpiracionPremium) {
        this.anioExpiracionPremium = anioExpiracionPremium; }

    public String getFechaExpiracionPremium() {
        return fechaExpiracionPremium; }

    public void setFechaExpiracionPremium(String fechaExpiracionPremium) {
        this.fechaExpiracionPremium = fechaExpiracionPremium; }

    public int getIdDispositivo() {
        return idDispositivo; }

    public void setIdDispositivo(int idDispositivo) {
        this.idDispositivo = idDispositivo; }

    /**
     * Returns apellido through Utils.getNormalString on every read; the field itself keeps the raw
     * value from setApellido.
     */
    public String getApellido() {
        return Utils.getNormalString(apellido); }

    public void setApellido(String apellido) {
        this.apellido = apellido; }

    public ConfiguracionTaxista getConfiguracionTaxista() {
        return configuracionTaxista; }

    public void setConfiguracionTaxista(ConfiguracionTaxista configuracionTaxista) {
        this.configuracionTaxista = configuracionTaxista; }

    public String getSUCCESS() {
        return SUCCESS; }

    public void setSUCCESS(String SUCCESS) {
        this.SUCCESS = SUCCESS; }

    /**
     * As with apellido and nombre, the message goes through Utils.getNormalString, while
     * getSUCCESS returns its field as stored.
     */
    public String getMENSAJE() {
        return Utils.getNormalString(MENSAJE); }

    public void setMENSAJE(String MENSAJE) {
        this.MENSAJE = MENSAJE; }

    public int getSQLCODE() {
        return SQLCODE; }

    public void setSQLCODE(int SQLCODE) {
        this.SQLCODE = SQLCODE; }

    public int getIdTaxista() {
        return idTaxista; }

    public void setIdTaxista(int idTaxista) {
        this.idTaxista = idTaxista; }

    public String getNombre() {
        return Utils.getNormalString(nombre); }

    public void setNombre(String nombre) {
        this.nombre = nombre; }

    public int getTaxistaActivo() {
        return taxistaActivo; }

    public void setTaxistaActivo(int taxistaActivo) {
        this.taxistaActivo = taxistaActivo; }

    public String getUrlFoto() {
        return urlFoto; }

    public void setUrlFoto(String urlFoto) {
        this.urlFoto = urlFoto; }

    public Double getPromedioCalificacion() {
        return promedioCalificacion; }

    public void setPromedioCalificacion(Double promedioCalificacion) {
        this.promedioCalificacion = promedioCalificacion; }

    public int getPremium() {
        return premium; }

    public void setPremium(int premium) {
        this.premium = premium; }

    /**
     * The vehicle fields (marca, modelo, placas, color) are returned exactly as stored, with no
     * Utils.getNormalString pass.
     */
    public String getMarcaAuto() {
        return marcaAuto; }

    public void setMarcaAuto(String marcaAuto) {
        this.marcaAuto = marcaAuto; }

    public String getModeloAuto() {
        return modeloAuto; }

    public void setModeloAuto(String modeloAuto) {
        this.modeloAuto = modeloAuto; }

    public String getPlacas() {
        return placas; }

    public void setPlacas(String placas) {
        this.placas = placas; }

    public String getColor() {
        return color; }

    public void setColor(String color) {
        this.color = color; }
}
