/*
 * Checks the indexation screen opened from tab 1. It covers the gazole indicator choice saved in
 * the preferences and the default December 2005 to December 2010 period. It also covers the
 * computed variation, the weighting buttons and the help dialog. Finally it checks how the screen
 * reacts to a month without values or to an end month before the start.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class IndexationActivityTest extends CnrTestCase {

	/**
	 * Shared path: start the app, select tab 1 and open the activity that the tab starts.
	 */
	private IndexationActivity openIndexation() {
		startApp().getSupportActionBar().getTabAt(1).select();
		return open(IndexationActivity.class, nextStartedActivity());
	}

	@Test
	public void choosesAGazoleIndicatorMonthsAndWeighting() {
		IndexationActivity indexation = openIndexation();
		Spinner spinner = (Spinner) indexation.findViewById(R.id.spinnerGazoleIndicator);
		assertEquals(2, spinner.getCount());
		// The date labels end with a space.
		assertEquals("Décembre 2005 ", text(indexation, R.id.textViewDate1));
		assertEquals("Décembre 2010 ", text(indexation, R.id.textViewDate2));
		assertEquals(View.VISIBLE, indexation.findViewById(R.id.layoutRef).getVisibility());
		assertEquals(View.VISIBLE, indexation.findViewById(R.id.buttonCalculIndexation).getVisibility());

		spinner.setSelection(1);
		// Idling lets the main looper deliver the selection before the preferences are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(901, prefs(IndexationActivity.PREFS_NAME).getInt("indicatorGazoleId", 0));
		assertEquals(1, prefs(IndexationActivity.PREFS_NAME).getInt("spinPos", 0));
		click(indexation, R.id.buttonCalculIndexation);
		// This is the ratio of the two months' values for indicator 901: 1.424 / 1.184 − 1 ≈
		// 0.2027, about 20.27 %, checked within 0.01.
		assertEquals((1.424f / 1.184f - 1) * 100, nextStartedActivity().getFloatExtra("variation", 0), 0.01f);
		// Back from the results, the spinner still reads the database.
		spinner.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(900, prefs(IndexationActivity.PREFS_NAME).getInt("indicatorGazoleId", 0));

		// Two steps up and one step down leave a net of one step, shown as 0,01 with a decimal
		// comma.
		click(indexation, R.id.buttonMorePond);
		click(indexation, R.id.buttonMorePond);
		click(indexation, R.id.ButtonLessPond);
		assertEquals("0,01", text(indexation, R.id.editTextPond));

		click(indexation, R.id.buttonHelp);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Indexation", shadowOf(help).getTitle().toString());
		WebView message = (WebView) shadowOf(help).getView();
		assertTrue(shadowOf(message).getLastLoadDataWithBaseURL().data.contains("<b>indexation gazole</b>"));

		indexation.getSupportActionBar().getTabAt(2).select();
		assertEquals(InfosActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void monthsWithoutValuesHideTheWeightingAndOrderIsKept() {
		IndexationActivity indexation = openIndexation();
		// Month 11 is December, since months are 0-based. December 2013 has no values, so the
		// weighting block and the compute button are hidden.
		pickMonth(indexation, R.id.buttonEndDate, 2013, 11);
		assertEquals("Pas de valeurs pour Décembre 2013", text(indexation, R.id.textViewNoAvailableValue));
		assertEquals(View.VISIBLE, indexation.findViewById(R.id.layoutNoValueAvailable).getVisibility());
		assertEquals(View.INVISIBLE, indexation.findViewById(R.id.layoutRef).getVisibility());
		assertEquals(View.INVISIBLE, indexation.findViewById(R.id.buttonCalculIndexation).getVisibility());

		// A start of January 2014, after an end of December 2013, raises the invalid-selection
		// dialog and leaves the start date unchanged.
		pickMonth(indexation, R.id.buttonStartDate, 2014, 0);
		assertEquals("Sélection invalide", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Décembre 2005 ", text(indexation, R.id.textViewDate1));
	}
}
