/*
 * Static helpers for Location and GeoPoint: distance from a point to a segment, conversion to
 * microdegree GeoPoints, a range check, and the south-west and north-east corners of a set of
 * locations.
 */
package com.ralvodor.app.track.path;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class GeoUtil {
	
	/**
	 * Distance from point to the segment between start and end.
	 */
	public static double distance(Location point, Location start, Location end) {
		
		// When both ends coincide, dot2 below would be zero, so the plain distance to that single
		// point is returned.
		if(start.getLatitude() == end.getLatitude() && start.getLongitude() == end.getLongitude()) {
			return end.distanceTo(point);
		}
		
		final double toRad = Math.PI / 180, x3 = point.getLatitude() * toRad, y3 = point.getLongitude() * toRad,
	            x1 = start.getLatitude() * toRad, y1 = start.getLongitude() * toRad,
	            x2 = end.getLatitude() * toRad, y2 = end.getLongitude() * toRad;
		
		// projection parameter of point onto the segment
		final double dot1 = (x3-x1)*(x2-x1) + (y3-y1)*(y2-y1);
        final double dot2 = (x2-x1)*(x2-x1) + (y2-y1)*(y2-y1);
        // uCoord is where the point projects along start to end in radian lat/lon space: 0 is
        // start, 1 is end, so a point level with the segment's midpoint gives 0.5.
        final double uCoord = dot1/dot2;
        
        // Projections before start or past end fall back to the distance to the nearer endpoint.
        if (uCoord <= 0.0) return point.distanceTo(start);
        if (uCoord >= 1.0) return point.distanceTo(end);
        
        Location sa = new Location("");
        sa.setLatitude(point.getLatitude() - start.getLatitude());
        sa.setLongitude(point.getLongitude() - start.getLongitude());
        
        Location sb = new Location("");
        sb.setLatitude((end.getLatitude() - start.getLatitude()) * uCoord);
        sb.setLongitude((end.getLongitude() - start.getLongitude()) * uCoord);
        
        // For interior projections, sa is the point's offset from start and sb the projected
        // offset, both stored as Location coordinates, and their distance is returned.
        return sa.distanceTo(sb);
    }
	
	public static GeoPoint getGeoPoint(Location location) {
		// Degrees are scaled by 1E6 and truncated toward zero, so 12.5 becomes 12500000.
		return new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
	}
	
	public static boolean isValidGeoPoint(GeoPoint geoPoint) {
		// Latitude must lie strictly inside plus or minus 90 degrees, while longitude may equal
		// plus or minus 180.
		return (Math.abs(geoPoint.getLatitudeE6()) < 90 * 1E6) && 
				(Math.abs(geoPoint.getLongitudeE6()) <= 180 * 1E6);
	}
	
	public static GeoPoint getSouthWest(ArrayList<Location> locations) {
		// Starts at the largest in-range values so any location lowers them; an empty list returns
		// 90 and 180 degrees in microdegrees.
		int minLat = 90 * 1000000;
		int minLon = 180 * 1000000;
		for(Location location : locations) {
			minLat = Math.min(minLat, (int)(location.getLatitude() * 1E6));
			minLon = Math.min(minLon, (int)(location.getLongitude() * 1E6));
		}
		return new GeoPoint(minLat, minLon);
	}
	
	public static GeoPoint getNorthEast(ArrayList<Location> locations) {
		// Starts at the smallest in-range values so any location raises them; an empty list
		// returns -90 and -180 degrees in microdegrees.
		int maxLat = -90 * 1000000;
		int maxLon = -180 * 1000000;
		for(Location location : locations) {
			maxLat = Math.max(maxLat, (int)(location.getLatitude() * 1E6));
			maxLon = Math.max(maxLon, (int)(location.getLongitude() * 1E6));
		}
		return new GeoPoint(maxLat, maxLon);
	}
}
