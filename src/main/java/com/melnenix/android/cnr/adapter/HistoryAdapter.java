package com.melnenix.android.cnr.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * History rows with a header background on the first row, a footer one on the last and the middle
 * one between them. lastPosition is the index of the last row the screen asks for.
 */
public class HistoryAdapter extends SimpleAdapter {

	private Drawable[] backgrounds;
	private int lastPosition;

	public HistoryAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, Drawable[] backgrounds, int lastPosition) {
		super(context, data, resource, from, to);
		this.backgrounds = backgrounds;
		this.lastPosition = lastPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (position == 0) {
			view.setBackgroundDrawable(backgrounds[0]);
		} else if (position == Math.min(lastPosition, getCount() - 1)) {
			view.setBackgroundDrawable(backgrounds[2]);
		} else {
			view.setBackgroundDrawable(backgrounds[1]);
		}
		return view;
	}
}
