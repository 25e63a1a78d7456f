/*
 * Drives the indicators screen reached through startApp. The first test reads the displayed
 * families, values, labels and month, then checks the intents started by rows, the menu and the
 * tabs. The second test switches to the year-on-year display mode and steps through the months
 * across a year end.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class AllIndicatorsActivityTest extends CnrTestCase {

	@Test
	public void showsDisplayedFamiliesWithTheirSelectedIndicatorsAndOpensTheOtherScreens() {
		AllIndicatorsActivity screen = startApp();
		// texts flattens the list in view order: each family name, then its indicator name and
		// value pairs, then its "Tous..." link. "---" is the value shown for Synthétique.
		assertEquals(Arrays.asList("Gazole", "Gazole pro", "163,34", "Gazole pompe", "1,5200 €/l", "Tous...",
				"Longue distance 40T", "Synthétique", "---", "Conducteur", "135,04", "Tous..."),
				texts(screen.findViewById(R.id.linearLayoutAllIndicators)));
		assertEquals("Valeur des indicateurs", text(screen, R.id.textViewlabelTop));
		assertEquals("Base 100 : Base CNR Décembre 2000", text(screen, R.id.textViewlabelBottom));
		assertEquals("Décembre", text(screen, R.id.textViewDateMonth));
		assertEquals("2012", text(screen, R.id.textViewDateYear));

		tapRow(screen, "Gazole pro");
		Intent variation = nextStartedActivity();
		assertEquals(IndicatorVariationActivity.class.getName(), variation.getComponent().getClassName());
		assertEquals(900, variation.getIntExtra("indicator_id", 0));
		assertEquals(156, ((Map<?, ?>) variation.getSerializableExtra("mapIndicatorValues")).size());

		// tapRow clicks the first match, so this is the Gazole family's link, hence family_id
		// 8672.
		tapRow(screen, "Tous...");
		Intent family = nextStartedActivity();
		assertEquals(FamilyActivity.class.getName(), family.getComponent().getClassName());
		assertEquals(8672, family.getIntExtra("family_id", 0));

		shadowOf(screen).clickMenuItem(R.id.pref_ind_button);
		assertEquals(IndicatorPrefsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		// The tabs don't swap content here: selecting tab 1 or tab 2 starts another activity.
		screen.getSupportActionBar().getTabAt(1).select();
		assertEquals(IndexationActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		screen.getSupportActionBar().getTabAt(2).select();
		assertEquals(InfosActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void yearOnYearModeAndMonthButtonsAcrossTheYearEnd() {
		// The mode is written before startApp so that the screen reads it when it is created; mode
		// 3 shows signed percentages against the year before.
		prefs(AllIndicatorsActivity.PREFS_NAME).edit().putInt("displayMode", 3).commit();
		AllIndicatorsActivity screen = startApp();
		assertEquals("Variation par rapport à l'année précédente", text(screen, R.id.textViewlabelTop));
		assertEquals(Arrays.asList("Gazole", "Gazole pro", "+ 3,37 %", "Gazole pompe", "+ 3,26 %", "Tous...",
				"Longue distance 40T", "Synthétique", "+ 2,53 %", "Conducteur", "+ 2,21 %", "Tous..."),
				texts(screen.findViewById(R.id.linearLayoutAllIndicators)));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageButtonNext).getVisibility());

		// Next is hidden at December 2012, the latest month. Twelve Previous steps reach December
		// 2011, and one Next crosses into January 2012, whose year is saved in the preferences.
		for (int i = 0; i < 12; i++) {
			click(screen, R.id.imageButtonPrevious);
		}
		assertEquals("Décembre 2011", text(screen, R.id.textViewDateMonth) + " " + text(screen, R.id.textViewDateYear));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imageButtonNext).getVisibility());
		click(screen, R.id.imageButtonNext);
		assertEquals("Janvier 2012", text(screen, R.id.textViewDateMonth) + " " + text(screen, R.id.textViewDateYear));
		assertEquals(2012, prefs(AllIndicatorsActivity.PREFS_NAME).getInt("year", 0));
	}
}
