/*
 * Pulls leaderboard entries out of the XML stream supplied by RalvodorParser. Each
 * leaderboard-position element becomes a LeaderboardItem holding its place, its points and the
 * user fields that User accepts. Parsing ends at the first closing leaderboard-positions or
 * leaderboard tag, or at the end of the document.
 */
package com.ralvodor.app.leaderboard;

import android.content.Context;
import android.util.Xml;

import com.ralvodor.app.global.User;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.xml.RalvodorParser;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LeaderboardParser extends RalvodorParser<LeaderboardItem> 
{
    // Class Constants
    static final String LEADERBOARD_ITEMS = "leaderboard-positions";
    static final String LEADERBOARD_ITEM = "leaderboard-position";
    static final String LEADERBOARD = "leaderboard";
    static final String PLACE = "place";
    static final String POINTS = "points";
    static final String USER = "user";
    
	public LeaderboardParser(Context c, String uri) {
		super(c, uri);
	}

	public LeaderboardParser(Context c, URI uri) {
		super(c, uri);
	}

	@Override
	public synchronized List<LeaderboardItem> parse() {
		List<LeaderboardItem> leaders = new ArrayList<LeaderboardItem>();
		try {
			XmlPullParser parser =  Xml.newPullParser();
			try
			{
				LeaderboardItem leaderItem = null;
				InputStream in = getInputStream();

				// With no stream, an empty list is returned. The finally block still calls close.
				if (in == null) {
					Utl.debug("No input stream found to parse in LeaderboardParser");
					return leaders;					
				}
				parser.setInput(in, null);
				int eventType = parser.getEventType();
				boolean done = false;
				while (eventType != XmlPullParser.END_DOCUMENT && !done)
				{
					String name= null;
					switch (eventType)
					{
					case XmlPullParser.START_DOCUMENT:
						// This resets the list at the start of the document, so only items from
						// this stream are returned.
						leaders = new ArrayList<LeaderboardItem>();
						break;

					case XmlPullParser.START_TAG:
						name = parser.getName();
						// Child tags are ignored until the first position element opens, because
						// leaderItem is still null then.
						if (name.equalsIgnoreCase(LEADERBOARD_ITEM)) {
							leaderItem = new LeaderboardItem();
						}else if (leaderItem != null){
							if (name.equalsIgnoreCase(PLACE)){
								// A non-numeric value throws here. That is caught below, and the
								// items completed so far are still returned.
								leaderItem.setPlace(Integer.parseInt(parser.nextText()));
							} else if (name.equalsIgnoreCase(POINTS)){
								leaderItem.setPoints(Integer.parseInt(parser.nextText()));
							} else if (User.EatsXMLTag(name)){
								// Tags that User recognises are copied onto the item's user
								// object.
								User.HandleXMLTag(name, parser.nextText(), leaderItem.getUser());
							}
						}
						break;

					case XmlPullParser.END_TAG:
						name = parser.getName();
						// An item is added only when its closing tag is reached. A position cut
						// off mid-stream is dropped.
						if (name.equalsIgnoreCase(LEADERBOARD_ITEM) && leaderItem != null){
							leaders.add(leaderItem);
						} else if (name.equalsIgnoreCase(LEADERBOARD_ITEMS) || name.equalsIgnoreCase(LEADERBOARD)){
							done = true;
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				Utl.handleException(e);
			}
		} finally {
			close();
		}
		return leaders;
	}
}
