/*
 * Screen controller built on DiffStyleTimerViewController that supplies its own tab layout and a
 * four-entry difficulty list; onCreate and addTickProperties only call the superclass.
 */
package com.ralvodor.app.track;

import android.os.Bundle;

import com.ralvodor.app.R;

import java.util.ArrayList;

public class TrackPosesController extends DiffStyleTimerViewController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getDefaultTabLayout() {
		return R.layout.track_poses_controller;
	}

	@Override
	protected ArrayList<String> getSportDifficulties() {
		ArrayList<String> difficulties = new ArrayList<String>();
		// The EMPTY resource string sits at index 0, ahead of the three levels, so positions 1 to
		// 3 are beginner, intermediate and advanced.
		difficulties.add(getString(R.string.EMPTY));
		difficulties.add(getString(R.string.ls_beginner));
		difficulties.add(getString(R.string.ls_intermediate));
		difficulties.add(getString(R.string.ls_advanced));
		return difficulties;
	}

	@Override
	protected void addTickProperties() {
		super.addTickProperties();
	}
}
