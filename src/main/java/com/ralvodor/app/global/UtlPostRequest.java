package com.ralvodor.app.global;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Each instance keeps one result in responseCode and response, so every request made through it
 * overwrites the code and body of the one before.
 */
public class UtlPostRequest {
	private final Context mContext;
	private int responseCode = 0;
	private String response = "";
	private ServerResponseCallback requestResponseCallback = null;
	private Thread thread = null;
	
	public UtlPostRequest(Context context) {
		super();
		this.mContext = context;
	}
	
	/**
	 * Post a synchronous xml request.  Calls onResponseReceived when done.
	 * @param uri
	 * @param theXML
	 * @param callback
	 */
	public void postXMLRequestSync(String uri, String theXML, ServerResponseCallback callback)
	{
		postXmlRequestSyncInternal(uri, theXML);
		callback.onResponseReceived(this.responseCode, this.response);
	}
	
	/**
	 * Post an asynchronous xml request.  Calls onResponseReceived when done.
	 * @param uri
	 * @param theXML
	 * @param callback
	 */
	public void postXMLRequest(final String uri, final String theXML, ServerResponseCallback callback)
	{
		// The Handler binds to the calling thread's Looper, so the callback runs on that thread; a
		// thread without a Looper cannot call this.
		final Handler requestDoneHandler = new Handler();
		requestResponseCallback = callback;
		thread = new Thread()
		{
			public void run()
			{
				try
				{
					postXmlRequestSyncInternal(uri, theXML);
				}
				finally
				{
					// This is in finally so the callback fires even when the request throws; a
					// failed request reports code 0 and an empty body.
					requestDoneHandler.post(returnResponse);
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * Post an xml request synchronously.
	 * @param uri
	 * @param theXML
	 */
	private void postXmlRequestSyncInternal(String uri, String theXML)
	{
		InputStream in;
		DefaultHttpClient httpclient = null;
		
		try
		{
			// Reset first so a request that fails early reports 0 and "" rather than the previous
			// request's result.
			this.response = "";
			this.responseCode = 0;
			Utl.debug("Posting request to: " + uri);
			Utl.debug("Request: " + theXML);
			BasicHttpEntity entity = new BasicHttpEntity();
			// The length comes from the encoded bytes, not the character count, because multi-byte
			// characters make them differ.
			byte[] xmlData = theXML.getBytes();
			entity.setContentLength(xmlData.length);
			entity.setContent(new ByteArrayInputStream(xmlData));
			HttpPost httpPostRequest = new HttpPost(uri);
			httpPostRequest.setEntity(entity);
			httpPostRequest.setHeader("Content-Type", "application/xml");
			Utl.setCookiesAndHeaders(this.mContext, httpPostRequest);

			HttpParams params = new BasicHttpParams();

			// get a httpclient instance
			httpclient = new DefaultHttpClient(params);
			// Send request to WS using HTTP POST method
			HttpResponse httpResponse = httpclient.execute(httpPostRequest);
			// receive response as inputStream
			in = httpResponse.getEntity().getContent();

			this.responseCode = httpResponse.getStatusLine().getStatusCode();

			this.response = Utl.convertStreamToString(in);
			
			//update cookies
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			// Cookies set by this response are copied into the Session so later requests send
			// them.
			Session.getInstance(this.mContext).updateCookies(cookies);
		}
		catch (MalformedURLException mue)
		{
			Utl.handleException(mue);
		}
		catch (IOException ioe)
		{
			Utl.handleException(ioe);
		}
		catch(Exception ex)
		{
			Utl.handleException(ex);
		}
		finally
		{
			// make sure to call shutdown to close any open http connections, on failures too
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}
	
    private final Runnable returnResponse = new Runnable()
    {
        public void run()
        {
			// Runs on the Handler's thread and reads the fields the worker thread wrote.
			requestResponseCallback.onResponseReceived(responseCode, response);
        }
    };
}
