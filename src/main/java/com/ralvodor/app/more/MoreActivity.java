package com.ralvodor.app.more;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.ralvodor.app.R;
import com.ralvodor.app.global.AppDelegate;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.util.AdUtil;

import java.util.ArrayList;

/**
 * This class populates the "More" tab in the main tab control.
 */
public class MoreActivity extends ListActivity {

	private static final String FEEDBACK_EMAIL_ADDRESS = "support@company.example";
	private static final String FEEDBACK_EMAIL_SUBJECT = "Ralvodor Android App Feedback";
	
	private static final String URL_FACEBOOK_FAN_US = "http://m.facebook.com/profile.php?id=100000000000&view=info";
	private static final String URL_TWITTER_FOLLOW_US = "http://www.twitter.com/exampleapp";
	
	/**
	 * Static, so it is shared by every instance and read by the static CustomAdapter. onCreate
	 * clears and refills it, so a new instance replaces the rows of any older one.
	 */
	private static ArrayList<MoreItem> MoreItems = new ArrayList<MoreItem>();
	private MoreItem viewProfileItem;
	private MoreItem mLoginLogoutItem;
	private CustomAdapter adapter = null;

	/** Items Class */
	private static class MoreItem {
		
		private int activityTitleId;
		private int activityIconId;
		private Intent intent;

		public int getActivityTitleId() {
			return activityTitleId;
		}

		public int getActivityIconId() {
			return activityIconId;
		}

		public Intent getIntent() {
			return intent;
		}

		MoreItem(int title, Intent i) {
			this.activityTitleId = title;
			// An icon id of -1 means no icon; getView clears the image for such rows.
			this.activityIconId = -1;
			this.intent = i;
		}
		
