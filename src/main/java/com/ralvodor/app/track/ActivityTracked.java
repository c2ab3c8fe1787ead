/*
 * Shows the result screen after an activity has been tracked, as a list of actions built from the
 * tick held by RalvodorApplication. onCreate fills items once, then hands the list to an inner
 * adapter that draws each row. onListItemClick follows a row's intent if it has one, and otherwise
 * starts the Facebook post or the share chooser. A Facebook post that needs a login goes through
 * FacebookLoginHandler, and its callback retries the post. A finished post rewrites the Facebook
 * row and refreshes the adapter.
 */
package com.ralvodor.app.track;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.ralvodor.app.R;
import com.ralvodor.app.dialogs.DialogHelper;
import com.ralvodor.app.fbook.FacebookLoginHandler;
import com.ralvodor.app.fbook.FacebookLoginHandlerCallback;
import com.ralvodor.app.fbook.FacebookSessionStore;
import com.ralvodor.app.global.AppDelegate;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.util.AdUtil;

import java.util.ArrayList;

public class ActivityTracked extends ListActivity {
	
	/** dialog id's */
	private static final int INVALID_TICK_DIALOG = 1;
	
	/**
	 * Stays null when the tick is missing, because onCreate then shows only the error dialog and
	 * never builds the list.
	 */
	private ActivityTrackedAdapter adapter = null;
	/**
	 * The adapter reads this screen's list directly, so the adapter and onListItemClick index the
	 * same list. createTrackedItems fills it when the screen is created.
	 */
	private ArrayList<TrackedItem> items = new ArrayList<TrackedItem>();
	/**
	 * The tracked activity this screen reports on. Every row text and both share messages are read
	 * from it.
	 */
	private GenericTick tick;
	/**
	 * The Facebook and Twitter rows have no intent, so clicks on them are matched by reference
	 * against these fields. facebookItem becomes null after a successful post, so its row then
	 * matches no branch in onListItemClick.
	 */
	private TrackedItem facebookItem = null;
	private TrackedItem twitterItem = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	// A null tick means there is nothing to show. In that case neither the layout nor the
    	// adapter is set, and the dialog's button sends the user back to the track screen.
    	tick = RalvodorApplication.getTick();
    	if (tick == null)
    	{
    		showDialog(INVALID_TICK_DIALOG);
    	}
    	else
    	{
    		// The list must be filled before the adapter is attached, because the adapter reads
    		// items directly for its count and rows.
    		createTrackedItems();
    		
    		setContentView(R.layout.list_only_with_margin);
    		AdUtil.onCreateAdvertisement(this, (MobclixMMABannerXLAdView) findViewById(R.id.banner_adview));
    		
    		this.adapter = new ActivityTrackedAdapter(this);
    		setListAdapter(adapter);
    	}
    } // end onCreate()
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        super.onListItemClick(l, v, position, id);
        
        try {
	        TrackedItem item = items.get(position);
	        
	        // An intent is checked first. The Facebook, Twitter and month-points rows carry null
	        // intents, so they fall through to the reference checks. A click on the month-points
	        // row does nothing.
	        Intent i = item.getIntent();
	        if (i != null) 
	        {
	        	startActivity(i);
	        }
	        else if (item == this.facebookItem)
        	{
	        	// post activity on facebook
	        	postActivityToFacebook();
        	}
	        else if (item == this.twitterItem)
	        {
	        	postActivityToTwitter();
	        }
        } 
        catch (Exception e)
        {
        	// Any exception from the click, such as a target activity that can't be found, goes to
        	// Utl.handleException instead of crashing the screen.
        	Utl.handleException(e);
        }
    } // end onListItemClick()
    
    @Override
	protected void onStart() 
    {
		super.onStart();
		RalvodorApplication.trackPageView(this); // track page view
	} 
    
    private void createTrackedItems()
    {
    	// The rows, top to bottom: the activity text, which opens the activity URL in a web view;
    	// Facebook; Twitter and other apps; points and leaderboard place; points this month; track
    	// the same sport again; and track a different activity.
    	items = new ArrayList<TrackedItem>();
    	
    	// add a tracked item with the activity text
    	String updateMessage = tick.getTwitterStatusMessageWithoutUrl(); 

    	Intent updateIntent = AppDelegate.createWebViewIntent(this,	tick.getActivityUrl());
    	items.add(new TrackedItem(R.drawable.ic_tab_track_blue, updateMessage, updateIntent, true));
    	
    	// tracked item for facebook status update dialog
    	String facebookMessage = getString(R.string.ls_post_to_facebook);
    	// Null intent, so onListItemClick sends a click on this row to postActivityToFacebook.
    	this.facebookItem = new TrackedItem(R.drawable.ic_facebook, facebookMessage, null, true);
    	items.add(this.facebookItem);
    	
    	// tracked item for twitter or more status update dialog
    	String twitterMessage = getString(R.string.ls_post_to_twitter_and_more);
    	this.twitterItem = new TrackedItem(R.drawable.ic_twitter, twitterMessage, null, true);
    	items.add(this.twitterItem);
    	
    	// add a tracked item with the points and leaderboard info
    	String plusPoints;
    	int points = tick.getActivityPoints();
    	// A count of exactly 1 uses the singular string. Any other count, such as 5, is formatted
    	// into the plural string as "5".
    	if (points == 1)
    	{
    		plusPoints = getString(R.string.ls__1_point_);
    	}
    	else
    	{
    		plusPoints = String.format(getString(R.string.ls__1_points_), String.valueOf(points));
    	}
    	
    	String pointsMessage = String.format(getString(R.string.ls__1_you_re_now_2_namong_your_friends_), 
    			plusPoints, String.valueOf(tick.getLeaderboardPlace()));
    	Intent pointsIntent;
    	// A logged-in user is sent to the friends leaderboard, and anyone else to the general
    	// leaderboard.
    	if (Session.getInstance(this).userIsLoggedIn())
    	{
    		pointsIntent = new Intent("com.ralvodor.app.LEADERS_FRIENDS");
    	}
    	else
    	{
    		pointsIntent = new Intent("com.ralvodor.app.LEADERS");
    	}
    	items.add(new TrackedItem(R.drawable.ic_tab_leaders_blue, pointsMessage, pointsIntent, true));
    	
    	// add a tracked item with activity points this month
    	String monthPointsMessage;
    	int actPoints = tick.getActivityPointsThisMonth();
    	if (actPoints == 1)
    	{
    		monthPointsMessage = getString(R.string.ls_you_have_1_point_nthis_month_);
    	}
    	else
    	{
    		monthPointsMessage = String.format(getString(R.string.ls_you_have_1_points_nthis_month_), String.valueOf(actPoints));
    	}
    	 
    	// Shown without an arrow and with no intent, so this row is informational only.
    	items.add(new TrackedItem(R.drawable.ic_tab_stats_blue, monthPointsMessage, null, false));
    	
    	// add a tracked item to have user track another action
    	
    	Bundle b = getIntent().getExtras();
    	// The launching intent must carry the "sport_handle" and "action_name" extras. If there
    	// are no extras at all, b is null and creating the screen fails. The stored action name is
    	// reused as the intent that starts tracking this sport again.
    	String sportHandle = b.getString("sport_handle");
    	String action = b.getString("action_name");
    	
    	String sportTitle = SportHelper.getInstance(this).getSportInfo(sportHandle).getTitle();
    	String trackAnotherMessage = String.format(getString(R.string.ls_track_another_1_), sportTitle);
    	Intent trackAnotherIntent = new Intent(action);
    	// Icon id 0 makes getView clear the icon, so this row and the next one show no image.
    	items.add(new TrackedItem(0, trackAnotherMessage, trackAnotherIntent, true));
    	
    	// add a tracked item to allow them to track different activity
    	String trackMessage = getString(R.string.ls_track_a_different_activity);
    	Intent trackIntent = new Intent("com.ralvodor.app.TRACK");
    	items.add(new TrackedItem(0, trackMessage, trackIntent, true));
    }
    
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch(id)
		{
		case INVALID_TICK_DIALOG:
			this.setTitle(R.string.ls_an_error_occurred);
			dialog = Utl.createAlertDialog(this, R.string.EMPTY,
					R.string.ls_error_parsing_stored_data_,
					invalidTickCallback);
			break;
		default:
			// assume common login dialogs
			dialog = DialogHelper.getCommonLoginDialog(this, id);
			break;
		}
		
		return dialog;
	} // end onCreateDialog()
	
	/** callback when dialog is dismissed - go back to the track screen */
	private DialogInterface.OnClickListener invalidTickCallback = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) {
			// user should try track again
			startActivity(new Intent("com.ralvodor.app.TRACK"));
			// Finishing this screen keeps the empty result screen from staying on the back stack
			// under the track screen.
			ActivityTracked.this.finish();
		}
	};
	
	/** Adapter to display tracked items */
	private class ActivityTrackedAdapter extends BaseAdapter 
	{
		private final Activity parent;
		private final LayoutInflater inflater;
		/**
		 * Decoded once and shared by all rows. Row icons, by contrast, are decoded on every
		 * getView call.
		 */
		private final Bitmap rightArrowIcon;
		
		public ActivityTrackedAdapter(Activity parent)
		{
			this.parent = parent;
			inflater = LayoutInflater.from(parent);
			rightArrowIcon = BitmapFactory.decodeResource(parent.getResources(), R.drawable.right_arrow);
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try
			{
				ViewHolder holder;
				// Rows are recycled through the ViewHolder kept in the view's tag. Every branch
				// below therefore sets or clears both images, or a reused row would keep the
				// previous row's icon or arrow.
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.activity_tracked_list_item, null);
					holder = new ViewHolder();
					
			        holder.icon = (ImageView) convertView.findViewById(R.id.tracked_icon);
			        holder.text = (TextView) convertView.findViewById(R.id.tracked_text);
			        holder.arrow = (ImageView) convertView.findViewById(R.id.tracked_right_arrow);
			 
			        convertView.setTag(holder);
				} 
				else 
				{
					holder = (ViewHolder) convertView.getTag();
				}

				Resources r = this.parent.getResources();
				TrackedItem item = items.get(position);
		
				int iconId = item.getIconId();
				if (iconId > 0)
				{
					Bitmap bitmap = BitmapFactory.decodeResource(r, iconId);
					holder.icon.setImageBitmap(bitmap);
				}
				else
				{
					holder.icon.setImageBitmap(null);
				}
				
				
				// A row with empty text gets no arrow, whatever its showArrow flag says.
				if (Utl.stringIsNullOrEmpty(item.getText()))
				{
					holder.text.setText("");
					holder.arrow.setImageBitmap(null);
				}
				else
				{
					holder.text.setText(item.getText());
					
					if (item.showArrow())
					{
						holder.arrow.setImageBitmap(rightArrowIcon);
					}
					else
					{
						holder.arrow.setImageBitmap(null);
					}
				}
			}
			catch (Exception e) 
			{
				Utl.handleException(e);
			}

			return convertView;
		} // end getView()

		public int getCount() 
		{
			return items.size();
		} // end getCount()

		public TrackedItem getItem(int position) 
		{
			return items.get(position);
		} // end getItem()

		public long getItemId(int position) 
		{
			// Positions double as ids because the list only changes in place and its order never
			// changes.
			return position;
		} // end getItemId()
		
		static class ViewHolder 
		{
	        ImageView icon;
	        TextView text;
	        ImageView arrow;
	    } // end inner class
	} // end inner class
	
	/**
	 * After login, a success retries the post; a failure shows the Facebook error dialog.
	 */
	private class ConnectLoginCallback implements FacebookLoginHandlerCallback
	{
		public void facebookLoginComplete(boolean successfully) 
		{
			if (successfully)
			{
				// Calls postActivityToFacebook again, which checks the session once more before
				// opening the publish dialog.
				postActivityToFacebook();
			}
			else
			{
				// common login dialog handled by DialogHelper
				showDialog(Session.LOGIN_FACEBOOK_ERROR);
			}
		}
	} // end inner class
	
	private void postActivityToFacebook()
	{
		Facebook facebook = FacebookSessionStore.getFacebookInstance(this);
		if (facebook.isSessionValid())
		{
			Bundle b = new Bundle();
			// The post uses the status message with its URL, while the list row shows the version
			// without it.
			b.putString("message", tick.getTwitterStatusMessage());
			facebook.dialog(ActivityTracked.this, "stream.publish", b, new FacebookPostCallback());
		}
		else
		{
			// With no valid session, the user is sent to authorize first. ConnectLoginCallback
			// then retries this method or shows the error dialog.
			FacebookLoginHandler facebookLoginHandler = new FacebookLoginHandler(this,
					new ConnectLoginCallback());
			facebookLoginHandler.authorizeFacebook(this);  					
		}
	} // end postActivityToFacebook()
	
	private void postActivityToTwitter()
	{
		// create share intent - this will make the appropriate sharing apps available to the user
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ls_share_activity_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, tick.getTwitterStatusMessage());
		shareIntent.setType("text/plain");
		
		try
		{
			startActivity(Intent.createChooser(shareIntent, null));
		}
		catch (android.content.ActivityNotFoundException ex)
		{
			try
			{
				// try forcing android twitter intent share
				Intent shareIntent2 = new Intent(android.content.Intent.ACTION_SEND);  
				// Second attempt with the application/twitter type, used only when the plain-text
				// chooser could not be started. If this also fails, the user gets a short toast.
				shareIntent2.setType("application/twitter");
				shareIntent2.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ls_share_activity_subject));
				shareIntent2.putExtra(Intent.EXTRA_TEXT, tick.getTwitterStatusMessage());
				startActivity(Intent.createChooser(shareIntent2, null));
			}
			catch (android.content.ActivityNotFoundException e)
			{
				Toast.makeText(this, getString(R.string.ls_no_twitter_apps_found), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class FacebookPostCallback implements Facebook.DialogListener 
	{
		public void onComplete(Bundle values) 
		{
			Utl.debug("facebook post complete");
			// The row is changed to say it was posted, and the arrow is dropped. Clearing
			// facebookItem makes later clicks on the row do nothing, and notifyDataSetChanged
			// redraws the row with the new text.
			facebookItem.setShowArrow(false);
			facebookItem.setText(getString(R.string.ls_posted_bang));
			facebookItem = null;
			adapter.notifyDataSetChanged();
			// track facebook post event
	    	RalvodorApplication.trackEventCategory(ActivityTracked.this,
	    			getString(R.string.FBOOK_GAN_CATEGORY), 
	    			"post", 
	    			tick.getActivityUrl().toString());
		}

		public void onFacebookError(FacebookError e) 
		{
			Utl.debug("facebook post error");
			// Both failure paths show the same Facebook error dialog, which onCreateDialog builds
			// in its default branch.
			showDialog(Session.LOGIN_FACEBOOK_ERROR);
		}

		public void onError(DialogError e) 
		{
			Utl.debug("facebook post error");
			showDialog(Session.LOGIN_FACEBOOK_ERROR);
		}

		public void onCancel() 
		{
			Utl.debug("facebook post cancelled");
			// do nothing if they cancelled
		}

	} // end facebook post callback
	
}
