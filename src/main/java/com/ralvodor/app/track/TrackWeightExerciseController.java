/*
 * Lists weight exercises in sections keyed by each name's upper-cased first letter, with a
 * Favorites section of saved exercises put first when any of them match. Typing in the search box
 * schedules mRunnableFilter after a 700 ms pause; it rebuilds the whole adapter through
 * putExercisesInList with the current text, then ensureSearchResults swaps the list for a
 * no-results message when the adapter is empty. Tapping a row turns its name back into an exercise
 * id and opens TrackExerciseDetailsController, while the track-time button opens
 * TrackWeightsController.
 */
package com.ralvodor.app.track;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.AppDelegate;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.util.SettingsHelper;
import com.ralvodor.app.view.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TrackWeightExerciseController extends ListActivity {

	private LinearLayout mEmpty;
	private TextView mEmptyText;
	private ListView mListView;
	private EditText mEditTextFilter; // filter text box
	/**
	 * Created in onCreate on the UI thread and used only to post and cancel mRunnableFilter.
	 */
	private Handler mHandler;
	/**
	 * Replaced with a new instance on every putExercisesInList call; onListItemClick and
	 * ensureSearchResults read whichever instance is current.
	 */
	private SeparatedListAdapter mListAdapter; // needed to filter results

	/**
	 * sport_handle comes from the activity map under the WEIGHTS key, and the action name passed
	 * is the weight-exercise one.
	 */
	private View.OnClickListener trackTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(TrackWeightExerciseController.this, TrackWeightsController.class);
			i.putExtra("sport_handle", AppDelegate.getActivityMap().get("com.ralvodor.app.track.WEIGHTS"));
			i.putExtra("action_name", "com.ralvodor.app.track.WEIGHT_EXERCISE");
			startActivity(i);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_weight_exercise_controller);
		mHandler = new Handler();

		Button trackTimeButton = (Button)findViewById(R.id.track_time_button);
		trackTimeButton.setOnClickListener(trackTimeClickListener);
		
		mEmpty = (LinearLayout) findViewById(R.id.empty);
		mEmptyText = (TextView) findViewById(R.id.emptyText);
		mEditTextFilter = (EditText)findViewById(R.id.search_box);
		mEditTextFilter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// debounce filtering while the user is typing
				mHandler.removeCallbacks(mRunnableFilter);
				// Cancelling before re-posting means only the last change within 700 ms triggers a
				// rebuild; typing b, e, n quickly runs the filter once with ben.
				mHandler.postDelayed(mRunnableFilter, 700);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setFastScrollEnabled(true);

		// Initial fill with an empty filter, which both helper methods treat as matching every
		// name.
		putExercisesInList("");
	}

	@Override
	protected void onDestroy() {
		// Drops a pending filter run so it cannot fire after the activity's views are gone.
		mHandler.removeCallbacks(mRunnableFilter);
		super.onDestroy();
	}
	
	/**
	 * Builds a fresh adapter from the filter: letter sections sorted by key, then Favorites
	 * inserted at index 0 after sorting so it stays on top whatever its text.
	 */
	private void putExercisesInList(String filter) {
		mListAdapter = new SeparatedListAdapter(this);
		HashMap<String, ArrayList<String>> groupedSections = generateGroupedSections(filter);
		Set<String> keySet = groupedSections.keySet();

		List<String> sortedKeys = new ArrayList<String>(keySet);
		Collections.sort(sortedKeys);
		
		ArrayList<String> savedExerciseNames = getFilteredSavedExercises(filter);
		
		if (!savedExerciseNames.isEmpty()) {
			groupedSections.put(getString(R.string.ls_favorites), savedExerciseNames);
			sortedKeys.add(0, getString(R.string.ls_favorites));
		}
		
		for(String firstLetter: sortedKeys) {
			// Each section gets its own ArrayAdapter over that section's names, using the
			// faq_list_item row layout.
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.faq_list_item, groupedSections.get(firstLetter).toArray(new String[0]));
			mListAdapter.addSection(firstLetter, listAdapter);
		}
		mListView.setAdapter(mListAdapter);
	}
	
	/**
	 * Turns saved exercise ids into names, skipping ids with no name, and keeps those whose
	 * lower-cased name contains the lower-cased filter; an empty filter keeps all. Order follows
	 * the saved-id list.
	 */
	private ArrayList<String> getFilteredSavedExercises(String filter) {
		String lcFilter = filter.toLowerCase();
		ArrayList<Integer> savedExercises = SettingsHelper.getInstance(this).getSavedWeightExercises(this);
		ArrayList<String> savedExerciseNames = new ArrayList<String>();
		for(Integer exerciseId : savedExercises) {
			String exerciseName = SportHelper.getInstance(this).getWeightExerciseNameForId(exerciseId);
			if(exerciseName != null) {
				if(filter.length() == 0 || exerciseName.toLowerCase().contains(lcFilter)) {
					savedExerciseNames.add(exerciseName);
				}
			}
		}
		return savedExerciseNames;
	}

	/**
	 * Buckets matching names under their first character upper-cased, so bench press and Bicep
	 * curl both land under B. Each name needs at least one character for substring(0, 1); names
	 * keep the order of the helper's list within a section.
	 */
	private HashMap<String, ArrayList<String>> generateGroupedSections(String filter) {
		String lcFilter = filter.toLowerCase();

		HashMap<String, ArrayList<String>> groupedSections = new HashMap<String, ArrayList<String>>();

		List<String> exerciseNames = new ArrayList<String>(SportHelper.getInstance(this).getWeightExerciseNames());
		for(String exerciseName : exerciseNames) {
			if(filter.length() == 0 || exerciseName.toLowerCase().contains(lcFilter)) {
				String firstLetter = exerciseName.substring(0, 1).toUpperCase();
				ArrayList<String> section = groupedSections.get(firstLetter);
				if(section == null) {
					section = new ArrayList<String>();
					groupedSections.put(firstLetter, section);
				}
				section.add(exerciseName);
			}
		}
		return groupedSections;
	}

	private Runnable mRunnableFilter = new Runnable() {
		@Override
		public void run() {
			// The finally block refreshes the empty-state view even if rebuilding the list throws.
			try {
				putExercisesInList(mEditTextFilter.getText().toString());
				mListAdapter.notifyDataSetChanged();
			} finally {
				ensureSearchResults();
			}
		}
	};
	
	private void ensureSearchResults() {
		// Any row count above zero shows the list; zero hides it and shows the no-results text
		// instead.
		if(mListAdapter.getCount() > 0) {
			mEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.VISIBLE);
			mEmptyText.setText(R.string.ls_no_search_results);
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try{
			// The item at the clicked position is taken as the exercise name and mapped back to
			// its id by name.
			String exerciseName = (String) mListAdapter.getItem(position);
			Integer exerciseId = SportHelper.getInstance(this).getWeightExerciseIdForName(exerciseName);
			Intent action = new Intent();
			action.setClass(this, TrackExerciseDetailsController.class);
			String sportHandle = AppDelegate.getActivityMap().get("com.ralvodor.app.track.WEIGHT_EXERCISE");
			action.putExtra("sport_handle", sportHandle);
			action.putExtra("com.ralvodor.app.exerciseId", exerciseId);
			startActivity(action);
		} catch(Exception e) {
			Utl.debug("Could not handle item in weight exercise activity");
			Utl.handleException(e);
		}
	}

}
