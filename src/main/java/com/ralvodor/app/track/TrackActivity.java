/*
 * Shows a grid of sport icons and opens the tracking screen for the chosen sport. Each grid entry
 * pairs a label, an icon and an intent action string, and a tap starts an activity by that action.
 * In onResume, a user who is signed in and not anonymous sees a location button, whose label is
 * filled by a background XML request for the current trip; any other user sees a login button
 * instead. Both buttons share one click listener that picks login, account creation or the trip
 * web view from the session state. Returning from the web view reloads the trip label.
 */
package com.ralvodor.app.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.ralvodor.app.R;
import com.ralvodor.app.global.AppDelegate;
import com.ralvodor.app.global.ServerResponseCallback;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.Trip;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.global.UtlPostRequest;
import com.ralvodor.app.util.AdUtil;

import java.util.ArrayList;
import java.util.List;

public class TrackActivity extends Activity {

  /**
   * Static so the static IconAdapter can read it; list order is both grid order and the index used
   * by the click listener.
   */
  private static List<TrackActivityInfo> activities = new ArrayList<TrackActivityInfo>();

  private Button btnLocation;
  private Button btnLogin;
  private IconAdapter iconAdapter;

  private static final int ACTIVITY_LOCATION_CODE = 1;

  /**
   * Called when the activity is first created
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setupActivities();

    Mobclix.onCreate(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    RalvodorApplication.trackPageView(this);
  }

  private void setupActivities() {

    // Each action is this prefix plus a sport key, and it must match a sport screen's intent
    // filter or the tap only logs an error.
    String base = "com.ralvodor.app.track.";

    // Clearing first stops a recreated activity from appending a second copy of every entry to the
    // shared static list.
    activities.clear();

    activities.add(new TrackActivityInfo(R.string.ls_run, R.drawable.ic_act_run, base + "RUN"));
    activities.add(new TrackActivityInfo(R.string.ls_bike, R.drawable.ic_act_bike, base + "BIKE"));
    activities.add(new TrackActivityInfo(R.string.ls_hike, R.drawable.ic_act_hike, base + "HIKE"));
    activities.add(new TrackActivityInfo(R.string.ls_weights, R.drawable.ic_act_weights, base + "WEIGHT_EXERCISE"));
    activities.add(new TrackActivityInfo(R.string.ls_cardio, R.drawable.ic_act_gym_cardio, base + "CARDIO"));
    activities.add(new TrackActivityInfo(R.string.ls_swim, R.drawable.ic_act_swim, base + "SWIM"));
    activities.add(new TrackActivityInfo(R.string.ls_climb, R.drawable.ic_act_climb, base + "CLIMB"));
    activities.add(new TrackActivityInfo(R.string.ls_yoga, R.drawable.ic_act_yoga, base + "YOGA"));
    activities.add(new TrackActivityInfo(R.string.ls_pilates, R.drawable.ic_act_pilates, base + "PILATES"));
    activities.add(new TrackActivityInfo(R.string.ls_aerobics, R.drawable.ic_act_aerobics, base + "AEROBICS"));
    activities.add(new TrackActivityInfo(R.string.ls_dance, R.drawable.ic_act_dance, base + "DANCE"));
    activities.add(new TrackActivityInfo(R.string.ls_martial_arts, R.drawable.ic_act_martial_arts, base + "MARTIAL_ARTS"));
    activities.add(new TrackActivityInfo(R.string.ls_inline_skate, R.drawable.ic_act_inline_skate, base + "INLINE_SKATE"));
    activities.add(new TrackActivityInfo(R.string.ls_horseback, R.drawable.ic_act_horseback, base + "HORSEBACK"));
    activities.add(new TrackActivityInfo(R.string.ls_racquet, R.drawable.ic_act_racquet, base + "RACQUET"));
    activities.add(new TrackActivityInfo(R.string.ls_soccer, R.drawable.ic_act_soccer, base + "SOCCER"));
    activities.add(new TrackActivityInfo(R.string.ls_basketball, R.drawable.ic_act_basketball, base + "BASKETBALL"));
    activities.add(new TrackActivityInfo(R.string.ls_football, R.drawable.ic_act_football, base + "FOOTBALL"));
    activities.add(new TrackActivityInfo(R.string.ls_baseball, R.drawable.ic_act_baseball, base + "BASEBALL"));
    activities.add(new TrackActivityInfo(R.string.ls_softball, R.drawable.ic_act_softball, base + "SOFTBALL"));
    activities.add(new TrackActivityInfo(R.string.ls_lacrosse, R.drawable.ic_act_lacrosse, base + "LACROSSE"));
    activities.add(new TrackActivityInfo(R.string.ls_ultimate_frisbee, R.drawable.ic_act_ultimate_frisbee, base
        + "ULTIMATE_FRISBEE"));
    activities.add(new TrackActivityInfo(R.string.ls_kickball, R.drawable.ic_act_kickball, base + "KICKBALL"));
    activities.add(new TrackActivityInfo(R.string.ls_volleyball, R.drawable.ic_act_volleyball, base + "VOLLEYBALL"));
    activities.add(new TrackActivityInfo(R.string.ls_ice_hockey, R.drawable.ic_act_ice_hockey, base + "ICE_HOCKEY"));
    activities.add(new TrackActivityInfo(R.string.ls_field_hockey, R.drawable.ic_act_field_hockey, base + "FIELD_HOCKEY"));
    activities.add(new TrackActivityInfo(R.string.ls_rugby, R.drawable.ic_act_rugby, base + "RUGBY"));
    activities.add(new TrackActivityInfo(R.string.ls_snowboard, R.drawable.ic_act_snowboard, base + "SNOWBOARD"));
    activities.add(new TrackActivityInfo(R.string.ls_ski, R.drawable.ic_act_ski, base + "SKI"));
    activities.add(new TrackActivityInfo(R.string.ls_snowshoe, R.drawable.ic_act_snowshoe, base + "SNOWSHOE"));
    activities.add(new TrackActivityInfo(R.string.ls_kayak, R.drawable.ic_act_kayak, base + "KAYAK"));
    activities.add(new TrackActivityInfo(R.string.ls_canoe, R.drawable.ic_act_canoe, base + "CANOE"));

    setContentView(R.layout.track_grid);

    AdUtil.onCreateAdvertisement(this, (MobclixMMABannerXLAdView) findViewById(R.id.banner_adview));

    btnLocation = (Button) findViewById(R.id.track_activity_location);
    btnLogin = (Button) findViewById(R.id.track_login_button);

    GridView grid = (GridView) findViewById(R.id.iconGrid);

    iconAdapter = new IconAdapter(this);

    grid.setAdapter(iconAdapter);
    grid.setOnItemClickListener(listener);
  }

  /**
   * Holds a string resource id for the label, a drawable id for the icon, and the intent action to
   * start.
   */
  private static class TrackActivityInfo {

