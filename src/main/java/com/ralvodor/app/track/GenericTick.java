/*
 * Turns the server's XML reply to a saved tick into a GenericTick, and builds the XML request body
 * from a Properties map. parseXMLString walks the reply with a pull parser and copies each known
 * element into the new tick's fields or its User. If the reply carries an error element, it stores
 * that text in the shared static errorMsg and returns null. Callers then read the message through
 * getErrorMsg. getXMLFromProps is the outbound half: it writes the properties as child elements of
 * generic-tick/props.
 */
package com.ralvodor.app.track;

import android.net.Uri;
import android.util.Xml;

import com.ralvodor.app.global.User;
import com.ralvodor.app.global.Utl;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class GenericTick {

	/**
	 * Element names are matched case-insensitively in parseXMLString, so "Activity-Points" also
	 * fills activityPoints.
	 */
	static final String GENERIC_TICK = "generic-tick";
	static final String ACTIVITY_POINTS = "activity-points";
	static final String ACTIVITY_POINTS_THIS_MONTH = "activity-points-this-month";
	static final String LEADERBOARD_PLACE = "leaderboard-place";
	static final String TWITTER_STATUS_MESSAGE = "twitter-status-message";
	static final String ACTIVITY_URL = "activity-url";
	static final String PERSONAL_BEST_MESSAGE = "personal-best-message";
	static final String ERROR_MSG = "error";
	
	private int activityPoints;
	private int activityPointsThisMonth;
	private int leaderboardPlace;
	private String twitterStatusMessage = "";
	private Uri activityUrl;
	private String personalBestMessage = "";
	
	/**
	 * Filled by User.HandleXMLTag for every element that User.EatsXMLTag accepts.
	 */
	private User user = new User();	

	public int getActivityPoints(){ return this.activityPoints; }
	public int getActivityPointsThisMonth(){ return this.activityPointsThisMonth; }
	public int getLeaderboardPlace() { return this.leaderboardPlace; }
	public String getTwitterStatusMessage() { return this.twitterStatusMessage; }
	
	public String getTwitterStatusMessageWithoutUrl() {
		// strip the activity URL together with the two characters preceding it
		int i = this.twitterStatusMessage.indexOf("http://");
		if(i >= 0) {
			return this.twitterStatusMessage.substring(0, Math.max(0, i-2));
		}
		return this.twitterStatusMessage;
	}
	
	public Uri getActivityUrl() { return this.activityUrl; }
	public String getPersonalBestMessage() { return this.personalBestMessage; }
	
	public User getUser() { return this.user; }
	
	/**
	 * If last call to parseXMLString returned null, call this method to see the error message received, if any.
	 * 
	 * @return error message received from server from last call to parseXMLString, or an empty string 
	 */
	public static String getErrorMsg() { return errorMsg; }
	/**
	 * Static and shared across all calls, so it describes only the most recent parseXMLString
	 * call.
	 */
	public static String errorMsg = "";
	
	
	public static GenericTick parseXMLString(String serverResponse){
		
		GenericTick rtn = null;
		boolean done = false;
		
		// Cleared first so that a stale message from an earlier call is not reported for this
		// reply.
		errorMsg = "";
		
		XmlPullParser parser = Xml.newPullParser();
			
			try {
				if(! Utl.stringIsNullOrEmpty(serverResponse)) {				
					parser.setInput(new StringReader(serverResponse));
					int eventType = parser.getEventType();
							
				    while (eventType != XmlPullParser.END_DOCUMENT && !done) {     		        
				        switch (eventType) {
				        case XmlPullParser.START_DOCUMENT:
				        	// The parser's first event is START_DOCUMENT, so the tick exists
				        	// before any START_TAG tries to write into it.
				        	rtn = new GenericTick();
				            break;
				      
				        case XmlPullParser.START_TAG:
				            String name = parser.getName();
				            
				            if (name.equalsIgnoreCase(GENERIC_TICK)){
				            } else if (name.equalsIgnoreCase(ACTIVITY_POINTS)) {
				                // nextText reads the element's text and moves the parser to its
				                // end tag. A non-numeric value throws here and falls into the
				                // catch below.
				                rtn.activityPoints = Integer.parseInt(parser.nextText());
				            } else if (name.equalsIgnoreCase(ACTIVITY_POINTS_THIS_MONTH)) {
				                rtn.activityPointsThisMonth = Integer.parseInt(parser.nextText());
				            } else if (name.equalsIgnoreCase(LEADERBOARD_PLACE)) {
				                rtn.leaderboardPlace = Integer.parseInt(parser.nextText());
				            } else if (name.equalsIgnoreCase(TWITTER_STATUS_MESSAGE)) {
				                rtn.twitterStatusMessage = parser.nextText();
				            } else if (name.equalsIgnoreCase(ACTIVITY_URL)) {
				                rtn.activityUrl = Uri.parse(parser.nextText());
				            } else if (name.equalsIgnoreCase(PERSONAL_BEST_MESSAGE)) {
				                rtn.personalBestMessage = parser.nextText();
				            } else if(User.EatsXMLTag(name)) {
				            	 User.HandleXMLTag(name, parser.nextText(), rtn.user);
				            } else if (name.equalsIgnoreCase(ERROR_MSG)) {
				            	errorMsg = parser.nextText();
				            	Utl.error("Error response from server: " + errorMsg);
				            	// Exits immediately, which drops any fields already parsed;
				            	// getErrorMsg now returns the server's text.
				            	return null;		// do not return any tick since error occurred
				            }
				            break;
				            
				        case XmlPullParser.END_TAG:
				            name = parser.getName();			            

				            if (name.equalsIgnoreCase(GENERIC_TICK)){
				                // Stops at the closing generic-tick, so anything after it in the
				                // reply is ignored.
				                done = true;

				            }
				            break;   				            				            
				        }

				        eventType = parser.next();
				    }
			    } else {
			    	Utl.debug("Server response is null or empty");
			    	rtn = null;
			    }
			
			} catch (Exception e1) {
				// On an exception, rtn is returned as it stands: null if the failure happened
				// before START_DOCUMENT, otherwise the tick with the fields read so far.
				Utl.handleException(e1);
			}

		return rtn;
	}
	
	public static String getXMLFromProps(Properties props) {
		/**
		 * Currently, this method builds an XML node 'props' ex:
			<props>
				<seconds>11</seconds>
			</props>
		 */	    

		    StringWriter writer = new StringWriter();
		    
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(writer);			

				serializer.startDocument("UTF-8", true);
				// Output for a map holding seconds=11 is an XML declaration followed by
				// <generic-tick><props><seconds>11</seconds></props></generic-tick>.
				serializer.startTag("", "generic-tick");				
				serializer.startTag("", "props");
				// HashMap iteration order is unspecified, so child elements may appear in any
				// order. Each key is used directly as an element name.
				Set<String> keys = props.keySet();

				for (String key : keys) {
					String propValue = props.get(key);
					if(propValue != null) {
						serializer.startTag("", key);				
						serializer.text(propValue);
						serializer.endTag("", key);
					} else {
						Utl.debug("prop " + key + " value is null");
					}							
				}
				serializer.endTag("", "props");
				serializer.endTag("", "generic-tick");
				serializer.endDocument();
			} catch (IllegalArgumentException e) {
				Utl.handleException(e);
			} catch (IllegalStateException e) {
				Utl.handleException(e);
			} catch (IOException e) {
				Utl.handleException(e);
			}
			// If the serializer throws, the text written up to that point is still returned.
			return writer.toString();
		}
	
}
