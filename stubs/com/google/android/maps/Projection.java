// Stand-in for the Google Maps add-on: turns a point into pixels of the MapView.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        Point p = out == null ? new Point() : out;
        double dx = (in.getLongitudeE6() - mapView.center.getLongitudeE6()) / (double) mapView.lonSpanE6;
        double dy = (mapView.center.getLatitudeE6() - in.getLatitudeE6()) / (double) mapView.latSpanE6;
        p.set((int) Math.round(mapView.getWidth() * (0.5 + dx)),
                (int) Math.round(mapView.getHeight() * (0.5 + dy)));
        return p;
    }
}
