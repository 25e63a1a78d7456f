package com.melnenix.android.cnr.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the referential lists shown when the database has no values for the period.
 */
public class ReferentielListAdapter extends SimpleAdapter {

	public ReferentielListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
