/*
 * Timer screen built on DistanceStyleTimerController that supplies its own tab layout and always
 * runs in short-distance mode.
 */
package com.ralvodor.app.track;

import android.os.Bundle;

import com.ralvodor.app.R;

public class TrackSwimSetController extends DistanceStyleTimerController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the superclass's
		// creation logic runs.
		isShortDistance = true; // we only use TrackSwimSetController for short set distances
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getDefaultTabLayout() {
		return R.layout.track_swim_set_controller;
	}

	@Override
	protected void addTickProperties() {
		super.addTickProperties();

	}
}
