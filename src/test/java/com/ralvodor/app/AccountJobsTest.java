/*
 * Drives the Login, CreateAccount, PostSignup and Logout screens against the web service that
 * AppTestSupport starts for each test. It then checks what the Session singleton, its cookies and
 * the stored Facebook session hold. Accounts are often made first through signUpElsewhere, as
 * another client would. waitFor runs the main looper until the worker threads' replies arrive, and
 * resetProcessState clears static state as a restart would, to show what survives on disk.
 */
package com.ralvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.ralvodor.app.fbook.FacebookSessionStore;
import com.ralvodor.app.global.CreateAccount;
import com.ralvodor.app.global.Login;
import com.ralvodor.app.global.Logout;
import com.ralvodor.app.global.PostSignup;
import com.ralvodor.app.global.RalvodorWebView;
import com.ralvodor.app.global.Session;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log in, sign up, Facebook, log out, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    /**
     * Looked up anew on each call, since resetProcessState clears the singleton and a held
     * reference would keep the old one.
     */
    private static Session session() {
        return Session.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void logInKeepsUserAndCookiesAcrossARestartThenOpensTrack() throws Exception {
        signUpElsewhere("Jane", "Doe", "jane@example.com", "secret");
        Login login = login("jane@example.com", "secret");
        // A dialog must be showing at once, before any reply has arrived.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(login).getLastShownDialogId() == 12);
        assertFalse(shadowOf(login).getDialogById(R.id.dialog_loading_user_info).isShowing());

        // The positive button is what opens the track screen and finishes the login.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.ralvodor.app.TRACK", shadowOf(login).getNextStartedActivity().getAction());
        assertTrue(login.isFinishing());

        // After the restart, the user and a cookie named android_auth_token that has an expiry
        // date must be read back from storage.
        resetProcessState();
        assertTrue(session().userIsLoggedIn());
        assertEquals("Jane", session().getUser().getfName());
        boolean token = false;
        for (Cookie c : session().getCookies()) {
            token |= c.getName().equals("android_auth_token") && c.getExpiryDate() != null;
        }
        assertTrue(token);
    }

    @Test
    public void logInRefusals() throws Exception {
        // An empty password is refused before any request is made, so no dialog id is ever shown.
        Login empty = login("jane@example.com", "");
        assertEquals("Please enter your email and password", alertMessage());
        assertNull(shadowOf(empty).getLastShownDialogId());

        signUpElsewhere("Jane", "Doe", "jane@example.com", "secret");
        Login wrong = login("jane@example.com", "guess");
        // A wrong password ends on the network-error dialog id with the combination message, and
        // logs no one in.
        waitFor(() -> Integer.valueOf(R.id.dialog_login_network_error).equals(shadowOf(wrong).getLastShownDialogId()));
        assertEquals("Wrong email/password combination", alertMessage());
        assertFalse(session().userIsLoggedIn());
    }

    /**
     * Fills the form with the last name Roe and the password pw, then presses create; an empty
     * first name exercises the form check.
     */
    private CreateAccount signUp(String first, String email) {
        CreateAccount create = Robolectric.buildActivity(CreateAccount.class).setup().get();
        type(create, R.id.create_first_name, first);
        type(create, R.id.create_last_name, "Roe");
        type(create, R.id.create_email, email);
        type(create, R.id.create_pass, "pw");
        click(create, R.id.create_button);
        return create;
    }

    @Test
    public void signUpOpensPostSignupThenUpdates() throws Exception {
        CreateAccount create = signUp("John", "john@example.com");
        // Success finishes the form and opens post-signup, and the new user is a full account, not
        // an anonymous one.
        waitFor(create::isFinishing);
        assertEquals("com.ralvodor.app.POSTSIGNUP", shadowOf(create).getNextStartedActivity().getAction());
        assertTrue(session().userIsLoggedIn());
        assertFalse(session().userLoggedInAsAnonymous());

        PostSignup post = Robolectric.buildActivity(PostSignup.class).setup().get();
        click(post, R.id.button_get_started);
        assertEquals("com.ralvodor.app.UPDATES", shadowOf(post).getNextStartedActivity().getAction());
    }

    @Test
    public void signUpRefusalsAndTerms() throws Exception {
        signUp("", "john@example.com");
        assertEquals("Please fill out all fields", alertMessage());

        signUpElsewhere("John", "Roe", "john@example.com", "pw");
        // An email that is already taken shows the LOGIN_UNSUCCESSFUL dialog id and logs nobody
        // in.
        CreateAccount taken = signUp("John", "john@example.com");
        waitFor(() -> Integer.valueOf(Session.LOGIN_UNSUCCESSFUL).equals(shadowOf(taken).getLastShownDialogId()));
        assertFalse(session().userIsLoggedIn());

        click(taken, R.id.create_terms_of_service);
        Intent terms = shadowOf(taken).getNextStartedActivity();
        assertEquals(RalvodorWebView.class.getName(), terms.getComponent().getClassName());
        // The terms link opens the in-app web view on the base URL plus terms.
        assertEquals(baseUrl + "terms", terms.getData().toString());
    }

    @Test
    public void facebookAsksForAnAccountThenCreatesOne() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The first Facebook press only asks whether an account exists; the second press creates
        // one from Facebook's first name and leaves a valid stored Facebook session.
        click(login, R.id.login_with_facebook_button);
        waitFor(() -> Integer.valueOf(R.id.dialog_facebook_do_you_have_an_account_already)
                .equals(shadowOf(login).getLastShownDialogId()));
        assertFalse(session().userIsLoggedIn());

        click(login, R.id.login_with_facebook_button);
        waitFor(() -> shadowOf(login).getLastShownDialogId() == 12);
        assertTrue(session().userIsLoggedIn());
        assertEquals(Facebook.ACCOUNT_FIRST_NAME, session().getUser().getfName());
        assertTrue(FacebookSessionStore.getFacebookInstance(login).isSessionValid());
        assertFalse(shadowOf(login).getDialogById(R.id.dialog_loading_user_info).isShowing());
    }

    @Test
    public void facebookOfAnotherAccount() throws Exception {
        // Registers the Facebook account on the web service first, as another client would, so
        // that a Facebook press made while Jane is signed in asks about another account and leaves
        // Jane signed in.
        post("facebook_login.xml", "<credentials><fb_uid>" + Facebook.ACCOUNT_ID + "</fb_uid><access_token>t</access_token>"
                + "<first_name>Fay</first_name><last_name>Book</last_name><email>fay@example.com</email>"
                + "<force_create>true</force_create></credentials>");
        signUpElsewhere("Jane", "Doe", "jane@example.com", "secret");
        Login first = login("jane@example.com", "secret");
        waitFor(() -> shadowOf(first).getLastShownDialogId() == 12);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.login_with_facebook_button);
        waitFor(() -> Integer.valueOf(R.id.dialog_facebook_do_you_have_another_ralvodor_account)
                .equals(shadowOf(login).getLastShownDialogId()));
        assertEquals("Jane", session().getUser().getfName());
        assertFalse(shadowOf(login).getDialogById(R.id.dialog_loading_user_info).isShowing());
    }

    @Test
    public void logOutClearsSessionCookiesAndFacebook() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.login_with_facebook_button);
        // Waits past the loading dialog for the next dialog, then presses again so that the
        // account gets created.
        waitFor(() -> shadowOf(login).getLastShownDialogId() != null
                && shadowOf(login).getLastShownDialogId() != R.id.dialog_loading_user_info);
        click(login, R.id.login_with_facebook_button);
        waitFor(() -> session().userIsLoggedIn());

        // Building the Logout screen is enough to log out: the session, cookies, stored Facebook
        // session and force-create flag are all cleared.
        Logout logout = Robolectric.buildActivity(Logout.class).setup().get();
        assertEquals("You are now logged out of Ralvodor", alertMessage());
        assertFalse(session().userIsLoggedIn());
        assertTrue(session().getCookies().isEmpty());
        assertFalse(FacebookSessionStore.getFacebookInstance(logout).isSessionValid());
        assertFalse(Session.sForceCreate);
        // The cookie count must be written as 0 rather than be missing, since -1 is what a missing
        // key reads as.
        SharedPreferences cookies = logout.getSharedPreferences("cookies_prefs", 0);
        assertEquals(0, cookies.getInt("cookies_number", -1));
        // After a restart no one is logged in, yet getUser still gives an object rather than null.
        resetProcessState();
        assertFalse(session().userIsLoggedIn());
        assertNotNull(session().getUser());
    }
}
