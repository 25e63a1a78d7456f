/*
 * Groups the title, description, publication date and creator TextViews of one feed item.
 */
package com.melnenix.android.cnr.rss;

import android.widget.TextView;

public class FeedView {

	public TextView title;
	public TextView description;
	public TextView pubDate;
	public TextView creator;
}
