/*
 * Drives the gazole indexation input screen. It restores the chosen indicator, its spinner
 * position and a start and end month from shared preferences, fills the weighting and start-price
 * fields from the launching intent, and lists indicators from the database in a spinner. Each
 * accepted change of indicator or month is saved back to preferences and followed by
 * checkVariation, which rereads the indicator's dated values and computes the percentage change
 * between the two months. That change is kept in variation. When either month has no value, the
 * reference fields and the calculate button are hidden and a no-value notice is shown instead.
 * calculIndexation then hands variation, weighting and start price to the results screen.
 */
package com.melnenix.android.cnr.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;
import com.melnenix.android.cnr.ui.dialog.DatePickerFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class IndexationActivity extends BaseActivity {
	/**
	 * Connection opened in onCreate and kept for the spinner's cursor and the name lookups in its
	 * listener; checkVariation and openIndexationMessage open and close their own connections.
	 */
	public SQLiteDatabase db;
	public int displayMode;
	public int spinPos;
	/**
	 * Months are 0-based Calendar values (0 is Janvier), so they index Months directly; the days
	 * are stored, but only year and month drive comparisons and lookups.
	 */
	public int yearStart, yearEnd, monthStart, monthEnd, dayStart, dayEnd;
	public String noResult = "Aucune valeur connue en ";
	/**
	 * Last percentage change computed by checkVariation; it is left unchanged whenever a month has
	 * no value.
	 */
	public float variation;
	public float ponderation;
	public float startPrice;
	public int indicatorGazoleId;

	/**
	 * Name of the preferences file holding the indicator id, spinner position and both dates.
	 */
	public static final String PREFS_NAME = "Dates calcul variation";

	private boolean pass = true;

	/**
	 * Declared in Calendar month order, so Months.values()[month] gives the French name, e.g.
	 * index 11 (Calendar.DECEMBER) is Décembre.
	 */
	public enum Months {
		Janvier, Février, Mars, Avril, Mai, Juin, Juillet, Août, Septembre, Octobre, Novembre, Décembre
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (db != null) {
			db.close();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indexation);

		getSupportActionBar().setTitle("");

		// Restores the last choices. On first run the period defaults to Décembre 2005 through
		// Décembre 2010.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// 900 is also the fallback id used in onItemSelected when the selected name cannot be
		// matched.
		indicatorGazoleId = settings.getInt("indicatorGazoleId", 900);
		spinPos = settings.getInt("spinPos", 0);
		yearStart = settings.getInt("yearStart", 2005);
		monthStart = settings.getInt("monthStart", Calendar.DECEMBER);
		dayStart = settings.getInt("dayStart", 1);
		yearEnd = settings.getInt("yearEnd", 2010);
		monthEnd = settings.getInt("monthEnd", Calendar.DECEMBER);
		dayEnd = settings.getInt("dayEnd", 1);

		// create ponderation's EditText && startPrice's EditText
		Intent myIntent = getIntent();
		// Both default to 0 when the screen is opened without extras; the results screen sends
		// them back when returning here.
		ponderation = myIntent.getFloatExtra("ponderation", 0);
		startPrice = myIntent.getFloatExtra("startPrice", 0);

		EditText editStartPrice = (EditText) findViewById(R.id.editTextStartPrice);
		// Values are shown with a comma decimal separator, e.g. 1.5 becomes "1,50"; every parse in
		// this class reverses that by turning the comma back into a dot.
		editStartPrice.setText(String.format("%.2f", startPrice).replace(".",
				","));

		EditText editPonderation = (EditText) findViewById(R.id.editTextPond);
		editPonderation.setText(String.format("%.2f", ponderation).replace(".",
				","));

		// create textView for display date
		TextView tvDisplayStartDate = (TextView) findViewById(R.id.textViewDate1);
		// Only month and year are shown, because lookups always use the first day of the month.
		tvDisplayStartDate.setText(new StringBuilder().append(
				Months.values()[monthStart]).append(" ").append(yearStart)
				.append(" "));

		TextView tvDisplayEndDate = (TextView) findViewById(R.id.textViewDate2);
		tvDisplayEndDate.setText(new StringBuilder().append(
				Months.values()[monthEnd]).append(" ").append(yearEnd)
				.append(" "));

		// liste déroulante du type de gazole
		final CNRDatabase cnrdatabase = new CNRDatabase(getApplicationContext());
		// Not closed here because the adapter's cursor reads from this connection while the
		// spinner is shown.
		db = cnrdatabase.getReadableDatabase();
		Cursor c = cnrdatabase.fetchIndicatorGazole(db);

		String[] from = { "NAME" };
		int[] to = { android.R.id.text1 };
		// SimpleCursorAdapter requires the cursor to include an _id column; only NAME is
		// displayed.
		SimpleCursorAdapter sca = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, c, from, to);
		sca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spin = (Spinner) findViewById(R.id.spinnerGazoleIndicator);
		spin.setAdapter(sca);
		// Restores the saved row index, which points at the same indicator only if the list keeps
		// the same order between runs.
		spin.setSelection(spinPos);

		// gestion de l'édition des réf°
		final EditText editPond = (EditText) findViewById(R.id.editTextPond);
		// Clears the field on any touch event and returns false, so the EditText's normal touch
		// handling still runs afterwards.
		editPond.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				editPond.setText("");
				return false;
			}
		});
		final EditText editStartPrice2 = (EditText) findViewById(R.id.editTextStartPrice);
		editStartPrice2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				editStartPrice2.setText("");
				return false;
			}
		});

		Button lessButton = (Button) findViewById(R.id.ButtonLessPond);
		lessButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unparseable text, including the empty field left by the touch listener, counts
				// as 0, so pressing minus on it gives "-0,01"; there is no lower bound.
				float currentValue = 0;
				try {
					currentValue = Float.parseFloat(editPond.getText().toString()
							.replace(",", "."));
				} catch (NumberFormatException e) {
					currentValue = 0;
				}
				// E.g. "0,25" parses to 0.25 and becomes 0.24; the two-decimal format hides the
				// float rounding, giving "0,24".
				float newValue = currentValue - 0.01f;
				editPond.setText(String.format("%.2f", newValue).replace(".",
						","));

			}
		});

		Button plusButton = (Button) findViewById(R.id.buttonMorePond);
		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float currentValue = 0;
				try {
					currentValue = Float.parseFloat(editPond.getText().toString()
							.replace(",", "."));
				} catch (NumberFormatException e) {
					currentValue = 0;
				}
				// Same parse rule as the minus button; e.g. "0,25" becomes "0,26".
				float newValue = currentValue + 0.01f;

				editPond.setText(String.format("%.2f", newValue).replace(".",
						","));

			}
		});

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The indicator is identified by its displayed name, not by the id argument, and
				// its id is read from the first column of the lookup; an unmatched name falls back
				// to 900.
				TextView tv = (TextView) spin.getSelectedView();
				String indicatorName = (String) tv.getText();

				Cursor idIndicatorCursor = cnrdatabase
						.getIndicatorIdByName(db, indicatorName);
				int idInd = 900;
				if (idIndicatorCursor.moveToFirst()) {
					idIndicatorCursor.moveToFirst();
					idInd = idIndicatorCursor.getInt(0);
				}
				idIndicatorCursor.close();
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Both id and position are stored so onCreate can restore the same indicator and
				// the same spinner row.
				indicatorGazoleId = idInd;
				editor.putInt("indicatorGazoleId", idInd);
				spinPos = position;
				editor.putInt("spinPos", spinPos);

				editor.commit();
				// Recomputes the variation for the new indicator over the current months.
				checkVariation();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		// Runs once with the restored settings so the visibility of the reference fields matches
		// the saved period before any interaction.
		checkVariation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The spinner's cursor and its name lookups use db for as long as the screen lives.
		if (db != null) {
			db.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar bar = getSupportActionBar();

		// The second tab, which is this screen, is added as selected; setTabListener(this) routes
		// tab clicks to onTabSelected.
		bar.addTab(bar.newTab().setText("Les \nindicateurs")
				.setTabListener(this), false);
		bar.addTab(bar.newTab().setText("Indexation \ngazole")
				.setTabListener(this), true);
		bar.addTab(bar.newTab().setText("Les infos \ndu CNR")
				.setTabListener(this), false);

		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.show();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Positions follow the addTab order in onCreateOptionsMenu; position 1 is this screen, so
		// selecting it starts nothing.
		if (tab.getPosition() == 0) {
			Intent intentIndicators = new Intent(this,
					AllIndicatorsActivity.class);
			startActivity(intentIndicators);
		} else if (tab.getPosition() == 1) {
			// indexation -> do nothing
		} else if (tab.getPosition() == 2) {
			Intent intentInfos = new Intent(this, InfosActivity.class);
			startActivity(intentInfos);
		}
	}

	/**
	 * Opens the picker on the first day of the stored start month and year rather than on
	 * dayStart; the chosen date arrives in startDatePickerListener.
	 */
	public void displayStartDatePickerFragment(View view) {

		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 01);
		calendar.set(Calendar.YEAR, yearStart);
		calendar.set(Calendar.MONTH, monthStart);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		datePickerFragment.setDefaultDate(calendar);
		datePickerFragment.setListener(startDatePickerListener);
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Same as the start picker, but seeded with the end month and year and answered by
	 * endDatePickerListener.
	 */
	public void displayEndDatePickerFragment(View view) {

		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 01);
		calendar.set(Calendar.YEAR, yearEnd);
		calendar.set(Calendar.MONTH, monthEnd);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		datePickerFragment.setDefaultDate(calendar);
		datePickerFragment.setListener(endDatePickerListener);
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener startDatePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// Accepts the start only if its month is not after the end month; days are ignored.
			// With an end of Décembre 2010, Décembre 2010 is accepted and Janvier 2011 is
			// rejected. A rejected choice leaves the stored start untouched and only shows the
			// alert.
			if (selectedYear <= yearEnd
					&& !(selectedYear == yearEnd && selectedMonth > monthEnd)) {

				yearStart = selectedYear;
				monthStart = selectedMonth;
				dayStart = selectedDay;

				TextView tvDisplayDate = (TextView) findViewById(R.id.textViewDate1);
				tvDisplayDate.setText(new StringBuilder().append(
						Months.values()[monthStart]).append(" ")
						.append(yearStart).append(" "));
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("yearStart", yearStart);
				editor.putInt("monthStart", monthStart);
				editor.putInt("dayStart", dayStart);

				editor.commit();
			} else {
				dialogAlertDate();
			}
			// Runs after both outcomes, so the screen is refreshed even when the choice was
			// refused.
			checkVariation();

		}

	};

	private DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// Mirror rule for the end: refused when the start year is later, or the same year with
			// a later start month; equal months are accepted.
			if (!(yearStart > selectedYear || (yearStart == selectedYear && monthStart > selectedMonth))) {
				yearEnd = selectedYear;
				monthEnd = selectedMonth;
				dayEnd = selectedDay;

				TextView tvDisplayDate = (TextView) findViewById(R.id.textViewDate2);
				tvDisplayDate.setText(new StringBuilder().append(
						Months.values()[monthEnd]).append(" ").append(yearEnd)
						.append(" "));

				SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("yearEnd", yearEnd);
				editor.putInt("monthEnd", monthEnd);
				editor.putInt("dayEnd", dayEnd);

				editor.commit();

			} else {
				dialogAlertDate();
			}
			checkVariation();
		}
	};

	/**
	 * The OK listener does nothing, because pressing a dialog button already dismisses the dialog.
	 */
	public void dialogAlertDate() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Sélection invalide");
		alertDialog
				.setMessage("La date de début de période doit être antérieure à la date de fin de période ");
		alertDialog.setIcon(R.drawable.logo_cnr);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Reads the current price with the same comma-to-dot parse, using 0 on failure, and passes it
	 * to the reference screen as startPrice.
	 */
	public void displayRefCNR(View view) {
		EditText prix = (EditText) findViewById(R.id.editTextStartPrice);
		try {
			startPrice = Float.parseFloat(prix.getText().toString()
					.replace(",", "."));

		} catch (NumberFormatException e) {
			startPrice = 0;
		}
		Intent i = new Intent(this, ReferentielCNRActivity.class);
		i.putExtra("startPrice", startPrice);

		startActivity(i);
	}

	/**
	 * Re-reads weighting and price from the fields, since the user may have edited them; variation
	 * is the value from the latest checkVariation that found both months.
	 */
	public void calculIndexation(View view) {
		EditText pond = (EditText) findViewById(R.id.editTextPond);
		try {
			ponderation = Float.parseFloat(pond.getText().toString()
					.replace(",", "."));

		} catch (NumberFormatException e) {
			ponderation = 0;
		}
		EditText prix = (EditText) findViewById(R.id.editTextStartPrice);
		try {
			startPrice = Float.parseFloat(prix.getText().toString()
					.replace(",", "."));

		} catch (NumberFormatException e) {
			startPrice = 0;
		}

		Intent i = new Intent(this, IndexationResultatsActivity.class);

		i.putExtra("variation", variation);
		i.putExtra("ponderation", ponderation);
		i.putExtra("startPrice", startPrice);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a results screen is already in the task, the activities
		// above it are closed instead of a second copy being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Returns the percentage change between the values stored at the first day of the start month
	 * and of the end month. For example, 100 then 110 gives 10. If either value is missing it
	 * returns the sentinel -99999 and writes the missing month into the no-value label, the start
	 * month when both are missing.
	 */
	private float getVariationOrValue(TreeMap<Date, Float> mapDateValue) {
		Float value;
		Float startValue = null;
		Float endValue = null;

		/*
		 * date souhaitées par l'utilisateur
		 */

		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();

		// Dates are built at local midnight on the first of the month; TreeMap lookup only matches
		// a key at that exact millisecond, so stored dates must carry the same time.
		startCalendar.set(Calendar.DAY_OF_MONTH, 01);
		startCalendar.set(Calendar.MONTH, monthStart);
		startCalendar.set(Calendar.YEAR, yearStart);
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		startCalendar.set(Calendar.MILLISECOND, 0);
		Date dateStart = startCalendar.getTime();
		endCalendar.set(Calendar.DAY_OF_MONTH, 01);
		endCalendar.set(Calendar.MONTH, monthEnd);
		endCalendar.set(Calendar.YEAR, yearEnd);
		endCalendar.set(Calendar.HOUR_OF_DAY, 0);
		endCalendar.set(Calendar.MINUTE, 0);
		endCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.MILLISECOND, 0);
		Date dateEnd = endCalendar.getTime();

		// mapDateValue must not be null; a missing date simply gives a null value here.
		if (mapDateValue.get(dateStart) != null) {
			startValue = mapDateValue.get(dateStart);
		}

		if (mapDateValue.get(dateEnd) != null) {
			endValue = mapDateValue.get(dateEnd);
		}

		if (endValue != null && startValue != null) {
			// Another example: 120 then 114 gives (0.95 - 1) * 100 = -5.
			value = (endValue / startValue - 1) * 100;
		} else {
			TextView tvNoValue = (TextView) findViewById(R.id.textViewNoAvailableValue);
			Calendar noValueCalendar = startValue == null ? startCalendar : endCalendar;
			tvNoValue.setText("Pas de valeurs pour "
					+ Months.values()[noValueCalendar.get(Calendar.MONTH)] + " "
					+ noValueCalendar.get(Calendar.YEAR));
			// checkVariation recognises this sentinel by exact comparison with the int -99999,
			// which holds because -99999f is exactly representable.
			value = -99999f;
		}

		return value;
	}

	public void checkVariation() {

		final CNRDatabase cnrdatabase = new CNRDatabase(getApplicationContext());
		// Local connection that shadows the field; it is opened for this computation and closed at
		// the end.
		SQLiteDatabase db = cnrdatabase.getReadableDatabase();

		// The result is keyed by indicator id; only the value map for indicatorGazoleId is passed
		// on.
		TreeMap<Integer, TreeMap<Date, Float>> mapIndicatorValues = cnrdatabase
				.getIndicatorValues(db, indicatorGazoleId);

		float checkVariation = getVariationOrValue(mapIndicatorValues
				.get(indicatorGazoleId));

		// On the sentinel, variation keeps its previous value, but the calculate button is hidden,
		// so calculIndexation cannot be triggered from it for this period.
		if (checkVariation == -99999) {
			findViewById(R.id.layoutRef).setVisibility(View.INVISIBLE);
			findViewById(R.id.buttonCalculIndexation)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.layoutNoValueAvailable).setVisibility(
					View.VISIBLE);
		} else {

			variation = checkVariation;
			findViewById(R.id.layoutRef).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonCalculIndexation)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.layoutNoValueAvailable).setVisibility(
					View.INVISIBLE);
		}
		db.close();
	}

	/**
	 * Shows the HTML text stored under the key "Indexation", read from column 1 of the first row;
	 * with no row, the dialog shows an empty page.
	 */
	public void openIndexationMessage(View view) {
		String messageXml = "";
		String param = "Indexation";

		final CNRDatabase cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase db = cnrdatabase.getReadableDatabase();

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Indexation");
		Cursor messageCursor = cnrdatabase.getMessage(db, param);
		if (messageCursor.getCount() != 0) {
			messageCursor.moveToFirst();
			messageXml = messageCursor.getString(1);
		}
		messageCursor.close();
		// The text has already been copied into a String, so the cursor and connection can be
		// closed before the dialog is built.
		db.close();

		WebView wb = new WebView(this);
		wb.loadDataWithBaseURL("", messageXml, "text/html", Xml.Encoding.UTF_8.toString(), "");
		alertDialog.setView(wb);

		alertDialog.setIcon(R.drawable.logo_cnr);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
}
