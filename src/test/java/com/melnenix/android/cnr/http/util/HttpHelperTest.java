package com.melnenix.android.cnr.http.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.exception.HttpStatusException;

import java.security.InvalidParameterException;

import org.junit.Test;

public class HttpHelperTest extends CnrTestCase {

	private final HttpHelper helper = new HttpHelper(new DefaultHttpClientProvider());

	@Test
	public void readsAGzippedBodyAsText() throws Exception {
		String rss = helper.getUrlContentAsString(System.getProperty("cnr.news.url"));
		assertTrue(rss.startsWith("<?xml"));
		assertTrue(rss.contains("<title>Indice gazole de décembre</title>"));
	}

	@Test
	public void anErrorStatusOrNoTryIsRefused() throws Exception {
		try {
			helper.getUrlContentAsString(System.getProperty("cnr.news.url") + "/absent");
			fail();
		} catch (HttpStatusException e) {
			assertEquals(404, e.statusCode);
			assertEquals("404: Not Found", e.getMessage());
		}
		try {
			helper.getUrlContentAsString(System.getProperty("cnr.news.url"), false, 0);
			fail();
		} catch (InvalidParameterException e) {
			assertEquals("retry should more than 0", e.getMessage());
		}
	}
}
