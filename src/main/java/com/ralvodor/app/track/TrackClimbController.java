/*
 * Shows a portrait screen for picking a climbing grade. A spinner lists the climb route styles
 * from SportHelper, and a grid below it shows the difficulties of the chosen style. Style names
 * are added to the spinner in the same order as the ids kept in climbRouteStyleIds, so a spinner
 * position indexes straight into that list. Each selection gives the grid a new ClimbDiffAdapter
 * for that style id, and the first style's grades are shown before any selection is made.
 */
package com.ralvodor.app.track;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.global.Utl;

import java.util.ArrayList;

public class TrackClimbController extends Activity {
	/**
	 * Intent extra keys under which the climb detail screen reads the route style id, the display
	 * difficulty and the Yosemite difficulty.
	 */
	public static final String KEY_ROUTE_STYLE_ID = "route_style_id";
	public static final String KEY_DIFFICULTY = "difficulty";
	public static final String KEY_YOSEMITE_DIFFICULTY = "yosemite_difficulty";
	protected TextView headerText;
	private TextView typeLabel;
	private GridView diffGrid;
	private Spinner stylePicker;
	private ClimbDiffAdapter diffAdapter;
	/**
	 * Route style ids in spinner order; setupStylePicker fills this list and the selection
	 * listener reads it.
	 */
	private ArrayList<Integer> climbRouteStyleIds;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.track_climb_controller);
        
        headerText = (TextView)findViewById(R.id.track_headerText);
        headerText.setText(R.string.ls_climb);
        
        diffGrid = (GridView)findViewById(R.id.track_climbGrid);
        // Replaces the grid's layout params so that it fills its LinearLayout parent in both
        // directions.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        diffGrid.setLayoutParams(lp);
        
        typeLabel = (TextView)findViewById(R.id.track_styleLabel);
        typeLabel.setText(R.string.ls_select_a_type);
        
        stylePicker = (Spinner)findViewById(R.id.track_stylePicker);
        setupStylePicker();
        stylePicker.setOnItemSelectedListener(styleSelectedListener);
        // Shows the first route style's grades at once, matching the spinner's starting position
        // 0; this needs at least one route style id.
        showDifficultiesForRouteStyle(SportHelper.getInstance(this).getClimbRouteStyleIds().get(0));
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	RalvodorApplication.trackPageView(this);
    }
    
	private void setupStylePicker() {
		try {
			climbRouteStyleIds = SportHelper.getInstance(this).getClimbRouteStyleIds();
			ArrayList<String> climbRouteStyleNames = new ArrayList<String>(climbRouteStyleIds.size());
			for (int i = 0; i < climbRouteStyleIds.size(); i++) {
				climbRouteStyleNames.add(SportHelper.getInstance(this).getClimbRouteStyleName(climbRouteStyleIds.get(i)));
			}
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, climbRouteStyleNames);
			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stylePicker.setAdapter(typeAdapter);
		} catch (Exception e) {
			Utl.handleException(e);
		}
	}
	
	private void showDifficultiesForRouteStyle(int routeStyleId) {
		diffAdapter = new ClimbDiffAdapter(this, routeStyleId);
		diffGrid.setAdapter(diffAdapter);
	}
	
	private AdapterView.OnItemSelectedListener styleSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position is a valid index because the names and ids were added in the same loop
			// order.
			showDifficultiesForRouteStyle(climbRouteStyleIds.get(position));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
}
