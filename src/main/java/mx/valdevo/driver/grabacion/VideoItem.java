/*
 * Plain holder for one video's row in a list: a caller fills it through the setters and the list
 * reads it back through the getters. No field is checked or derived here, so any value never set
 * stays null.
 */
package mx.valdevo.driver.grabacion;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Un video de la carpeta de grabados o guardados, con lo que muestra la lista.
 */
public class VideoItem {
    /**
     * file points at the video itself, while name, fecha and peso are texts the caller has already
     * made ready to show, because this class formats nothing.
     */
    private File file;
    private String name;
    private String fecha;
    private String peso;
    /**
     * The preview Bitmap stays in memory as long as the item does, so each item in a list keeps
     * its own image.
     */
    private Bitmap imagenPreview;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getPeso() {
        return peso;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public Bitmap getImagenPreview() {
        return imagenPreview;
    }

    public void setImagenPreview(Bitmap imagenPreview) {
        this.imagenPreview = imagenPreview;
    }
}
