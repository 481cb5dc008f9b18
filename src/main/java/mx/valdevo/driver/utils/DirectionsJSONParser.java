/*
 * Turns a directions JSON response into one flat list per route, ready to draw. parse walks
 * routes, legs and steps, and hands each step's encoded polyline to decodePoly. decodePoly appends
 * the decoded points to the same list that parse is filling. Missing keys raise JSONException, and
 * a truncated polyline raises StringIndexOutOfBoundsException.
 */
package mx.valdevo.driver.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lee una respuesta de direcciones: routes[].legs[], cada una con distance, duration y
 * steps[].polyline.points (polilineas codificadas).
 */
public class DirectionsJSONParser {

    /**
     * Devuelve una lista por ruta: la entrada 0 tiene "distance", la 1 "duration" (textos del
     * primer tramo) y las demas un punto con "lat" y "lng".
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");

        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList<>();

            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject jLeg = jLegs.getJSONObject(j);
                // Only leg 0 adds the two text entries, so index 0 is always distance and index 1
                // is always duration whenever the route has legs. Readers of points must skip
                // both, and points from every leg follow them.
                if (j == 0) {
                    HashMap<String, String> distance = new HashMap<>();
                    distance.put("distance", jLeg.getJSONObject("distance").getString("text"));
                    path.add(distance);
                    HashMap<String, String> duration = new HashMap<>();
                    duration.put("duration", jLeg.getJSONObject("duration").getString("text"));
                    path.add(duration);
                }

                JSONArray jSteps = jLeg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    decodePoly(polyline, path);
                }
            }
            // A route with no legs still adds an empty list.
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodifica una polilinea (formato de polilinea codificada, 1e-5 grados) y agrega cada
     * punto a path.
     */
    private void decodePoly(String encoded, List<HashMap<String, String>> path) {
        int index = 0;
        int lat = 0;
        // lat and lng are running sums, because each pair in the string is a delta from the
        // previous point. They restart at zero on every call, that is, for each step's polyline.
        int lng = 0;

        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int c = 0; c < 2; c++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    // Each character carries 5 bits after the offset of 63. For example, 'A' (65)
                    // gives b = 2.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit is the sign. A result of 2 gives +1, and a result of 1 gives ~0 =
                // -1. So a lone 'A' is +0.00001 degrees and '@' is -0.00001.
                delta[c] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];

            HashMap<String, String> point = new HashMap<>();
            // The sums are integers in units of 1e-5 degrees, for example 1950000 / 1E5 = "19.5".
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            path.add(point);
        }
    }
}
