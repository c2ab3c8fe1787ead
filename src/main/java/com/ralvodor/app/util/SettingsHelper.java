package com.ralvodor.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvodor.app.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Utility class for working with the user's settings preferences. Mostly just a nice wrapper
 * class for interacting with shared preferences
 */
public class SettingsHelper {
    // stores preference for which exercise support weights
    private static final String RALVODOR_WEIGHT_EXERCISES = "RalvodorWeightExercises";

    private final CharSequence[] weightEntries;
    private final CharSequence[] distEntries;
    private final CharSequence[] climbScaleEntries;
    private final CharSequence[] shortDistEntries;

    /**
     * One shared instance. Its labels are read once from the first context passed in, so later
     * contexts never change them.
     */
    private static SettingsHelper sSettingsHelper;

    /**
     * Gets instance of settings helper
     *
     * @param context parent context
     * @return settings helper instance
     */
    public static synchronized SettingsHelper getInstance(Context context) {
        // Guarded by synchronized, so two first callers cannot each build an instance.
        if (sSettingsHelper == null) {
            sSettingsHelper = new SettingsHelper(context);
        }
        return sSettingsHelper;
    }

    private SettingsHelper(Context context) {
        // Array position is the stored unit code: pounds 0 and kilograms 1, yards 0 and meters 1,
        // miles 0 and kilometers 1. UnitsUtil relies on these codes.
        weightEntries = new CharSequence[] { context.getText(R.string.ls_pounds),
                context.getText(R.string.ls_kilograms)};
        distEntries = new CharSequence[] { context.getText(R.string.ls_miles),
                context.getText(R.string.ls_kilometers)};
        shortDistEntries = new CharSequence[] { context.getText(R.string.ls_yards),
                context.getText(R.string.ls_meters)};
        climbScaleEntries = new CharSequence[] { context.getText(R.string.ls_yosemite),
                context.getText(R.string.ls_french),
                context.getText(R.string.ls_australian)};
    }

    /**
     * Get weight units select list entries
     */
    public CharSequence[] getWeightEntries() {
        // Returns the field itself, so a caller changing an element changes it for every later
        // caller.
        return weightEntries;
    }

    /**
     * Get distance units select list entires
     */
    public CharSequence[] getDistEntries() {
        return distEntries;
    }

    /**
     * Get short distance units select list entries
     */
    public CharSequence[] getShortDistEntries() {
        return shortDistEntries;
    }

    /**
     * Get climb scale units select list entries
     */
    public CharSequence[] getClimbScaleEntries() {
        return climbScaleEntries;
    }

    /**
     * Get the selected weight units value
     *
     * @param context    parent context
     * @return weight units value
     */
    public int getWeightUnitsValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The code is stored as a string. A missing value gives 0, and text that is not an integer
        // throws NumberFormatException.
        return Integer.parseInt(prefs.getString(context.getString(R.string.prefs_weight_units), "0"));
    }

    /**
     * Get current selected weight unit entry name
     *
     * @param context parent context
     * @return weight units value name
     */
    public CharSequence getWeightUnitsName(Context context) {
        // The stored code is used directly as the index, so only 0 or 1 works here.
        return weightEntries[getWeightUnitsValue(context)];
    }

    /**
     * Get current select distance units value
     *
     * @param context parent context
     * @return distance units value
     */
    public int getDistUnitsValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getString(R.string.prefs_dist_units), "0"));
    }

    /**
     * Get current select distance units entry name
     *
     * @param context parent context
     * @return distance units value name
     */
    public CharSequence getDistUnitsName(Context context) {
        return distEntries[getDistUnitsValue(context)];
    }

    /**
     * Get current select short distance units value
     *
     * @param context parent context
     * @return short distance units value
     */
    public int getShortDistUnitsValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getString(R.string.prefs_short_dist_units), "0"));
    }

    /**
     * Get current select short distance units entry name
     *
     * @param context parent context
     * @return short distance units value name
     */
    public CharSequence getShortDistUnitsName(Context context) {
        // Only codes 0 and 1 index this array.
        return shortDistEntries[getShortDistUnitsValue(context)];
    }

    /**
     * Get current select climb scale units value
     *
     * @param context parent context
     * @return climb scale units value
     */
    public int getClimbScaleValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getString(R.string.prefs_climb_scale), "0"));
    }

    /**
     * Save an exercise to list of exercises which can take weight so that this can be shown
     * when the user checks if an exercise applies to them
     *
     * @param context parent context
     * @param exerciseId id of exercise to store as a recent weight exercise
     */
    public void saveWeightExercise(Context context, int exerciseId) {
        // Id 0 is never stored, and reading also drops ids that are not positive.
        if (exerciseId == 0) { return; }
        ArrayList<Integer> savedExercises = getSavedWeightExercises(context);
        if (savedExercises.contains(exerciseId)) {
            // Removes by value: remove(int) would drop the element at that position instead.
            savedExercises.remove(new Integer(exerciseId));
        }
         // insert at beginning so that most recent is first
        savedExercises.add(0, exerciseId);
        // At most 10 ids are kept. Only one id is added per call, so dropping the oldest one is
        // enough.
        if (savedExercises.size() > 10) {
            savedExercises.remove(savedExercises.size() - 1);
        }

        // Each id is followed by a comma, e.g. [7, 3] becomes "7,3,". The reader's tokenizer skips
        // the empty piece after the final comma.
        StringBuffer encoded = new StringBuffer();
        for (Integer eId : savedExercises) {
            encoded.append(eId);
            encoded.append(",");
        }
        // Kept in the "ralvodor_settings" file, not in the default preferences that hold the unit
        // codes.
        SharedPreferences settings =
                context.getSharedPreferences("ralvodor_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor updater = settings.edit();
        updater.putString(RALVODOR_WEIGHT_EXERCISES, encoded.toString());
        updater.commit();
    }

    /**
     * Return list of exercises which can take weight listed when user checks if an exercise
     * takes weight. The exercises are listed in order from most to least recent.
     *
     * @param context   parent context
     * @return  list of saved weight exercises, empty list if no exercises saved
     */
    public ArrayList<Integer> getSavedWeightExercises(Context context) {
        final SharedPreferences prefs =
                context.getSharedPreferences("ralvodor_settings", Context.MODE_PRIVATE);
        // A missing key gives an empty string, which has no tokens and yields an empty list.
        final String encoded = prefs.getString(RALVODOR_WEIGHT_EXERCISES, "");
        StringTokenizer st = new StringTokenizer(encoded, ",");
        ArrayList<Integer> exercises = new ArrayList<Integer>();
        while (st.hasMoreTokens()) {
            String exerciseId = st.nextToken();
            try {
                int i = Integer.parseInt(exerciseId);
                // Tokens that are not numbers, or that are zero or negative, are skipped.
                if (i > 0) { exercises.add(i); }
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }

        return exercises;
    }

    /**
     * Get current select climb scale units entry name
     *
     * @param context parent context
     * @return climb scale units value name
     */
    public CharSequence getClimbScaleName(Context context) {
        // Codes 0 to 2 are valid, matching the three climb scale entries.
        return climbScaleEntries[getClimbScaleValue(context)];
    }
}
