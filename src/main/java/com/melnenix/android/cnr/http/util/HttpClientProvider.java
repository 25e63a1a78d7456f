package com.melnenix.android.cnr.http.util;

import org.apache.http.client.HttpClient;

/**
 * Http Client Factory interface
 */
public interface HttpClientProvider {

	/**
	 * A HTTP client interface
	 * 
	 */
	public HttpClient newInstance();

	/**
	 * The HttpClient that was obtained with the call to newInstance() and that
	 * was used on some HTTP request. This methods close the client and
	 * deallocate all resources associated to it.
	 * 
	 * @param client
	 */
	public void close(HttpClient client);

}
