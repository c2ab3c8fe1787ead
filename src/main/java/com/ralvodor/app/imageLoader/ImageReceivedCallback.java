package com.ralvodor.app.imageLoader;

/**
 * ImageReceivedCallback provides the callback so all classes that implement this interface, 
 * will receive the imageDisplayer object in the onImageReceived method. 
 */
public interface ImageReceivedCallback 
{
	/**
	 * Hands over a displayer to run; the implementer chooses the thread it runs on.
	 */
	public void onImageReceived(ImageDisplayer imageObj);
}
