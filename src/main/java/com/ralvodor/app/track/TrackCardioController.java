/*
 * Cardio tracking screen that keeps the distance-style timer behaviour and only supplies its own
 * layout.
 */
package com.ralvodor.app.track;

import android.os.Bundle;

import com.ralvodor.app.R;

public class TrackCardioController extends DistanceStyleTimerController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void addTickProperties() {
		super.addTickProperties();
	}

	@Override
	protected int getDefaultTabLayout() {
		return R.layout.track_cardio_controller;
	}

}
