/*
 * Holds the result of a close-session call: a SUCCESS flag kept as text, a MENSAJE message and an
 * integer SQLCODE.
 */
package mx.valdevo.driver.objetos;

public class RespuestaCerrarSesion {

    private String SUCCESS;
    private String MENSAJE;
    /**
     * A primitive int, so it reads 0 until setSQLCODE is called.
     */
    private int SQLCODE;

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
}
