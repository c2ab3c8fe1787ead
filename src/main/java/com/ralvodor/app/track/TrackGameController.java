/*
 * Game-tracking screen built on StyleTimerViewController, with its own layout and an added outcome
 * spinner. Saving stops with an alert when sub-sports exist but none is chosen. Each tick carries
 * the outcome picker's position as victory_state_id.
 */
package com.ralvodor.app.track;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ralvodor.app.R;
import com.ralvodor.app.global.Utl;

import java.util.ArrayList;

public class TrackGameController extends StyleTimerViewController {
	private Spinner outcomePicker;
	
    /**
     * Called when this controller is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        styleLabel.setText(getText(R.string.ls_select_a_type));
        
        outcomePicker = (Spinner)findViewById(R.id.track_outcomePicker);
        setupOutcomePicker();
    }
    
	@Override
	protected int getDefaultTabLayout() {
		return R.layout.track_game_controller;
	}
	
	private void setupOutcomePicker() {
		try {
			ArrayList<String> outcomes = getGameOutcomes();
			ArrayAdapter<String> outcomeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, outcomes);
			outcomeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			outcomePicker.setAdapter(outcomeAdapter);
		} catch (Exception e) {
			Utl.handleException(e);
		}
	}
	
	/**
	 * The list order defines victory_state_id: 0 is blank, 1 win, 2 lose, 3 tie and 4 practice, so
	 * reordering the entries changes the stored values.
	 */
	private ArrayList<String> getGameOutcomes() {
		ArrayList<String> outcomes = new ArrayList<String>();
		outcomes.add(getString(R.string.EMPTY));
		outcomes.add(getString(R.string.ls_win));
		outcomes.add(getString(R.string.ls_lose));
		outcomes.add(getString(R.string.ls_tie));
		outcomes.add(getString(R.string.ls_practice));
		return outcomes;
	}
	
	@Override
	protected void save() {
		// if subsports are available, then require a sub sport
		if (subSports != null) {
			// When sub-sports exist, a style must be picked; a null or empty selection shows an
			// alert and returns without calling super.save.
			String subSport = (String)stylePicker.getSelectedItem();
			if (Utl.stringIsNullOrEmpty(subSport)) {
				Utl.showAlertDialog(this, R.string.EMPTY, R.string.ls_please_fill_out_all_fields, null);
				return;
			}
		}
		super.save();
	}
	
	@Override
	protected void addTickProperties() {
		super.addTickProperties();
		// unique game properties
		properties.put("victory_state_id", String.valueOf(outcomePicker.getSelectedItemPosition()));
	}
}
