/*
 * Exercises HttpHelper.getUrlContentAsString in four ways: reading the feed served at
 * cnr.news.url, the error raised for a 404, the refusal of a try count of 0, and recovery on a
 * local server whose odd-numbered requests fail.
 */
package com.melnenix.android.cnr.http.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.exception.HttpStatusException;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicInteger;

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
		// A 404 comes out as HttpStatusException carrying the status code and a "code: reason"
		// message.
		try {
			helper.getUrlContentAsString(System.getProperty("cnr.news.url") + "/absent");
			fail();
		} catch (HttpStatusException e) {
			assertEquals(404, e.statusCode);
			assertEquals("404: Not Found", e.getMessage());
		}
		try {
			// With 0 as the last argument, the call is refused with InvalidParameterException.
			helper.getUrlContentAsString(System.getProperty("cnr.news.url"), false, 0);
			fail();
		} catch (InvalidParameterException e) {
			assertEquals("retry should more than 0", e.getMessage());
		}
	}

	@Test
	public void aServerErrorOrACutBodyIsTriedAgain() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Calls are counted across both paths: odd calls fail and even ones succeed. On call
			// 1, /busy gets a 503 with no body; on call 3, /cut announces 10 bytes but sends only
			// 2, so the body is cut short.
			boolean first = calls.incrementAndGet() % 2 == 1;
			if (first && exchange.getRequestURI().getPath().equals("/busy")) {
				exchange.sendResponseHeaders(503, -1);
			} else {
				exchange.sendResponseHeaders(200, first ? 10 : 2);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write("ok".getBytes());
				}
			}
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("ok", helper.getUrlContentAsString(base + "/busy", false, 2));
			assertEquals("ok", helper.getUrlContentAsString(base + "/cut", false, 2));
			// With 2 tries allowed, each path needs exactly two requests, so 4 in all.
			assertEquals(4, calls.get());
		} finally {
			server.stop(0);
		}
	}
}
