/*
 * Adds a difficulty spinner to the timer-based tracking screens. It fills the spinner from
 * getSportDifficulties and sends the chosen position with the tick.
 */
package com.ralvodor.app.track;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ralvodor.app.R;
import com.ralvodor.app.global.Utl;

import java.util.ArrayList;

public abstract class DiffStyleTimerViewController extends StyleTimerViewController
{
	protected Spinner difficultyPicker;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
	
        // Looked up after super.onCreate, so the layout set up by the superclass has to contain
        // the track_difficultyPicker spinner.
        difficultyPicker = (Spinner) findViewById(R.id.track_difficultyPicker);
    	setupDifficultyPicker();
    } // end onCreate()
    
    protected void setupDifficultyPicker()
    {
		try 
		{		
			// A failure here, for example an overriding getSportDifficulties that throws, is
			// logged through Utl.handleException and leaves the spinner without an adapter.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					getSportDifficulties());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			difficultyPicker.setAdapter(adapter);
		}
		catch (Exception e)
		{
			Utl.handleException(e);
		}
    } // end setupDifficultyPicker()
    
    /**
     * Get difficulty names for the difficulty picker
     * 
     * @return - difficulties for currently selected sport
     */
    protected ArrayList<String> getSportDifficulties()
    {
    	ArrayList<String> difficulties = new ArrayList<String>();
    	// Index 0 is an empty entry meaning no difficulty chosen. The other entries' positions
    	// become difficulty ids.
    	difficulties.add(getString(R.string.EMPTY));
    	difficulties.add(getString(R.string.ls_easy));
    	difficulties.add(getString(R.string.ls_medium));
    	difficulties.add(getString(R.string.ls_hard));
    	difficulties.add(getString(R.string.ls_expert));
    	return difficulties;
    }

	@Override
	protected void addTickProperties() 
	{
		super.addTickProperties();
		// The position is sent, not the label. Choosing the medium entry sends "2", and leaving
		// the empty entry selected sends "0".
		properties.put("difficulty_id", String.valueOf(difficultyPicker.getSelectedItemPosition()));
	}
}
