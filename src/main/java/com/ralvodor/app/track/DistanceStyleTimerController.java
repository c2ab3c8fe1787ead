/*
 * Adds a distance field to the timer-based tracking screens. The label shows the user's long or
 * short distance units, depending on isShortDistance. When the tick is built, the entered value is
 * converted to meters, and a positive distance counts as a form change.
 */
package com.ralvodor.app.track;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.util.SettingsHelper;
import com.ralvodor.app.util.UnitsUtil;

import java.util.Locale;

public abstract class DistanceStyleTimerController extends StyleTimerViewController 
{
    private EditText distanceText;
    private TextView distanceLabel;
    /**
     * Read in onCreate and addTickProperties to choose short or long units, so a subclass has to
     * set it before onCreate runs, for example in a field initializer.
     */
    protected Boolean isShortDistance = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        distanceText = (EditText) findViewById(R.id.track_distance);
        distanceLabel = (TextView) findViewById(R.id.track_distanceLabel);
        
    	 // Set units text
        if( isShortDistance ) {
        	    distanceLabel.setText(
        	    		SettingsHelper.getInstance(this).getShortDistUnitsName(this));
        } else {
        	    distanceLabel.setText(
        	    		SettingsHelper.getInstance(this).getDistUnitsName(this));
        }
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// The button's real width is only known after layout, so the field is resized when the
		// window gains or loses focus.
		super.onWindowFocusChanged(hasFocus);
		// match the distance field width to the start/resume button
		distanceText.setWidth(startResumeButton.getWidth());
	}

	@Override
	protected void addTickProperties() 
	{
		super.addTickProperties();
		// distance is sent to the server in meters
		String distance = distanceText.getText().toString();
		// An empty field adds no "meters" property at all.
		if (Utl.stringIsNotNullOrEmpty(distance))
		{
			// Parsed with the default locale, so a decimal comma such as "1,5" is read in locales
			// that use one. The value is then converted from the user's units to meters.
			float distanceInPreferredUnits = UnitsUtil.parseFloatInLocale(Locale.getDefault(), distance);
			float distanceInMeters = UnitsUtil.convertDistanceToMeters(this, isShortDistance, distanceInPreferredUnits);
			properties.put("meters", String.valueOf(distanceInMeters));
		}
	} // end addTickProperties()
	
	@Override
	protected boolean formHasChanged()
	{
		boolean distanceHasChanged = false;
		String distance = distanceText.getText().toString();
		if (Utl.stringIsNotNullOrEmpty(distance))
		{
			float distanceInPreferredUnits = UnitsUtil.parseFloatInLocale(Locale.getDefault(), distance);
			float distanceInMeters = UnitsUtil.convertDistanceToMeters(this, false, distanceInPreferredUnits);
			// Zero counts as no change, so entering "0" leaves the result to super.formHasChanged.
			if (distanceInMeters > 0.0f)
				distanceHasChanged = true;
		}
		return distanceHasChanged || super.formHasChanged();
	} // end formHasChanged()
}
