/*
 * Bundles the reply to a payment-generation request: SUCCESS, MENSAJE and SQLCODE, the payment and
 * driver ids, reference, folio, amount due, three expiration fields, and contact and instruction
 * texts. Most members are plain get/set pairs. The getters for MENSAJE, nombre, email and step1 to
 * step3 instead return their field passed through Utils.getNormalString, so reading them can
 * differ from the raw value given to the setter. Nothing is validated or derived between fields.
 */
package mx.valdevo.driver.objetos;

import mx.valdevo.driver.utils.Utils;

public class RespuestaGenerarPago {

    private String SUCCESS;
    private String MENSAJE;
    private int SQLCODE;
    private int idPagoTaxista;
    private int idTaxista;
    private String referencia;
    /**
     * A primitive double, so an amount that was never set reads as 0.0 and cannot be told apart
     * from a zero charge.
     */
    private double montoAPagar;
    /**
     * Expiration is kept in three string fields: this one, an epoch form and a ComproPago form.
     * None is parsed or cross-checked here, so whoever fills them must keep them consistent.
     */
    private String fechaExpiracionPago;
    private String fechaExpiracionPagoEpoch;
    private String fechaExpiracionComproPago;
    private String nombre;
    private String idComproPago;
    private String email;
    /**
     * The step texts are stored as given and only passed through Utils.getNormalString when read.
     */
    private String step1;
    private String step2;
    private String step3;
    private String folio;

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getIdComproPago() {
        return idComproPago; }

    public void setIdComproPago(String idComproPago) {
        this.idComproPago = idComproPago; }

    public String getSUCCESS() {
        return SUCCESS; }

    public void setSUCCESS(String SUCCESS) {
        this.SUCCESS = SUCCESS; }

    /**
     * Unlike getSUCCESS, this getter runs the message through Utils.getNormalString on every read,
     * while the field keeps exactly what setMENSAJE stored.
     */
    public String getMENSAJE() {
        return Utils.getNormalString(MENSAJE); }

    public void setMENSAJE(String MENSAJE) {
        this.MENSAJE = MENSAJE; }

    public int getSQLCODE() {
        return SQLCODE; }

    public void setSQLCODE(int SQLCODE) {
        this.SQLCODE = SQLCODE; }

    public int getIdPagoTaxista() {
        return idPagoTaxista; }

    public void setIdPagoTaxista(int idPagoTaxista) {
        this.idPagoTaxista = idPagoTaxista; }

    public int getIdTaxista() {
        return idTaxista; }

    public void setIdTaxista(int idTaxista) {
        this.idTaxista = idTaxista; }

    public String getReferencia() {
        return referencia; }

    public void setReferencia(String referencia) {
        this.referencia = referencia; }

    public double getMontoAPagar() {
        return montoAPagar; }

    public void setMontoAPagar(double montoAPagar) {
        this.montoAPagar = montoAPagar; }

    public String getFechaExpiracionPago() {
        return fechaExpiracionPago; }

    public void setFechaExpiracionPago(String fechaExpiracionPago) {
        this.fechaExpiracionPago = fechaExpiracionPago; }

    public String getFechaExpiracionPagoEpoch() {
        return fechaExpiracionPagoEpoch; }

    public void setFechaExpiracionPagoEpoch(String fechaExpiracionPagoEpoch) {
        this.fechaExpiracionPagoEpoch = fechaExpiracionPagoEpoch; }

    public String getFechaExpiracionComproPago() {
        return fechaExpiracionComproPago; }

    public void setFechaExpiracionComproPago(String fechaExpiracionComproPago) {
        this.fechaExpiracionComproPago = fechaExpiracionComproPago; }

    /**
     * Applies the same read-time pass as getMENSAJE; getEmail and the step getters below do
     * likewise, but getReferencia and getFolio do not.
     */
    public String getNombre() {
        return Utils.getNormalString(nombre); }

    public void setNombre(String nombre) {
        this.nombre = nombre; }

    public String getEmail() {
        return Utils.getNormalString(email); }

    public void setEmail(String email) {
        this.email = email; }

    public String getStep1() {
        return Utils.getNormalString(step1); }

    public void setStep1(String step1) {
        this.step1 = step1; }

    public String getStep2() {
        return Utils.getNormalString(step2); }

    public void setStep2(String step2) {
        this.step2 = step2; }

    public String getStep3() {
        return Utils.getNormalString(step3); }

    public void setStep3(String step3) {
        this.step3 = step3; }
}
