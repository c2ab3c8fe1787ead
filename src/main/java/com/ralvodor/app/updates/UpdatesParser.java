/*
 * Parses the recent-updates XML response into a list of Update objects with a pull parser. The
 * stream comes from the base class and is closed in the finally block. A recent-update start tag
 * opens a new Update, child tags fill its fields or its user, its end tag appends it, and the end
 * of the updates or recent-updates container stops reading. Any error is handled and the updates
 * collected so far are returned.
 */
package com.ralvodor.app.updates;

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

/** Class to call server to get updates data to populate listviews */
public class UpdatesParser extends RalvodorParser<Update>
{
    /**
     * Tag names are matched case-insensitively, so "Recent-Update" also matches.
     */
    static final String RECENT_UPDATES = "recent-updates";
    static final String UPDATES = "updates";
    static final String RECENT_UPDATE = "recent-update";
    static final String TIMESTAMP = "timestamp";
    static final String TEXT = "text";
    static final String USER = "user";
    static final String URL = "URL";
    static final String NUM_COMMENTS = "num_comments";
    static final String NUM_RELATED = "num_related";

	public UpdatesParser(Context context, String uri) {
		super(context, uri);
	}

	public UpdatesParser(Context context, URI uri) {
		super(context, uri);
	}

    @Override
	public synchronized List<Update> parse()
    {
		List<Update> updates = new ArrayList<Update>();
		XmlPullParser parser = Xml.newPullParser();
		try
		{
		    InputStream in = getInputStream();
            // A missing stream gives an empty list; the caller then decides from the response code
            // whether that was a failure.
            if (in == null) {
                Utl.debug("No input stream found to parse in UpdatesParser");
                return updates;
            }
		    // A null encoding leaves it to the parser to detect.
		    parser.setInput(in, null);
	
		    boolean doneFeed = false;
		    int eventType = parser.getEventType();
	        Update currentUpdate = null;
 
	        while (eventType != XmlPullParser.END_DOCUMENT && !doneFeed)
	        {
	            String name = null;
	            switch (eventType) {
	                case XmlPullParser.START_DOCUMENT:
	                	updates = new ArrayList<Update>();
	                    break;
	                case XmlPullParser.START_TAG:
	                	name = parser.getName();
	                    // Tags before the first recent-update are ignored because no Update is
	                    // open yet.
	                    if (name.equalsIgnoreCase(RECENT_UPDATE))
	                    	currentUpdate = new Update();
	                    else if (currentUpdate != null)
	                    {
	                        if (name.equalsIgnoreCase(TIMESTAMP))
	                            currentUpdate.setTimestamp(parser.nextText());
	                        else if (name.equalsIgnoreCase(TEXT))
	                            currentUpdate.setText(parser.nextText());
	                        else if (name.equalsIgnoreCase(URL))
	                            currentUpdate.setLink(parser.nextText());
	                        else if (name.equalsIgnoreCase(NUM_RELATED))
		                        currentUpdate.setNumRelated(Integer.parseInt(parser.nextText()));
	                        else if (name.equalsIgnoreCase(NUM_COMMENTS))
		                        currentUpdate.setNumComments(Integer.parseInt(parser.nextText()));
	                        else if (User.EatsXMLTag(name))
	                            User.HandleXMLTag(name, parser.nextText(), currentUpdate.getUser());
	                    }
	                    break;
	                case XmlPullParser.END_TAG:
	                	name = parser.getName();
                        if (name.equalsIgnoreCase(RECENT_UPDATE) && currentUpdate != null){
                        	updates.add(currentUpdate);
	                    } else if (name.equalsIgnoreCase(UPDATES) || name.equalsIgnoreCase(RECENT_UPDATES))
	                    {
	                        doneFeed = true;
	                    }
	                    break;
	            }
	            // nextText leaves the parser on the element's end tag, so next moves past the
	            // whole element.
	            eventType = parser.next();
	        }
    
        } catch (Exception ex) {
        	Utl.handleException(ex);
        } finally {
        	close();
        }
        return updates;
    }
}
