/*
 * Shows a leaderboard list with everyone, nearby and friends buttons. onCreate and each button go
 * through setUpdateInfo, which builds the request URL, disables the chosen button, shows the
 * parent's loading dialog and calls getLeaders. getLeaders parses on a background thread, then on
 * the UI thread it swaps the static list, refreshes the adapter, dismisses the dialog and posts
 * either the refresh or the failure alert. Rows come from the static list, and missing thumbnails
 * are fetched through ImageReceiver, which reports back to the inherited onImageReceived. Tapping
 * a row opens that user's web page.
 */
package com.ralvodor.app.leaderboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.ralvodor.app.R;
import com.ralvodor.app.Ralvodor;
import com.ralvodor.app.global.AppDelegate;
import com.ralvodor.app.global.MyLocation;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.User;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.imageLoader.ImageCache;
import com.ralvodor.app.imageLoader.ImageReceivedCallback;
import com.ralvodor.app.imageLoader.ImageReceiver;
import com.ralvodor.app.imageLoader.ListWithImagesActivity;
import com.ralvodor.app.util.AdUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;

public class LeadersActivity extends ListWithImagesActivity
{
	/**
	 * Static, so the list is shared by all instances; it is replaced as a whole on the UI thread,
	 * where the adapter reads it.
	 */
	private static List<LeaderboardItem> leaders = new ArrayList<LeaderboardItem>();
	/**
	 * The image cache comes from the application, so thumbnails survive between instances of this
	 * activity.
	 */
	private static ImageCache imageCache = RalvodorApplication.getImageCache();
	/**
	 * The Handler is created while the activity is constructed, and runnables posted to it run on
	 * that thread's looper.
	 */
	private final Handler leadersDoneHandler = new Handler();
    
    private Button btnEveryone;
    private Button btnNearby;
    private Button btnFriends;
    private TextView tv;
        
    private LeaderboardAdapter adapter = null;
    /**
     * Posted after a successful load. It notifies the adapter again.
     */
    private final Runnable doUpdate = new Runnable(){
    	public void run()
    	{
    		updateResults();
    	}
    };
    