		MoreItem(int title, int icon, Intent i) {
			this.activityTitleId = title;
			this.activityIconId = icon;
			this.intent = i;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {

			// Cleared first because the static list outlives the activity and would otherwise
			// collect duplicate rows.
			MoreItems.clear();

			// The login/logout row always takes index 0; onWindowFocusChanged re-inserts it at 0
			// to keep that slot.
			MoreItem logItem = getLoginLogoutItem();
			if(logItem != null)
				MoreItems.add(logItem);

			// On first build the profile row follows the login row; when it is added later it goes
			// to the end of the list.
			this.addViewProfileItem();
			
			MoreItems.add(new MoreItem(R.string.ls_faq, new Intent(
					"com.ralvodor.app.FAQ")));
			
			this.addSendFeedbackItem();

			MoreItems.add(new MoreItem(
					R.string.ls_rate_ralvodor_in_the_app_store, new Intent(
							"android.intent.action.VIEW", Uri
									.parse(getString(R.string.url_rate_app)))));

			MoreItems.add(new MoreItem(
					R.string.ls_follow_us, R.drawable.ic_twitter, 
					new Intent("android.intent.action.VIEW", Uri.parse(URL_TWITTER_FOLLOW_US))));
			
			MoreItems.add(new MoreItem(
					R.string.ls_fan_us, R.drawable.ic_facebook, 
					new Intent("android.intent.action.VIEW", Uri.parse(URL_FACEBOOK_FAN_US))));

			MoreItems.add(new MoreItem(R.string.ls_settings, new Intent(
					"com.ralvodor.app.SETTINGS")));

			MoreItems.add(new MoreItem(R.string.ls_about_ralvodor, new Intent(
					"com.ralvodor.app.ABOUT")));

			super.onCreate(savedInstanceState);
			
			// lock to portrait orientation
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			setContentView(R.layout.list_only);
			
			AdUtil.onCreateAdvertisement(this, (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview));

			adapter = new CustomAdapter(this);
			setListAdapter(adapter);

			ListView lv = getListView();
			lv.setTextFilterEnabled(false);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
					// The position indexes MoreItems directly. If no app can handle the intent,
					// startActivity throws and the error goes to handleException.
					Intent i = MoreItems.get(position).getIntent();
					startActivity(i);
					} catch (Exception e) {
						Utl.handleException(e);
					}
				}
			});

		} catch (Exception e) {
			Utl.handleException(e);
		}
	}
	
	private void addSendFeedbackItem() {
		// for feedback we need to fill in fields for the email address and subject
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		// This MIME type asks for apps that handle an email message.
		i.setType("message/rfc822");
		// EXTRA_EMAIL takes a String array, even for a single address.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { FEEDBACK_EMAIL_ADDRESS });
		i.putExtra(Intent.EXTRA_SUBJECT, FEEDBACK_EMAIL_SUBJECT);
		MoreItems.add(new MoreItem(R.string.ls_send_feedback, i));
	}

	private static class CustomAdapter extends BaseAdapter {
		
		 /**
        * The ViewHolder class hold references to the widget elements for each
        * list item.
        */
       private static class ViewHolder {
    	   ImageView icon;
    	   TextView title;
    	   ImageView arrow;
       }

		private LayoutInflater inflater;
		private Context context;
		private Bitmap rightArrowIcon;

		public CustomAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			// The arrow bitmap is decoded once and shared by every row, while row icons are
			// decoded on each getView call.
			this.rightArrowIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_arrow);
		}

		/**
		 * The number of items in the list is determined by the number of items
		 * in our list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return MoreItems.size();
		}

		/**
		 * Since the data comes from a list, just returning the index is
		 * sufficient to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public MoreItem getItem(int position) {
			return MoreItems.get(position);
		}

		/**
		 * Use the list index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// Ids are positions, so they change whenever rows are inserted or removed.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
		
			try {
				// A ViewHolder keeps references to children views to avoid unneccessary calls
				// to findViewById() on each row.
				ViewHolder holder;

				// When convertView is not null, we can reuse it directly, there is no need
				// to re-inflate it. We only inflate a new View when the convertView supplied
				// by ListView is null.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.more_list_item, null);

					// Creates a ViewHolder and store references to the three children views
					// we want to bind data to.
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.more_icon);
					holder.title = (TextView) convertView.findViewById(R.id.more_title);
					holder.arrow = (ImageView) convertView.findViewById(R.id.more_right_arrow);

					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the TextView
					// and the ImageViews.
					holder = (ViewHolder) convertView.getTag();
				}

				// Bind the data efficiently with the holder.
				MoreItem moreItem = MoreItems.get(position);
				int iconId = moreItem.getActivityIconId();
				if (iconId == -1) {
					holder.icon.setImageDrawable(null);
				} else {
					holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), moreItem.getActivityIconId()));
				}
				holder.title.setText(context.getString(moreItem.getActivityTitleId()));
				holder.arrow.setImageBitmap(rightArrowIcon);
				
			} catch (Exception e) {
				Utl.handleException(e);
			}

			return convertView;
		}
		
	}

	/**
	 * Runs whenever the window regains focus, for example after the login or logout screen closes,
	 * so the rows follow the current session.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		boolean changed = false;
		// The login state may have changed, so refresh the login/logout item.
		MoreItem curLogItem = this.mLoginLogoutItem;
		// getLoginLogoutItem overwrites mLoginLogoutItem, so the old item must be read into
		// curLogItem first.
		MoreItem newLogItem = this.getLoginLogoutItem();
		if (curLogItem == null) {
			// no log item shown yet, so just add the new one if there is one
			if (newLogItem != null) {
				MoreItems.add(0, newLogItem);
				changed = true;
			}
		} else {
			// a log item exists, so replace it
			int logItemIndex = MoreItems.indexOf(curLogItem);
			if (logItemIndex >= 0) {
				MoreItems.remove(curLogItem);
				changed = true;
			}
			if (newLogItem != null) {
				MoreItems.add(0, newLogItem);
				changed = true;
			}
		}

		// Check if the profile page needs to be added
		boolean profileItemChanged = addViewProfileItem();
		// addViewProfileItem is called on its own line so it still runs when changed is already
		// true. Writing changed || addViewProfileItem() would skip it.
		changed = profileItemChanged || changed;
		if(changed) {
			this.adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Adds or removes the profile row to match the login state. Returns true only when the list
	 * changed.
	 */
	private boolean addViewProfileItem() {
		// Add 'My Profile' to 'more' page if there is a logged in user.
		if (Session.getInstance(this).userIsLoggedIn()
				&& Session.getInstance(this).getUser() != null) {
			// viewProfileItem is null until it is first built, and contains(null) is false, so the
			// first call adds the row.
			if (MoreItems.contains(this.viewProfileItem) == false) {
				// The slug is appended directly with no separator, so a slug of abc gives the
				// users URL followed by abc.
				StringBuilder sb = new StringBuilder(Utl.getInstance().getURL(this, R.string.url_rel_users));
				sb.append(Session.getInstance(this).getUser().getLoginSlug());
				Uri uri = Uri.parse(sb.toString());
				Intent i = AppDelegate.createWebViewIntent(this, uri);
				this.viewProfileItem = new MoreItem(R.string.my_profile, i);
				MoreItems.add(this.viewProfileItem);
				return true;
			}
		} else {
			if (MoreItems.contains(this.viewProfileItem)) {
				MoreItems.remove(this.viewProfileItem);
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the result in mLoginLogoutItem as a side effect. Anonymous users get null, so no
	 * login/logout row is shown.
	 */
	private MoreItem getLoginLogoutItem() {
		if (Session.getInstance(this).userIsLoggedIn()) {
			if(Session.getInstance(this).userLoggedInAsAnonymous()) {
				this.mLoginLogoutItem = null; // don't show a login/logout option for anonymous users
			} else {
				this.mLoginLogoutItem = new MoreItem(R.string.ls_logout, new Intent("com.ralvodor.app.LOGOUT"));
			}
		} else {
			this.mLoginLogoutItem = new MoreItem(R.string.ls_login, new Intent("com.ralvodor.app.LOGIN"));
		}
		
		return this.mLoginLogoutItem;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		RalvodorApplication.trackPageView(this);
	}
}
