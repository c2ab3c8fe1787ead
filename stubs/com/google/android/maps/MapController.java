// Stand-in for the Google Maps add-on: moves the view of a MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint center) {
        mapView.center = center;
        mapView.invalidate();
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mapView.latSpanE6 = latSpanE6;
        mapView.lonSpanE6 = lonSpanE6;
        mapView.invalidate();
    }
}
