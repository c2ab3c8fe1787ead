/*
 * Timer screen built on TimerUIViewController that only supplies its own tab layout; other
 * overrides just call the superclass.
 */
package com.ralvodor.app.track;

import android.os.Bundle;

import com.ralvodor.app.R;

public class TrackWeightsController extends TimerUIViewController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getDefaultTabLayout() {
		return R.layout.track_weights_controller;
	}

	@Override
	protected void addTickProperties() {
		super.addTickProperties();

	}
}
