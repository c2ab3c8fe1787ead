/*
 * Holds one list row's data for tracking: an icon resource id, display text, an Intent to launch
 * and whether to show an arrow; text and arrow can change later.
 */
package com.ralvodor.app.track;

import android.content.Intent;

public class TrackedItem {

    private int icon;
    /**
     * The empty default is always overwritten by the constructor, so a null txt leaves text null.
     */
    private String text = "";
    private Intent i;
	private boolean arrow;

	public TrackedItem(int id, String txt, Intent intent, boolean showArrow) {
        icon = id;
        text = txt;
        i  = intent;
        this.arrow = showArrow;
    }

    public int getIconId() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Intent getIntent() {
        return i;
    }

    public boolean showArrow() {
        return arrow;
    }

    public void setShowArrow(boolean arrow) {
        this.arrow = arrow;
    }

}
