/*
 * Carries a map-route reply: SUCCESS and MENSAJE as text and routeInfo as one string. Unlike the
 * sibling response holders, it has no SQLCODE.
 */
package mx.valdevo.driver.objetos;

public class RespuestaRutaMapa {

    private String SUCCESS;
    private String MENSAJE;
    private String routeInfo;

    public String getSUCCESS() {
        return SUCCESS; }

    public void setSUCCESS(String SUCCESS) {
        this.SUCCESS = SUCCESS; }

    public String getMENSAJE() {
        return MENSAJE; }

    public void setMENSAJE(String MENSAJE) {
        this.MENSAJE = MENSAJE; }

    public String getRouteInfo() {
        return routeInfo; }

    public void setRouteInfo(String routeInfo) {
        this.routeInfo = routeInfo; }
}
