/*
 * Holds a map from integer keys to date-keyed float series, with plain accessors.
 */
package com.melnenix.android.cnr.cache;

import java.util.Date;
import java.util.HashMap;

public class IndicatorValueCache {
	public HashMap<Integer,HashMap<Date, Float>> mapIndicatorValue = new HashMap<Integer,HashMap<Date, Float>>();
	
	public IndicatorValueCache(HashMap<Integer,HashMap<Date, Float>> indicatorValues)
	{
		// Keeps the caller's map itself, so later changes on either side are shared; the field's
		// initial empty map is dropped.
		this.mapIndicatorValue = indicatorValues;
	}
	public HashMap<Integer, HashMap<Date, Float>> getMapIndicatorValue() {
		return mapIndicatorValue;
	}
	public void setMapIndicatorValue(
			HashMap<Integer, HashMap<Date, Float>> mapIndicatorValue) {
		this.mapIndicatorValue = mapIndicatorValue;
	}

}
