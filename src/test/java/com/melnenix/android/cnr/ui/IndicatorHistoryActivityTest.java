/*
 * Reaches an indicator's history through the main screen and its variation screen. It then checks
 * the rows, their backgrounds and the navigation, and how values and variations read when the base
 * year is set to 2015.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class IndicatorHistoryActivityTest extends CnrTestCase {

	private IndicatorHistoryActivity openHistory(String indicator) {
		tapRow(startApp(), indicator);
		IndicatorVariationActivity variation = open(IndicatorVariationActivity.class, nextStartedActivity());
		click(variation, R.id.buttonHistory);
		return open(IndicatorHistoryActivity.class, nextStartedActivity());
	}

	private static ListView list(IndicatorHistoryActivity history) {
		return (ListView) history.findViewById(R.id.listview);
	}

	/**
	 * Builds a fresh row with no recycled view and reads which drawable resource its background
	 * was created from.
	 */
	private static int background(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(row.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsTheLastYearNewestFirstWithVariationsAndBackgrounds() {
		IndicatorHistoryActivity history = openHistory("Gazole pro");
		assertEquals("Gazole professionnel", text(history, R.id.TextViewIndicatorName));
		ListView list = list(history);
		ListAdapter rows = list.getAdapter();
		// The default period gives 13 rows, from December 2012 back to December 2011, newest
		// first. The oldest row has no earlier month, so its variation is empty.
		assertEquals(13, rows.getCount());
		assertEquals(Arrays.asList("Déc 2012", "163,34", "+ 0,58 %"), texts(rows.getView(0, null, list)));
		assertEquals(Arrays.asList("Déc 2011", "158,01", ""), texts(rows.getView(12, null, list)));
		// HistoryAdapter gives row 0 the first background, the last row the third, and the rows
		// between them the second.
		assertEquals(R.drawable.histo_1, background(list, 0));
		assertEquals(R.drawable.histo_2, background(list, 6));
		assertEquals(R.drawable.histo_3, background(list, 12));

		shadowOf(history).clickMenuItem(R.id.pref_ind_button);
		assertEquals(IndicatorHistoryPrefsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		// Up returns to the variation screen of the same indicator, 900.
		history.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		Intent up = nextStartedActivity();
		assertEquals(IndicatorVariationActivity.class.getName(), up.getComponent().getClassName());
		assertEquals(900, up.getIntExtra("indicator_id", 0));
	}

	@Test
	public void rawValuesWithAUnitAndDashesWithoutABaseMonthValue() {
		ListView pump = list(openHistory("Gazole pompe"));
		assertEquals(Arrays.asList("Déc 2012", "1,5200", "+ 0,26 %"), texts(pump.getAdapter().getView(0, null, pump)));

		// With base year 2015, the variation shows "---" for both indicators. Gazole pro loses its
		// value as well, while Gazole pompe keeps its raw 1,5200.
		prefs(IndicatorHistoryActivity.PREFS_NAME).edit().putInt("year100", 2015).commit();
		pump = list(openHistory("Gazole pompe"));
		assertEquals(Arrays.asList("Déc 2012", "1,5200", "---"), texts(pump.getAdapter().getView(0, null, pump)));
		ListView pro = list(openHistory("Gazole pro"));
		assertEquals(Arrays.asList("Déc 2012", "---", "---"), texts(pro.getAdapter().getView(0, null, pro)));
	}
}
