package com.ralvodor.app.global;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * The user's current trip, read from the web service's trip document.
 */
public class Trip {
	static final String LOCATION_NAME = "location-name";

	private String locationName;

	public String getLocationName() {
		return locationName;
	}

	/** Returns null when the document does not parse or names no location. */
	public static Trip fromXML(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(LOCATION_NAME)) {
					Trip trip = new Trip();
					trip.locationName = parser.nextText();
					return Utl.stringIsNullOrEmpty(trip.locationName) ? null : trip;
				}
			}
		} catch (Exception e) {
			Utl.handleException(e);
		}
		return null;
	}
}
