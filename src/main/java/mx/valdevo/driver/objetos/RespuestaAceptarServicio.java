/*
 * Holds the reply to accepting a service: the SUCCESS, MENSAJE and SQLCODE status fields; the
 * passenger's name, phone, id, device type and token; the origin and destination descriptions and
 * coordinates; route info; a nested ConfiguracionTaxista; and a premium value. Coordinates are
 * stored as strings, and the four Parsed methods turn them into doubles, with an empty string
 * mapped to 0. routeInfo is reached through two getter and setter pairs.
 */
package mx.valdevo.driver.objetos;

public class RespuestaAceptarServicio {
    private String SUCCESS;
    private String MENSAJE;
    private int SQLCODE;
    private String nombre;
    private String apellidos;
    private String celular;
    private String descripcionOrigen;
    /**
     * Coordinates are kept as text. Callers that need numbers use the matching Parsed getter.
     */
    private String latitudPasajeroOrigen;
    private String longitudPasajeroOrigen;
    private int tipoSoDispositivoPasajero;
    /**
     * This nested object is null until it is set, so callers must check it before reading its
     * fields.
     */
    private ConfiguracionTaxista configuracionTaxista;
    /**
     * One field sits behind both getRouteInfo/setRouteInfo and getRutaInfo/setRutaInfo.
     */
    private String routeInfo;
    private String descripcionDestino;
    private String referencia;
    private String token;
    private int idPasajero;
    private String latitudPasajeroDestino;
    private String longitudPasajeroDestino;
    private int taxistaPremium;

    public String getLatitudPasajeroDestino() {
        return latitudPasajeroDestino;
    }

    public void setLatitudPasajeroDestino(String latitudPasajeroDestino) {
        this.latitudPasajeroDestino = latitudPasajeroDestino;
    }

    public String getLongitudPasajeroDestino() {
        return longitudPasajeroDestino;
    }

    public void setLongitudPasajeroDestino(String longitudPasajeroDestino) {
        this.longitudPasajeroDestino = longitudPasajeroDestino;
    }

    public String getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(String routeInfo) {
        this.routeInfo = routeInfo;
    }

    /**
     * An alias of getRouteInfo. For example, after setRouteInfo("x"), getRutaInfo() returns "x".
     */
    public String getRutaInfo() {
        return routeInfo;
    }

    public void setRutaInfo(String rutaInfo) {
        this.routeInfo = rutaInfo;
    }

    public ConfiguracionTaxista getConfiguracionTaxista() {
        return configuracionTaxista;
    }

    public void setConfiguracionTaxista(ConfiguracionTaxista configuracionTaxista) {
        this.configuracionTaxista = configuracionTaxista;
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

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getDescripcionOrigen() {
        return descripcionOrigen;
    }

    public void setDescripcionOrigen(String descripcionOrigen) {
        this.descripcionOrigen = descripcionOrigen;
    }

    public String getDescripcionDestino() {
        return descripcionDestino;
    }

    public void setDescripcionDestino(String descripcionDestino) {
        this.descripcionDestino = descripcionDestino;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public int getTipoSoDispositivoPasajero() {
        return tipoSoDispositivoPasajero;
    }

    public void setTipoSoDispositivoPasajero(int tipoSoDispositivoPasajero) {
        this.tipoSoDispositivoPasajero = tipoSoDispositivoPasajero;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLatitudPasajeroOrigen() {
        return latitudPasajeroOrigen;
    }

    public void setLatitudPasajeroOrigen(String latitudPasajeroOrigen) {
        this.latitudPasajeroOrigen = latitudPasajeroOrigen;
    }

    public String getLongitudPasajeroOrigen() {
        return longitudPasajeroOrigen;
    }

    public void setLongitudPasajeroOrigen(String longitudPasajeroOrigen) {
        this.longitudPasajeroOrigen = longitudPasajeroOrigen;
    }

    public int getIdPasajero() {
        return idPasajero;
    }

    public void setIdPasajero(int idPasajero) {
        this.idPasajero = idPasajero;
    }

    public int getTaxistaPremium() {
        return taxistaPremium;
    }

    public void setTaxistaPremium(int taxistaPremium) {
        this.taxistaPremium = taxistaPremium;
    }

    /**
     * "19.4326" gives 19.4326 and "" gives 0.0. Non-numeric text makes Double.parseDouble throw
     * NumberFormatException. The field must be non-null because equals is called on it.
     */
    public double getLatitudPasajeroOrigenParsed() {
        return latitudPasajeroOrigen.equals("") ? 0 : Double.parseDouble(latitudPasajeroOrigen);
    }

    public double getLongitudPasajeroOrigenParsed() {
        return longitudPasajeroOrigen.equals("") ? 0 : Double.parseDouble(longitudPasajeroOrigen);
    }

    /**
     * The destination coordinates follow the same rule as the origin: an empty string gives 0.0,
     * anything else goes through Double.parseDouble.
     */
    public double getLatitudPasajeroDestinoParsed() {
        return latitudPasajeroDestino.equals("") ? 0 : Double.parseDouble(latitudPasajeroDestino);
    }

    public double getLongitudPasajeroDestinoParsed() {
        return longitudPasajeroDestino.equals("") ? 0 : Double.parseDouble(longitudPasajeroDestino);
    }

}
