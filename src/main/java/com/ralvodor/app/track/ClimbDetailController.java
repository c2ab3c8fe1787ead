package com.ralvodor.app.track;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.MyLocation;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.Settings;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.Utl;

import java.util.Calendar;

/**
 * Base screen for entering a climb tick's note and saving it. The views looked up in onCreate must
 * already be in the content view, because saveButton is used right away.
 */
public class ClimbDetailController extends Activity 
{
	protected String sportHandle;
	// intent action name used to launch activity
	protected String originalAction = "";
	
	/** UI elements */
	protected TextView headerText;
	protected EditText noteEditor;
	protected Button saveButton;

	// unique id sent with the tick
	private String guid;

	/** Properties of the tick to save */
	protected Properties properties = new Properties();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	Utl.disableSoftKeyboardAutoShow(this);
    	
    	// The launching intent must carry "action_name"; it is handed to SaveTickHandler with the
    	// tick.
    	originalAction = getIntent().getExtras().getString("action_name");
    	
    	// Created once per screen, so repeated saves from the same screen send the same guid.
    	this.guid = RalvodorApplication.getNewGUID();
    	
    	headerText = (TextView) findViewById(R.id.track_headerText);
  		noteEditor = (EditText) findViewById(R.id.track_tickNote);
  		
  		saveButton = (Button) findViewById(R.id.track_saveButton);
  		saveButton.setOnClickListener(saveClickListener);
    } // end onCreate()
    
	@Override
	protected void onStart() 
	{
		super.onStart();
		RalvodorApplication.trackPageView(this);
	}
	
	/** occurs when user clicks save button */
	private View.OnClickListener saveClickListener = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
			sendTick();
		}
    };
    
    /** Add metrics and send tick to server */
    private void sendTick()
    {
    	addTickProperties();
    	Utl.debug("Tick Properties: " + properties.toString());
    	postTickToServer();
    }
    
    /** Add various properties of the tick to the properties that will be
     * sent to the server  */
    protected void addTickProperties()
    {
    	Calendar today = Calendar.getInstance();
    	Utl.FullDateTimeFormatter.setCalendar(today);
    	
    	// Cleared on every save, so values from an earlier attempt, such as an old location, are
    	// not resent.
    	properties.clear();
    	properties.put("date", Utl.FullDateTimeFormatter.format(today.getTime()));
    	properties.put("sport_action_key", sportHandle);
    	properties.put("notes", noteEditor.getText().toString());
    	properties.put("via", RalvodorApplication.ANDROID_TICK_VIA_CODE);
    	properties.put("device_udid", Session.getDeviceUniqueIdentifier(this));
    	properties.put("guid", guid);

    	Location loc = MyLocation.getInstance(this).getLastKnownLocation();
		// Coordinates are sent only when a last known location exists.
		if (loc != null)
		{
			properties.put("latitude", String.valueOf(loc.getLatitude()));
	    	properties.put("longitude", String.valueOf(loc.getLongitude()));
		}
    	
    	// add scale properties for current setting (i.e. metric or imperial)
	    Settings.addScaleProperties(this, this.properties);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		ProgressDialog dialog;
		switch(id)
		{
		// Only the saving dialog is built; every other id yields null.
		case SaveTickHandler.SAVING_ACTIVITY_DIALOG:
			dialog = Utl.createLoadingDialog(this, R.string.ls_saving_);
			break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
    
    /** Post tick to server */
    private void postTickToServer()
    {
    	SaveTickHandler.saveRemoteGenericTick(this, properties, sportHandle, originalAction);
    }
}
