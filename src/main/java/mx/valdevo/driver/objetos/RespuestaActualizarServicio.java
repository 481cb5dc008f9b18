/*
 * Holds the reply to a service update: the SUCCESS, MENSAJE and SQLCODE status fields plus an int
 * service status id, each with a plain getter and setter and no checks.
 */
package mx.valdevo.driver.objetos;

public class RespuestaActualizarServicio {
    private String SUCCESS;
    private String MENSAJE;
    private int SQLCODE;
    /**
     * This value stays 0 until it is set.
     */
    private int idEstatusServicio;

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

    public int getIdEstatusServicio() {
        return idEstatusServicio;
    }

    public void setIdEstatusServicio(int idEstatusServicio) {
        this.idEstatusServicio = idEstatusServicio;
    }

}
