/*
 * Builds the About screen in portrait mode: fixed description lines followed by the installed
 * package's version name, all shown in one text view.
 */
package com.ralvodor.app.more;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.Utl;

/**
 * This class shows the About screen in the application.
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lock to portrait orientation
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.about);

        // The description is assembled first so that the version line, if found, lands at the end
        // of the text.
        StringBuilder sb = new StringBuilder().append("Ralvodor is the best way to track and share all your sports activities.\n")
                                              .append("Visit www.app.example to find friends and track activities from the web.\n\n")
                                              .append("Ralvodor was created and developed by Jane Doe and John Roe.\n\n")
                                              .append("Ralvodor for the Android developed by Alex Smith.\n\n");
        try{
            // The package is looked up by a fixed name with no extra flags. If it is not found,
            // the version line is skipped and the rest of the text is still shown.
            final PackageInfo pi = getPackageManager().getPackageInfo("com.ralvodor.app", 0);
            sb.append("Version ").append(pi.versionName);
        }catch (PackageManager.NameNotFoundException e) {
            Utl.handleException(e);
        }

        TextView tv = (TextView)findViewById(R.id.about_text);
        tv.setText(sb.toString());
    }
}
