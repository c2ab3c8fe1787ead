/*
 * Draws a list of locations as one stroked line over a map. Each draw turns every location into
 * screen pixels through the map's projection, so the line follows panning and zoom.
 * updateLocations swaps in a new list and turns null into an empty one.
 */
package com.ralvodor.app.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.ralvodor.app.track.path.GeoUtil;

import java.util.ArrayList;

/**
 * Draws the logged path on the map, through the map's projection.
 */
public class PathOverlay extends Overlay {
	private ArrayList<Location> locations;
	private final Paint paint = new Paint();

	public PathOverlay(Context context, ArrayList<Location> locations) {
		// The list is kept by reference, so later changes to it show on the next draw.
		this.locations = locations;
		paint.setColor(Color.rgb(25, 118, 210));
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	public void updateLocations(ArrayList<Location> locations) {
		this.locations = locations == null ? new ArrayList<Location>() : locations;
	}

	public int getNumberOfPoints() {
		return locations.size();
	}

	public ArrayList<Location> getLocations() {
		return locations;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, and fewer than two points make no line.
		if (shadow || locations.size() < 2) {
			return;
		}
		Path path = new Path();
		// One Point is reused for every location, because toPixels writes into it.
		Point p = new Point();
		Projection projection = mapView.getProjection();
		for (int i = 0; i < locations.size(); i++) {
			projection.toPixels(GeoUtil.getGeoPoint(locations.get(i)), p);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
