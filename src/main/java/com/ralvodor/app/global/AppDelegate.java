/*
 * Routes an incoming track intent to the activity class for its sport, and builds intents that
 * open pages in the in-app web view. The static map from action strings to sport handles is filled
 * lazily the first time getActivityMap finds it empty, so every reader must go through
 * getActivityMap rather than the field. onCreate looks up the handle for the launching action and
 * asks SportHelper for that sport's track class. It forwards both the handle and the action as
 * extras, then starts the target and finishes itself shortly after.
 */
package com.ralvodor.app.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.mobclix.android.sdk.Mobclix;
import com.ralvodor.app.R;

import java.util.HashMap;

public class AppDelegate extends Activity {
	public static final String KEY_SPORT_HANDLE = "sport_handle";
	public static final String KEY_ORIGINAL_ACTION = "action_name";
	public static final String INTENT_KEY_EXERCISE_ID = "com.ralvodor.app.exerciseId";
	
	
	// defines map of actions to sports
	private static final HashMap<String, String> activityMap = new HashMap<String, String>();
	/**
	 * Fills the shared map, and is called from getActivityMap under the map's lock when the map is
	 * empty. WEIGHTS and WEIGHT_EXERCISE both map to "weights", so a handle does not identify a
	 * single action.
	 */
	public static void init() {
		activityMap.put("com.ralvodor.app.track.RUN", "run");
		activityMap.put("com.ralvodor.app.track.BIKE", "bike");
		activityMap.put("com.ralvodor.app.track.HIKE", "hike");
		activityMap.put("com.ralvodor.app.track.WEIGHTS", "weights");
		activityMap.put("com.ralvodor.app.track.WEIGHT_EXERCISE", "weights");
		activityMap.put("com.ralvodor.app.track.CARDIO", "gym_cardio");
		activityMap.put("com.ralvodor.app.track.SWIM", "swim");
		activityMap.put("com.ralvodor.app.track.CLIMB", "climb");
		activityMap.put("com.ralvodor.app.track.YOGA", "yoga");
		activityMap.put("com.ralvodor.app.track.PILATES", "pilates");
		activityMap.put("com.ralvodor.app.track.SNOWBOARD", "snowboard");
		activityMap.put("com.ralvodor.app.track.SKI", "ski");
		activityMap.put("com.ralvodor.app.track.SNOWSHOE", "snowshoe");
		activityMap.put("com.ralvodor.app.track.AEROBICS", "aerobics");
		activityMap.put("com.ralvodor.app.track.DANCE", "dance");
		activityMap.put("com.ralvodor.app.track.MARTIAL_ARTS", "martial_arts");
		activityMap.put("com.ralvodor.app.track.INLINE_SKATE", "inline_skate");
		activityMap.put("com.ralvodor.app.track.KAYAK",  "kayak");
		activityMap.put("com.ralvodor.app.track.CANOE", "canoe");
		activityMap.put("com.ralvodor.app.track.HORSEBACK", "horseback");
		activityMap.put("com.ralvodor.app.track.RACQUET", "racquet");
		activityMap.put("com.ralvodor.app.track.BASKETBALL", "basketball");
		activityMap.put("com.ralvodor.app.track.SOCCER", "soccer");
		activityMap.put("com.ralvodor.app.track.BASEBALL", "baseball");
		activityMap.put("com.ralvodor.app.track.FOOTBALL", "football");
		activityMap.put("com.ralvodor.app.track.ICE_HOCKEY", "ice_hockey");
		activityMap.put("com.ralvodor.app.track.ULTIMATE_FRISBEE", "ultimate_frisbee");
		activityMap.put("com.ralvodor.app.track.KICKBALL", "kickball");
		activityMap.put("com.ralvodor.app.track.VOLLEYBALL", "volleyball");
		activityMap.put("com.ralvodor.app.track.FIELD_HOCKEY", "field_hockey");
		activityMap.put("com.ralvodor.app.track.LACROSSE", "lacrosse");
		activityMap.put("com.ralvodor.app.track.SOFTBALL", "softball");
		activityMap.put("com.ralvodor.app.track.RUGBY", "rugby");
	}
	
	/**
	 * The emptiness check and fill run inside a synchronized block on the map, so concurrent first
	 * callers fill it once. After that, the same mutable map instance is returned to every caller.
	 */
	public static HashMap<String, String> getActivityMap() {
		synchronized (activityMap) {
			if (activityMap.isEmpty()) {
				init();
			}			
		}

		return activityMap;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_only);
        
        //initialize mobclix
        Mobclix.onCreate(this);
        
        // get intent to start app
        final Intent inbound = getIntent();
        final Intent outbound = new Intent();
        final String inboundAction = inbound.getAction();
        
    	// record where we are
    	RalvodorApplication.trackPageView(this, inboundAction);
        
        // depending on which action we are, set the outbound class
    	final String sportHandle = getActivityMap().get(inboundAction);
    	outbound.setClass(AppDelegate.this, SportHelper.getInstance(AppDelegate.this).getSportInfo(sportHandle).getTrackClass());

        // The started activity reads the sport from KEY_SPORT_HANDLE and the launching action from
        // KEY_ORIGINAL_ACTION.
        outbound.putExtra(KEY_SPORT_HANDLE, sportHandle);
        outbound.putExtra(KEY_ORIGINAL_ACTION, inboundAction);
        
    	// start the destination activity (post a handler since this is used in onCreate)
        new Handler().post(new Runnable() {
			@Override
			public void run() {
				startActivity(outbound);
                
                // and finish this activity
                new Handler().postDelayed(new Runnable() {
        			public void run() {
        				AppDelegate.this.finish();
        			}
                }, 300);
			}
        });
    }
    
    /**
     * Parses the string with Uri.parse and delegates to the Uri overload.
     */
    public static Intent createWebViewIntent(Context context, String url) {
    	return createWebViewIntent(context, Uri.parse(url));
    }
    
    public static Intent createWebViewIntent(Context context, Uri data) {
    	// The page view is recorded when the intent is built, whether or not the caller starts it.
    	RalvodorApplication.trackWebViewPageView(context, data);
        Intent intent = new Intent(context, RalvodorWebView.class);
        intent.setData(data);
        return intent;
    }
    
}
