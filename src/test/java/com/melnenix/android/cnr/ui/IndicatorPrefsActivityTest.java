/*
 * Walks the indicator preferences screen from the indicators menu. It starts on the first mode
 * with a December 2000 base, then a new mode and base month are saved, and the indicators screen
 * reflects both in its labels and values. Reopening the screen must restore the saved mode, and
 * the CNR base button returns the month to December 2000.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import org.junit.Test;

public class IndicatorPrefsActivityTest extends CnrTestCase {

	@Test
	public void savesModeAndBaseMonthForTheScreenItReturnsTo() {
		AllIndicatorsActivity indicators = startApp();
		shadowOf(indicators).clickMenuItem(R.id.pref_ind_button);
		IndicatorPrefsActivity prefs = open(IndicatorPrefsActivity.class, nextStartedActivity());
		assertTrue(((RadioButton) prefs.findViewById(R.id.radio0)).isChecked());
		assertEquals("Décembre 2000 ", text(prefs, R.id.textViewDate));

		click(prefs, R.id.radio1);
		// Months are counted from 0 here, so 0 gives the January 2005 label checked next.
		pickMonth(prefs, R.id.buttonDate, 2005, 0);
		assertEquals("Janvier 2005 ", text(prefs, R.id.textViewDate));
		shadowOf(prefs).clickMenuItem(R.id.button_pref_ind_valid);

		AllIndicatorsActivity shown = open(AllIndicatorsActivity.class, nextStartedActivity());
		assertEquals("Variation par rapport au mois précédent", text(shown, R.id.textViewlabelTop));
		assertEquals("Base 100 : Base personnalisée  Janvier 2005", text(shown, R.id.textViewlabelBottom));
		assertEquals("+ 0,58 %", texts(shown.findViewById(R.id.linearLayoutAllIndicators)).get(2));

		IndicatorPrefsActivity again = open(IndicatorPrefsActivity.class, null);
		assertTrue(((RadioButton) again.findViewById(R.id.radio1)).isChecked());
		click(again, R.id.buttonBaseCnr);
		assertEquals("Décembre 2000 ", text(again, R.id.textViewDate));
		// The reset month is stored as 11, which is December in the same 0-based count.
		assertEquals(11, prefs(IndicatorPrefsActivity.PREFS_NAME).getInt("month100", 0));
	}
}
