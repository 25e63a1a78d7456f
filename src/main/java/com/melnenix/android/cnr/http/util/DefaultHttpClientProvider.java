package com.melnenix.android.cnr.http.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Makes a DefaultHttpClient per call and shuts its connections down when it is handed back.
 */
public class DefaultHttpClientProvider implements HttpClientProvider {

	@Override
	public HttpClient newInstance() {
		return new DefaultHttpClient();
	}

	@Override
	public void close(HttpClient client) {
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
}
