/*
 * Flattens titled sections into one list, each section taking a header row plus its adapter's
 * rows. locate maps a list position to a section and a row, and getItem, getView, the view types
 * and the enabled state all go through it. Header rows are disabled. Each section's view types are
 * shifted past the header type and past the earlier sections' types, so types from different
 * sections never collide.
 */
package com.ralvodor.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of titled sections: each section is a header row followed by the rows of its adapter.
 * getItem answers a header's title for a header row.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;

	private final LayoutInflater inflater;
	private final List<String> titles = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String title, Adapter adapter) {
		titles.add(title);
		sections.add(adapter);
	}

	public int getCount() {
		int count = 0;
		for (Adapter section : sections) {
			count += section.getCount() + 1;
		}
		return count;
	}

	/** Section index and the row within it (-1 for the header) of a list position. */
	private int[] locate(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position < size) {
				// Example: with sections of 2 and 3 rows, position 0 gives {0,-1}; position 4
				// passes section 0's size of 3, leaving 1, and gives {1,0}.
				return new int[] {i, position - 1};
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException();
	}

	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? titles.get(at[0]) : sections.get(at[0]).getItem(at[1]);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int types = 1;
		for (Adapter section : sections) {
			types += section.getViewTypeCount();
		}
		return types;
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return TYPE_HEADER;
		}
		// Example: if the sections have 2 and 3 view types, a type-1 row of the second section
		// gets 1+2+1=4.
		int type = 1;
		for (int i = 0; i < at[0]; i++) {
			type += sections.get(i).getViewTypeCount();
		}
		return type + sections.get(at[0]).getItemViewType(at[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] >= 0) {
			return sections.get(at[0]).getView(at[1], convertView, parent);
		}
		// A recycled view reaching this point can only be a header, since the list hands back only
		// views of the same type.
		TextView header = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.grouped_list_header, parent, false));
		header.setText(titles.get(at[0]));
		return header;
	}
}
