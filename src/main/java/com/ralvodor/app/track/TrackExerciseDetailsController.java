/*
 * Screen for logging a weight-training exercise. Fields for sets, reps and weight each stay in
 * step with a seek bar through a DetailTextWatcher. Sets run from 1 to 25 starting at 3, reps from
 * 1 to 100 starting at 10, and weight from 0 to 200 starting empty. The exercise id comes from an
 * intent extra and names the header. When the tick is built, addTickProperties stores the id
 * through SettingsHelper, sends it as sub_style_id and turns the field contents into a WeightTick.
 */
package com.ralvodor.app.track;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.util.SettingsHelper;
import com.ralvodor.app.util.UnitsUtil;

public class TrackExerciseDetailsController extends ClimbDetailController {
    private EditText mSetsText;
    private EditText mRepsText;
    private EditText mWeightText;

    private SeekBar mSetsSeekBar;
    private SeekBar mRepsSeekBar;
    private SeekBar mWeightSeekBar;

    private int mExerciseId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.track_exercise_details);
        super.onCreate(savedInstanceState);

        this.sportHandle = "weights";
		this.originalAction = "com.ralvodor.app.track.WEIGHT_EXERCISE";

        Bundle b = getIntent().getExtras();
        mExerciseId = b.getInt("com.ralvodor.app.exerciseId");
        String exName = SportHelper.getInstance(this).getWeightExerciseNameForId(mExerciseId);
        headerText.setText(exName);

        mSetsText = (EditText)findViewById(R.id.sets_text);
        mSetsSeekBar = (SeekBar)findViewById(R.id.sets_seek);
        mSetsText.addTextChangedListener(new DetailTextWatcher(mSetsText,
                                                               mSetsSeekBar,
                                                               1,
                                                               25,
                                                               3));
        mRepsText = (EditText)findViewById(R.id.reps_text);
        mRepsSeekBar = (SeekBar)findViewById(R.id.reps_seek);
        mRepsText.addTextChangedListener(new DetailTextWatcher(mRepsText,
                                                               mRepsSeekBar,
                                                               1,
                                                               100,
                                                               10));
        mWeightText = (EditText)findViewById(R.id.weight_text);
        mWeightSeekBar = (SeekBar)findViewById(R.id.weight_seek);
        mWeightText.addTextChangedListener(new DetailTextWatcher(mWeightText,
                                                                 mWeightSeekBar,
                                                                 0,
                                                                 200,
                                                                 0));

        TextView weightUnitsLabel = (TextView)findViewById(R.id.track_weightUnitsLabel);
        weightUnitsLabel.setText(SettingsHelper.getInstance(this).getWeightUnitsName(this));
    }

    @Override
    protected void addTickProperties() {
        super.addTickProperties();

        properties.put("tick_class", "WeightTick");

        // Fields that don't parse, including empty ones, fall back to 1 rep, 1 set and no weight.
        int reps=1;
        try {
            reps = Integer.parseInt(mRepsText.getText().toString());
        } catch (NumberFormatException e) {}

        int sets=1;
        try {
            sets = Integer.parseInt(mSetsText.getText().toString());
        } catch (NumberFormatException e) {}

        int weight=0;
        try {
            weight = Integer.parseInt(mWeightText.getText().toString());
        } catch (NumberFormatException e) {}

        SettingsHelper.getInstance(this).saveWeightExercise(this, mExerciseId);
        properties.put("sub_style_id", String.valueOf(mExerciseId));
        properties.put("repetitions", String.valueOf(reps));
        properties.put("sets", String.valueOf(sets));

        // Weight is sent only when it is non-zero, converted from the user's units to kilograms,
        // so an empty weight field leaves out both weight properties.
        if (weight != 0) {
            properties.put("weight_number", String.valueOf(UnitsUtil.convertWeightToKilograms(this, weight)));
            properties.put("weight_units", "kilograms");
        }
    }

    /**
     * Keeps one EditText and one SeekBar in step. Bar progress equals the field value plus min, so
     * the bar spans 0 to max + min. The bar can reach values below min, and the text side pushes
     * those back up to min.
     */
    private static class DetailTextWatcher
        implements TextWatcher, SeekBar.OnSeekBarChangeListener
    {
        private final EditText mEditText;
        private final SeekBar mSeekBar;
        private final int mMin;

        public DetailTextWatcher(EditText editText, SeekBar seekBar,
                                 int min, int max, int defaultVal) {
            mEditText = editText;
            // The defaults are set before the listeners are attached: the text watcher is
            // registered only after this constructor returns, so setting them starts no syncing. A
            // default of 0 leaves the field empty. Sets, with min 1, max 25 and default 3, get a
            // bar maximum of 26 and a progress of 4.
            if (defaultVal > 0) {
                mEditText.setText(Integer.toString(defaultVal));
            } else {
                mEditText.setText("");
            }
            mSeekBar = seekBar;
            mSeekBar.setMax(max + min);
            mSeekBar.setProgress(defaultVal + min);
            mSeekBar.setOnSeekBarChangeListener(this);
            mMin = min;
        }

        public void afterTextChanged(Editable editable) {
            // Unparseable text, such as an empty field, counts as 0.
            int val = 0;
            try {
                val = Integer.parseInt(mEditText.getText().toString());
            } catch (NumberFormatException e) { }

            // A value below min rewrites the field to min, which runs this method again with a
            // valid value. A value past the bar's end pins the bar at its maximum;
            // onProgressChanged ignores that jump, so a typed 30 sets stays in the field.
            // Otherwise the bar moves to min + val only when it is not already there.
            if (val < mMin) {
                mEditText.setText(Integer.toString(mMin));
            } else if (mMin + val > mSeekBar.getMax()) {
                mSeekBar.setProgress(mSeekBar.getMax());
            } else if (mMin + val != mSeekBar.getProgress()) {
                mSeekBar.setProgress(mMin + val);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress == seekBar.getMax() && !fromUser) {
                // ignore programmatic jumps to the maximum
                return;
            }

            // Dragging the sets bar to 0 gives -1, and the field becomes "-1". afterTextChanged
            // then resets it to "1" and moves the bar to 2, whose callback finds the text already
            // equal and stops.
            int newVal = progress - mMin;
            String newValStr = Integer.toString(newVal);
            if (!newValStr.equals(mEditText.getText().toString())) {
                mEditText.setText(newValStr);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
