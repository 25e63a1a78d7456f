/*
 * Shows the outcome of an indexation. The incidence is variation times weighting divided by 100,
 * read as a percent, and the end price is the start price raised by that percent; all three inputs
 * arrive as intent extras. Confirming an edited price relaunches this screen with the new price
 * and finishes the old one. The up button and newCalcul return to IndexationActivity with the
 * weighting and price, so its fields are refilled.
 */
package com.melnenix.android.cnr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;

public class IndexationResultatsActivity extends BaseActivity {

	public float ponderation;
	InputMethodManager inputMethodManager;
	public float startPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indexation_resultats);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent myIntent = getIntent();
		float variation = myIntent.getFloatExtra("variation", 0);
		ponderation = myIntent.getFloatExtra("ponderation", 0);
		startPrice = myIntent.getFloatExtra("startPrice", 0);


		initLabels(variation, ponderation, startPrice);

		// Used to hide the keyboard when a price edit is confirmed.
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent myIntent = getIntent();
			Intent i = new Intent(this, IndexationActivity.class);
			i.putExtra("ponderation", myIntent.getFloatExtra("ponderation", 0));
			// startPrice is the price this screen was launched with, not any unconfirmed text in
			// the field.
			i.putExtra("startPrice", startPrice);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			return true;

		default:
			return false;

		}
	}

	public void initLabels(float variation, float ponderation, float startPrice) {

		// E.g. variation 10 and weighting 25 give 2.5, shown as "2,50 %".
		float incidenceFloat = (variation * ponderation)/100;

		String incidence = new StringBuilder().append(String.format("%.2f",incidenceFloat ).replace(".", ",")).append(" %").toString();

		TextView tvIncidence = (TextView) findViewById(R.id.textViewVariation);
		tvIncidence.setText(incidence);

		final EditText editStartPrice = (EditText) findViewById(R.id.editTextPrix);
		editStartPrice.setText(String.format("%.2f",startPrice ).replace(".", ","));
		editStartPrice.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				editStartPrice.setText("");
				return false;
			}
		});
		editStartPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// An unparseable entry is treated as 0 without any message.
				float price = 0.0f;
				try {
					price = Float.parseFloat(editStartPrice.getText().toString().replace(",", "."));
				} catch (NumberFormatException e) {
				}

				inputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);

				// Instead of updating the labels in place, the screen restarts itself with the
				// original variation and weighting plus the new price, without a transition
				// animation, and finishes this instance.
				Intent myIntent = getIntent();
				Intent i = new Intent(IndexationResultatsActivity.this, IndexationResultatsActivity.class);
				i.putExtra("ponderation", myIntent.getFloatExtra("ponderation", 0));
				i.putExtra("variation", myIntent.getFloatExtra("variation", 0));
				i.putExtra("startPrice", price);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();

				return true;
			} // onEditorAction
		}); // setOnEditorActionListener


		TextView tvEndPrice = (TextView) findViewById(R.id.textViewPrixFin);
		// With 2.5 % and a start price of 1.20: 1.20 + 0.025 × 1.20 = 1.23, shown as "1,23".
		float EndPriceFloat = startPrice + (incidenceFloat/100 * startPrice);
		tvEndPrice.setText(String.format("%.2f",EndPriceFloat).replace(".", ","));


	}


	/**
	 * Returns to the input screen with the weighting and price this screen was launched with.
	 */
	public void newCalcul(View view){
		Intent myIntent = getIntent();
		Intent i = new Intent(this, IndexationActivity.class);
		i.putExtra("ponderation", myIntent.getFloatExtra("ponderation", 0));
		i.putExtra("startPrice", myIntent.getFloatExtra("startPrice", 0));
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
