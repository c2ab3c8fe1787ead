/*
 * Runnable that puts a given bitmap into a given ImageView when run; it is meant to be run on the
 * UI thread.
 */
package com.ralvodor.app.imageLoader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageDisplayer implements Runnable 
{
	private Bitmap bmp; 
	private ImageView view; 
	public ImageDisplayer(ImageView imageView, Bitmap bmp)
	{
		this.view = imageView; 
		this.bmp = bmp; 
	}
	@Override
	public void run()
	{
		this.view.setImageBitmap(this.bmp);
	}
}
