/*
 * Stand-in del servicio web de la app (URL_BASE + los .php de retrofit/WebService): un servidor
 * HTTP del JDK que guarda su estado en memoria, sembrado desde stubs/server/datos.json, y calcula
 * cada respuesta a partir de la peticion y de ese estado. Agrega pasajero.php para jugar el lado
 * del pasajero (aceptar la tarifa, cancelar, leer el chat).
 */
package standin.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorWeb {

    public static final String RUTA = "/web-service-base-taxi/android/taxista/";
    private static final String CLAVE = "ValdeVoDrvKey#26";
    private static final String VECTOR = "ValdeVoDrvIv@026";
    private static final String URL_COMPARTIDA = "standin.servidor.url";
    private static final String REINICIO_COMPARTIDO = "standin.servidor.reiniciar";

    private static String urlBase;
    private static JsonObject semilla;
    private static JsonObject estado;
    private static final Map<String, byte[]> subidos = new HashMap<>();
    /** fallar.php: la siguiente peticion a _php recibe el estado HTTP _estado con el cuerpo _cuerpo, una vez. */
    private static final Map<String, String[]> fallas = new HashMap<>();

    /**
     * Arranca el servidor una sola vez por JVM (las llamadas siguientes solo devuelven la URL,
     * tambien desde otro cargador de clases, como los sandboxes de Robolectric). Puerto 0 toma uno
     * libre. Los datos salen de la propiedad valdevo.datos o de stubs/server/datos.json.
     */
    public static synchronized String iniciar(int puerto) {
        if (System.getProperties().get(URL_COMPARTIDA) == null) {
            try {
                String datos = System.getProperty("valdevo.datos", "stubs/server/datos.json");
                semilla = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(datos)), UTF_8)).getAsJsonObject();
                reiniciarEstado();
                HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
                servidor.createContext(RUTA, ServidorWeb::atender);
                servidor.start();
                urlBase = "http://127.0.0.1:" + servidor.getAddress().getPort() + RUTA;
                System.getProperties().put(REINICIO_COMPARTIDO, (Runnable) ServidorWeb::reiniciarEstado);
                System.getProperties().put(URL_COMPARTIDA, urlBase);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return (String) System.getProperties().get(URL_COMPARTIDA);
    }

    /** Vuelve el estado del servidor en marcha a la semilla y olvida los archivos subidos. */
    public static void reiniciar() {
        ((Runnable) System.getProperties().get(REINICIO_COMPARTIDO)).run();
    }

    private static void reiniciarEstado() {
        synchronized (ServidorWeb.class) {
            estado = semilla.deepCopy();
            subidos.clear();
            fallas.clear();
        }
    }

    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        System.out.println(iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 18089));
    }

    private static void atender(HttpExchange ex) throws IOException {
        String nombre = ex.getRequestURI().getPath().substring(RUTA.length());
        byte[] cuerpo = leer(ex.getRequestBody());
        String[] falla;
        synchronized (ServidorWeb.class) {
            falla = fallas.remove(nombre);
        }
        if (falla != null) {
            byte[] b = falla[1].getBytes(UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(falla[0]), b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
            return;
        }
        String tipo = "application/json; charset=utf-8";
        byte[] salida;
        try {
            synchronized (ServidorWeb.class) {
                if (ex.getRequestMethod().equals("GET")) {
                    salida = archivo(nombre);
                    tipo = URLConnection.guessContentTypeFromName(nombre);
                } else {
                    String contenido = ex.getRequestHeaders().getFirst("Content-Type");
                    Map<String, String> campos = new HashMap<>();
                    byte[][] archivoSubido = new byte[1][];
                    if (contenido != null && contenido.startsWith("multipart/")) {
                        leerMultipart(contenido, cuerpo, campos, archivoSubido);
                    } else {
                        leerFormulario(new String(cuerpo, UTF_8), campos);
                    }
                    String respuesta = responder(nombre, campos, archivoSubido[0]);
                    salida = respuesta == null ? null : respuesta.getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            salida = null;
        }
        if (salida == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", tipo == null ? "application/octet-stream" : tipo);
            ex.sendResponseHeaders(200, salida.length);
            ex.getResponseBody().write(salida);
        }
        ex.close();
    }

    private static String responder(String nombre, Map<String, String> c, byte[] archivoSubido) {
        switch (nombre) {
            case "iniciar_sesion.php":
                return cifrar(iniciarSesion(descifrarCampos(c), true).toString());
            case "validar_session.php":
                return cifrar(iniciarSesion(descifrarCampos(c), false).toString());
            case "cerrar_sesion.php":
                return cerrarSesion(c).toString();
            case "get_info_bases_de_taxi.php":
                return infoBases(c).toString();
            case "get_info_base_de_taxi.php":
                return infoBase(c).toString();
            case "actualizar_posicion.php":
                return actualizarPosicion(c).toString();
            case "actualizar_token.php":
                return actualizarToken(c).toString();
            case "servicios_cercanos.php":
                return serviciosCercanos(c).toString();
            case "tomar_servicio.php":
                return tomarServicio(c).toString();
            case "enviar_tarifa.php":
                return enviarTarifa(c).toString();
            case "estatus_servicio.php":
                return estatusServicio(c).toString();
            case "actualizar_estatus.php":
                return actualizarEstatus(c).toString();
            case "obtener_ruta_mapa.php":
                return rutaMapa(c).toString();
            case "guardar_calificacion.php":
                return guardarCalificacion(c).toString();
            case "enviar_mensaje_chat.php":
                return enviarMensajeChat(c).toString();
            case "solicitud_panico.php":
                return solicitudPanico(c).toString();
            case "get_solicitudes_panico.php":
                return solicitudesPanico(c).toString();
            case "generar_pago.php":
                return generarPago(c).toString();
            case "get_documentos.php":
                return documentos(c).toString();
            case "subir_archivo.php":
                return subirArchivo(c, archivoSubido).toString();
            case "pasajero.php":
                return pasajero(c).toString();
            case "fallar.php":
                fallas.put(texto(c, "_php"), new String[]{texto(c, "_estado"), texto(c, "_cuerpo")});
                return respuesta("1", 200, "Falla programada").toString();
            default:
                return null;
        }
    }

    // Sesion

    /**
     * iniciar_sesion.php (conPassword) y validar_session.php: 213 version vieja, 209 credenciales,
     * 206 dado de baja, 207 de otra base, 210 sesion en otro dispositivo. En validar_session una
     * sesion que ya no vale (otro dispositivo, sesion cerrada, datos que no cuadran) va con
     * SUCCESS "0".
     */
    private static JsonObject iniciarSesion(Map<String, String> c, boolean conPassword) {
        JsonObject t = conPassword ? buscar("taxistas", "celular", c.get("_celular"))
                : buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        String uuid = texto(c, "_uuid");
        if (decimal(c, "_versionApp") < estado.get("versionMinima").getAsDouble()) {
            return respuesta("1", 213, "Actualiza la aplicacion");
        }
        if (t == null || (conPassword ? !t.get("password").getAsString().equals(c.get("_password"))
                : !t.get("celular").getAsString().equals(c.get("_celular")))) {
            return respuesta(conPassword ? "1" : "0", 209, "Celular o contrasena incorrectos");
        }
        if (t.get("activo").getAsInt() == 0) {
            return respuesta("1", 206, "Taxista dado de baja");
        }
        if (t.get("idBaseDeTaxi").getAsInt() != entero(c, "_idBaseDeTaxi")) {
            return respuesta("1", 207, "El taxista no pertenece a esta base");
        }
        String sesion = t.get("sesionUuid").getAsString();
        if (conPassword ? !sesion.isEmpty() && !sesion.equals(uuid) : !sesion.equals(uuid)) {
            return respuesta(conPassword ? "1" : "0", 210, conPassword ? "Sesion activa en otro dispositivo" : "La sesion ya no es valida");
        }
        if (conPassword) {
            t.addProperty("sesionUuid", uuid);
            t.addProperty("idDispositivo", nuevoId("taxistas", "idDispositivo"));
        }
        if (c.get("_token") != null) {
            t.addProperty("token", c.get("_token"));
        }
        JsonObject r = respuesta("1", 200, "Sesion valida");
        for (String k : new String[]{"idTaxista", "nombre", "apellido", "promedioCalificacion", "fechaExpiracionPremium",
                "idDispositivo", "pagoPendiente", "marcaAuto", "modeloAuto", "color", "placas"}) {
            r.add(k, t.get(k));
        }
        LocalDate expira = LocalDate.parse(t.get("fechaExpiracionPremium").getAsString());
        JsonObject configuracion = t.getAsJsonObject("configuracion").deepCopy();
        configuracion.addProperty("premium", esPremium(t));
        r.add("configuracionTaxista", configuracion);
        r.addProperty("premium", esPremium(t));
        r.addProperty("diaExpiracionPremium", expira.getDayOfMonth());
        r.addProperty("mesExpiracionPremium", expira.getMonthValue());
        r.addProperty("anioExpiracionPremium", expira.getYear());
        r.add("precioPremium", buscar("bases", "idBaseDeTaxi", t.get("idBaseDeTaxi").getAsString()).get("precioPremium"));
        r.addProperty("taxistaActivo", t.get("activo").getAsInt());
        r.addProperty("urlFoto", t.get("foto").getAsString().isEmpty() ? "" : urlBase + "archivos/" + t.get("foto").getAsString());
        r.addProperty("taxistaCellPhone", t.get("celular").getAsString());
        r.addProperty("uuid", uuid);
        r.addProperty("imei", texto(c, "_imei"));
        r.addProperty("tokenTaxista", t.get("token").getAsString());
        return r;
    }

    private static int esPremium(JsonObject t) {
        boolean vigente = !LocalDate.parse(t.get("fechaExpiracionPremium").getAsString()).isBefore(LocalDate.now());
        return t.get("premium").getAsInt() == 1 && vigente ? 1 : 0;
    }

    private static JsonObject cerrarSesion(Map<String, String> c) {
        JsonObject t = buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        if (t == null || t.get("sesionUuid").getAsString().isEmpty() || t.get("idDispositivo").getAsInt() != entero(c, "_idDispositivo")) {
            return respuesta("1", 214, "No hay sesion abierta en ese dispositivo");
        }
        t.addProperty("sesionUuid", "");
        return respuesta("1", 200, "Sesion cerrada");
    }

    // Bases de taxi

    /** Una entrada por paquete pedido (200 si una base lo usa, 214 si no); sin paquetes, todas. */
    private static JsonObject infoBases(Map<String, String> c) {
        JsonElement pedidos = JsonParser.parseString(texto(c, "_arrayBasesDeTaxi").isEmpty() ? "null" : c.get("_arrayBasesDeTaxi"));
        JsonArray resultados = new JsonArray();
        if (pedidos.isJsonArray()) {
            for (JsonElement paquete : pedidos.getAsJsonArray()) {
                JsonObject b = buscar("bases", "paqueteDriver", paquete.getAsString());
                JsonObject item = b == null ? respuesta("1", 214, "Sin base para el paquete") : baseDeTaxiItem(b);
                item.addProperty("NOMBRE_PAQUETE_DRIVER", paquete.getAsString());
                resultados.add(item);
            }
        }
        JsonObject r = respuesta("1", 200, "Bases de taxi");
        r.add("results", resultados);
        return r;
    }

    private static JsonObject baseDeTaxiItem(JsonObject b) {
        JsonObject item = respuesta("1", 200, "Base de taxi");
        item.add("ID_BASE_DE_TAXI", b.get("idBaseDeTaxi"));
        item.add("NOMBRE_PAQUETE_DRIVER", b.get("paqueteDriver"));
        item.add("NOMBRE", b.get("nombre"));
        item.addProperty("LOGO", urlBase + "archivos/" + b.get("logo").getAsString());
        return item;
    }

    private static JsonObject infoBase(Map<String, String> c) {
        JsonObject b = buscar("bases", "idBaseDeTaxi", c.get("_idBaseDeTaxi"));
        if (b == null) {
            return respuesta("0", 214, "Base de taxi no encontrada");
        }
        JsonObject r = respuesta("1", 200, "Base de taxi");
        r.add("NOMBRE", b.get("nombre"));
        r.addProperty("urlLogo", urlBase + "archivos/" + b.get("logo").getAsString());
        return r;
    }

    // Taxista

    private static JsonObject actualizarPosicion(Map<String, String> c) {
        JsonObject t = buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        if (t == null) {
            return respuesta("0", 214, "Taxista no encontrado");
        }
        t.addProperty("latitud", decimal(c, "_latitud"));
        t.addProperty("longitud", decimal(c, "_longitud"));
        return respuesta("1", 200, "Posicion actualizada");
    }

    private static JsonObject actualizarToken(Map<String, String> c) {
        JsonObject t = buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        if (t == null) {
            return respuesta("0", 214, "Taxista no encontrado");
        }
        t.addProperty("token", texto(c, "_token"));
        return respuesta("1", 200, "Token actualizado");
    }

    // Servicios

    /** Solicitudes (estatus 1) de la base dentro del radio, de la mas cercana a la mas lejana. */
    private static JsonObject serviciosCercanos(Map<String, String> c) {
        double lat = decimal(c, "_latitudTaxista");
        double lng = decimal(c, "_longitudTaxista");
        double radio = estado.get("radioBusquedaKm").getAsDouble() * 1000;
        List<JsonObject> cercanos = new ArrayList<>();
        for (JsonElement e : estado.getAsJsonArray("servicios")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("idEstatusServicio").getAsInt() == 1 && s.get("idBaseDeTaxi").getAsInt() == entero(c, "_idBaseDeTaxi")
                    && distancia(lat, lng, s, "Origen") <= radio) {
                cercanos.add(s);
            }
        }
        cercanos.sort(Comparator.comparingDouble(s -> distancia(lat, lng, s, "Origen")));
        JsonArray servicios = new JsonArray();
        for (JsonObject s : cercanos) {
            JsonObject item = new JsonObject();
            item.add("serviceId", s.get("idServicio"));
            item.add("descriptionPassengerOrigin", s.get("descripcionOrigen"));
            item.add("descriptionDestination", s.get("descripcionDestino"));
            item.add("reference", s.get("referencia"));
            item.addProperty("tarifaTaxista", s.get("tarifaTaxista").getAsString());
            servicios.add(item);
        }
        JsonObject r = cercanos.isEmpty() ? respuesta("1", 214, "Sin servicios cercanos") : respuesta("1", 200, "Servicios cercanos");
        r.add("servicios", servicios);
        return r;
    }

    /** Con _tarifa 1 el taxista debe cotizar (estatus 101); si no, queda aceptado (2). */
    private static JsonObject tomarServicio(Map<String, String> c) {
        JsonObject s = buscar("servicios", "idServicio", c.get("_idServicio"));
        JsonObject t = buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        if (s == null || t == null) {
            return respuesta("0", 214, "Servicio o taxista no encontrado");
        }
        if (s.get("idBaseDeTaxi").getAsInt() != entero(c, "_idBaseDeTaxi") || t.get("idBaseDeTaxi").getAsInt() != entero(c, "_idBaseDeTaxi")) {
            return respuesta("1", 207, "El servicio no es de la base del taxista");
        }
        if (s.get("idEstatusServicio").getAsInt() != 1) {
            return respuesta("1", 214, "El servicio ya no esta disponible");
        }
        s.addProperty("idEstatusServicio", entero(c, "_tarifa") == 1 ? 101 : 2);
        s.add("idTaxista", t.get("idTaxista"));
        JsonObject r = respuesta("1", 200, "Servicio tomado");
        for (String k : new String[]{"nombre", "apellidos", "celular", "descripcionOrigen", "descripcionDestino", "referencia",
                "token", "idPasajero", "tipoSoDispositivoPasajero"}) {
            r.add(k, s.get(k));
        }
        for (String k : new String[]{"latitudPasajeroOrigen", "longitudPasajeroOrigen", "latitudPasajeroDestino", "longitudPasajeroDestino"}) {
            r.addProperty(k, s.get(k).getAsString());
        }
        JsonObject configuracion = t.getAsJsonObject("configuracion").deepCopy();
        configuracion.addProperty("premium", esPremium(t));
        r.add("configuracionTaxista", configuracion);
        r.addProperty("taxistaPremium", esPremium(t));
        r.addProperty("routeInfo", ruta(decimal(c, "_latitudTaxista"), decimal(c, "_longitudTaxista"),
                s.get("latitudPasajeroOrigen").getAsDouble(), s.get("longitudPasajeroOrigen").getAsDouble()));
        return r;
    }

    private static JsonObject enviarTarifa(Map<String, String> c) {
        JsonObject s = buscar("servicios", "idServicio", c.get("_idServicio"));
        if (s == null) {
            return respuesta("0", 214, "Servicio no encontrado");
        }
        if (s.get("idEstatusServicio").getAsInt() != 101) {
            return respuesta("1", 214, "El servicio no espera tarifa");
        }
        s.addProperty("tarifaTaxista", texto(c, "_tarifa"));
        s.addProperty("idEstatusServicio", 10);
        return respuesta("1", 200, "Tarifa enviada al pasajero");
    }

    private static JsonObject estatusServicio(Map<String, String> c) {
        JsonObject s = buscar("servicios", "idServicio", c.get("_idServicio"));
        if (s == null) {
            return respuesta("0", 214, "Servicio no encontrado");
        }
        JsonObject r = respuesta("1", 200, "Estatus del servicio");
        r.add("idStatusServicio", s.get("idEstatusServicio"));
        return r;
    }

    /** Un servicio terminado o cancelado (5 a 8) ya no cambia: se contesta su estatus final. */
    private static JsonObject actualizarEstatus(Map<String, String> c) {
        JsonObject s = buscar("servicios", "idServicio", c.get("_idServicio"));
        if (s == null) {
            return respuesta("0", 214, "Servicio no encontrado");
        }
        int actual = s.get("idEstatusServicio").getAsInt();
        if (actual < 5 || actual > 8) {
            s.addProperty("idEstatusServicio", entero(c, "_idEstatusServicio"));
            s.addProperty("latitudTaxista", decimal(c, "_latitud"));
            s.addProperty("longitudTaxista", decimal(c, "_longitud"));
        }
        JsonObject r = respuesta("1", 200, "Estatus actualizado");
        r.add("idEstatusServicio", s.get("idEstatusServicio"));
        return r;
    }

    private static JsonObject rutaMapa(Map<String, String> c) {
        JsonObject r = respuesta("1", 200, "Ruta");
        r.addProperty("routeInfo", ruta(decimal(c, "_latitudTaxista"), decimal(c, "_longitudTaxista"),
                decimal(c, "_latitudPasajero"), decimal(c, "_longitudPasajero")));
        return r;
    }

    private static JsonObject guardarCalificacion(Map<String, String> c) {
        JsonObject s = buscar("servicios", "idServicio", c.get("_idServicio"));
        if (s == null) {
            return respuesta("0", 214, "Servicio no encontrado");
        }
        s.addProperty("calificacion", decimal(c, "_calificacion"));
        s.addProperty("comentario", texto(c, "_comentario"));
        return respuesta("1", 200, "Calificacion guardada");
    }

    /** El mensaje queda en el servicio activo del pasajero dueno del token (pasajero.php lo lee). */
    private static JsonObject enviarMensajeChat(Map<String, String> c) {
        for (JsonElement e : estado.getAsJsonArray("servicios")) {
            JsonObject s = e.getAsJsonObject();
            int estatus = s.get("idEstatusServicio").getAsInt();
            if (s.get("token").getAsString().equals(c.get("_token")) && estatus != 1 && (estatus < 5 || estatus > 8)) {
                JsonObject mensaje = new JsonObject();
                mensaje.addProperty("de", texto(c, "_nombreUsuario"));
                mensaje.addProperty("mensaje", texto(c, "_mensaje"));
                mensaje.addProperty("hora", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
                s.getAsJsonArray("mensajes").add(mensaje);
                return respuesta("1", 200, "Mensaje enviado");
            }
        }
        return respuesta("0", 214, "El pasajero no tiene un servicio activo");
    }

    /** Lado del pasajero: _accion aceptar (tarifa, 10 -> 2), cancelar (-> 6) o mensajes. */
    private static JsonObject pasajero(Map<String, String> c) {
        JsonObject s = buscar("servicios", "idServicio", c.get("_idServicio"));
        if (s == null) {
            return respuesta("0", 214, "Servicio no encontrado");
        }
        int actual = s.get("idEstatusServicio").getAsInt();
        JsonObject r = respuesta("1", 200, "Hecho");
        switch (texto(c, "_accion")) {
            case "aceptar":
                if (actual != 10) {
                    r = respuesta("0", 214, "No hay tarifa por aceptar");
                } else {
                    s.addProperty("idEstatusServicio", 2);
                }
                break;
            case "cancelar":
                if (actual >= 5 && actual <= 8) {
                    r = respuesta("0", 214, "El servicio ya termino");
                } else {
                    s.addProperty("idEstatusServicio", 6);
                }
                break;
            case "mensajes":
                r.add("mensajes", s.get("mensajes"));
                break;
            default:
                r = respuesta("0", 0, "Accion desconocida");
        }
        r.add("idEstatusServicio", s.get("idEstatusServicio"));
        r.add("tarifaTaxista", s.get("tarifaTaxista"));
        return r;
    }

    // Panico

    private static JsonObject solicitudPanico(Map<String, String> c) {
        JsonObject t = buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        if (t == null) {
            return respuesta("0", 214, "Taxista no encontrado");
        }
        LocalDateTime ahora = LocalDateTime.now();
        JsonObject p = new JsonObject();
        p.addProperty("idSolicitud", nuevoId("solicitudesPanico", "idSolicitud"));
        p.add("idTaxista", t.get("idTaxista"));
        p.addProperty("idBaseDeTaxi", entero(c, "_idBaseDeTaxi"));
        p.addProperty("idServicio", entero(c, "_idServicio"));
        p.addProperty("nombre", t.get("nombre").getAsString() + " " + t.get("apellido").getAsString());
        p.addProperty("latitud", decimal(c, "_latitud"));
        p.addProperty("longitud", decimal(c, "_longitud"));
        p.addProperty("fecha", ahora.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        p.addProperty("hora", ahora.format(DateTimeFormatter.ofPattern("HH:mm")));
        p.addProperty("direccion", String.format(Locale.US, "Lat %.5f, Lng %.5f", decimal(c, "_latitud"), decimal(c, "_longitud")));
        estado.getAsJsonArray("solicitudesPanico").add(p);
        JsonObject r = respuesta("1", 200, "Alerta enviada");
        r.add("idSolicitud", p.get("idSolicitud"));
        return r;
    }

    /** Alertas de la base, la mas nueva primero; 214 si no hay; SUCCESS "0" si la base no existe. */
    private static JsonObject solicitudesPanico(Map<String, String> c) {
        if (buscar("bases", "idBaseDeTaxi", c.get("_idBaseDeTaxi")) == null) {
            return respuesta("0", 214, "Base de taxi no encontrada");
        }
        JsonArray lista = new JsonArray();
        JsonArray todas = estado.getAsJsonArray("solicitudesPanico");
        for (int i = todas.size() - 1; i >= 0; i--) {
            JsonObject p = todas.get(i).getAsJsonObject();
            if (p.get("idBaseDeTaxi").getAsInt() == entero(c, "_idBaseDeTaxi")) {
                JsonObject item = new JsonObject();
                for (String k : new String[]{"nombre", "fecha", "hora", "direccion"}) {
                    item.add(k, p.get(k));
                }
                item.addProperty("urlMap", urlBase + "mapas/" + p.get("idSolicitud").getAsInt() + ".png");
                lista.add(item);
            }
        }
        JsonObject r = lista.size() == 0 ? respuesta("1", 214, "Sin solicitudes de panico") : respuesta("1", 200, "Solicitudes de panico");
        r.add("solicitudesPanico", lista);
        return r;
    }

    // Pagos

    /**
     * Genera la orden de pago premium por _mesesPorPagar meses y deja el pago pendiente; con un
     * pago ya pendiente no genera otro (215).
     */
    private static JsonObject generarPago(Map<String, String> c) {
        JsonObject t = buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        int meses = entero(c, "_mesesPorPagar");
        if (t == null || meses < 1 || entero(c, "_idMotivoPago") != 1) {
            return respuesta("0", 214, "No se pudo generar el pago");
        }
        if (t.get("pagoPendiente").getAsBoolean()) {
            return respuesta("1", 215, "Ya hay un pago pendiente");
        }
        if (t.get("idBaseDeTaxi").getAsInt() != entero(c, "_idBaseDeTaxi")) {
            return respuesta("1", 207, "El taxista no pertenece a esta base");
        }
        LocalDate expira = LocalDate.parse(t.get("fechaExpiracionPremium").getAsString());
        LocalDate desde = esPremium(t) == 1 ? expira : LocalDate.now();
        LocalDate nueva = desde.plusMonths(meses);
        int id = nuevoId("pagos", "idPagoTaxista");
        double monto = buscar("bases", "idBaseDeTaxi", t.get("idBaseDeTaxi").getAsString()).get("precioPremium").getAsDouble() * meses;
        String referencia = String.format("VDV%04d%06d", t.get("idTaxista").getAsInt(), id);
        JsonObject r = respuesta("1", 200, "Pago generado");
        r.addProperty("idPagoTaxista", id);
        r.add("idTaxista", t.get("idTaxista"));
        r.addProperty("referencia", referencia);
        r.addProperty("montoAPagar", monto);
        r.addProperty("fechaExpiracionPago", nueva.toString());
        r.addProperty("fechaExpiracionPagoEpoch", String.valueOf(nueva.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        r.addProperty("fechaExpiracionComproPago", LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        r.addProperty("nombre", t.get("nombre").getAsString() + " " + t.get("apellido").getAsString());
        r.addProperty("idComproPago", "cp_" + referencia);
        r.add("email", t.get("email"));
        r.addProperty("step1", "Acude a cualquier tienda de conveniencia.");
        r.addProperty("step2", String.format(Locale.US, "Indica que pagaras el servicio ComproPago por $%.2f.", monto));
        r.addProperty("step3", "Da la referencia " + referencia + " y conserva tu ticket.");
        r.addProperty("folio", String.format("F-%06d", id));
        estado.getAsJsonArray("pagos").add(r);
        t.addProperty("pagoPendiente", true);
        return r;
    }

    // Documentos

    private static JsonObject documentos(Map<String, String> c) {
        JsonObject t = buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        if (t == null) {
            return respuesta("0", 214, "Taxista no encontrado");
        }
        if (t.get("idBaseDeTaxi").getAsInt() != entero(c, "_idBaseDeTaxi")) {
            return respuesta("1", 207, "El taxista no pertenece a esta base");
        }
        JsonArray lista = new JsonArray();
        for (JsonElement e : estado.getAsJsonArray("tiposArchivo")) {
            JsonObject tipo = e.getAsJsonObject();
            JsonObject d = documento(t.get("idTaxista").getAsInt(), tipo.get("idTipoArchivo").getAsInt());
            JsonObject item = new JsonObject();
            item.add("idTipoArchivo", tipo.get("idTipoArchivo"));
            item.add("name", tipo.get("nombre"));
            item.add("description", tipo.get("descripcion"));
            item.addProperty("urlFile", d == null ? "" : urlBase + "archivos/" + d.get("archivo").getAsString());
            item.addProperty("hasFile", d != null);
            lista.add(item);
        }
        JsonObject r = respuesta("1", 200, "Documentos");
        r.add("documentos", lista);
        return r;
    }

    private static JsonObject documento(int idTaxista, int idTipoArchivo) {
        for (JsonElement e : estado.getAsJsonArray("documentos")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("idTaxista").getAsInt() == idTaxista && d.get("idTipoArchivo").getAsInt() == idTipoArchivo) {
                return d;
            }
        }
        return null;
    }

    private static JsonObject subirArchivo(Map<String, String> c, byte[] contenido) {
        JsonObject t = buscar("taxistas", "idTaxista", c.get("_idTaxista"));
        int idTipo = entero(c, "_idTipoArchivo");
        if (t == null || contenido == null || buscar("tiposArchivo", "idTipoArchivo", String.valueOf(idTipo)) == null) {
            return respuesta("0", 214, "No se pudo guardar el archivo");
        }
        String original = texto(c, "_nombreArchivo");
        String nombre = "doc_" + t.get("idTaxista").getAsInt() + "_" + idTipo + "_" + (subidos.size() + 1)
                + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : "");
        subidos.put(nombre, contenido);
        JsonObject d = documento(t.get("idTaxista").getAsInt(), idTipo);
        if (d == null) {
            d = new JsonObject();
            d.add("idTaxista", t.get("idTaxista"));
            d.addProperty("idTipoArchivo", idTipo);
            estado.getAsJsonArray("documentos").add(d);
        }
        d.addProperty("archivo", nombre);
        JsonObject r = respuesta("1", 200, "Archivo guardado");
        r.addProperty("urlFile", urlBase + "archivos/" + nombre);
        return r;
    }

    // Archivos servidos por GET: subidos, imagenes que nombran los datos y mapas de las alertas

    private static byte[] archivo(String nombre) {
        if (nombre.startsWith("archivos/")) {
            String archivo = nombre.substring("archivos/".length());
            if (subidos.containsKey(archivo)) {
                return subidos.get(archivo);
            }
            return estado.toString().contains("\"" + archivo + "\"") ? imagen(archivo.hashCode(), 0, 0, false) : null;
        }
        Matcher m = Pattern.compile("mapas/(\\d+)\\.png").matcher(nombre);
        JsonObject p = m.matches() ? buscar("solicitudesPanico", "idSolicitud", m.group(1)) : null;
        return p == null ? null : imagen(0xE8E4D8, p.get("latitud").getAsDouble(), p.get("longitud").getAsDouble(), true);
    }

    /** PNG hecho en codigo: un disco de color con una placa blanca, o un plano con el punto rojo. */
    private static byte[] imagen(int color, double lat, double lng, boolean mapa) {
        BufferedImage img = new BufferedImage(mapa ? 320 : 128, mapa ? 200 : 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(mapa ? color : (color & 0x7F7F7F) + 0x303030));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        if (mapa) {
            int dx = (int) Math.abs(lat * 1e4) % 40;
            int dy = (int) Math.abs(lng * 1e4) % 40;
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(6));
            for (int i = -40; i < 360; i += 40) {
                g.drawLine(i + dx, 0, i + dx, 200);
                g.drawLine(0, i + dy, 320, i + dy);
            }
            g.setColor(Color.RED);
            g.fillOval(150, 90, 20, 20);
        } else {
            g.setColor(Color.WHITE);
            g.fillOval(24, 24, 80, 80);
            g.setColor(new Color(color & 0x7F7F7F));
            g.fillRoundRect(40, 52, 48, 24, 8, 8);
        }
        g.dispose();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", salida);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return salida.toByteArray();
    }

    // Rutas: JSON tipo Directions con pasos en linea recta y polilineas codificadas

    private static String ruta(double lat1, double lng1, double lat2, double lng2) {
        // Unlike Google Directions, which follows roads and can answer with no route, this always
        // gives status OK and one leg of four equal straight-line steps, even between two equal
        // points.
        int pasos = 4;
        JsonArray steps = new JsonArray();
        List<double[]> todos = new ArrayList<>();
        double total = distancia(lat1, lng1, lat2, lng2);
        for (int i = 0; i < pasos; i++) {
            List<double[]> puntos = new ArrayList<>();
            for (int j = 0; j <= 2; j++) {
                double f = (i + j / 2.0) / pasos;
                puntos.add(new double[]{lat1 + (lat2 - lat1) * f, lng1 + (lng2 - lng1) * f});
            }
            todos.addAll(i == 0 ? puntos : puntos.subList(1, 3));
            JsonObject step = tramo(total / pasos, puntos.get(0), puntos.get(2));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", codificar(puntos));
            step.add("polyline", polyline);
            steps.add(step);
        }
        JsonObject leg = tramo(total, todos.get(0), todos.get(todos.size() - 1));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", codificar(todos));
        route.add("overview_polyline", overview);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject direcciones = new JsonObject();
        direcciones.add("routes", routes);
        direcciones.addProperty("status", "OK");
        return direcciones.toString();
    }

    /** distance y duration (a 25 km/h) con sus textos, y los puntos de inicio y fin. */
    private static JsonObject tramo(double metros, double[] inicio, double[] fin) {
        JsonObject distance = new JsonObject();
        distance.addProperty("text", metros < 1000 ? Math.round(metros) + " m" : String.format(Locale.US, "%.1f km", metros / 1000));
        distance.addProperty("value", Math.round(metros));
        // A flat 25 km/h (about 6.94 m/s), with no traffic or road speeds as Directions would use:
        // 1000 m gives 144 s, shown as "2 min".
        long segundos = Math.round(metros / (25 / 3.6));
        JsonObject duration = new JsonObject();
        duration.addProperty("text", Math.max(1, Math.round(segundos / 60.0)) + " min");
        duration.addProperty("value", segundos);
        JsonObject tramo = new JsonObject();
        tramo.add("distance", distance);
        tramo.add("duration", duration);
        tramo.add("start_location", punto(inicio));
        tramo.add("end_location", punto(fin));
        return tramo;
    }

    private static JsonObject punto(double[] p) {
        JsonObject punto = new JsonObject();
        punto.addProperty("lat", p[0]);
        punto.addProperty("lng", p[1]);
        return punto;
    }

    /** Algoritmo de polilineas codificadas de Google (precision 1e5). */
    private static String codificar(List<double[]> puntos) {
        StringBuilder sb = new StringBuilder();
        long latPrevia = 0;
        long lngPrevia = 0;
        for (double[] p : puntos) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - latPrevia, lng - lngPrevia}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            latPrevia = lat;
            lngPrevia = lng;
        }
        return sb.toString();
    }

    private static double distancia(double lat, double lng, JsonObject s, String punto) {
        return distancia(lat, lng, s.get("latitudPasajero" + punto).getAsDouble(), s.get("longitudPasajero" + punto).getAsDouble());
    }

    /** Metros entre dos puntos (haversine). */
    private static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Utilidades

    private static JsonObject respuesta(String success, int sqlcode, String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("SUCCESS", success);
        r.addProperty("SQLCODE", sqlcode);
        r.addProperty("MENSAJE", mensaje);
        return r;
    }

    /** El objeto de la lista cuyo campo vale lo mismo que valor (comparado como texto), o null. */
    private static JsonObject buscar(String lista, String campo, String valor) {
        for (JsonElement e : estado.getAsJsonArray(lista)) {
            JsonObject o = e.getAsJsonObject();
            if (valor != null && o.has(campo) && o.get(campo).getAsString().equals(valor.trim())) {
                return o;
            }
        }
        return null;
    }

    private static int nuevoId(String lista, String campo) {
        int mayor = 0;
        for (JsonElement e : estado.getAsJsonArray(lista)) {
            mayor = Math.max(mayor, e.getAsJsonObject().get(campo).getAsInt());
        }
        return mayor + 1;
    }

    private static String texto(Map<String, String> c, String campo) {
        return c.get(campo) == null ? "" : c.get(campo);
    }

    private static double decimal(Map<String, String> c, String campo) {
        return texto(c, campo).trim().isEmpty() ? 0 : Double.parseDouble(c.get(campo).trim());
    }

    private static int entero(Map<String, String> c, String campo) {
        return (int) decimal(c, campo);
    }

    private static Map<String, String> descifrarCampos(Map<String, String> c) {
        Map<String, String> claros = new HashMap<>();
        for (Map.Entry<String, String> e : c.entrySet()) {
            try {
                claros.put(e.getKey(), new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(e.getValue())), UTF_8).trim());
            } catch (IllegalArgumentException | IllegalStateException ex) {
                claros.put(e.getKey(), "");
            }
        }
        return claros;
    }

    private static String cifrar(String claro) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, claro.getBytes(UTF_8)));
    }

    private static byte[] aes(int modo, byte[] datos) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(modo, new SecretKeySpec(CLAVE.getBytes(UTF_8), "AES"), new IvParameterSpec(VECTOR.getBytes(UTF_8)));
            return cipher.doFinal(datos);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void leerFormulario(String cuerpo, Map<String, String> campos) throws IOException {
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }
    }

    /** Partes de texto a campos; la parte con filename va a archivo[0] y su nombre a _nombreArchivo. */
    private static void leerMultipart(String tipo, byte[] cuerpo, Map<String, String> campos, byte[][] archivo) {
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "");
        for (String parte : new String(cuerpo, ISO_8859_1).split(Pattern.quote(limite))) {
            int fin = parte.indexOf("\r\n\r\n");
            if (fin < 0) {
                continue;
            }
            String cabeceras = parte.substring(0, fin);
            byte[] contenido = parte.substring(fin + 4, parte.length() - 2).getBytes(ISO_8859_1);
            Matcher nombre = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(cabeceras);
            Matcher archivoNombre = Pattern.compile("filename=\"([^\"]*)\"").matcher(cabeceras);
            if (archivoNombre.find()) {
                campos.put("_nombreArchivo", archivoNombre.group(1));
                archivo[0] = contenido;
            } else if (nombre.find()) {
                campos.put(nombre.group(1), new String(contenido, UTF_8));
            }
        }
    }

    private static byte[] leer(InputStream entrada) throws IOException {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = entrada.read(buffer)) > 0; ) {
            salida.write(buffer, 0, n);
        }
        return salida.toByteArray();
    }
}
