/*
 * Base screen for sports that add a style picker to the timer screen. onCreate looks up the label
 * and spinner and fills the spinner with the sport's sub-sport names. If the sport has none, it
 * removes both views. addTickProperties then maps the selected position to the sub-sport id at the
 * same index and sends it as sub_style_id.
 */
package com.ralvodor.app.track;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.global.Utl;

import java.util.ArrayList;

/**
 * Extend this base activity for activities which involve a time and a style picker
 *
 */
public abstract class StyleTimerViewController extends TimerUIViewController {

	protected ArrayList<String> subSports;
	
	protected TextView styleLabel;
	
	protected Spinner stylePicker;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        styleLabel = (TextView) findViewById(R.id.track_styleLabel);
		stylePicker = (Spinner) findViewById(R.id.track_stylePicker);
		
        // setup picker for styles	
		this.setupStylePicker();
		
	}
	
	protected void setupStylePicker() {
		try {
			this.subSports = SportHelper.getInstance(this).getSubSportNames(sportHandle);

			// A null list means the sport has no styles. Both views are removed from their parent
			// so no empty picker is shown.
			if(this.subSports == null) { 
				ViewGroup vg = (ViewGroup) stylePicker.getParent();
				vg.removeView(stylePicker);
				vg.removeView(styleLabel);
			} else {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, this.subSports);
				
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				stylePicker.setAdapter(adapter);
			}           
		} catch (Exception e) {
			Utl.handleException(e);
		}
	}
	
	
	@Override
	protected void addTickProperties() {
		super.addTickProperties();
		Integer subSportId = 0;
		
		// If the spinner has no adapter, this returns -1, and the range check below leaves
		// subSportId at 0.
		int styleIndex = stylePicker.getSelectedItemPosition();
		
		ArrayList<Integer> subSportIds =
				SportHelper.getInstance(this).getSubSportIds(sportHandle);
		// The id list is assumed to line up with the name list, so position 2 in the spinner
		// selects id 2 in the list.
		if(subSportIds != null && styleIndex >= 0 && styleIndex < subSportIds.size()) {
			subSportId = subSportIds.get(styleIndex);
		}			
		
		// Ids come from a list of boxed Integers, so a null entry is skipped rather than sent.
		if(subSportId != null) {
			properties.put("sub_style_id",
					String.valueOf(subSportId));
		}
	}
}
