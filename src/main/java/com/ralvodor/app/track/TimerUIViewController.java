/*
 * Runs a single-tab stopwatch screen that records one timed workout and sends it as a set of
 * properties. The start/resume button switches the chronometer between resume() and pause(), and
 * the first resume also starts PathService. While the timer is stopped, tapping the chronometer
 * opens an HMS picker that sets elapsedMillis directly. Save pauses the timer, stops the service
 * and opens the note dialog; the dialog's OK button stores the note, fills properties in
 * addTickProperties() and passes them to SaveTickHandler. elapsedMillis holds the time while
 * paused, and resume() rebuilds the chronometer base from it.
 */
package com.ralvodor.app.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.HMSPickerDialog;
import com.ralvodor.app.global.HMSPickerDialog.OnHMSSetListener;
import com.ralvodor.app.global.MyLocation;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.Settings;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.global.Utl;

import java.util.Calendar;

/**
 * Base class for tracking screens that have a start/pause timer, a note dialog and a save button.
 * Subclasses supply the layout and may add their own tick properties.
 */
abstract public class TimerUIViewController extends TabActivity {
 
  protected String sportHandle;
  protected TabHost mTabHost;
  protected HMSPickerDialog hmsPicker = null;
  protected TextView headerText;
  protected Button startResumeButton;
  protected Button saveButton;
  protected Chronometer chrono;
  /**
   * True only between resume() and pause(). Both methods flip this flag rather than set it, so
   * each must be called only from the opposite state; startPauseResume, save and the save listener
   * check the flag first.
   */
  private boolean timerStarted = false;
  /**
   * Holds the accumulated time only while the timer is paused; while running it is stale, so use
   * millisElapsed() for a live value.
   */
  protected long elapsedMillis = 0;
  protected EditText noteEditor;
  
  protected Properties properties = new Properties();
  /**
   * Generated once in onCreate, so every tick sent from this screen instance carries the same
   * guid.
   */
  private String guid;
  
  protected boolean usesToFromDates = false; // when true, no "date" property is added to the tick

  protected static final int HMS_PICKER_DIALOG_ID = 1;
  protected static final int ADD_NOTE_DIALOG_ID = 2;

  private String originalAction = "";

  private OnClickListener chronoClickListener = new OnClickListener() {
    public void onClick(View v) {
      // Manual editing is allowed only while stopped; a running chronometer would overwrite the
      // picked value.
      if (!timerStarted) {
        // The picker is built lazily by onCreateDialog with the current elapsedMillis, so on the
        // first tap it is still null; later taps refresh the cached dialog with the current time.
        if (hmsPicker != null)
          hmsPicker.setContent(elapsedMillis);
        showDialog(HMS_PICKER_DIALOG_ID);
      }
    }
  };

  private OnClickListener startResumeClickListener = new OnClickListener() {
    public void onClick(View v) {
      startPauseResume();
    }
  };

  private Intent serviceIntent = null;

  private OnClickListener saveClickListener = new OnClickListener() {
    public void onClick(View v) {
      // save() checks timerStarted again, but pause() has already cleared it, so the timer is
      // never paused twice.
      if (timerStarted)
        pause();
      save();
    }
  };

  private OnHMSSetListener hmsPickerCallback = new OnHMSSetListener() {
    public void onHMSSet(ViewGroup view, long millis) {
      elapsedMillis = millis;
      // Moving the base back by the picked duration makes the stopped chronometer show that time,
      // e.g. picking 1:30:00 sets base = now - 5400000.
      chrono.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
    }
  };

  private String noteText = "";

  
  /** Views for the note entry dialog **/
  private AlertDialog addNoteDialog;

