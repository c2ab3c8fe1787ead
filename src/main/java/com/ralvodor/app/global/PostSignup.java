/*
 * Screen shown after signup with a single button that starts the UPDATES action and closes this
 * screen, so pressing back does not return to it.
 */
package com.ralvodor.app.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvodor.app.R;

public class PostSignup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_signup);
		
		// Records a page view when the screen is created.
		RalvodorApplication.trackPageView(this);
		
		getStarted = (Button) findViewById(R.id.button_get_started);
		
		getStarted.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent().setAction("com.ralvodor.app.UPDATES"));
				PostSignup.this.finish();
			}
		});
	}
	
	private Button getStarted;

}
