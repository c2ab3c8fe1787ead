// Stand-in for the Facebook Android SDK: runs a Graph request on its own thread, as the SDK does.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            public void run() {
                try {
                    // Only FacebookError reaches the listener here; the SDK's runner also routes
                    // IO and URL failures to their callbacks.
                    listener.onComplete(facebook.request(graphPath));
                } catch (FacebookError e) {
                    listener.onFacebookError(e);
                }
            }
        }.start();
    }

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);

        void onMalformedURLException(MalformedURLException e);

        void onFacebookError(FacebookError e);
    }
}
