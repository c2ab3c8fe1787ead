// Stand-in for the Facebook Android SDK: an error of a Facebook dialog.
package com.facebook.android;

public class DialogError extends Exception {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
