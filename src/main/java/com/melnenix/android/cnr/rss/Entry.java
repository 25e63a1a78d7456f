package com.melnenix.android.cnr.rss;

/**
 * One item of the CNR news feed; pubDate is kept as the feed writes it.
 */
public class Entry {

	private String title;
	private String description;
	private String pubDate;
	private String creator;

	public Entry(String title, String description, String pubDate, String creator) {
		this.title = title;
		this.description = description;
		this.pubDate = pubDate;
		this.creator = creator;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getCreator() {
		return creator;
	}

	@Override
	public String toString() {
		return pubDate + " " + title;
	}
}
