/*
 * Background thread that loads one image URL into the shared ImageCache, unless it is already
 * there. Whenever the cache then holds a bitmap for that URL, it hands an ImageDisplayer for the
 * target view to the callback on the parent's UI thread. The download and the display step both go
 * through the cache, so concurrent receivers for the same URL settle on one bitmap.
 */
package com.ralvodor.app.imageLoader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ralvodor.app.global.Utl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  Class to retrieve the image from the url, render into the bitmap and then call back onImageReceived to display in the user interface. 
 *
 */
public class ImageReceiver extends Thread
{    
	private final Activity parent;
	private final URL url;
    private final ImageReceivedCallback callback;
    private final ImageView view; 
    private final ImageCache imageCache;
  
	
    public ImageReceiver(Activity parent, URL url, ImageReceivedCallback cb, ImageView imageView, ImageCache cache)
    {
        this.parent = parent;
        this.url = url;
        this.callback = cb;
        this.view = imageView; 
        this.imageCache = cache; 
        // The thread starts as soon as the fields are assigned, so constructing an instance is
        // enough to begin the load.
        this.start();
    }
    
    public void run()
    {
    	try
        {	
    		// A cached URL skips the network step entirely and goes straight to display.
    		if (!imageCache.containsKey(this.url)) {
	            HttpURLConnection conn= (HttpURLConnection)this.url.openConnection();
	
	            Bitmap bm;
	            try {
	            	conn.connect();
	            	bm = BitmapFactory.decodeStream(new PatchInputStream(conn.getInputStream()));
	            } finally {
	            	// releases the connection and its stream
	            	conn.disconnect();
	            }
	            // A stream that cannot be decoded yields null, and nothing is cached for it.
	            if (bm != null) {
		            // This is checked again because another receiver may have cached the same URL
		            // during the download. In that case the earlier bitmap is kept.
		            if (!imageCache.containsKey(this.url))
		            	imageCache.put(this.url, bm);
	            }
    		}
            
    		// The bitmap is read back from the cache, not taken from the local variable, so the
    		// cached instance is the one shown. If the entry is gone, no display happens.
    		final Bitmap bitmapToUse = this.imageCache.get(url);
    		if (bitmapToUse != null) {
	            this.parent.runOnUiThread(new Runnable() {
	                public void run() {
	                	ImageDisplayer imgDisplayer = new ImageDisplayer(view, bitmapToUse);
	                    callback.onImageReceived(imgDisplayer);
	                }
	            });
    		}
        }
    	catch (OutOfMemoryError ome)
    	{
    		// A bitmap too large for memory is reported instead of ending the thread with an
    		// error.
    		Utl.handleThrowable(ome);
    	}
        catch (IOException ioe)
        {
        	Utl.handleException(ioe);
        }
        catch (Exception e)
        {
        	Utl.handleException(e);
        }
    }
}
