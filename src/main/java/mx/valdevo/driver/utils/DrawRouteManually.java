/*
 * Snaps a driver's current position onto a planned route by projecting it onto the first segment
 * of the point list and trimming the points it has already passed. createRouteManually works on
 * the caller's list in place through the shared points field. isTheSamePoint, SearchNearestPoint
 * and getPointInTheLine all read that field. It returns the trimmed list with its head replaced by
 * the projected point, or null when the position cannot be matched to what remains of the route.
 * It also updates countNullRoutes on the given fragment.
 */
package mx.valdevo.driver.utils;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Objects;

import mx.valdevo.driver.MapServicioFragment;

public class DrawRouteManually {

    /**
     * Holds the same list object the caller passed in, so every remove and add below changes the
     * caller's route directly.
     */
    ArrayList<LatLng> points;

    public ArrayList<LatLng> createRouteManually(LatLng currentPosition, ArrayList<LatLng> routePoints, MapServicioFragment mapFragment) {

        LatLng position = currentPosition;
        points = routePoints;

        // n is fixed at the starting size; each pass either returns or removes one head point, so
        // the loop can consume the route at most once.
        for (int i = 0, n = points.size(); i < n; i++) {

            //Checar que el punto no este repetido y que no sea el ultimo punto
            if (!isTheSamePoint(0) && points.size() > 1) {

                Log.e("Points: ", "-> " + points.toString());

                // The ratio projects the position onto segment start→end in raw degrees: 0 is
                // start and 1 is end. For example, with start lon 0, end lon 10, equal latitudes
                // and position lon 5, the ratio is 25/50 = 0.5.
                LatLng start = points.get(0);
                LatLng end = points.get(1);

                //Formula de obtener el porcentaje de cuanto esta el marker con relacion a la linea
                Double ratio = ((position.longitude - start.longitude) * (end.longitude - start.longitude) + (position.latitude - start.latitude) * (end.latitude - start.latitude)) /
                        (Math.pow(end.longitude - start.longitude, 2) + Math.pow(end.latitude - start.latitude, 2));

                //Checa si ratio es menor a 0
                if (ratio < 0.0) {

                    // A negative ratio means the position lies behind the segment's start, so the
                    // start point is pulled back along the extended line to the projection.
                    mapFragment.countNullRoutes++;

                    LatLng pointOnLine = getPointInTheLine(ratio, start, end);

                    points.remove(0);
                    points.add(0, pointOnLine);

                    return points;
                } else if (ratio >= 0.0 && ratio < 1.0) {

                    LatLng pointOnLine = getPointInTheLine(ratio, start, end);

                    //Checar si esta menos de 20m de la linea
                    if (distanceBetween(position, pointOnLine) < 20) {

                        // The position is on the segment within 20 m, so the counter resets and
                        // the head becomes the snapped point.
                        mapFragment.countNullRoutes = 0;
                        points.remove(0);
                        points.add(0, pointOnLine);

                        return points;
                    } else if (SearchNearestPoint(position)) {

                        // The driver is off this segment but later segments get closer, so the
                        // head is dropped and the next pass tests the following segment.
                        points.remove(0);
                    } else {

                        return null;
                    }
                } else if (ratio >= 1.0) {

                    LatLng pointOnLine = getPointInTheLine(ratio, start, end);

                    if (distanceBetween(position, pointOnLine) < 20) {

                        // The driver is past the end and within 20 m of the extended line, so this
                        // segment is finished and its end becomes the new head.
                        points.remove(0);
                    } else if (SearchNearestPoint(position)) {

                        points.remove(0);
                    } else {

                        return null;
                    }
                }
            } else {

                // This drops a duplicate head point, or a last point that has no segment to form.
                points.remove(0);
            }
        }

        return null;
    }

    /**
     * This interpolates linearly in degrees; a ratio outside 0..1 gives a point on the extension
     * of the segment.
     */
    private LatLng getPointInTheLine(double ratio, LatLng start, LatLng end) {

        //Utilizando el ratio sacar el punto en la linea
        final double longitude = start.longitude + (((end.longitude - start.longitude) * ratio));
        final double latitude = start.latitude + (((end.latitude - start.latitude) * ratio));
        return new LatLng(latitude, longitude);
    }

    private boolean isTheSamePoint(int initialPosition) {

        // The size check keeps get(initialPosition + 1) from running when initialPosition is the
        // last index.
        if ((initialPosition + 1) != points.size() && Objects.equals(points.get(initialPosition), points.get(initialPosition + 1))) return true;

        return false;
    }

    /**
     * This projects the position onto up to five consecutive segments from index 0. It returns
     * true on the second time a distance beats the running minimum, which starts at 1000 m.
     * Distances 300 then 150 return true at i = 1, while 300, 400 and 500 return false.
     */
    private boolean SearchNearestPoint(LatLng position) {

        LatLng start;
        LatLng end;
        LatLng pointInTheLine;

        double distanciahelper = 1000;
        int timesToNear = 0;

        Double ratio;
        for (int i = 0; i < 5; i++) {

            // If the list ends before a second improvement is found, the route ahead is treated as
            // not approaching.
            if ((i + 1) == points.size()) return false;

            start = points.get(i);
            end = points.get(i + 1);

            //Formula de obtener el porcentaje de cuanto esta el marker con relacion a la linea
            ratio =((position.longitude - start.longitude) * (end.longitude - start.longitude) + (position.latitude - start.latitude) * (end.latitude - start.latitude)) /
                    (Math.pow(end.longitude - start.longitude, 2) + Math.pow(end.latitude - start.latitude, 2));

            pointInTheLine = getPointInTheLine(ratio, start, end);

            //Calcular la distancia entre la ubicacion y el punto
            final double distancia = distanceBetween(position, pointInTheLine);

            if (distancia < distanciahelper) {

                distanciahelper = distancia;
                timesToNear++;

                if (timesToNear >= 2) return true;
            }
        }

        return false;
    }

    /**
     * Returns the geodesic distance in meters from Location.distanceBetween, which writes it into
     * results[0].
     */
    private double distanceBetween(LatLng pointA, LatLng pointB) {

        float[] results = new float[1];
        Location.distanceBetween(pointA.latitude, pointA.longitude, pointB.latitude, pointB.longitude, results);

        return results[0];
    }

}
