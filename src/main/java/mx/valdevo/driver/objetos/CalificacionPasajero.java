/*
 * Carries a passenger rating: the passenger, driver and service ids, a numeric score and a comment
 * text. Each is exposed through a plain getter and setter with no checks.
 */
package mx.valdevo.driver.objetos;

public class CalificacionPasajero {
    private int idPasajer;
    private int idTaxista;
    private int idServicio;
    /**
     * A float can hold fractional scores such as 4.5. No range is enforced here.
     */
    private float calificacion;
    private String comentarios;

    public int getIdPasajer() {
        return idPasajer;
    }

    public void setIdPasajer(int idPasajer) {
        this.idPasajer = idPasajer;
    }

    public int getIdTaxista() {
        return idTaxista;
    }

    public void setIdTaxista(int idTaxista) {
        this.idTaxista = idTaxista;
    }

    public int getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(int idServicio) {
        this.idServicio = idServicio;
    }

    public float getCalificacion() {
        return calificacion;
    }

    public void setCalificacion(float calificacion) {
        this.calificacion = calificacion;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }
}
