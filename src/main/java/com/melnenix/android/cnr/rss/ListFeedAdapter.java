/*
 * Binds news entries to rows of the feed_item layout and reuses recycled rows. The four TextViews
 * are looked up once per inflated row and kept in a FeedView set as the row's tag. Each call
 * refills them from the entry at that position.
 */
package com.melnenix.android.cnr.rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnenix.android.cnr.R;

import java.util.List;

/**
 * One row per news entry: title, description, date and author, held by a FeedView.
 */
public class ListFeedAdapter extends ArrayAdapter<Entry> {

	public ListFeedAdapter(Context context, List<Entry> entries) {
		super(context, R.layout.feed_item, entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedView holder;
		// A null convertView means there is no row to recycle, so one is inflated with
		// attachToRoot false, because the ListView attaches the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.feed_item, parent, false);
			holder = new FeedView();
			holder.title = (TextView) convertView.findViewById(R.id.textViewNewsTitle);
			holder.description = (TextView) convertView.findViewById(R.id.textViewNewsDescription);
			holder.pubDate = (TextView) convertView.findViewById(R.id.textViewNewsDate);
			holder.creator = (TextView) convertView.findViewById(R.id.textViewNewsAuthor);
			// The tag is what lets the else branch get the holder back without calling
			// findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (FeedView) convertView.getTag();
		}
		Entry entry = getItem(position);
		holder.title.setText(entry.getTitle());
		holder.description.setText(entry.getDescription());
		holder.pubDate.setText(entry.getPubDate());
		holder.creator.setText(entry.getCreator());
		return convertView;
	}
}
