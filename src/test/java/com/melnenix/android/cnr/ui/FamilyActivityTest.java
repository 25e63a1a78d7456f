/*
 * Opens a family screen from the first "Tous..." link. It checks that the screen lists all the
 * family's indicators, that Previous moves to the month before, and where the menu, the
 * preferences and the up button lead.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class FamilyActivityTest extends CnrTestCase {

	@Test
	public void showsEveryIndicatorOfTheFamilyAndNavigates() {
		AllIndicatorsActivity indicators = startApp();
		tapRow(indicators, "Tous...");
		FamilyActivity family = open(FamilyActivity.class, nextStartedActivity());
		assertEquals("Gazole", family.getSupportActionBar().getTitle());
		// Gazole cuve appears here, although the main screen showed only two of this family's
		// indicators.
		assertEquals(Arrays.asList("Gazole pro", "163,34", "Gazole pompe", "1,5200 €/l", "Gazole cuve", "---"),
				texts(family.findViewById(R.id.linearLayoutAllIndicators)));

		click(family, R.id.imageButtonPrevious);
		assertEquals("Novembre", text(family, R.id.textViewDateMonth));
		// Index 1 is Gazole pro's value: 162,39 for November, against 163,34 for December.
		assertEquals("162,39", texts(family.findViewById(R.id.linearLayoutAllIndicators)).get(1));

		shadowOf(family).clickMenuItem(R.id.pref_ind_button);
		Intent prefs = nextStartedActivity();
		assertEquals(IndicatorPrefsActivity.class.getName(), prefs.getComponent().getClassName());
		assertEquals(8672, prefs.getIntExtra("family_id", 0));
		IndicatorPrefsActivity prefsScreen = open(IndicatorPrefsActivity.class, prefs);
		shadowOf(prefsScreen).clickMenuItem(R.id.button_pref_ind_valid);
		// Validating the preferences starts FamilyActivity again, carrying the family name.
		Intent back = nextStartedActivity();
		assertEquals(FamilyActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("Gazole", back.getStringExtra("family_name"));

		// Home as up leads to the indicators screen.
		family.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(AllIndicatorsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
