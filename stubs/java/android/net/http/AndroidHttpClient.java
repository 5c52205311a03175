/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, which is no longer in Android's
 * class library. Only the members ImageDownloadTask calls; the work is handed on to Apache
 * httpclient 4.5.14.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient
{
	private final DefaultHttpClient mClient = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent)
	{
		HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent)
	{
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException
	{
		return mClient.execute(request);
	}

	public void close()
	{
		mClient.getConnectionManager().shutdown();
	}
}
