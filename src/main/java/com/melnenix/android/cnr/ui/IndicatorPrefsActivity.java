/*
 * Lets the user pick one of three display modes and a base-100 reference month, stored in the
 * shared "PréférencesLesIndicateurs" preferences file that IndicatorHistoryPrefsActivity and
 * IndicatorHistoryActivity also use. onCreate loads the stored values into the fields year, month,
 * day and displayMode and shows them; the date picker listener and initBase100 change those fields
 * and the date label, and savePreferences writes the fields and radio state back. The validate
 * action saves before navigating, while the home action leaves without saving, going to the family
 * screen when a family name was passed and to the all-indicators screen otherwise.
 */
package com.melnenix.android.cnr.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.ui.dialog.DatePickerFragment;

import java.util.Calendar;

public class IndicatorPrefsActivity extends BaseActivity {

	/**
	 * Constants follow Calendar month order, so Months.values()[month] turns a zero-based Calendar
	 * month (0 = January, 11 = December) into its label; IndicatorHistoryPrefsActivity relies on
	 * the same indexing, so the order must not change.
	 */
	public enum Months {
		Janvier, Février, Mars, Avril, Mai, Juin, Juillet, Août, Septembre, Octobre, Novembre, Décembre;
	}
	
	/**
	 * These fields hold the choice being edited; they reach the preferences file only through
	 * savePreferences or initBase100.
	 */
	public int displayMode, year, month, day;
	public static final String PREFS_NAME = "PréférencesLesIndicateurs";

	/**
	 * Given to the DatePickerFragment; the picked day is stored, but only the month and year are
	 * shown. selectedMonth is zero-based, which matches the Months index.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into textview
			TextView tvDisplayDate = (TextView) findViewById(R.id.textViewDate);
			tvDisplayDate.setText(new StringBuilder()
					.append(Months.values()[month]).append(" ").append(year)
					.append(" "));
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_indicator_prefs);

		// Initialisation des données : récupération des préférences
		// sauvegardées
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With nothing stored yet, the defaults are display mode 1 and a base of December 2000
		// (month 11, day 1).
		displayMode = settings.getInt("displayMode", 1);
		year = settings.getInt("year100", 2000);
		month = settings.getInt("month100", Calendar.DECEMBER);
		day = settings.getInt("day100", 1);

		// Texte contenant la date selectionnée
		TextView tvDisplayDate = (TextView) findViewById(R.id.textViewDate);
		// month must lie in 0..11, otherwise Months.values()[month] throws
		// ArrayIndexOutOfBoundsException.
		tvDisplayDate.setText(new StringBuilder().append(Months.values()[month])
				.append(" ").append(year).append(" "));

		// ----------- Sélection du RadioButton approprié -------------- //
		RadioButton radioButton1 = (RadioButton) findViewById(R.id.radio0);
		RadioButton radioButton2 = (RadioButton) findViewById(R.id.radio1);
		RadioButton radioButton3 = (RadioButton) findViewById(R.id.radio2);

		// A stored mode other than 1, 2 or 3 leaves the radio buttons as the layout sets them.
		switch (displayMode) {
		case 1:
			radioButton1.setChecked(true);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			break;
		case 2:
			radioButton1.setChecked(false);
			radioButton2.setChecked(true);
			radioButton3.setChecked(false);
			break;
		case 3:
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(true);
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.activity_indicator_prefs, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Récupération du nom de la famille
		Intent myIntent = getIntent();
		String family_name = myIntent.getStringExtra("family_name"); // Retrieve
																		// the
																		// family_name
																		// that
																		// was
																		// passed
																		// to
																		// this
																		// Activity
		int family_id = myIntent.getIntExtra("family_id", 0);

		switch (item.getItemId()) {
		case android.R.id.home:
			// A null family_name means no family extras were passed, so navigation falls back to
			// the all-indicators list; FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance
			// and drops the activities above it.
			if (family_name != null) {
				Intent intent = new Intent(this, FamilyActivity.class);
				intent.putExtra("family_id", family_id);
				intent.putExtra("family_name", family_name); // Pass the
																// family_name
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			} else {
				Intent intent = new Intent(this, AllIndicatorsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		case R.id.button_pref_ind_valid:
			if (family_name != null) {

				Intent intent = new Intent(this, FamilyActivity.class);
				intent.putExtra("family_id", family_id);
				intent.putExtra("family_name", family_name); // Pass the
																// family_name
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Saving before startActivity means the next screen reads the new values; commit
				// writes synchronously.
				savePreferences();
				startActivity(intent);
				return true;
			} else {

				// Initialisation des données
				Intent intent = new Intent(this, AllIndicatorsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				savePreferences();

				startActivity(intent);
				return true;
			}
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	// Méthode utile pour la gestion des DatePickerDialog
	public void displayDatePickerFragment(View view) {
		// The picker opens on the first day of the month currently held in year and month.
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		datePickerFragment.setDefaultDate(calendar);

		datePickerFragment.setListener(datePickerListener);
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	// Méthode utile pour l'enregistrement des préférences
	public void savePreferences() {
		// Enregistrement des préférences
		// Gestion des préférences de l'activité
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Associer les radiobutton au groupe
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroupDisplayMode);

		// Réstaurer les préférences du RadioButton
		RadioButton radio1 = (RadioButton) findViewById(R.id.radio0);
		RadioButton radio2 = (RadioButton) findViewById(R.id.radio1);
		RadioButton radio3 = (RadioButton) findViewById(R.id.radio2);

		// Any state where neither of the first two buttons is checked, including none checked, is
		// saved as mode 3.
		int checkedButton;
		if (radio1.isChecked()) {
			checkedButton = 1;
		} else if (radio2.isChecked()) {
			checkedButton = 2;
		} else
			checkedButton = 3;

		// Sauvegarde des préférences
		editor.putInt("displayMode", checkedButton);
		// The saved date is whatever the fields hold, whether it was loaded in onCreate, picked in
		// the dialog or reset by initBase100.
		editor.putInt("year100", year);
		editor.putInt("month100", month);
		editor.putInt("day100", day);
		editor.commit();

	}

	// Méthode utile pour limiter le code de onClick, effectue l'initialisation
	// de la base 100
	public void initBase100(View view) {

		// The reset is committed at once, unlike a picked date, which waits for validation;
		// re-reading the values afterwards keeps the fields equal to what is stored, and the radio
		// selection is left unsaved.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Initialisation du calendrier grâce à la date définie
		editor.putInt("year100", 2000);
		editor.putInt("month100", Calendar.DECEMBER);
		editor.putInt("day100", 1);
		editor.commit();

		year = settings.getInt("year100", 2000);
		month = settings.getInt("month100", Calendar.DECEMBER);
		day = settings.getInt("day100", 1);

		TextView tvDisplayDate = (TextView) findViewById(R.id.textViewDate);
		tvDisplayDate.setText(new StringBuilder().append(Months.values()[month])
				.append(" ").append(year).append(" "));
	}

}
