package com.ralvodor.app.global.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvodor.app.R;

/**
 * A number field between an increment and a decrement button; the value stays within its range,
 * wrapping round at either end when stepped.
 */
public class NumberPicker extends LinearLayout {
	private final EditText input;
	private int start = 0;
	private int end = 0;
	private int current = 0;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		input = (EditText) findViewById(R.id.number_picker_input);
		findViewById(R.id.number_picker_increment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				forceValidation();
				setCurrent(current < end ? current + 1 : start);
			}
		});
		findViewById(R.id.number_picker_decrement).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				forceValidation();
				setCurrent(current > start ? current - 1 : end);
			}
		});
		setCurrent(0);
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		setCurrent(current);
	}

	public void setCurrent(int value) {
		current = Math.max(start, Math.min(end, value));
		input.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return current;
	}

	/** Takes the typed text as the value, kept within the range; text that is no number is dropped. */
	public void forceValidation() {
		try {
			setCurrent(Integer.parseInt(input.getText().toString().trim()));
		} catch (NumberFormatException e) {
			setCurrent(current);
		}
	}
}
