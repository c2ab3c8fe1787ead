package com.ralvodor.app.imageLoader;

import android.app.ListActivity;

public class ListWithImagesActivity extends ListActivity implements ImageReceivedCallback 
{   
    /**
     * Posting to the UI thread is required because the displayer changes a view.
     */
    @Override
    public void onImageReceived(ImageDisplayer imageDisplayer)  
    {
    	//Calling out the run on UI thread to render the bitmap. 
    	this.runOnUiThread(imageDisplayer);
    }
}