    private int name;
    private int icon;
    private String action;

    public int getName() {
      return name;
    }

    public int getIcon() {
      return icon;
    }

    public String getAction() {
      return action;
    }

    public TrackActivityInfo(int nameId, int iconId, String actionName) {
      name = nameId;
      icon = iconId;
      action = actionName;
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      // Icon widths are known only after layout, so redrawing on focus lets getView measure real
      // icons and widen the titles.
      iconAdapter.refreshWidths();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Anonymous users are treated like signed-out users here: they get the login button, and no
    // trip is loaded.
    if (Session.getInstance(this).userIsLoggedIn() && !Session.getInstance(this).userLoggedInAsAnonymous()) {
      btnLocation.setVisibility(View.VISIBLE);
      btnLocation.setOnClickListener(activityLocationClick);
      loadCurrentTrip();
      btnLogin.setVisibility(View.GONE);
    }
    else {
      btnLocation.setVisibility(View.GONE);
      btnLogin.setVisibility(View.VISIBLE);
      // The login button shares the location listener, which branches on session state to open
      // login or account creation.
      btnLogin.setOnClickListener(activityLocationClick);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result code is ignored, so any return from the trip web view reloads the label.
    if (requestCode == ACTIVITY_LOCATION_CODE) {
      loadCurrentTrip();
    }
  }

  private OnClickListener activityLocationClick = new OnClickListener() {
    public void onClick(View v) {
      if (Session.getInstance(TrackActivity.this).userIsLoggedIn()) {
        if (Session.getInstance(TrackActivity.this).userLoggedInAsAnonymous()) {
          startActivity(new Intent("com.ralvodor.app.CREATEACCOUNT"));
        }
        else {
          startActivityForResult(AppDelegate.createWebViewIntent(TrackActivity.this,
              Utl.getInstance().getURL(TrackActivity.this, R.string.url_rel_current_trip)),
              ACTIVITY_LOCATION_CODE);
        }
      }
      else {
        startActivity(new Intent("com.ralvodor.app.LOGIN"));
      }
    }
  };

  private ServerResponseCallback currentTripCallback = new ServerResponseCallback() {
    public void onResponseReceived(int responseCode, String response) {
      // An XML reply that parses to a trip sets the label to "@" plus its location name. A
      // "success" reply, an unparsable XML reply or any other text falls through to the default
      // prompt.
      if (response.toLowerCase().startsWith("<?xml")) {

        Trip trip = Trip.fromXML(response);
        if (trip != null) {
          btnLocation.setText("@ " + trip.getLocationName());
          return;
        }

      }
      else if (response.toLowerCase().equals("success")) {
        // no trip set: falls through to the default label
      }

      // failure or no trip set
      btnLocation.setText(R.string.ls_choose_a_location_optional_);
    }
  };

  private void loadCurrentTrip() {
    // Shows a loading label until currentTripCallback replaces it.
    btnLocation.setText(R.string.ls_loading_);
    UtlPostRequest post = new UtlPostRequest(this);
    post.postXMLRequest(Utl.getInstance().getURL(this, R.string.url_rel_current_trip_xml), "", currentTripCallback);
  }

  private OnItemClickListener listener = new OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      // The position indexes the same list the adapter draws, so the tapped cell maps to its
      // entry.
      String action = activities.get(position).getAction();
      try {
        Intent intent = new Intent(action);
        TrackActivity.this.startActivity(intent);
      }
      catch (Exception e) {
        Log.i("Ralvodor Track Activity Error:", "Could not start activity: " + action);
      }
    }
  };

