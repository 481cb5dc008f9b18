package mx.valdevo.driver.Panico;

/**
 * Una alerta de panico de la base de taxi, llenada por Gson desde "solicitudesPanico".
 */
public class SolicitudesPanicoItem {
    /**
     * There are no setters. Gson fills the fields by name, so renaming a field changes the JSON
     * key it reads.
     */
    private String nombre;
    private String fecha;
    private String hora;
    private String direccion;
    private String urlMap;

    public String getNombre() {
        return nombre;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getUrlMap() {
        return urlMap;
    }
}
