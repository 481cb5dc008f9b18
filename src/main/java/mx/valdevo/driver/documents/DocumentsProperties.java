package mx.valdevo.driver.documents;

/**
 * Un documento que la base pide al taxista, llenado por Gson; urlFile queda vacio mientras el
 * taxista no haya subido el archivo.
 */
public class DocumentsProperties {
    private int idTipoArchivo;
    private String name;
    private String description;
    private String urlFile;

    public int getIdTipoArchivo() {
        return idTipoArchivo;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlFile() {
        return urlFile;
    }

    /**
     * Both null and an empty string mean nothing has been uploaded yet; any other value, even
     * blank spaces, counts as a file.
     */
    public boolean hasFile() {
        return urlFile != null && !urlFile.equals("");
    }
}
