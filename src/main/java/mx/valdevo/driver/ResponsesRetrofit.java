package mx.valdevo.driver;

import android.app.Dialog;

import java.util.List;

import mx.valdevo.driver.objetos.ConfiguracionTaxista;
import mx.valdevo.driver.viewPagerService.ServicesItem;

/**
 * Callbacks for the server requests, one per operation. Every callback takes an error flag, the
 * SQLCODE, the SUCCESS value, and an allFine flag with the exception message, which together
 * separate transport errors from errors the service reports.
 */
public interface ResponsesRetrofit {

  void responseAceptarServicioListener(
          boolean error, int status, String success,
          int tarifa, ConfiguracionTaxista configuracionTaxista,
          boolean allFine, String exception);

  void responseUpdateTaxistaPositionListener(
          boolean error, int status, String success,
          boolean allFine, String exception);

  void responseEnviarTarifaListener(
          boolean error, int status, String success,
          boolean allFine, String exception);

  /**
   * The dialog is passed back so the receiver can act on it once the rating has been saved.
   */
  void responseGuardarCalificacionListener(
          boolean error, int status, String success,
          Dialog dialog, boolean allFine, String exception);

  void responseActualizarEstatusListener(
          boolean error, int status, String success,
          int idStatusServicio, boolean allFine, String exception);

  void responseServicioEstatusListener(
          boolean error, int status, String success,
          int idStatusServicio, boolean allFine, String exception);

  void responseRegenerarRutaListener(
          boolean error, int status, String success,
          String ruta, boolean allFine, String exception);

  void responseBuscarServiciosListener(
          boolean error, int status, String success,
          List<ServicesItem> servicios, boolean allFine, String exception);
}
