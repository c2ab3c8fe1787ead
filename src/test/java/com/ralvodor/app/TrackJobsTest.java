/*
 * Robolectric tests that drive the track screens from the outside: the sport grid, the location
 * button, timed, climb and weight entries, saving with a note, and the screen shown after a save.
 * Each test builds its activities with Robolectric and steps them by hand. It reads the intents
 * they start from their shadows and idles the main looper wherever posted work must run before an
 * assertion. Results of a save are checked through the static tick on RalvodorApplication and
 * through what post reads back from the server. Helpers inherited from AppTestSupport, such as
 * openSport, waitFor, click and press, carry the network, dialog and timing parts.
 */
package com.ralvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvodor.app.global.AppDelegate;
import com.ralvodor.app.global.HMSPickerDialog;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.SportHelper;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.track.ActivityTracked;
import com.ralvodor.app.track.PathService;
import com.ralvodor.app.track.TrackActivity;
import com.ralvodor.app.track.TrackCardioController;
import com.ralvodor.app.track.TrackClimbController;
import com.ralvodor.app.track.TrackClimbDetailController;
import com.ralvodor.app.track.TrackExerciseDetailsController;
import com.ralvodor.app.track.TrackGameController;
import com.ralvodor.app.track.TrackWeightExerciseController;
import com.ralvodor.app.track.TrackWeightsController;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Choose a sport, track it, save it, and the tracked screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest extends AppTestSupport {

    /**
     * Launches the main activity with the TRACK action and returns the activity held by its
     * current tab, so tests start where a user who picked Track would.
     */
    private static TrackActivity trackTab() throws Exception {
        Ralvodor main = Robolectric.buildActivity(Ralvodor.class, new Intent("com.ralvodor.app.TRACK")).setup().get();
        return startCurrentTab(main);
    }

    @Test
    public void everyGridIconOpensItsSportScreen() throws Exception {
        TrackActivity track = trackTab();
        GridView grid = (GridView) track.findViewById(R.id.iconGrid);
        assertEquals(32, grid.getAdapter().getCount());
        SportHelper sports = SportHelper.getInstance(track);
        // Positions and ids are passed as the same index, so each of the 32 icons is clicked once
        // in order.
        for (int i = 0; i < 32; i++) {
            grid.performItemClick(null, i, i);
            String action = shadowOf(track).getNextStartedActivity().getAction();
            // A fresh AppDelegate is built for each icon's action, so no started intents from an
            // earlier icon are left in its queue.
            AppDelegate delegate = Robolectric.buildActivity(AppDelegate.class, new Intent(action)).setup().get();
            // Idling lets any start the delegate posts run before its next started intent is read.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(delegate).getNextStartedActivity();
            String handle = next.getStringExtra(AppDelegate.KEY_SPORT_HANDLE);
            // The action doubles as the assertion message, so a failure names the icon whose
            // handle maps to the wrong track class.
            assertEquals(action, sports.getSportInfo(handle).getTrackClass().getName(), next.getComponent().getClassName());
            assertEquals(action, next.getStringExtra(AppDelegate.KEY_ORIGINAL_ACTION));
        }
        // Beyond forwarding, one sport is actually opened to check that its screen titles itself.
        TrackGameController soccer = openSport("com.ralvodor.app.track.SOCCER");
        assertEquals("Soccer", ((TextView) soccer.findViewById(R.id.track_headerText)).getText().toString());
    }

    @Test
    public void locationButtonFollowsTheSession() throws Exception {
        TrackActivity signedOut = trackTab();
        // A signed-out user gets no location button, only the login button, which starts the LOGIN
        // action.
        assertEquals(View.GONE, signedOut.findViewById(R.id.track_activity_location).getVisibility());
        click(signedOut, R.id.track_login_button);
        assertEquals("com.ralvodor.app.LOGIN", shadowOf(signedOut).getNextStartedActivity().getAction());

        signUpElsewhere("Jane", "Doe", "jane@example.com", "pw");
        signInApp("jane@example.com", "pw");
        TrackActivity signedIn = trackTab();
        Button location = (Button) signedIn.findViewById(R.id.track_activity_location);
        // The label is filled in after the screen is built, so the test polls until it reads the
        // "choose a location" text.
        waitFor(() -> location.getText().toString().equals(signedIn.getString(R.string.ls_choose_a_location_optional_)));
        click(signedIn, R.id.track_activity_location);
        // The selector is started for a result, and that request is kept so the same intent can be
        // answered below.
        Intent selector = shadowOf(signedIn).getNextStartedActivityForResult().intent;
        assertEquals(baseUrl + "trips/current", selector.getDataString());

        // The trip is set on the server with the app's own session, sent as a cookie header built
        // as name=value from its first cookie.
        post("trips/set?name=Yosemite", null, Session.getInstance(signedIn).getCookies().get(0).getName()
                + "=" + Session.getInstance(signedIn).getCookies().get(0).getValue());
        // Returning RESULT_OK makes the screen read the current trip again, which turns the label
        // into "@ Yosemite".
        shadowOf(signedIn).receiveResult(selector, Activity.RESULT_OK, null);
        waitFor(() -> location.getText().toString().equals("@ Yosemite"));
    }

    /**
     * Opens the duration picker, types the hours and minutes into the number inputs nested in its
     * hour and minute fields, and confirms. Idling applies the posted time before the caller goes
     * on.
     */
    private static void setTime(TrackCardioController screen, int hours, int minutes) {
        click(screen, R.id.track_durationTimer);
        HMSPickerDialog picker = (HMSPickerDialog) ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.hms_picker_hour).findViewById(R.id.number_picker_input)).setText(String.valueOf(hours));
        ((EditText) picker.findViewById(R.id.hms_picker_minute).findViewById(R.id.number_picker_input)).setText(String.valueOf(minutes));
        picker.findViewById(R.id.hms_okay).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Save opens a note dialog; its positive button sends the entry, and the wait ends only once
     * the upload has finished the screen.
     */
    private static void saveWithNote(Activity screen, String note) throws Exception {
        click(screen, R.id.track_saveButton);
        AlertDialog noteDialog = latestAlert();
        ((EditText) noteDialog.findViewById(R.id.edit_note_text)).setText(note);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(screen::isFinishing);
    }

    @Test
    public void timedActivityIsSavedAndTrackedScreenOpens() throws Exception {
        TrackCardioController cardio = openSport("com.ralvodor.app.track.CARDIO");
        Button start = (Button) cardio.findViewById(R.id.track_startResumeButton);
        // The first press starts tracking and the PathService; the second press pauses, so the
        // button toggles between Pause and Resume.
        click(cardio, R.id.track_startResumeButton);
        assertEquals(cardio.getString(R.string.ls_pause), start.getText().toString());
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PathService.class.getName(), service.getComponent().getClassName());
        click(cardio, R.id.track_startResumeButton);
        assertEquals(cardio.getString(R.string.ls_resume), start.getText().toString());

        setTime(cardio, 0, 30);
        ((Spinner) cardio.findViewById(R.id.track_stylePicker)).setSelection(1);
        // Distance is entered in miles by default, as the label shows; 3 miles × 1.609 gives the
        // 4.83 km in the posted update.
        type(cardio, R.id.track_distance, "3");
        assertEquals("Miles", ((TextView) cardio.findViewById(R.id.track_distanceLabel)).getText().toString());
        saveWithNote(cardio, "easy day");

        Intent tracked = shadowOf(cardio).getNextStartedActivity();
        assertEquals("com.ralvodor.app.ACTIVITYTRACKED", tracked.getAction());
        // 1 + 3 + 4 = 8 points, the same "+8" shown in the fourth row of the tracked screen.
        assertEquals(1 + 3 + 4, RalvodorApplication.getTick().getActivityPoints());
        assertTrue(post("recent_updates.xml", null, null)[0].contains("Tracked gym cardio for 30 min, 4.83 km"));
        // Saving without signing in leaves the user logged in as anonymous, which the
        // create-account check at the end relies on.
        assertTrue(Session.getInstance(cardio).userLoggedInAsAnonymous());

        ActivityTracked screen = Robolectric.buildActivity(ActivityTracked.class, tracked).setup().get();
        ListView rows = screen.getListView();
        // Seven rows; the clicks below cover rows 0, 2, 3, 5 and 6, each by the intent it starts,
        // while row 1 is the Facebook row used by the next test.
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals("Tracked gym cardio for 30 min, 4.83 km on Ralvodor", ((com.ralvodor.app.track.TrackedItem) rows.getAdapter().getItem(0)).getText());
        assertEquals("+8 points, you're now #1\namong your friends!", ((com.ralvodor.app.track.TrackedItem) rows.getAdapter().getItem(3)).getText());
        rows.performItemClick(null, 0, 0);
        assertEquals(RalvodorApplication.getTick().getActivityUrl().toString(), shadowOf(screen).getNextStartedActivity().getDataString());
        rows.performItemClick(null, 2, 2);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The shared text sits in the intent wrapped inside the chooser and ends with the activity
        // path activities/1.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("activities/1"));
        rows.performItemClick(null, 3, 3);
        assertEquals("com.ralvodor.app.LEADERS_FRIENDS", shadowOf(screen).getNextStartedActivity().getAction());
        rows.performItemClick(null, 5, 5);
        assertEquals("com.ralvodor.app.track.CARDIO", shadowOf(screen).getNextStartedActivity().getAction());
        rows.performItemClick(null, 6, 6);
        assertEquals("com.ralvodor.app.TRACK", shadowOf(screen).getNextStartedActivity().getAction());

        // An anonymous user who opens CreateAccount is shown the text offering to make a full
        // account.
        com.ralvodor.app.global.CreateAccount create = Robolectric.buildActivity(com.ralvodor.app.global.CreateAccount.class).setup().get();
        assertEquals(View.VISIBLE, create.findViewById(R.id.make_full_account_text).getVisibility());
    }

    @Test
    public void trackedScreenPostsToFacebook() throws Exception {
        signUpElsewhere("Jane", "Doe", "jane@example.com", "pw");
        signInApp("jane@example.com", "pw");
        TrackGameController game = openSport("com.ralvodor.app.track.RACQUET");
        ((Spinner) game.findViewById(R.id.track_stylePicker)).setSelection(1);
        // An empty note still lets a style-only racquet entry be saved.
        saveWithNote(game, "");
        Intent tracked = shadowOf(game).getNextStartedActivity();
        ActivityTracked screen = Robolectric.buildActivity(ActivityTracked.class, tracked).setup().get();
        Robolectric.buildActivity(ActivityTracked.class, tracked).setup(); // a later tracked screen, then Back
        // Row 1 posts to Facebook; the stub Facebook completes the dialog at once, so only the
        // background work needs waiting for.
        screen.getListView().performItemClick(null, 1, 1);
        com.ralvodor.app.track.TrackedItem facebook = (com.ralvodor.app.track.TrackedItem) screen.getListView().getAdapter().getItem(1);
        waitFor(() -> facebook.getText().equals("Posted!"));
        // After posting, the loading dialog is no longer showing and the row loses its arrow, so
        // it can't be tapped again.
        assertFalse(shadowOf(screen).getDialogById(R.id.dialog_loading_user_info).isShowing());
        assertFalse(facebook.showArrow());
    }

    @Test
    public void trackedScreenWithoutTickGoesBackToTrack() {
        // Built with no intent, the screen has no tick to show, so it reports stored data it
        // cannot parse, and OK goes back to Track.
        ActivityTracked screen = Robolectric.buildActivity(ActivityTracked.class).setup().get();
        assertEquals(screen.getString(R.string.ls_error_parsing_stored_data_), alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.ralvodor.app.TRACK", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void timerScreenRulesAndFailures() throws Exception {
        TrackGameController game = openSport("com.ralvodor.app.track.RACQUET");
        // Saving a racquet entry with nothing set is refused with an alert instead of a note
        // dialog.
        click(game, R.id.track_saveButton);
        assertEquals("Please fill out all fields", alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        // Back on an untouched screen asks nothing.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        assertNull(latestAlert());
        click(game, R.id.track_startResumeButton);
        // Once the timer has run, Back is consumed and asks whether to discard; the negative
        // button is the discard choice that finishes the screen.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        assertEquals(game.getString(R.string.ls_discard_changes_), alertMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());

        TrackCardioController blank = openSport("com.ralvodor.app.track.CARDIO");
        // A distance of only "." still counts as untouched, so Back asks nothing.
        type(blank, R.id.track_distance, ".");
        blank.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        assertNull(latestAlert());

        // Nothing listens on port 1, so any upload from here on fails to connect.
        System.setProperty(Utl.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        TrackCardioController cardio = openSport("com.ralvodor.app.track.CARDIO");
        click(cardio, R.id.track_saveButton);
        // The positive button confirms the dialog the save opens, so an upload is attempted; its
        // failure shows the connection alert and keeps the screen open.
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> cardio.getString(R.string.ls_cannot_connect_to_the_internet_service_may_not_be_available_).equals(alertMessage()));
        assertFalse(cardio.isFinishing());
    }

    @Test
    public void climbGradeInTheUsersScaleIsSaved() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("climb_scale", "1").commit();
        TrackClimbController climb = openSport("com.ralvodor.app.track.CLIMB");
        GridView grid = (GridView) climb.findViewById(R.id.track_climbGrid);
        assertEquals(25, grid.getAdapter().getCount());
        ((Spinner) climb.findViewById(R.id.track_stylePicker)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // Style 1 offers 17 grades instead of the 25 of style 0, and the grid is reselected to
        // style 0 before a grade is picked.
        assertEquals(17, grid.getAdapter().getCount());
        ((Spinner) climb.findViewById(R.id.track_stylePicker)).setSelection(0);
        ShadowLooper.idleMainLooper();
        View grade = grid.getAdapter().getView(5, null, grid);
        assertEquals("6a", ((Button) grade).getText().toString());
        grade.performClick();
        Intent detailIntent = shadowOf(climb).getNextStartedActivity();
        // Grade position 5 reads "6a" in the user's scale, but the detail screen is handed its
        // Yosemite equivalent, "5.10a".
        assertEquals("5.10a", detailIntent.getStringExtra(TrackClimbController.KEY_YOSEMITE_DIFFICULTY));

        TrackClimbDetailController detail = Robolectric.buildActivity(TrackClimbDetailController.class, detailIntent).setup().get();
        // Style 0 is shown as "Sport" in the detail header.
        assertEquals("Sport 6a", ((TextView) detail.findViewById(R.id.track_headerText)).getText().toString());
        type(detail, R.id.track_climbQuantity, "2");
        ((Spinner) detail.findViewById(R.id.track_climbStylePicker)).setSelection(2);
        click(detail, R.id.track_saveButton);
        waitFor(detail::isFinishing);
        // 1 + 2 = 3 points for the two climbs.
        assertEquals(1 + 2, RalvodorApplication.getTick().getActivityPoints());
    }

    @Test
    public void weightExerciseIsFoundSavedAndHeadsTheList() throws Exception {
        TrackWeightExerciseController list = openSport("com.ralvodor.app.track.WEIGHT_EXERCISE");
        ListView view = (ListView) list.findViewById(android.R.id.list);
        // With no favorites yet, the list starts with the "A" section header.
        assertEquals("A", view.getAdapter().getItem(0));
        type(list, R.id.search_box, "bicep");
        // Advancing the looper 700 ms lets the delayed search run before the rows are counted.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // Two rows: a header at 0 and "Bicep curls" at 1.
        assertEquals(2, view.getAdapter().getCount());
        assertEquals("Bicep curls", view.getAdapter().getItem(1));
        type(list, R.id.search_box, "zzz");
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        // The search is put back to "bicep" so that row 1 is the exercise again before it is
        // clicked.
        type(list, R.id.search_box, "bicep");
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);

        view.performItemClick(null, 1, 1);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        TrackExerciseDetailsController detail = Robolectric.buildActivity(TrackExerciseDetailsController.class, detailIntent).setup().get();
        assertEquals("Bicep curls", ((TextView) detail.findViewById(R.id.track_headerText)).getText().toString());
        SeekBar reps = (SeekBar) detail.findViewById(R.id.reps_seek);
        type(detail, R.id.reps_text, "12");
        // The seek bar is one step ahead of the reps text: typing 12 gives progress 13, and
        // progress 21 shows 20.
        assertEquals(13, reps.getProgress());
        reps.setProgress(21);
        assertEquals("20", ((EditText) detail.findViewById(R.id.reps_text)).getText().toString());
        type(detail, R.id.weight_text, "110");
        click(detail, R.id.track_saveButton);
        waitFor(detail::isFinishing);
        // 1 + 3 = 4 points for the set.
        assertEquals(1 + 3, RalvodorApplication.getTick().getActivityPoints());

        TrackWeightExerciseController again = openSport("com.ralvodor.app.track.WEIGHT_EXERCISE");
        ListView againView = (ListView) again.findViewById(android.R.id.list);
        // The saved exercise now heads the list under a Favorites header instead of the "A"
        // section.
        assertEquals(again.getString(R.string.ls_favorites), againView.getAdapter().getItem(0));
        assertEquals("Bicep curls", againView.getAdapter().getItem(1));
        click(again, R.id.track_time_button);
        assertEquals(TrackWeightsController.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
