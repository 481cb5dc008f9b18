/*
 * Holds one taxi base entry (id, driver package name, name and logo) together with the SQLCODE,
 * SUCCESS and MENSAJE status fields that the Respuesta response types also carry. Each field is
 * read and written through a plain getter and setter, with no validation and nothing derived.
 */
package mx.valdevo.driver.objetos;

public class BaseDeTaxiItem {
    private int ID_BASE_DE_TAXI;
    private String NOMBRE_PAQUETE_DRIVER;
    private String NOMBRE;
    private String LOGO;
    private int SQLCODE;
    private String SUCCESS;
    private String MENSAJE;

    /**
     * Only the four descriptive fields are set here. SQLCODE stays 0 and SUCCESS and MENSAJE stay
     * null until their setters are called.
     */
    public BaseDeTaxiItem(int ID_BASE_DE_TAXI, String NOMBRE_PAQUETE_DRIVER, String NOMBRE, String LOGO) {
        this.ID_BASE_DE_TAXI = ID_BASE_DE_TAXI;
        this.NOMBRE_PAQUETE_DRIVER = NOMBRE_PAQUETE_DRIVER;
        this.NOMBRE = NOMBRE;
        this.LOGO = LOGO;
    }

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

    public int getID_BASE_DE_TAXI() {
        return ID_BASE_DE_TAXI;
    }

    public void setID_BASE_DE_TAXI(int ID_BASE_DE_TAXI) {
        this.ID_BASE_DE_TAXI = ID_BASE_DE_TAXI;
    }

    public String getNOMBRE_PAQUETE_DRIVER() {
        return NOMBRE_PAQUETE_DRIVER;
    }

    public void setNOMBRE_PAQUETE_DRIVER(String NOMBRE_PAQUETE_DRIVER) {
        this.NOMBRE_PAQUETE_DRIVER = NOMBRE_PAQUETE_DRIVER;
    }

    public String getNOMBRE() {
        return NOMBRE;
    }

    public void setNOMBRE(String NOMBRE) {
        this.NOMBRE = NOMBRE;
    }

    public String getLOGO() {
        return LOGO;
    }

    public void setLOGO(String LOGO) {
        this.LOGO = LOGO;
    }
}