  private static class IconAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Shared by all adapters. It stays 0 until an icon is measured at 80 px or wider, and then
     * every title uses that width.
     */
    private static int iconWidth = 0;

    public IconAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public void refreshWidths() {
      notifyDataSetChanged();
    }

    /**
     * Reuses recycled cells through the ViewHolder stored in the view's tag, so findViewById runs
     * only when a cell is first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      try {
        ViewHolder holder;
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.grid_item, null);
          holder = new ViewHolder();
          holder.icon = (ImageView) convertView.findViewById(R.id.gridItem_icon);
          holder.title = (TextView) convertView.findViewById(R.id.gridItem_text);
          convertView.setTag(holder);
        }
        else {
          holder = (ViewHolder) convertView.getTag();
        }

        TrackActivityInfo activity = activities.get(position);

        holder.icon.setImageResource(activity.getIcon());
        holder.title.setText(activity.getName());
        // Until an icon reports a width of at least 80 px, titles get 80 px. Icons report 0 before
        // layout, and once one measures, e.g. 96, later calls size every title to 96.
        if (iconWidth >= 80) {
          holder.title.setWidth(iconWidth);
        }
        else {
          holder.title.setWidth(80);
          if (holder.icon.getWidth() >= 80) {
            iconWidth = holder.icon.getWidth();
          }
        }
      }
      catch (Exception e) {
        // Errors are handed to Utl.handleException, and the view is still returned.
        Utl.handleException(e);
      }
      return convertView;
    }

    public final int getCount() {
      return activities.size();
    }

    public final Object getItem(int position) {
      return activities.get(position);
    }

    public final long getItemId(int position) {
      // Ids are list positions, because entries have no other identity.
      return position;
    }

    static class ViewHolder {
      ImageView icon;
      TextView title;
    }

  }

}
