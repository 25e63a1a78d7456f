/*
 * Fetches the news feed as text through HttpHelper, parses it into a DOM and turns each item
 * element into an Entry, in document order. getFeeds never throws: any failure is logged and the
 * list built up to that point is returned.
 */
package com.melnenix.android.cnr.rss;

import android.util.Log;

import com.melnenix.android.cnr.http.util.DefaultHttpClientProvider;
import com.melnenix.android.cnr.http.util.HttpHelper;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Downloads the CNR news feed (RSS 2.0) and reads its items.
 */
public class ContainerData {

	private static final String LOG_TAG = "ContainerData";
	/**
	 * The system property "cnr.news.url" replaces this address.
	 */
	public static final String RSS_URL = "http://news.example/mobile/rss";

	/**
	 * The items in feed order; an empty list when the feed can't be read.
	 */
	public static ArrayList<Entry> getFeeds() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		try {
			HttpHelper httpHelper = new HttpHelper(new DefaultHttpClientProvider());
			// When the cnr.news.url system property is set, it replaces RSS_URL; the tests read
			// the same property.
			String rss = httpHelper.getUrlContentAsString(System.getProperty("cnr.news.url", RSS_URL));
			// getElementsByTagName finds item elements at any depth, not only those directly under
			// the channel.
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(rss))).getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				entries.add(new Entry(getText(item, "title"), getText(item, "description"),
						getText(item, "pubDate"), getText(item, "author")));
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Flux RSS indisponible", e);
		}
		return entries;
	}

	/**
	 * Returns the first descendant with that tag, trimmed. A missing tag gives an empty string, so
	 * Entry fields built here are never null.
	 */
	private static String getText(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}
}
