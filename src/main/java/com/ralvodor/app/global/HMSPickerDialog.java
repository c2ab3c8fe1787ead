/*
 * Dialog with three number pickers for hours, minutes and seconds that reports a duration in
 * milliseconds. The constructor splits the initial millisecond value across the pickers through
 * setContent. On stop, the picker values are combined back into milliseconds and passed to the
 * listener. The callback fires whenever the dialog stops, not only after the okay button.
 */
package com.ralvodor.app.global;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvodor.app.R;
import com.ralvodor.app.global.widget.NumberPicker;

public class HMSPickerDialog extends Dialog{

	private final View view;
	private final NumberPicker npHour;
	private final NumberPicker npMinute;
	private final NumberPicker npSecond;
    private final OnHMSSetListener callback;
    private final ViewGroup root;
    private final Button btnOkay;
	
	public HMSPickerDialog(Context context, OnHMSSetListener inputCallback, long milliseconds) {		
		super(context);
		
		this.callback = inputCallback;
        setTitle(context.getString(R.string.ls_enter_your_time));
        
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        root = (ViewGroup) findViewById(R.id.hms_picker_root);
        view = inflater.inflate(R.layout.dialog_hms_picker, root);
		
		npHour = (NumberPicker) view.findViewById(R.id.hms_picker_hour);
		npMinute = (NumberPicker) view.findViewById(R.id.hms_picker_minute);
		npSecond = (NumberPicker) view.findViewById(R.id.hms_picker_second);
		
		// These ranges cap the duration at 23:59:59, which is 86,399,000 ms.
		npHour.setRange(0, 23);
		npMinute.setRange(0, 59);
		npSecond.setRange(0, 59);
		
		setContent(milliseconds);
		
		btnOkay = (Button) view.findViewById(R.id.hms_okay);
		btnOkay.setOnClickListener(okayListener);
		
		setContentView(view);
	}
	
	public void setContent(long millis) {
		// Example: 5,025,000 ms gives 1 hour with 1,425,000 left, then 23 minutes with 45,000
		// left, then 45 seconds. Any leftover milliseconds are dropped.
		int hours = (int) (millis / 3600000L);
        millis = millis % 3600000L;
        
        int minutes = (int) (millis / 60000L);
        millis = millis % 60000L;

        int seconds = (int) (millis / 1000L);
		
		this.npHour.setCurrent(hours);
		this.npMinute.setCurrent(minutes);
		this.npSecond.setCurrent(seconds);
	}
	
	
	private View.OnClickListener okayListener = new View.OnClickListener() {

		public void onClick(View v) {
			// make sure typed-in values are validated before dismissing
            npHour.forceValidation();
            npMinute.forceValidation();
            npSecond.forceValidation();
			
			dismiss();			
		}		
	};
		
	@Override
    protected void onStop() {
		long timeInMillis = 0;
		// The products are computed as int, which fits, since the maximum of 23:59:59 gives
		// 86,399,000.
		timeInMillis += npHour.getCurrent() * 60 * 60 * 1000;
		timeInMillis += npMinute.getCurrent() * 60 * 1000;
		timeInMillis += npSecond.getCurrent() * 1000;

        this.callback.onHMSSet(root, timeInMillis);
        super.onStop();
    }


	public interface OnHMSSetListener {
	    void onHMSSet(ViewGroup root, long timeInMillis);
	}

}