  private DialogInterface.OnClickListener addANoteCallback = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int whichButton) {
      // Hides the keyboard that save() forced open.
      InputMethodManager imm = (InputMethodManager) addNoteDialog.getContext()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(noteEditor.getWindowToken(), 0);
      noteText = noteEditor.getText().toString();
      // sendTick() reads noteText through addTickProperties(), so noteText must be assigned first.
      sendTick();
    }
  };

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    Utl.disableSoftKeyboardAutoShow(this);

    setContentView(getDefaultTabLayout());

    Resources res = getResources();
    mTabHost = getTabHost(); // The activity TabHost

    TabHost.TabSpec spec;

    // Initialize the single tab and add it to the TabHost
    spec = mTabHost
        .newTabSpec("basic")
        .setIndicator(getString(R.string.ls_details),
            res.getDrawable(R.drawable.ic_tab_details))
        .setContent(R.id.main_tab);

    mTabHost.addTab(spec);

    mTabHost.setCurrentTab(0);
    
    // Only one tab exists, so the tab strip is hidden and the TabActivity serves as a plain
    // container.
    mTabHost.getTabWidget().setVisibility(View.GONE);

    Bundle bundle = getIntent().getExtras();
    // The launching intent must carry "action_name" and "sport_handle" extras; the sport handle
    // picks the header title, the tick class and the PathService extra.
    originalAction = bundle.getString("action_name");
    sportHandle  = bundle.getString("sport_handle");
    guid = RalvodorApplication.getNewGUID();

    headerText = (TextView) findViewById(R.id.track_headerText);
    headerText.setText(SportHelper.getInstance(this).getSportInfo(sportHandle).getTitle());

    startResumeButton = (Button) findViewById(R.id.track_startResumeButton);
    startResumeButton.setOnClickListener(startResumeClickListener);

    saveButton = (Button) findViewById(R.id.track_saveButton);
    saveButton.setOnClickListener(saveClickListener);

    chrono = (Chronometer) findViewById(R.id.track_durationTimer);
    chrono.setOnClickListener(this.chronoClickListener);

    LayoutInflater factory = LayoutInflater.from(this);
    final View textEntryView = factory.inflate(R.layout.dialog_add_note, null);
    addNoteDialog = 
      new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_edit).setTitle(R.string.ls_add_a_note)
        .setView(textEntryView).setPositiveButton(R.string.ls_ok, addANoteCallback).create();
    noteEditor = (EditText) textEntryView.findViewById(R.id.edit_note_text);
    
  }
  
  @Override
  protected void onStart() {
  	super.onStart();

  	RalvodorApplication.trackPageView(this);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Runs after layout, when the button has a measured width, so the chronometer is sized to
    // match it.
    chrono.setWidth(startResumeButton.getWidth());
  }

  private void startPauseResume() {
    if (timerStarted)
      pause();
    else
      resume();
  }

  /** Returns the timer duration in milliseconds. **/
  protected long millisElapsed() {
    // While running, the time is the distance from the chronometer base, e.g. base 1000 and now
    // 61000 give 60000 ms; while paused, the stored value is returned.
    return timerStarted ? SystemClock.elapsedRealtime() - chrono.getBase() : elapsedMillis;
  }

  protected long secondsElapsed() {
    return millisElapsed() / 1000L;
  }

  /** Pause the timer. **/
  protected void pause() {
    timerStarted = !timerStarted;
    chrono.stop();
    // Must follow stop() so the stored value is the time at the moment of pausing.
    updateElapsedTime();
    startResumeButton.setText(R.string.ls_resume);
    startResumeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_button));
  }

  /** Start or Resume the timer. **/
  protected void resume() {
    // start the location tracking service if it isn't already started.
  	if (serviceIntent == null) {
  		serviceIntent = new Intent(this, PathService.class);
  		serviceIntent.putExtra("sport_handle", sportHandle);
  		startService(serviceIntent);
  	}
    timerStarted = !timerStarted;
    // Rebasing lets the display continue from the stored time, e.g. 30000 ms paused gives base =
    // now - 30000, so the chronometer shows 0:30 and keeps counting.
    chrono.setBase(SystemClock.elapsedRealtime() - elapsedMillis);
    chrono.start();
    startResumeButton.setText(R.string.ls_pause);
    startResumeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_button));
  }

  private void updateElapsedTime() {
    elapsedMillis = SystemClock.elapsedRealtime() - chrono.getBase();
    Utl.debug("Elapsed: " + String.valueOf(elapsedMillis));
  }

  /** Save the data. Stops the timer if it is running. **/
  protected void save() {
    if (timerStarted)
      pause();

  	// stop the location tracking service if it is running.
  	if (serviceIntent != null) {
  		stopService(serviceIntent);
  		serviceIntent = null;
  	}

    // Clears the previous note, because the same dialog and editor are reused on every save.
    noteEditor.setText("");
    showDialog(ADD_NOTE_DIALOG_ID);
    
    InputMethodManager imm = (InputMethodManager) addNoteDialog.getContext()
    .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Forces the keyboard open for note entry; the dialog's OK handler hides it again.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog d = null;

    switch (id) {

    case HMS_PICKER_DIALOG_ID:
      // Android caches dialogs returned here, so this picker is created once and reused;
      // chronoClickListener updates its content before each later show.
      hmsPicker = new HMSPickerDialog(this, hmsPickerCallback, elapsedMillis);
      d = hmsPicker;
      break;

    case ADD_NOTE_DIALOG_ID:
      d = addNoteDialog;
      break;
      
    // The saving-progress dialog id is defined by SaveTickHandler; any unknown id returns null.
    case SaveTickHandler.SAVING_ACTIVITY_DIALOG:
      d = Utl.createLoadingDialog(this, R.string.ls_saving_);
      break;
      
    }

    return d;

  }

  protected abstract int getDefaultTabLayout();

  private void sendTick() {
    addTickProperties();
    Utl.debug("Tick Properties: " + properties.toString());
    postTickToServer();
  }

  protected void addTickProperties() {
    // Clearing first keeps keys from an earlier send, such as latitude, from leaking into this
    // tick.
    properties.clear();
  	
  	// Subclasses that set usesToFromDates supply their own dates, so the current date-time is
  	// added only otherwise.
  	if(!usesToFromDates) {
  		Calendar today = Calendar.getInstance();
  		Utl.FullDateTimeFormatter.setCalendar(today);
  		properties.put("date", Utl.FullDateTimeFormatter.format(today.getTime()));
  	}
  	
    properties.put("sport_action_key", sportHandle);
    // Uses the stored value, which is current because save() pauses the timer first; whole seconds
    // are truncated, e.g. 90500 ms becomes "90".
    properties.put("seconds", String.valueOf(elapsedMillis / 1000L));
    properties.put("tick_class", SportHelper.getInstance(this).getSportInfo(sportHandle).getTickClass());
    properties.put("notes", noteText);
    properties.put("via", RalvodorApplication.ANDROID_TICK_VIA_CODE);
    properties.put("device_udid", Session.getDeviceUniqueIdentifier(this));
    properties.put("guid", guid);
    Location loc = MyLocation.getInstance(this).getLastKnownLocation();
    // Coordinates are included only when a last known location exists.
    if (loc != null) {
      properties.put("latitude", String.valueOf(loc.getLatitude()));
      properties.put("longitude", String.valueOf(loc.getLongitude()));
    }
    // Runs last, so any keys added by Settings win over earlier entries with the same name.
    Settings.addScaleProperties(this, properties);
  }
  
  private void postTickToServer() {
  	SaveTickHandler.saveRemoteGenericTick(this, properties, sportHandle, originalAction);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // A running timer or any recorded or picked time counts as unsaved work, so the user must
      // confirm before leaving.
      if (formHasChanged()) {
        showConfirmCancelDialog();
        return true; // don't pass to parent classes
      }
      else {
        // With nothing to lose, the location service is stopped and the default back handling
        // finishes the activity.
        stopPathService();
      }
    }
    return super.onKeyDown(keyCode, event);

  }
  

  /** Return true if the form has changed and should be 
   * prompted to confirm before the back button actually does anything.
   * Subclasses may override this function
   *  */
  protected boolean formHasChanged() {
    // Subclasses may override this; the default treats any nonzero time or a running timer as a
    // change.
    return elapsedMillis > 0 || timerStarted;
  }
  

  private void showConfirmCancelDialog() {
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    alertDialog.setMessage(getString(R.string.ls_discard_changes_));
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ls_back),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Dismissing the dialog is enough; the user stays on the screen with the timer
            // untouched.
            return;
          }
        });

    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ls_discard),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            stopPathService();
            finish();
          }
        });

    alertDialog.show();
  }
  
  private void stopPathService() {

    // stop the location tracking service if it is running.
    if (serviceIntent != null) {
      stopService(serviceIntent);
      serviceIntent = null;
    }

  }
}
