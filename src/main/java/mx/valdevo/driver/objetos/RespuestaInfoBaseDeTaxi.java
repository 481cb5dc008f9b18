/*
 * Holds the reply to a taxi-base information lookup: SUCCESS, MENSAJE and SQLCODE, plus the base's
 * NOMBRE and a logo URL, each stored and returned unchanged.
 */
package mx.valdevo.driver.objetos;

public class RespuestaInfoBaseDeTaxi {

    /**
     * Kept as plain text; nothing here checks that it is a well-formed URL.
     */
    private String urlLogo;
    private String SUCCESS;
    private String MENSAJE;
    private int SQLCODE;
    private String NOMBRE;

    public String getNOMBRE() {
        return NOMBRE; }

    public void setNOMBRE(String NOMBRE) {
        this.NOMBRE = NOMBRE; }

    public String getSUCCESS() {
        return SUCCESS; }

    public void setSUCCESS(String SUCCESS) {
        this.SUCCESS = SUCCESS; }

    public String getMENSAJE() {
        return MENSAJE; }

    public void setMENSAJE(String MENSAJE) {
        this.MENSAJE = MENSAJE; }

    public int getSQLCODE() {
        return SQLCODE; }

    public void setSQLCODE(int SQLCODE) {
        this.SQLCODE = SQLCODE; }

    public String getUrlLogo() {
        return urlLogo; }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo; }
}
