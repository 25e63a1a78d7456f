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
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class IndicatorHistoryPrefsActivity extends BaseActivity {

	/**
	 * month is a 0-based Calendar month and is used directly as an index into
	 * IndicatorPrefsActivity.Months.
	 */
	public int periodeToDisplay, year, month, day;
	
	public static final String PREFS_NAME = "PréférencesLesIndicateurs";
	/**
	 * A picked date only changes the fields and the label. It is written to preferences only when
	 * the user validates.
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
					.append(IndicatorPrefsActivity.Months.values()[month])
					.append(" ").append(year).append(" "));
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator_history_prefs);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Récupération du nom de l'indicateur : titre écran
		Intent myIntent = getIntent();
		String indicator_name = myIntent.getStringExtra("indicator_name");

		// Partie haute de l'écran : texte contenant le nom de l'indicateur
		TextView textViewIndicatorTitle = (TextView) findViewById(R.id.TextViewIndicatorNameHistoryPrefs);
		textViewIndicatorTitle.setText(indicator_name);
		// Initialisation des données : récupération des préférences
		// sauvegardées
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// These are the same keys and file that IndicatorHistoryActivity reads in onCreate.
		periodeToDisplay = settings.getInt("periodeToDisplay", 1);

		// Initialisation des préférences de base100
		year = settings.getInt("year100", 2000);
		month = settings.getInt("month100", Calendar.DECEMBER);

		// Texte contenant la date selectionnée
		TextView tvDisplayDate = (TextView) findViewById(R.id.textViewDate);
		tvDisplayDate.setText(new StringBuilder()
				.append(IndicatorPrefsActivity.Months.values()[month])
				.append(" ").append(year).append(" "));

		// ----------- Sélection du RadioButton approprié -------------- //
		RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioLastYear);
		RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioFiveLastYear);

		// Only 1 and 5 check a button. Any other stored value leaves both buttons as the layout
		// sets them.
		switch (periodeToDisplay) {
		case 1:
			radioButton1.setChecked(true);
			radioButton2.setChecked(false);
			break;
		case 5:
			radioButton1.setChecked(false);
			radioButton2.setChecked(true);
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(
				R.menu.activity_indicator_history_prefs, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Récupération du nom de l'indicateur
		Intent myIntent = getIntent();
		String indicator_name = myIntent.getStringExtra("indicator_name"); // Retrieve
																			// the
																			// indicator_name
																			// that
																			// was
																			// passed
																			// to
																			// this
																			// Activity
		// Récupération de l'indicateur
		int indicator_id = myIntent.getIntExtra("indicator_id", 0);

		// Récupération du TreeMap de l'indicateur
		TreeMap<Date, Float> mapIndicatorValues = new TreeMap<Date, Float>(
				(Map<Date, Float>) getIntent().getExtras().get(
						"mapIndicatorValues"));

		// Gestion des clics sur le bouton de l'actionBar
		switch (item.getItemId()) {
		case android.R.id.home:
			// The history screen builds its TreeMap from this extra, so the map has to travel
			// along on every return.
			Intent intent = new Intent(this, IndicatorHistoryActivity.class);
			intent.putExtra("indicator_id", indicator_id);
			intent.putExtra("indicator_name", indicator_name);
			intent.putExtra("mapIndicatorValues", mapIndicatorValues);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case R.id.button_pref_history_ind_valid:

			// Initialisation de l'intent utile pour l'activité
			// IndicatorHistoryActivity
			intent = new Intent(this, IndicatorHistoryActivity.class);
			intent.putExtra("indicator_id", indicator_id);
			intent.putExtra("indicator_name", indicator_name);
			intent.putExtra("mapIndicatorValues", mapIndicatorValues);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Preferences are committed before the history screen starts, because that screen
			// reads periode and base month in onCreate.
			savePreferences();
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	// Méthode utile pour la gestion des DatePickerDialog
	public void displayDatePickerFragment(View view) {
		DatePickerFragment datePickerFragment = new DatePickerFragment();

		// Date par défaut pour le DatePicker
		// Initialisation du calendrier grâce aux préférences utilisateurs
		Calendar calendar = Calendar.getInstance();
		// Only month and year matter for the base date, so the day is pinned to 1.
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
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroupPeriodeDisplay);

		// Réstaurer les préférences du RadioButton
		RadioButton radio1 = (RadioButton) findViewById(R.id.radioLastYear);
		RadioButton radio2 = (RadioButton) findViewById(R.id.radioFiveLastYear);

		int checkedButton;
		// 0 is stored when neither button is checked. The history screen then stops after cpt 0,
		// which gives a single row.
		if (radio1.isChecked()) {
			checkedButton = 1;
		} else if (radio2.isChecked()) {
			checkedButton = 5;
		} else
			checkedButton = 0;

		// Sauvegarde des préférences
		editor.putInt("periodeToDisplay", checkedButton);
		// day100 is not written here. The history screen reads only year100 and month100.
		editor.putInt("year100", year);
		editor.putInt("month100", month);

		editor.commit();

	}

	// Méthode utile pour limiter le code de onClick, effectue l'initialisation
	// de la base 100
	public void initBase100(View view) {

		// Unlike a picked date, the reset is committed at once, without waiting for validation.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Initialisation du calendrier grâce à la date définie
		editor.putInt("year100", 2000);
		editor.putInt("month100", Calendar.DECEMBER);
		editor.putInt("day100", 1);
		editor.commit();

		// The values are read back after the commit so that the fields and the label match what is
		// stored.
		year = settings.getInt("year100", 2000);
		month = settings.getInt("month100", Calendar.DECEMBER);
		day = settings.getInt("day100", 1);

		TextView tvDisplayDate = (TextView) findViewById(R.id.textViewDate);
		tvDisplayDate.setText(new StringBuilder()
				.append(IndicatorPrefsActivity.Months.values()[month])
				.append(" ").append(year).append(" "));
	}

}
