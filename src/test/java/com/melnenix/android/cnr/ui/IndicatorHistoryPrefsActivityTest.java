/*
 * Changes a history's period to five years and its base month to January 2005, then checks the
 * rebuilt history. It then reopens the preferences to see that the choice was kept and that the
 * base can be reset to December 2000.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import java.util.Arrays;

import org.junit.Test;

public class IndicatorHistoryPrefsActivityTest extends CnrTestCase {

	@Test
	public void savesPeriodAndBaseAndReopensTheHistory() {
		tapRow(startApp(), "Gazole pro");
		click(open(IndicatorVariationActivity.class, nextStartedActivity()), R.id.buttonHistory);
		IndicatorHistoryActivity history = open(IndicatorHistoryActivity.class, nextStartedActivity());
		shadowOf(history).clickMenuItem(R.id.pref_ind_button);
		Intent toPrefs = nextStartedActivity();
		IndicatorHistoryPrefsActivity prefs = open(IndicatorHistoryPrefsActivity.class, toPrefs);
		assertEquals("Gazole professionnel", text(prefs, R.id.TextViewIndicatorNameHistoryPrefs));
		assertTrue(((RadioButton) prefs.findViewById(R.id.radioLastYear)).isChecked());

		click(prefs, R.id.radioFiveLastYear);
		pickMonth(prefs, R.id.buttonDate, 2005, 0);
		assertEquals("Janvier 2005 ", text(prefs, R.id.textViewDate));
		shadowOf(prefs).clickMenuItem(R.id.button_pref_history_ind_valid);

		ListView list = (ListView) open(IndicatorHistoryActivity.class, nextStartedActivity()).findViewById(R.id.listview);
		// Five years from December 2012 back to December 2007 inclusive make 5 × 12 + 1 = 61 rows.
		assertEquals(61, list.getAdapter().getCount());
		// The new base rescales every value, so 163,34 becomes 137,31, but the month-on-month
		// variation stays at + 0,58 %.
		assertEquals(Arrays.asList("Déc 2012", "137,31", "+ 0,58 %"), texts(list.getAdapter().getView(0, null, list)));

		// Reopening the same intent shows the saved period; the base button restores December
		// 2000.
		IndicatorHistoryPrefsActivity again = open(IndicatorHistoryPrefsActivity.class, toPrefs);
		assertTrue(((RadioButton) again.findViewById(R.id.radioFiveLastYear)).isChecked());
		click(again, R.id.buttonBaseCnr);
		assertEquals("Décembre 2000 ", text(again, R.id.textViewDate));
	}
}
