/*
 * Follows one calculation to the results screen and back. A weighting of 25,50 % and a price of
 * 100 give a 5,46 % incidence. A new price typed on the results screen recomputes the end price,
 * and a new calculation reopens the indexation screen with the last inputs.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import org.junit.Test;

public class IndexationResultatsActivityTest extends CnrTestCase {

	@Test
	public void computesIncidenceAndEndPriceThenStartsANewCalculation() {
		startApp().getSupportActionBar().getTabAt(1).select();
		IndexationActivity indexation = open(IndexationActivity.class, nextStartedActivity());
		((EditText) indexation.findViewById(R.id.editTextPond)).setText("25,50");
		((EditText) indexation.findViewById(R.id.editTextStartPrice)).setText("100");
		click(indexation, R.id.buttonCalculIndexation);

		IndexationResultatsActivity results = open(IndexationResultatsActivity.class, nextStartedActivity());
		assertEquals("5,46 %", text(results, R.id.textViewVariation));
		assertEquals("100,00", text(results, R.id.editTextPrix));
		// The end price is the start price raised by the incidence: 100 × 1.0546 = 105,46.
		assertEquals("105,46", text(results, R.id.textViewPrixFin));

		EditText price = (EditText) results.findViewById(R.id.editTextPrix);
		price.setText("200");
		// The Done action reopens the results with the new price: 200 × 1.0546 = 210,92.
		price.onEditorAction(EditorInfo.IME_ACTION_DONE);
		IndexationResultatsActivity again = open(IndexationResultatsActivity.class, nextStartedActivity());
		assertEquals("5,46 %", text(again, R.id.textViewVariation));
		assertEquals("210,92", text(again, R.id.textViewPrixFin));

		click(again, R.id.buttonNewCalcul);
		Intent back = nextStartedActivity();
		assertEquals(IndexationActivity.class.getName(), back.getComponent().getClassName());
		IndexationActivity newCalcul = open(IndexationActivity.class, back);
		// The price from the results screen, 200, comes back as the start price.
		assertEquals("25,50", text(newCalcul, R.id.editTextPond));
		assertEquals("200,00", text(newCalcul, R.id.editTextStartPrice));
	}
}
