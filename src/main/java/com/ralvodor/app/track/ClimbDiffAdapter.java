package com.ralvodor.app.track;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralvodor.app.R;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.global.widget.ButtonWithHiddenText;
import com.ralvodor.app.util.SettingsHelper;

/**
 * Supplies one button per difficulty for a route style. The visible text uses the user's climb
 * scale, and the hidden text holds the Yosemite name at the same position. A click opens the climb
 * detail screen.
 */
public class ClimbDiffAdapter extends BaseAdapter 
{
	// routeStyleId for this adapter
	private int routeStyleId;
	
	// an Array of this adapters difficulty names
	private String[] difficulties;
	
	// an Array of Yosemite difficulty names
	private String[] yosemiteDifficulties;
	
	// the scale id
	private int climbScale = 0;
	
	private Context context;
	
	public ClimbDiffAdapter(Context c, int style_id) {
		
		context = c;
		routeStyleId = style_id;

		// climb difficulties will vary by route style and scale
		
		// yosemite difficulties will be needed for the climb tracking screen
		yosemiteDifficulties = SportHelper.getInstance(context).getDifficultiesByRouteStyleIdAndScale(routeStyleId, R.string.ls_yosemite);
		// fetch the user scale if available
		climbScale = SettingsHelper.getInstance(c).getClimbScaleValue(c);
		
		// assign the appropriate values
		if (climbScale == 0) {
			// Scale 0 is Yosemite, 1 French and 2 Australian. Any other value leaves difficulties
			// null, and getCount then returns 0.
			difficulties = yosemiteDifficulties;
		} else if (climbScale == 1) {
			difficulties = SportHelper.getInstance(context).getDifficultiesByRouteStyleIdAndScale(routeStyleId, R.string.ls_french);
		} else if (climbScale == 2) {
			difficulties = SportHelper.getInstance(context).getDifficultiesByRouteStyleIdAndScale(routeStyleId, R.string.ls_australian);
		}
	}
	
	public String[] getDifficulties()
	{
		return difficulties;
	}
	
	/** Listener for the the climb difficultly buttons */
	private View.OnClickListener onDiffClick = new View.OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent().setAction("com.ralvodor.app.track.CLIMB_DETAIL");
			i.putExtra("route_style_id", routeStyleId);
			i.putExtra("difficulty", ((ButtonWithHiddenText) v).getText().toString());
			// The detail screen receives both the displayed grade and its Yosemite equivalent.
			i.putExtra("yosemite_difficulty", 
					((ButtonWithHiddenText) v).getHiddenString());
			
			context.startActivity(i);
		}
	};

	@Override
	public int getCount() {
		return difficulties == null ? 0 : difficulties.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows are used only through their button clicks, so no item or id is provided.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Create a new Button object for each difficulty (or convert an old button
	 * for recycling)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ButtonWithHiddenText b;
		if (convertView == null) {
			b = new ButtonWithHiddenText(context);
			b.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
			        AbsListView.LayoutParams.FILL_PARENT));
			b.setHeight(70);
			b.setWidth(50);
		}
		else
		{
			b = (ButtonWithHiddenText) convertView;
		}

		b.setText(difficulties[position]);
		// This relies on both arrays listing grades in the same order, with the Yosemite array at
		// least as long.
		b.setHiddenString(yosemiteDifficulties[position]);
		// Set on recycled buttons too; the shared listener reads everything from the clicked view.
		b.setOnClickListener(onDiffClick);

		return b;
	}

} // end ClimbDiffAdapter
