package mx.valdevo.driver;

import android.app.Dialog;

import java.util.List;

import mx.valdevo.driver.objetos.ConfiguracionTaxista;
import mx.valdevo.driver.viewPagerService.ServicesItem;

/**
 * Callbacks for the server requests, one per operation. Every callback takes success, the HTTP
 * status code, a failure message (named as HTML), and a serviceFail flag with its own message,
 * which together separate transport errors from errors the service reports.
 */
public interface ResponsesRetrofit {

  void responseAceptarServicioListener(
          boolean success, int serviceHTTPCode, String failHtmlMessage,
          int idTipoServicio, ConfiguracionTaxista viewConfiguracionTaxista,
          boolean serviceFail, String serviceFailMessage);

  void responseUpdateTaxistaPositionListener(
          boolean success, int serviceHTTPCode, String failHtmlMessage,
          boolean serviceFail, String serviceFailMessage);

  void responseEnviarTarifaListener(
          boolean success, int serviceHTTPCode, String failHtmlMessage,
          boolean serviceFail, String serviceFailMessage);

  /**
   * The dialog is passed back so the receiver can act on it once the rating has been saved.
   */
  void responseGuardarCalificacionListener(
          boolean success, int serviceHTTPCode, String failHtmlMessage,
          Dialog dialog, boolean serviceFail, String serviceFailMessage);

  /**
   * getEstatus holds the status value of the response, not a getter.
   */
  void responseActualizarEstatusListener(
          boolean success, int serviceHTTPCode, String failHtmlMessage,
          int getEstatus, boolean serviceFail, String serviceFailMessage);

  void responseServicioEstatusListener(
          boolean success, int serviceHTTPCode, String failHtmlMessage,
          int getEstatus, boolean serviceFail, String serviceFailMessage);

  void responseRegenerarRutaListener(
          boolean success, int serviceHTTPCode, String failHtmlMessage,
          String ruta, boolean serviceFail, String serviceFailMessage);

  /**
   * getServiciosDisponibles holds the list of available services from the search response.
   */
  void responseBuscarServiciosListener(
          boolean success, int serviceHTTPCode, String failHtmlMessage,
          List<ServicesItem> getServiciosDisponibles, boolean serviceFail, String serviceFailMessage);
}
