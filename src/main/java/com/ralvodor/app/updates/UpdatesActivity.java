/*
 * Shows a list of recent updates that can be filtered to everyone, nearby or friends. Each filter
 * button, and the action of the launching intent, goes through setUpdateInfo, which builds the
 * request URL, shows the parent's loading dialog and calls getUpdates. getUpdates parses on a new
 * thread, then on the UI thread swaps in the new list, refreshes the adapter, dismisses the dialog
 * and posts either a refresh or a failure alert. The adapter reads the shared static list by
 * position and fills recycled rows, taking thumbnails from the shared image cache or handing them
 * to an ImageReceiver. The dialog calls go through getParent, so the activity must run inside a
 * parent activity.
 */
package com.ralvodor.app.updates;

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

public class UpdatesActivity extends ListWithImagesActivity
{
	/**
	 * Shared by every instance. It is replaced wholesale on the UI thread and the adapter reads it
	 * by position, so the list shown is always the one from the last finished request.
	 */
	private static List<Update> updates = new ArrayList<Update>();
    /**
     * Static because the static nested adapter reads it directly; it is the application-wide
     * cache, so thumbnails fetched here are shared with other screens.
     */
    private static ImageCache imageCache = RalvodorApplication.getImageCache();
    /**
     * The list's empty view: it reads "no recent updates yet" until updatesFailed replaces it with
     * the failure text.
     */
    private TextView tv;
	private RecentUpdatesAdapter adapter = null;
	/**
	 * The button of the active filter is disabled and the other two enabled, so the disabled
	 * button marks which list is showing.
	 */
	private Button btnEveryone;
	private Button btnNearby;
	private Button btnFriends;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
	        // The dialog goes up before any view is built; setUpdateInfo shows it again right
	        // before the request it waits on.
	        showLoadingDialog();
	        setContentView(R.layout.list_with_buttons);
	        AdUtil.onCreateAdvertisement(this, (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview));
	        tv = (TextView)findViewById(android.R.id.empty);
	        tv.setText(getString(R.string.ls_no_recent_updates_yet_));
	
	        btnEveryone = (Button)findViewById(R.id.list_button_everyone);
	        btnNearby = (Button)findViewById(R.id.list_button_nearby);
	        btnFriends = (Button)findViewById(R.id.list_button_friends);
	
	        btnEveryone.setOnClickListener(new Button.OnClickListener()
	        {
	            public void onClick(View v) {setUpdateInfo(getString(R.string.ls_everyone));}
	        });
	
	        btnNearby.setOnClickListener(new Button.OnClickListener()
	        {
	            public void onClick(View v) {setUpdateInfo(getString(R.string.ls_nearby));}
	        });
	
	
	        btnFriends.setOnClickListener(new Button.OnClickListener()
	        {
	            public void onClick(View v) {setUpdateInfo(getString(R.string.ls_friends));}
	        });
	
	        // The activity is passed twice, as the Activity the adapter inflates from and as the
	        // callback for finished image downloads.
	        adapter = new RecentUpdatesAdapter(this, this);
	        setListAdapter(adapter);
	
