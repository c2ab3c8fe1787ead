// Stand-in for the Facebook Android SDK: reads a Graph API reply.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            throw new FacebookError(json.getJSONObject("error").optString("message"));
        }
        return json;
    }
}