    /**
     * Posted when no items came back and the status was not 200. It replaces the empty-list text
     * and shows an alert.
     */
    private final Runnable leadersFailed = new Runnable () 
    {
    	public void run()
    	{
    		tv.setText(getString(R.string.ls_unable_to_load_leaderboard_));
			Utl.showAlertDialog(LeadersActivity.this, R.string.ls_error_loading_leaderboard, R.string.ls_cannot_connect_to_the_internet_service_may_not_be_available_, null);
    	}
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The dialog is shown before the layout is set. It stays up until getLeaders dismisses
            // it.
            showLoadingDialog();

            setContentView(R.layout.list_with_buttons);
            //initialize mobclix for ads
            AdUtil.onCreateAdvertisement(this, (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview));
            // The empty view shows this message when a load succeeds with no items.
            tv = (TextView)findViewById(android.R.id.empty);
            tv.setText(getString(R.string.ls_no_points_yet_this_month_));
            btnEveryone = (Button)findViewById(R.id.list_button_everyone);
            btnNearby = (Button)findViewById(R.id.list_button_nearby);
            btnFriends = (Button)findViewById(R.id.list_button_friends);
            
            btnEveryone.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                	setUpdateInfo(getString(R.string.ls_everyone));
                }
            });
            
            btnNearby.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                	setUpdateInfo(getString(R.string.ls_nearby));
                }
            });
            
            btnFriends.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                	setUpdateInfo(getString(R.string.ls_friends));
                }
            });
                                    
            adapter = new LeaderboardAdapter(this, this);
            setListAdapter(adapter);      
            
            // The flag is cleared as it is read, so only the first creation after it is set opens
            // on friends.
            if (RalvodorApplication.useFriends)
            {
            	//this activity was sent here to view friends
            	RalvodorApplication.useFriends = false;
                setUpdateInfo(getString(R.string.ls_friends));
            }
            else
            {
            	//go with "everyone"
            	setUpdateInfo(getString(R.string.ls_everyone));
            }

        }
        catch (Exception e)
        {
        	Utl.handleException(e);
        }
    }
    
    
    /**
     * The adapter holds no data of its own. The count, items and rows are all read from
     * LeadersActivity.leaders, so the adapter must be notified whenever that list is replaced.
     */
    private static class LeaderboardAdapter extends BaseAdapter
    {
		static class ViewHolder {
			FrameLayout iconFrame;
			ImageView icon;
			TextView title;
			TextView points;
			ImageView arrow;
		}
		
		private LayoutInflater inflater;
		private ImageReceivedCallback imageRendererCallback;
		private Bitmap defaultUserIcon;
		private Bitmap rightArrowIcon;
		private Activity activity;
		/**
		 * Both fixed icons are decoded once here and reused for every row.
		 */
		public LeaderboardAdapter (Activity activity, ImageReceivedCallback callback)
		{
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			this.imageRendererCallback = callback;
			this.defaultUserIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_user);		
			this.rightArrowIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.right_arrow);					
		}		
		
		/**
		 * Builds a row, reusing convertView and its ViewHolder when given. Any exception is
		 * reported, and convertView is still returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			try {
			      ViewHolder holder;

			      // When convertView is not null, we can reuse it directly, there is no need
			      // to re-inflate it. We only inflate a new View when the convertView supplied
			      // by ListView is null.
			      if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.leader_list_item, null);

					// Creates a ViewHolder and store references to the child views
					// we want to bind data to.
					holder = new ViewHolder();
					holder.iconFrame = (FrameLayout)convertView.findViewById(R.id.leader_icon_frame);
					holder.icon = (ImageView)convertView.findViewById(R.id.leader_icon);
					holder.title = (TextView)convertView.findViewById(R.id.leader_title);
					holder.points = (TextView)convertView.findViewById(R.id.leader_points);
					holder.arrow = (ImageView)convertView.findViewById(R.id.leader_right_arrow);

					// Bind the data efficiently with the holder.
					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the child views.
					holder = (ViewHolder) convertView.getTag();
				}

				Resources r = parent.getResources();
				
				// Bind the data efficiently with the holder.
				LeaderboardItem item = LeadersActivity.leaders.get(position);
				User user = item.getUser();
				// The title is built from the place plus the user's display name. For example,
				// place 3 gives "#3 " followed by the name, with the string resource ls_you passed
				// in.
				String name = "#" + Integer.toString(item.getPlace()) + " " + user.getFirstNameAndLastInitial(this.activity, r.getString(R.string.ls_you));
				
				holder.title.setText(name);
				// For example, 120 points shows as "120 " followed by the points string.
				holder.points.setText(Integer.toString(item.getPoints()) + " " + r.getString(R.string.points));
				holder.arrow.setImageBitmap(this.rightArrowIcon);
				// The default icon is set first, so a recycled row never keeps a previous user's
				// thumbnail while a new one loads.
				holder.icon.setImageBitmap(this.defaultUserIcon);
				
				if (user.isPro())
				{
					holder.iconFrame.setForeground(r.getDrawable(R.drawable.pro_sash));
				}
				else
				{
					// The sash is cleared explicitly, because a recycled row may still carry it
					// from a pro user.
					holder.iconFrame.setForeground(null);
				}
				
				URL thumb = user.getThumbUrl();
				// A cached thumbnail is shown at once. Otherwise an ImageReceiver downloads it and
				// later calls the activity's onImageReceived, which sets it on this row's icon.
				if (LeadersActivity.imageCache.containsKey(thumb)) {
					//if the image is inside cache, then set that into the icon (thumbnail) image
					holder.icon.setImageBitmap(LeadersActivity.imageCache.get(thumb));
				} else {
					//Make image request, and set into the thumbnail. 
					//If this could not be downloaded then the default_user image stays
					new ImageReceiver(this.activity, thumb, this.imageRendererCallback, holder.icon, LeadersActivity.imageCache);
				}
			} catch (Exception e){
				Utl.handleException(e);
			}

			return convertView;
		}

		@Override
		public int getCount() { 
			return LeadersActivity.leaders.size(); 
		}

		@Override
		public LeaderboardItem getItem(int position) { 
			return LeadersActivity.leaders.get(position); 
		}

		@Override
		public long getItemId(int position) { 
			// The row id is just the position; items carry no separate id here.
			return position; 
		}	
    } 
       
    @Override
    protected void onStart()
    {
        super.onStart();
        // Reports a page view each time the activity becomes visible.
        RalvodorApplication.trackPageView(this);
    }
    
    private void showLoadingDialog()
    {
        // The same id is dismissed in getLeaders; both calls go through the parent
        // activity.
        getParent().showDialog(Ralvodor.LOADING_PROGRESS_DIALOG);    	
    }
    
    /**
     * Parses the given URL on a new thread. All list and UI changes are handed to the parent's UI
     * thread.
     */
    private void getLeaders(final String leadersUri)
    {
    	Thread t = new Thread()
    	{
    		public void run()
    		{
    			final LeaderboardParser lp = new LeaderboardParser(LeadersActivity.this, leadersUri);
                  
    			// The static list is replaced on the UI thread, together with the adapter's notice.
    			final List<LeaderboardItem> items = lp.parse();
    			// The response code lets an empty result from a failed request be told apart from
    			// a genuinely empty leaderboard.
    			final int responseCode = lp.getResponseCode();

                
    			LeadersActivity.this.getParent().runOnUiThread(new Runnable() {
    				public void run() {
    					LeadersActivity.leaders = items;
    					updateResults();
    					LeadersActivity.this.getParent().dismissDialog(Ralvodor.LOADING_PROGRESS_DIALOG);
    					// Posting through the handler runs the follow-up after this runnable ends.
    					// An empty list with status 200 shows the "no points" text and no alert.
    					if ((LeadersActivity.leaders.size() == 0) && (responseCode != HttpStatus.SC_OK))
    					{
    						LeadersActivity.this.leadersDoneHandler.post(LeadersActivity.this.leadersFailed);
    					}
    					else
    					{
    						LeadersActivity.this.leadersDoneHandler.post(LeadersActivity.this.doUpdate);
    					}
    				} 
    			});  
    		}
    	};

    	t.start();
    }
    
    private void updateResults()
    {
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	try
    	{
    		// The profile URL is the users base URL with the tapped user's login slug appended.
    		StringBuilder url = new StringBuilder(Utl.getInstance().getURL(this, R.string.url_rel_users));
    		LeaderboardItem item = leaders.get(position);
    		String slug = item.getUser().getLoginSlug();
    		url.append(slug);
    		Uri webPath = Uri.parse(url.toString());
    		// Launch Intent.  Going to load user web page!!
    		Intent i = AppDelegate.createWebViewIntent(this, webPath);
    		startActivity(i); 
    	}
    	catch (Exception e)
    	{
    		Log.i("Ralvodor URL Error:", "Could not parse Uri in LeadersActivity");
    		Utl.handleException(e);
    	}
    }
    
    
    /**
     * Used as the positive action of the login-required alert in setUpdateInfo. It starts whatever
     * activity handles the login action.
     */
    DialogInterface.OnClickListener loginCallback = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	//start the login activity
        	Intent i = new Intent();
        	i.setAction("com.ralvodor.app.LOGIN");
        	startActivity(i);
        }
    };
    
    /**
     * Picks the leaderboard URL for the chosen filter, disables that filter's button and starts a
     * load. Null, empty or "everyone" use the base leaderboard URL. Any other unmatched string
     * loads that same URL without changing the buttons.
     */
    private void setUpdateInfo(String action)
    {
    	try
    	{
    		StringBuilder sb = new StringBuilder(Utl.getInstance().getURL(this, R.string.url_rel_leaderboard));
    		if (Utl.stringIsNullOrEmpty(action) || action.equals(getString(R.string.ls_everyone)))
    		{
    			btnEveryone.setEnabled(false);
    			btnNearby.setEnabled(true);
    			btnFriends.setEnabled(true);
    		}
    		else if (action.equals(getString(R.string.ls_nearby)))
    		{
    			Location loc = MyLocation.getInstance(this).getLastKnownLocation();
    			if (loc == null)
    			{
    				Utl.showAlertDialog(this, R.string.ls_error_loading_leaderboard, R.string.ls_unable_to_determine_current_location_make_sure_airplane_mode_is_off_and_you_allow_lo, null);
    				// With no known location, this returns before any dialog or load, so the
    				// buttons and the current list are left as they were.
    				return;
    			}
    			// Locale.US keeps the decimal point a period, and %f gives six decimals. For
    			// example, a latitude of 37.5 becomes "?latitude=37.500000".
    			sb.append(String.format(Locale.US, "?latitude=%1$f", loc.getLatitude()));
    			sb.append(String.format(Locale.US, "&longitude=%1$f", loc.getLongitude()));
    			btnEveryone.setEnabled(true);
    			btnNearby.setEnabled(false);
    			btnFriends.setEnabled(true);
    		}
    		else if (action.equals(getString(R.string.ls_friends)))
    		{
    			boolean userIsLoggedIn = Session.getInstance(this).userIsLoggedIn();
    			if (!userIsLoggedIn)
    			{
    				Utl.showAlertDialog(this, R.string.ls_please_login_to_ralvodor, R.string.ls_you_must_be_logged_in_to_see_you_and_your_friends_recent_updates_, loginCallback);
    				// Not logged in: this returns without loading, and the alert offers the login
    				// callback.
    				return;
    			}
    			
    			//reset string builder - force update with friends-only url
    			sb = new StringBuilder(Utl.getInstance().getURL(this, R.string.url_rel_users));
    			
    			//update url to get list of this user's friends
    			sb.append(String.format("%1$s/leaderboard.xml", Session.getInstance(this).getUser().getLoginSlug()));
    			
    			btnEveryone.setEnabled(true);
    			btnNearby.setEnabled(true);
    			btnFriends.setEnabled(false);
    		}
    		
            // The dialog shown here is dismissed on the UI thread once getLeaders has its result.
            showLoadingDialog();
            Utl.debug("Getting leaders from: " + sb.toString());
            getLeaders(sb.toString());
    	}
    	catch (Exception e)
    	{
    		// Failures here are only printed, so no load starts and no alert appears.
    		e.printStackTrace();
    	}
    }
}
