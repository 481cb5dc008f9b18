/*
 * Carries the result of a service-status request: the same SUCCESS, MENSAJE and SQLCODE fields as
 * the other response holders, plus a service status id, each read and written through plain
 * getters and setters.
 */
package mx.valdevo.driver.objetos;

public class RespuestaEstatusServicio {

    private String SUCCESS;
    private String MENSAJE;
    private int SQLCODE;
    /**
     * An int, so an unset status reads as 0 rather than null.
     */
    private int idStatusServicio;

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

    public int getIdStatusServicio() {
        return idStatusServicio; }

    public void setIdStatusServicio(int idStatusServicio) {
        this.idStatusServicio = idStatusServicio; }
}
