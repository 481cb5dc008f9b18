/*
 * Holds the status reply to a position update: the SUCCESS and MENSAJE strings and an int SQLCODE,
 * each read and written through a plain getter and setter.
 */
package mx.valdevo.driver.objetos;

public class RespuestaActualizarPosicion {
    private String SUCCESS;
    private String MENSAJE;
    private int SQLCODE;

    public String getSUCCESS() {
        return SUCCESS;
    }

    public void setSUCCESS(String SUCCESS) {
        this.SUCCESS = SUCCESS;
    }

    public String getMENSAJE() {
        return MENSAJE;
    }

    public void setMENSAJE(String MENSAJE) {
        this.MENSAJE = MENSAJE;
    }

    public int getSQLCODE() {
        return SQLCODE;
    }

    public void setSQLCODE(int SQLCODE) {
        this.SQLCODE = SQLCODE;
    }
}
