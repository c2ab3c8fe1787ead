/*
 * Preference screen for four unit settings: weight, distance, short distance and climb scale. Each
 * ListPreference takes its labels from SettingsHelper and the index strings "0", "1" (and "2" for
 * climb scale) as values, defaults to "0", and uses the chosen label as its title. Leaving the
 * screen reports each current choice to analytics, and addScaleProperties copies the stored
 * indexes into a Properties object for other code.
 */
package com.ralvodor.app.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ralvodor.app.R;
import com.ralvodor.app.track.Properties;
import com.ralvodor.app.util.SettingsHelper;

public class Settings extends PreferenceActivity {

    private ListPreference weightUnitsList;
    private ListPreference distUnitsList;
    private ListPreference shortDistUnitsList;
    private ListPreference climbScaleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        addPreferencesFromResource(R.layout.preferences);

        RalvodorApplication.trackPageView(this);

        weightUnitsList = (ListPreference) findPreference(this.getString(R.string.prefs_weight_units));
        distUnitsList = (ListPreference) findPreference(this.getString(R.string.prefs_dist_units));
        shortDistUnitsList = (ListPreference) findPreference(this.getString(R.string.prefs_short_dist_units));
        climbScaleList = (ListPreference) findPreference(this.getString(R.string.prefs_climb_scale));

        // make sure values and entries match up
        SettingsHelper settings = SettingsHelper.getInstance(this);
        weightUnitsList.setEntries(settings.getWeightEntries());
        // The stored value is an index into the entries array, so the SettingsHelper entries must
        // keep this order and have at least as many items as there are values here;
        // updateListTitles relies on this.
        weightUnitsList.setEntryValues(new CharSequence[] {"0", "1"});
        // An unset value would make Integer.parseInt in updateListTitles fail, so each list starts
        // at "0", its first entry, before titles are set.
        if (weightUnitsList.getValue() == null)
            weightUnitsList.setValue("0");

        distUnitsList.setEntries(settings.getDistEntries());
        distUnitsList.setEntryValues(new CharSequence[] {"0", "1"});
        if (distUnitsList.getValue() == null)
            distUnitsList.setValue("0");

        shortDistUnitsList.setEntries(settings.getShortDistEntries());
        shortDistUnitsList.setEntryValues(new CharSequence[] {"0", "1"});
        if (shortDistUnitsList.getValue() == null)
            shortDistUnitsList.setValue("0");

        climbScaleList.setEntries(settings.getClimbScaleEntries());
        // Climb scale has three choices, so its values run from 0 to 2.
        climbScaleList.setEntryValues(new CharSequence[] {"0", "1", "2"});
        if (climbScaleList.getValue() == null)
            climbScaleList.setValue("0");

        updateListTitles();
    }
    
    @Override
    protected void onStop() {
    	// All four events share the settings category, with the setting as the action and its
    	// label from SettingsHelper as the label; every stop sends the current choices whether or
    	// not they changed.
    	SettingsHelper settings = SettingsHelper.getInstance(this);
    	
    	// record new settings
    	RalvodorApplication.trackEventCategory(this, getString(R.string.SETTINGS_GAN_CATEGORY), "distanceUnits", settings.getDistUnitsName(this).toString());
		RalvodorApplication.trackEventCategory(this, getString(R.string.SETTINGS_GAN_CATEGORY), "shortDistanceUnits", settings.getShortDistUnitsName(this).toString());
        RalvodorApplication.trackEventCategory(this, getString(R.string.SETTINGS_GAN_CATEGORY), "weightUnits", settings.getWeightUnitsName(this).toString());
        RalvodorApplication.trackEventCategory(this, getString(R.string.SETTINGS_GAN_CATEGORY), "climbScale", settings.getClimbScaleName(this).toString());
    
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Titles are refreshed whenever focus returns, as it does when a list dialog closes, so a
        // new choice shows as the title straight away.
        updateListTitles();
    }

    private void updateListTitles() {
        SettingsHelper settings = SettingsHelper.getInstance(this);
        // A stored weight value of "1" parses to 1 and picks the second weight label as the title.
        weightUnitsList.setTitle(settings.getWeightEntries()[Integer.parseInt(weightUnitsList.getValue())]);
        distUnitsList.setTitle(settings.getDistEntries()[Integer.parseInt(distUnitsList.getValue())]);
        shortDistUnitsList.setTitle(settings.getShortDistEntries()[Integer.parseInt(shortDistUnitsList.getValue())]);
        climbScaleList.setTitle(settings.getClimbScaleEntries()[Integer.parseInt(climbScaleList.getValue())]);
    }

    public static void addScaleProperties(Context c, Properties properties) {
        // Reads the default shared preferences, where this PreferenceActivity stores the lists,
        // and falls back to "0" for any setting never chosen, so all four keys are always put into
        // properties.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        properties.put("weight_scale", prefs.getString(c.getString(R.string.prefs_weight_units),"0"));
        properties.put("distance_scale", prefs.getString(c.getString(R.string.prefs_dist_units),"0"));
        properties.put("short_distance_scale", prefs.getString(c.getString(R.string.prefs_short_dist_units),"0"));        
        properties.put("climb_scale", prefs.getString(c.getString(R.string.prefs_climb_scale),"0"));
    }
}
