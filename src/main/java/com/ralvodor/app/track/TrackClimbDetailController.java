/*
 * Detail screen for logging a climb tick. It reads a route style id and two difficulty strings
 * from intent extras under TrackClimbController's keys. It then shows the style name and
 * difficulty as the header and offers a quantity field and an ascent style picker.
 * addTickProperties adds the route style, the difficulty, the count, the tick class and the chosen
 * ascent style id to the properties inherited from ClimbDetailController.
 */
package com.ralvodor.app.track;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvodor.app.R;
import com.ralvodor.app.global.SportHelper;

import java.util.ArrayList;

public class TrackClimbDetailController extends ClimbDetailController {
	private int routeStyleId;
	private String difficulty;
	private String yosemiteDifficulty; 
	private EditText climbQuantity;
	private Spinner ascentStylePicker;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The layout is set before super.onCreate so that its views already exist while the
    	// superclass sets itself up.
    	setContentView(R.layout.track_climb_detail_controller);
    	
        super.onCreate(savedInstanceState);

        this.sportHandle = "climb";
		this.originalAction = "com.ralvodor.app.track.CLIMB";
        
        Bundle b = getIntent().getExtras();
        difficulty = b.getString(TrackClimbController.KEY_DIFFICULTY);
        yosemiteDifficulty = b.getString(TrackClimbController.KEY_YOSEMITE_DIFFICULTY);
        routeStyleId = b.getInt(TrackClimbController.KEY_ROUTE_STYLE_ID);
        // The name, a space, then the display difficulty: name X and difficulty 5.10a give "X
        // 5.10a"; String.valueOf turns a null name into "null".
        String header = new StringBuilder(String.valueOf(SportHelper.getInstance(this).getClimbRouteStyleName(routeStyleId))).append(" ").append(difficulty).toString();
        headerText.setText(header);
        climbQuantity = (EditText)findViewById(R.id.track_climbQuantity);
        climbQuantity.setText("1");
        
        ascentStylePicker = (Spinner)findViewById(R.id.track_climbStylePicker);
		ArrayList<String> styles = SportHelper.getInstance(this).getAscentStyleNamesForRouteStyle(routeStyleId);
		ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, styles);
		styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ascentStylePicker.setAdapter(styleAdapter);
    }
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		// The spinner has a measured width only after layout, so the quantity field is sized to
		// half of it here, on every focus change, rather than in onCreate.
		super.onWindowFocusChanged(hasFocus);
		// set width of quantity input
		climbQuantity.setWidth(ascentStylePicker.getWidth() / 2);
	}
	
	@Override
	protected void addTickProperties() {
		super.addTickProperties();
		
		properties.put("route_style_id", String.valueOf(routeStyleId));
		// The stored difficulty is the Yosemite string, not the display difficulty shown in the
		// header.
		properties.put("difficulty", yosemiteDifficulty);
		
		properties.put("times", climbQuantity.getText().toString());
		
		// route styles 3 and 6 are outdoor, the rest are gym
		if (3 == routeStyleId || 6 == routeStyleId) {
			properties.put("tick_class", "OutdoorTick");
		} else {
			properties.put("tick_class", "GymTick");
		}

		// get position of selected ascent style
		ArrayList<Integer> ascentStyleIds = SportHelper.getInstance(this).getAscentStyleIdsForRouteStyle(routeStyleId);
		if (ascentStyleIds != null) {
			// Picker positions line up with this route style's id list; a negative position, such
			// as when nothing is selected, or one past the list leaves ascent_style_id out.
			int styleI = ascentStylePicker.getSelectedItemPosition();
			if (styleI >= 0 && styleI < ascentStyleIds.size()) {
				int ascentStyleId = ascentStyleIds.get(styleI);
				properties.put("ascent_style_id", String.valueOf(ascentStyleId));
			}
		}
	}
}
