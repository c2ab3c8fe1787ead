/*
 * Receives a status code and response text from a server request.
 */
package com.ralvodor.app.global;

public interface ServerResponseCallback{

        public void onResponseReceived(int statusCode, String response);
}
