// Stand-in for the Facebook Android SDK: signs in one stand-in account, answers its "me" profile
// and completes the dialogs that it is asked to open. It reaches no Facebook server.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    public static final String ACCOUNT_ID = "100001";
    public static final String ACCOUNT_FIRST_NAME = "Fay";
    public static final String ACCOUNT_LAST_NAME = "Book";
    public static final String ACCOUNT_EMAIL = "fay.book@example.com";

    private String accessToken = null;
    private long accessExpires = 0;

    /**
     * The app ID is ignored; the SDK constructor throws IllegalArgumentException when it is null.
     */
    public Facebook(String appId) {
    }

    public void authorize(Context context, String applicationId, String[] permissions,
            DialogListener listener) {
        accessToken = applicationId + "|" + ACCOUNT_ID + "|" + System.currentTimeMillis();
        accessExpires = 0;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public String request(String graphPath) {
        if (!isSessionValid()) {
            return "{\"error\":{\"message\":\"no access token\"}}";
        }
        if (!"me".equals(graphPath)) {
            return "{\"error\":{\"message\":\"unknown path " + graphPath + "\"}}";
        }
        try {
            return new JSONObject().put("id", ACCOUNT_ID).put("first_name", ACCOUNT_FIRST_NAME)
                    .put("last_name", ACCOUNT_LAST_NAME).put("email", ACCOUNT_EMAIL)
                    .put("gender", "female").toString();
        } catch (JSONException e) {
            throw new FacebookError(e.getMessage());
        }
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        // Without a valid session this stub reports an error, whereas the SDK still opens the
        // dialog without the token; action and parameters are ignored here.
        if (!isSessionValid()) {
            listener.onFacebookError(new FacebookError("no access token"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("post_id", ACCOUNT_ID + "_" + System.currentTimeMillis());
        listener.onComplete(values);
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