	        // Handle case where the activity is launched with a view action that must be handled
	        String action = getIntent().getAction();
	        // A null or empty action loads the everyone list. An action that matches none of the
	        // three labels changes no button and adds no query, but the base URL is still
	        // requested.
	        setUpdateInfo(action);
        }
        catch(Exception ex)
        {
        	Utl.handleException(ex);
        }
    }
    
    @Override
    protected void onStart() {
      super.onStart();
      // Runs on every start, not only on creation, so returning to the screen counts as another
      // page view.
      RalvodorApplication.trackPageView(this);
    }
	
    private void showLoadingDialog()
    {
        // This requires a parent activity, because the loading dialog belongs to it. Without a
        // parent this throws, and the callers' catch blocks absorb the error.
        this.getParent().showDialog(Ralvodor.LOADING_PROGRESS_DIALOG); // the dialog is shown by the parent activity
    }
    
    /**
     * Each call starts its own thread and nothing cancels an earlier one, so when requests overlap
     * the list from whichever finishes last is the one shown.
     */
    private void getUpdates(final String updatesUri)
    {        
        // fire off thread to get and parse xml, send return back to ui thread
	    Thread t = new Thread()
	    {
		    public void run()
		    {
		    	UpdatesParser up = new UpdatesParser(UpdatesActivity.this, updatesUri);
		    	// The new list is assigned on the UI thread below, together with the adapter's notice.
		    	final List<Update> items = up.parse();
                // Read after parse so it reflects the request that parse made.
                final int responseCode = up.getResponseCode();
                // Posted to the parent's UI thread because the list and the adapter may only be
                // touched there.
                UpdatesActivity.this.getParent().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The list is replaced before notifyDataSetChanged so getCount and getView
                        // see the same new list.
                        updates = items;
                        updateResults();
                        try { UpdatesActivity.this.getParent().dismissDialog(Ralvodor.LOADING_PROGRESS_DIALOG); }
                        catch(IllegalArgumentException iae)
                        {
                            // dialog was not showing; nothing to dismiss
                        }

                        // Failure needs both an empty list and a status other than 200. An empty
                        // list with 200 is a success and leaves the "no recent updates yet" text;
                        // a non-empty list is shown whatever the status.
                        if (updates.size() == 0 && responseCode != HttpStatus.SC_OK) {
                            updatesDoneHandler.post(updatesFailed);
                        }
                        else {
                            updatesDoneHandler.post(doUpdate);
                        }
                    }
                });
		    }
	    };
	    t.start();        
    }    

    /**
     * Created while the activity is constructed, so it posts to the UI thread. Posting from the UI
     * callback defers the posted work to a later message.
     */
    private final Handler updatesDoneHandler = new Handler();

    /**
     * Called twice per load: directly in the UI runnable and again when doUpdate runs.
     */
    private void updateResults()
    {
        adapter.notifyDataSetChanged();
    }

    private final Runnable doUpdate = new Runnable()
    {
        public void run()
        {
        	updateResults();
        }
    };


    /**
     * Replaces the empty-view text and shows an alert whose button has no callback.
     */
    private final Runnable updatesFailed = new Runnable()
    {
        public void run()
        {
            tv.setText(getString(R.string.ls_unable_to_load_recent_updates_));
            Utl.showAlertDialog(UpdatesActivity.this,
            		R.string.ls_error_loading_recent_updates,
            		R.string.ls_cannot_connect_to_the_internet_service_may_not_be_available_, null);
        }
    };

    /**
     * The position indexes the static list the adapter drew from; any error from parsing the link
     * or starting the web view is logged and handled, and the user stays on the list.
     */
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        try
        {
            Uri uri = Uri.parse(updates.get(position).getLink());
            startActivity(AppDelegate.createWebViewIntent(this, uri));
        }
        catch (Exception e)
        {
            Utl.debug("Could not handle Uri in UpdatesActivity");
            Utl.handleException(e);
        }
    }

    /**
     * updateType is matched against the localized button labels, so a caller must pass exactly one
     * of those strings to select a filter.
     */
    private void setUpdateInfo(String updateType)
    {
        try
        {
            StringBuilder sbUpdateUrl = new StringBuilder(Utl.getInstance().getURL(this, R.string.url_rel_recent_updates));
            // Null, empty and "everyone" all fetch the base URL with no query string.
            if (Utl.stringIsNullOrEmpty(updateType) || updateType.equals(getString(R.string.ls_everyone))) {
                btnEveryone.setEnabled(false);
                btnNearby.setEnabled(true);
                btnFriends.setEnabled(true);
            }
            else if (updateType.equals(getString(R.string.ls_nearby))) {
                // find location and append to query
                MyLocation myLocation = MyLocation.getInstance(this);
                Location loc = myLocation.getLastKnownLocation();
                // Without a last known location the method returns before the dialog is shown and
                // before any button state changes.
                if (loc == null) {
                    Utl.showAlertDialog(this, R.string.ls_error_loading_recent_updates,
                    		R.string.ls_unable_to_determine_current_location_make_sure_airplane_mode_is_off_and_you_allow_lo, null);
                    return;
                }
                // Locale.US keeps a '.' decimal separator whatever the device locale, and %f
                // prints six decimals, so a latitude of 51.5 becomes "?latitude=51.500000".
                sbUpdateUrl.append(String.format(Locale.US, "?latitude=%1$f", loc.getLatitude()));
                sbUpdateUrl.append(String.format(Locale.US, "&longitude=%1$f", loc.getLongitude()));
              	btnEveryone.setEnabled(true);
              	btnNearby.setEnabled(false);
              	btnFriends.setEnabled(true);
            }
            else if (updateType.equals(getString(R.string.ls_friends))) { 	// check if user is logged in
            	boolean userIsLoggedIn = Session.getInstance(this).userIsLoggedIn();
                // Without a session the alert offers loginCallback and the method returns with no
                // request and the buttons unchanged.
                if (!userIsLoggedIn) {
                    Utl.showAlertDialog(this, R.string.ls_please_login_to_ralvodor,
                    		R.string.ls_you_must_be_logged_in_to_see_you_and_your_friends_recent_updates_,
                    		loginCallback);
                    return;
                }               	
                // The query identifies the user by login slug.
                sbUpdateUrl.append(String.format("?user_id=%1$s", Session.getInstance(this).getUser().getLoginSlug()));
                btnEveryone.setEnabled(true);
                btnNearby.setEnabled(true);
                btnFriends.setEnabled(false);
            }

            // Shown only after a filter has been accepted; the UI runnable in getUpdates dismisses
            // it when the load ends.
            showLoadingDialog();
            Utl.debug("Getting udpates from: " + sbUpdateUrl.toString());
            getUpdates(sbUpdateUrl.toString());
        }
        catch(Exception ex)
        {
        	Utl.handleException(ex);
        }
    }

    /** Opens the login screen */
    DialogInterface.OnClickListener loginCallback = new DialogInterface.OnClickListener()
    {
    	public void onClick(DialogInterface dialog, int which) {
    		// The login screen is resolved by its action string, and the tapped button is ignored.
    		Intent i = new Intent();
    		i.setAction("com.ralvodor.app.LOGIN");
    		startActivity(i);
    	}
    };

    /** Renderer for a customized list view - this renderer should be an activity to handle downloading */
    private static class RecentUpdatesAdapter extends BaseAdapter
    {
        private Activity activity;
        private LayoutInflater inflater;
        private ImageReceivedCallback imageRendererCallback;
        /**
         * Both bitmaps are decoded once here and reused for every row.
         */
        private Bitmap defaultUserIcon;
        private Bitmap rightArrowIcon;

        public RecentUpdatesAdapter(Activity activity, ImageReceivedCallback imageRendererCallback)
        {
        	this.activity = activity;
            inflater = LayoutInflater.from(activity);
            this.imageRendererCallback = imageRendererCallback;
            defaultUserIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_user);
            rightArrowIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.right_arrow);
        }

        /**
         * Inflates a row only when there is none to recycle; the child views are cached in a
         * ViewHolder stored as the row's tag, so recycled rows skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
	            ViewHolder holder;
	            if (convertView == null)
	            {
	                convertView = inflater.inflate(R.layout.update_list_item, null);
	                holder = new ViewHolder();
	                holder.iconFrame = (FrameLayout)convertView.findViewById(R.id.update_icon_frame);
	                holder.icon = (ImageView)convertView.findViewById(R.id.update_icon);
	                holder.title = (TextView)convertView.findViewById(R.id.update_title);
	                holder.timestamp = (TextView)convertView.findViewById(R.id.update_timestamp);
	                holder.text = (TextView)convertView.findViewById(R.id.update_text);
	                holder.comment = (TextView)convertView.findViewById(R.id.update_comment);
	                holder.related = (TextView)convertView.findViewById(R.id.update_related);
	                holder.arrow = (ImageView)convertView.findViewById(R.id.update_right_arrow);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder)convertView.getTag();
	            }
	            Resources r = parent.getResources();
	            Update update = updates.get(position);
	
	            User user = update.getUser();
	
	            holder.title.setText(user.getFirstNameAndLastInitial(activity, " "));
	            holder.timestamp.setText(update.getTimestamp());
	            holder.text.setText(update.getText());
	            holder.arrow.setImageBitmap(rightArrowIcon);

	            // The default icon is set first so a recycled row never shows the previous user's
	            // thumbnail while the new one loads.
	            holder.icon.setImageBitmap(defaultUserIcon);
                // The foreground is cleared for non-pro users because a recycled row may still
                // carry the sash from an earlier pro user.
                if (user.isPro())
                    holder.iconFrame.setForeground(r.getDrawable(R.drawable.pro_sash));
                else
                    holder.iconFrame.setForeground(null);
	
	            int numComments = update.getNumComments();
	            String commentText = "";
	            if (numComments > 0)
	            {
		            // The second argument is the plural suffix: 1 comment passes "", 3 comments
		            // pass "s"; with no comments the line is left blank.
		            commentText = (String.format(r.getString(R.string.___comment__),
		            		numComments, numComments == 1 ? "" : "s"));
	            }
	            holder.comment.setText(commentText);
	            
	            int numRelated = update.getNumRelated();
	            String relatedText = "";
	            if (numRelated > 0)
	            {
		            relatedText = (String.format(r.getString(R.string.and__more),
		            		numRelated));
	            }
	            holder.related.setText(relatedText);	            
	
	            URL thumbUrl = user.getThumbUrl();
	            if (imageCache.containsKey(thumbUrl)) {
	                holder.icon.setImageBitmap(imageCache.get(thumbUrl));
	            }
	            else {
	                // On a cache miss the receiver is given the icon view, the callback and the
	                // cache, and no reference to it is kept here.
	                new ImageReceiver(activity, thumbUrl, imageRendererCallback, holder.icon, imageCache);
	            }
            }
            catch(Exception ex)
            {
            	// On an error the row returned may be only partly filled.
            	Utl.handleException(ex);
            }
            return convertView;
        }

        static class ViewHolder
        {
            FrameLayout iconFrame;
            ImageView icon;
            TextView title;
            TextView timestamp;
            TextView text;
            TextView comment;
            TextView related;
            ImageView arrow;
        }

		@Override
        public int getCount() {
	        // The count always comes from the current static list, so it changes as soon as the UI
	        // runnable replaces that list.
	        return updates.size();
        }

		@Override
        public Update getItem(int id) {
	        return updates.get(id);
        }

		@Override
        public long getItemId(int id) {
	        // The id is the position itself.
	        return id;
        }
    }
}
