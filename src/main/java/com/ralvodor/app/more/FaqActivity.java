/*
 * Shows a portrait list of FAQ question titles and opens an alert dialog with the matching
 * HTML-formatted answer when a row is tapped. One fixed list of title and answer resource pairs
 * drives both views. The adapter is built from the titles in list order, and the tapped position
 * is passed on as the dialog id, which onCreateDialog uses to index that same list. Adapter order
 * and list order must therefore stay identical.
 */
package com.ralvodor.app.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.ralvodor.app.R;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.util.AdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class fills the FAQ screen.
 */
public class FaqActivity extends ListActivity {

	/**
	 * Helper class to present title and item beneath the title.
	 */
	private class FaqItem {
		/**
		 * String resource id of the question, shown both as the list row and as the dialog title.
		 */
		public int Title;
		/**
		 * String resource id of the answer, whose markup is rendered through Html.fromHtml in the
		 * dialog.
		 */
		public int Message;

		FaqItem(int title, int msg) {
			this.Title = title;
			this.Message = msg;
		}
	}

	/** Complete list of items including title and message */
	private final List<FaqItem> FaqItems = Arrays.asList(
			
			new FaqItem(R.string.ls_what_activities_can_i_track_, 
					R.string.ls_you_can_track_over_20_sports_including_lt_br_gt_lt_br_gt_lt_b_gt_hiking_lt_b_gt_walk),
			
			new FaqItem(R.string.ls_what_are_activity_points_, 
					R.string.ls_you_earn_activity_points_when_you_plan_and_track_your_active_life_on_ralvodor_here_s_),
					
			new FaqItem(R.string.ls_what_do_the_different_climb_ascent_styles_mean_,
					R.string.ls_the_climbing_ascent_styles_are_as_follows_lt_br_gt_lt_b_gt_onsight_lt_b_gt_successfu),
					
			new FaqItem(R.string.ls_can_i_ralvodor_on_my_mac_pc_,
					R.string.ls_of_course_just_browse_to_http_www_ralvodor_com_and_enjoy_full_featured_web_version_),
					
			new FaqItem(R.string.ls_can_i_tweak_my_paths_later_,
					R.string.ls_yes_you_can_modify_any_of_your_paths_online_when_browsing_to_http_ralvodor_com_on_the),
					
			new FaqItem(R.string.ls_what_is_gps_,
					R.string.ls_gps_is_global_positioning_system_ralvodor_uses_gps_track_your_path_while_you_are_hiki),
					
			new FaqItem(R.string.ls_tips_to_improve_gps_tracking, 
					R.string.ls_1_turn_wifi_off_before_starting_ralvodor_lt_br_gt_2_start_the_timer_when_you_are_outs),
			
			new FaqItem(R.string.ls_do_i_need_an_internet_connection_to_track_,
					R.string.yes_you_do_need_a_wifi_connection_to_track_your_run_ride_hike_etc_gps_tracki),
					
			new FaqItem(R.string.how_should_i_carry_my_phone_while_gps_tracking_,
					R.string.we_recommend_buying_an_arm_band_to_hold_your_phone_while_you_run_check_www_ralvodor_),
					
			new FaqItem(R.string.ls_are_these_activities_safe_,
					R.string.ls_active_sports_like_rock_climbing_and_mountain_biking_can_be_highly_dangerous_activit)
	);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is passed to Utl.handleException instead of crashing, so the
		// screen may show only partly built.
		try {
			super.onCreate(savedInstanceState);
			
			// lock to portrait orientation
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			setContentView(R.layout.list_only);
			
			// The list_only layout must contain a banner view with id banner_adview for this cast
			// and the ad setup.
			AdUtil.onCreateAdvertisement(this, (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview));

			// Titles are resolved in FaqItems order, so adapter row i always corresponds to
			// FaqItems.get(i).
			List<String> FaqTitles = new ArrayList<String>();
			for (FaqItem item : FaqItems) {
				FaqTitles.add(getString(item.Title));
			}
			setListAdapter(new ArrayAdapter<String>(this,
                    R.layout.faq_list_item, FaqTitles.toArray(new String[0])));

			ListView lv = getListView();
			// Filtering stays off, so row positions keep matching FaqItems indices when a row is
			// tapped.
			lv.setTextFilterEnabled(false);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Only show the dialog if this list item has a title
					if (Utl.stringIsNotNullOrEmpty(getString(FaqItems
							.get(position).Title))) {
						// The position doubles as the dialog id. For example, tapping the third
						// row (position 2) shows the climbing ascent styles answer. A managed
						// dialog is created once per id and reused on later taps.
						showDialog(position);
					}
				}
			});

		} catch (Exception e) {
			// A failure to show the ad, build the list or attach the listener is only handled
			// here.
			Utl.handleException(e);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen records another page view.
		RalvodorApplication.trackPageView(this);
	}

	/**
	 * The id is a list position from the click handler; an id outside the list range would make
	 * get throw.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setTitle(getString(FaqItems.get(id).Title))
				.setMessage(Html.fromHtml(getString(FaqItems.get(id).Message)))
				.setPositiveButton(R.string.ls_ok,
						new DialogInterface.OnClickListener() {
							// The handler is empty because the positive button already dismisses
							// the dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
}
