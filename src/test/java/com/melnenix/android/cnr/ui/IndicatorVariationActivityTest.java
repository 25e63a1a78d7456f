/*
 * Tests the variation screen reached by tapping the "Gazole pro" row. It shows the change between
 * a start month and an end month, refuses a start after the end or an end before the start,
 * reports months without a value and saves the chosen end year. It also checks the description
 * dialog, the history intent carrying the indicator id and its values, and the home button back to
 * the indicators list.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Window;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class IndicatorVariationActivityTest extends CnrTestCase {

	/**
	 * Both tests start here, so each begins from the same default period, December 2005 to
	 * December 2010.
	 */
	private IndicatorVariationActivity openVariation() {
		tapRow(startApp(), "Gazole pro");
		return open(IndicatorVariationActivity.class, nextStartedActivity());
	}

	@Test
	public void showsTheVariationBetweenTwoMonthsTheDescriptionAndOpensTheHistory() {
		IndicatorVariationActivity variation = openVariation();
		assertEquals("Gazole professionnel", text(variation, R.id.textViewIndicatorTitle));
		assertEquals("Décembre 2005 ", text(variation, R.id.textViewVariationDateDebut));
		assertEquals("Décembre 2010 ", text(variation, R.id.textViewVariationDateFin));
		assertEquals("+ 21,40 %", text(variation, R.id.textViewVariationResult));

		pickMonth(variation, R.id.buttonEndDate, 2013, 11);
		assertEquals("Aucune valeur connue en Décembre 2013", text(variation, R.id.textViewVariationResult));
		// The end year is saved even though no value is known for that month.
		assertEquals(2013, prefs(IndicatorVariationActivity.PREFS_NAME).getInt("yearEnd", 0));

		shadowOf(variation).clickMenuItem(R.id.desc_ind_button);
		AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gazole professionnel", shadowOf(description).getTitle().toString());
		assertEquals("Indice CNR du gazole professionnel, hors TVA.", shadowOf(description).getMessage().toString());

		click(variation, R.id.buttonHistory);
		Intent history = nextStartedActivity();
		assertEquals(IndicatorHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(900, history.getIntExtra("indicator_id", 0));
		assertEquals(156, ((Map<?, ?>) history.getSerializableExtra("mapIndicatorValues")).size());

		// Home is delivered through onMenuItemSelected with the options panel feature, as an
		// action bar press would be.
		variation.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(AllIndicatorsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aStartAfterTheEndOrAnEndBeforeTheStartIsRefused() {
		IndicatorVariationActivity variation = openVariation();
		pickMonth(variation, R.id.buttonStartDate, 2011, 0);
		assertEquals("Sélection invalide", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Décembre 2005 ", text(variation, R.id.textViewVariationDateDebut));

		// November 2005 falls before the December 2005 start, so the end stays as it was and the
		// result is unchanged.
		pickMonth(variation, R.id.buttonEndDate, 2005, 10);
		assertEquals("Décembre 2010 ", text(variation, R.id.textViewVariationDateFin));
		assertEquals("+ 21,40 %", text(variation, R.id.textViewVariationResult));
		// The default passed here is 2010 itself, so this only proves that no other year was
		// stored.
		assertEquals(2010, prefs(IndicatorVariationActivity.PREFS_NAME).getInt("yearEnd", 2010));

		// A start equal to the end is accepted and gives a zero variation.
		pickMonth(variation, R.id.buttonStartDate, 2010, 11);
		assertEquals("0,00 %", text(variation, R.id.textViewVariationResult));
	}
}
