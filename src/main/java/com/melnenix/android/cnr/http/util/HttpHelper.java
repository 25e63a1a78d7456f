package com.melnenix.android.cnr.http.util;

import com.melnenix.android.cnr.exception.HttpStatusException;
import com.melnenix.android.cnr.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Http utility functions
 */
public class HttpHelper {

	/**
	 * Sent after "Basic " in the Authorization header, only when authentication is requested.
	 */
	private String authKey = "";
	private HttpClientProvider httpClientProvider;

	public HttpHelper(HttpClientProvider httpClientProvider) {
		this.httpClientProvider = httpClientProvider;
	}

	public HttpClientProvider getHttpClientProvider() {
		return httpClientProvider;
	}	

	/**
	 * Download remote data as String Call to
	 * getUrlContentAsString(url,false,1)
	 * 
	 * @param url
	 *            URL to retrieve
	 * @return The remote data as a String
	 * @throws IOException
	 *             Remote data retrieval error
	 * @throws HttpStatusException
	 *             Http error
	 */

	public String getUrlContentAsString(String url) throws IOException,
			HttpStatusException {
		return getUrlContentAsString(url, false, 1);
	}

	/**
	 * Download remote data as String Call to
	 * getUrlContentAsString(url,useAuthentication,1)
	 * 
	 * @param url
	 *            URL to retrieve
	 * @param useAuthentication
	 *            Add authentication credentials to request or not
	 * @return The remote data as a String
	 * @throws IOException
	 *             Remote data retrieval error
	 * @throws HttpStatusException
	 *             Http error
	 */
	public String getUrlContentAsString(String url, boolean useAuthentication)
			throws IOException, HttpStatusException {
		return getUrlContentAsString(url, useAuthentication, 1);
	}

	/**
	 * Download remote data as String
	 * 
	 * @param url
	 *            URL to retrieve
	 * @param useAuthentication
	 *            Add authentication credentials to request or not
	 * @param retry
	 *            Number of connection retry
	 * @return The remote data as a String
	 * @throws IOException
	 *             Remote data retrieval error
	 * @throws HttpStatusException
	 *             Http error
	 */
	public String getUrlContentAsString(String url, boolean useAuthentication,
			int retry) throws IOException, HttpStatusException {
		String ret = "";
		// Rejects zero or negative counts before any client is made, so the loop body runs at
		// least once. InvalidParameterException is unchecked, so it is not in the throws clause.
		if (retry <= 0) {
			throw new InvalidParameterException("retry should more than 0");
		}
		HttpClient client = null;
		InputStream data = null;
		try {
			// A fresh client is made for every call and always handed back to the provider in the
			// finally block.
			client = this.httpClientProvider.newInstance();
			for (int i = 1; i <= retry; i++) {
				try {
					data = this.getInputStreamForUrl(client, url,
							useAuthentication);
					// The whole body is read into memory before returning; finally then closes the
					// stream and the client.
					ret = FileUtils.convertStreamToString(data);
					return ret;
				} catch (HttpStatusException e) {
					if (e.statusCode == HttpStatus.SC_REQUEST_TIMEOUT
							|| e.statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
						// server 5xx error or timeout: tried again while attempts remain
						if (i == retry) {
							throw e;
						}
					} else {
						throw e;
					}
				} catch (IOException e) {
					if (i < retry) {
						// the stream read so far is let go and the download tried again
						FileUtils.close(data);
					} else {
						throw e;
					}
				}
			}
			// should not get here
			throw new IOException("Unable to retrieve remote data");
		} finally {
			// Runs on success and failure alike. data is still null if no stream was obtained. The
			// stream is closed before the client that produced it.
			FileUtils.close(data);
			this.httpClientProvider.close(client);
		}
	}
	
	/**
	 * Download remote data as InputStream Call to
	 * getInputStreamForUrl(httpClient, url, false)
	 * 
	 * @param url
	 *            URL to retrieve
	 * @return An input stream for the data
	 * @throws IOException
	 *             Remote data retrieval error
	 * @throws HttpStatusException
	 *             Http error
	 */
	public InputStream getInputStreamForUrl(HttpClient httpClient, String url)
			throws IOException, HttpStatusException {
		return getInputStreamForUrl(httpClient, url, false);
	}

	/**
	 * Download remote data as InputStream
	 * 
	 * @param url
	 *            URL to retrieve
	 * @param useAuthentication
	 *            Add authentication credentials to request or not
	 * @return An input stream for the data
	 * @throws IOException
	 *             Remote data retrieval error
	 * @throws HttpStatusException
	 *             Http error
	 */
	public InputStream getInputStreamForUrl(HttpClient httpClient, String url,
			boolean useAuthentication) throws IOException, HttpStatusException {
		// The caller owns the returned stream and must close it. If an IOException occurs here,
		// the stream obtained so far is closed before rethrowing.
		InputStream ret = null;
		try {
			HttpUriRequest getRequest = new HttpGet(url);
			if (useAuthentication) {
				getRequest.setHeader("Authorization", "Basic " + this.authKey);
			}
			// Asks for gzip, but the body is unwrapped below only when the response's
			// Content-Encoding says so.
			getRequest.setHeader("Accept-Encoding", "gzip");
			HttpResponse getResponse = httpClient.execute(getRequest);
			final StatusLine statusLine = getResponse.getStatusLine();
			if (statusLine.getStatusCode() < HttpStatus.SC_OK
					|| statusLine.getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
				// The error body is let go so that the client's connection serves a new try.
				if (getResponse.getEntity() != null) {
					getResponse.getEntity().consumeContent();
				}
				throw new HttpStatusException(statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
			}
			final HttpEntity entity = getResponse.getEntity();
			ret = getResponse.getEntity().getContent();
			// A null content stream counts as a retrieval error, not as an empty body.
			if (ret == null) {
				throw new IOException("Null content for url " + url);
			}
			// GZIPInputStream reads the gzip header in its constructor, so a malformed body fails
			// here. ret still holds the raw stream, which the catch then closes.
			if (isGzipped(entity)) {
				ret = new GZIPInputStream(ret);
			}
		} catch (IOException e) {
			FileUtils.close(ret);
			throw e;
		}
		return ret;
	}

	/**
	 * Any Content-Encoding value containing "gzip" counts, so a value listing several encodings
	 * also matches.
	 */
	private boolean isGzipped(HttpEntity entity) {
		Header encodingHeader = entity.getContentEncoding();
		if (encodingHeader == null) {
			return false;
		}
		return encodingHeader.getValue().contains("gzip");
	}

}
