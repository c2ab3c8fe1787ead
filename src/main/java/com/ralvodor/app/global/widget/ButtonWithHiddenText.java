package com.ralvodor.app.global.widget;

import android.content.Context;
import android.widget.Button;

/**
 * This class is used within the application to display a button that carries
 * an additional hidden string.
 *
 */
public class ButtonWithHiddenText extends Button {
	/**
	 * An extra string carried alongside the visible label; it is null until setHiddenString is
	 * called.
	 */
	private String hiddenString;
	
	public String getHiddenString() {
		return hiddenString;
	}
	public void setHiddenString(String hiddenString) {
		this.hiddenString = hiddenString;
	}
	
	public ButtonWithHiddenText(Context c) {
		super(c);
	}

}
