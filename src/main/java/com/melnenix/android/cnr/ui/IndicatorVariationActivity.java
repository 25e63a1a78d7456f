/*
 * Shows the percentage change of one indicator between two chosen months, using a date-to-value
 * map passed in the launching Intent under "mapIndicatorValues". onCreate restores the start and
 * end year, month and day from shared preferences, then getVariation builds the result text and
 * initLabels writes it with the two month labels. Each date picker listener accepts a new bound
 * only if the start month stays at or before the end month, then recomputes, redraws and saves
 * that bound. The menu returns to the family or full indicator list, or opens a description dialog
 * read from the local database, and showHistory forwards the same map to the history screen.
 */
package com.melnenix.android.cnr.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;
import com.melnenix.android.cnr.json.model.Indicator;
import com.melnenix.android.cnr.ui.dialog.DatePickerFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * IndicatorVariationActivity : Activité permettant d'afficher des détails de variation pour un {@link Indicator}
 */
public class IndicatorVariationActivity extends BaseActivity {

	/**
	 * Bounds of the comparison period. Months are Calendar indexes 0 to 11, which also index
	 * Months. Only year and month take part in lookup and validation; the day is stored and saved,
	 * but getVariation always uses the first of the month.
	 */
	public int yearStart;
	public int monthStart;
	public int dayStart;
	public int yearEnd;
	public int monthEnd;
	public int dayEnd;
	/**
	 * Labels in Calendar month order, so Months.values()[month] gives the name; for example month
	 * 11 gives Décembre.
	 */
	public enum Months {
		Janvier,
		Février,
		Mars,
		Avril,
		Mai,
		Juin,
		Juillet,
		Août,
		Septembre,
		Octobre,
		Novembre,
		Décembre
	}

	/**
	 * Replaced by a new instance on every call to dialogDescIndicator.
	 */
	public CNRDatabase cnrdatabase;
	public int displayMode;

	// Preferences constants
	public static final String PREFS_NAME = "Dates calcul variation";
	/**
	 * Prefix of the message getVariation returns when a bound has no value; month name and year
	 * follow, giving for example "Aucune valeur connue en Décembre 2005".
	 */
	public String noResult = "Aucune valeur connue en ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_indicator_variation);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Until a date has been picked and saved, the period defaults to December 2005 through
		// December 2010, day 1.
		yearStart = settings.getInt("yearStart", 2005);
		monthStart = settings.getInt("monthStart", Calendar.DECEMBER);
		dayStart = settings.getInt("dayStart", 1);
		yearEnd = settings.getInt("yearEnd", 2010);
		monthEnd = settings.getInt("monthEnd", Calendar.DECEMBER);
		dayEnd = settings.getInt("dayEnd", 1);
		// Déclarations des variables d'affichage
		String variation = getVariation();
		// getVariation must run after the bounds are loaded above, because it reads them to build
		// the lookup dates.
		initLabels(variation);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = getIntent();
		// récupération des valeurs issues de l'activité précédente
		int indicator_id = myIntent.getIntExtra("indicator_id", 0);
		String family_name = myIntent.getStringExtra("family_name");
		int family_id = myIntent.getIntExtra("family_id", 0);
		switch (item.getItemId()) {
		case android.R.id.home: 
			// A family name in the extras routes Up to that family's screen; without one it goes
			// to the full indicator list. CLEAR_TOP closes the activities above an existing
			// instance of the target in the task.
			if(family_name != null){
				Intent intent = new Intent(this, FamilyActivity.class);
				intent.putExtra("family_id", family_id);
				intent.putExtra("family_name", family_name);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, AllIndicatorsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break; 
		case R.id.desc_ind_button :
			// indicator_id falls back to 0 when the extra is absent.
			dialogDescIndicator(indicator_id);
			break;
		default: 
			// Returning false leaves items this screen does not handle to other handlers.
			return false;
		}
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_indicator_variation, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Presets the picker to the first of the stored start month; startDatePickerListener validates
	 * and applies the choice.
	 */
	public void displayStartDatePickerFragment(View view) {
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		c.set(Calendar.YEAR, yearStart);
		c.set(Calendar.MONTH, monthStart);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		datePickerFragment.setDefaultDate(c);
		datePickerFragment.setListener(startDatePickerListener);
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Same as the start picker but preset to the end month and wired to endDatePickerListener;
	 * both use the fragment tag "datePicker".
	 */
	public void displayEndDatePickerFragment(View view) {
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		c.set(Calendar.YEAR, yearEnd);
		c.set(Calendar.MONTH, monthEnd);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		datePickerFragment.setDefaultDate(c);
		datePickerFragment.setListener(endDatePickerListener);
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	private DatePickerDialog.OnDateSetListener startDatePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Accepts the start if its year is before the end year, or the same year with a month
			// not after the end month; the day is ignored. With the end at December 2010, November
			// 2010 passes, while January 2011 fails and shows the alert with nothing changed.
			if(selectedYear <= yearEnd && (selectedYear != yearEnd || selectedMonth <= monthEnd)) {
				yearStart = selectedYear;
				monthStart = selectedMonth;
				dayStart = selectedDay;
				// variables d'affichage
				String variation = getVariation();
				initLabels(variation);
				TextView tvDisplayDate = (TextView) findViewById(R.id.textViewVariationDateDebut);
				tvDisplayDate.setText(new StringBuilder().append(Months.values()[monthStart]).append(" ").append(yearStart).append(" "));
				// Sauvegarde des préférences concernant ces dates
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				// Only the three start keys are written; commit writes synchronously, so the next
				// onCreate reads these values.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("yearStart", yearStart);
				editor.putInt("monthStart", monthStart);
				editor.putInt("dayStart", dayStart);
				editor.commit();
			}else {
				dialogAlertDate();					}
		}

	};

	private DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			// Mirror check for the end bound: it must not fall in an earlier month than the start.
			// An equal month is allowed and gives a zero variation when a value exists.
			if(yearStart <= selectedYear && (yearStart != selectedYear || monthStart <= selectedMonth)) {
				yearEnd = selectedYear;
				monthEnd = selectedMonth;
				dayEnd = selectedDay;
				String variation = getVariation();
				initLabels(variation);
				TextView tvDisplayDate = (TextView) findViewById(R.id.textViewVariationDateFin);
				tvDisplayDate.setText(new StringBuilder().append(Months.values()[monthEnd]).append(" ").append(yearEnd).append(" "));
				// Sauvegarde des préférences concernant ces dates
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("yearEnd", yearEnd);
				editor.putInt("monthEnd", monthEnd);
				editor.putInt("dayEnd", dayEnd);
				editor.commit();
			}else {
				dialogAlertDate();
			}
		}

	};

	/**
	 * Fonction initialisant les labels correspondant aux algorithmes de variation
	 * @param variation texte de la variation à afficher
	 */
	public void initLabels(String variation){
		// The title and the two month labels are redrawn on each call, so this also refreshes the
		// screen after a date change.
		Intent myIntent = getIntent();
		String indicator_name = myIntent.getStringExtra("indicator_name");
		int indicator_id = myIntent.getIntExtra("indicator_id", 0);
		TextView indicatorTitle = (TextView) findViewById(R.id.textViewIndicatorTitle);
		indicatorTitle.setText(indicator_name);
		TextView tvDisplayStartDate = (TextView) findViewById(R.id.textViewVariationDateDebut);
		// For example, monthStart 11 and yearStart 2005 give "Décembre 2005 ".
		tvDisplayStartDate.setText(new StringBuilder().append(Months.values()[monthStart]).append(" ").append(yearStart).append(" "));
		TextView tvDisplayEndDate = (TextView) findViewById(R.id.textViewVariationDateFin);
		tvDisplayEndDate.setText(new StringBuilder().append(Months.values()[monthEnd]).append(" ").append(yearEnd).append(" "));
		TextView tvDisplayVariation = (TextView) findViewById(R.id.textViewVariationResult);
		// Turns every dot into a comma so decimals read in French style, for example 12.50 becomes
		// 12,50; the no-value message passes through the same replacement.
		tvDisplayVariation.setText(variation.replace(".", ","));
	}

	/**
	 * Fonction récupérant une chaîne de caractères correspondant à la variation
	 * @return la variation formatée, ou un message si une valeur manque
	 */
	public String getVariation(){
		String variation ="";
		Bundle extras = getIntent().getExtras();
		// Copies the extras map into a TreeMap. The cast expects a Map<Date, Float>, and a missing
		// extra makes the TreeMap constructor throw a NullPointerException.
		TreeMap<Date,Float> mapIndicatorValues = new TreeMap<Date,Float>(( Map<Date,Float>)extras.get("mapIndicatorValues"));
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		// construction de la première date de comparaison
		startDate.set(Calendar.DATE, 1);
		startDate.set(Calendar.MONTH, monthStart);
		startDate.set(Calendar.YEAR, yearStart);
		// Lookups need exact equality with the map's Date keys, so the time is set to midnight on
		// the first of the month in the default time zone. A value stored at any other instant of
		// that month is not found.
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);
		Date mStartDate = startDate.getTime();
		// construction de la deuxième date de comparaison
		endDate.set(Calendar.DATE, 1);
		endDate.set(Calendar.MONTH, monthEnd);
		endDate.set(Calendar.YEAR, yearEnd);
		endDate.set(Calendar.HOUR_OF_DAY, 0);
		endDate.set(Calendar.MINUTE, 0);
		endDate.set(Calendar.SECOND, 0);
		endDate.set(Calendar.MILLISECOND, 0);
		Date mEndDate = endDate.getTime();
		// The start value is checked first, so when both are missing the message names the start
		// month.
		if(mapIndicatorValues.get(mStartDate) != null){
			// Calcul de la variation
			Float value1 = mapIndicatorValues.get(mStartDate);
			if(mapIndicatorValues.get(mEndDate)!= null){
				Float value2 = mapIndicatorValues.get(mEndDate);
				// Relative change in percent: value1 100 and value2 112.5 give (1.125 - 1) * 100 =
				// 12.5. A zero start value gives an infinite or NaN float rather than an
				// exception.
				Float variationCalc = (value2 / value1 -1)*100;
				if(variationCalc>0){
					// Positive results get a "+ " prefix; zero shows no sign and negatives keep
					// their own minus. String.format uses the default locale, so 12.5 becomes "+
					// 12.50 %" or "+ 12,50 %", and initLabels turns either into "+ 12,50 %".
					variation ="+ "+String.format("%.2f", variationCalc) + " %".replace(".", ",");
				}else{
					variation =String.format("%.2f", variationCalc) + " %".replace(".", ",");
				}
			}else{
				// Month and year are read back from the Calendar that built the missing end key.
				int currentMonth = endDate.get(Calendar.MONTH);
				int currentYear = endDate.get(Calendar.YEAR);
				variation = noResult+Months.values()[currentMonth]+" "+String.valueOf(currentYear);
			}
		}else{
			int currentMonth = startDate.get(Calendar.MONTH);
			int currentYear = startDate.get(Calendar.YEAR);
			variation = noResult+Months.values()[currentMonth]+" "+String.valueOf(currentYear);
		}
		return variation;
	}
	
	/**
	 * Fonction affichant une boîte de dialogue d'information si la date sélectionnée est invalide
	 */
	public void dialogAlertDate(){
		// Called by either date listener when a pick would place the start after the end; the
		// stored dates stay as they were.
		AlertDialog alertDialog = new AlertDialog.Builder(IndicatorVariationActivity.this).create();
		// Setting Dialog Title
		alertDialog.setTitle("Sélection invalide");
		// Setting Dialog Message
		alertDialog.setMessage("La date de début de période doit être antérieure à la date de fin de période ");
		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.logo_cnr);
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "You clicked on OK", Toast.LENGTH_SHORT).show();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}
	
	
	/**
	 * Fonction affichant une boîte de dialogue avec la description de l'indicateur
	 * @param indicatorId ID de l'indicateur sélectionné
	 */
	public void dialogDescIndicator(int indicatorId){
		// The readable handle serves only this one lookup and is closed before the dialog is built
		// from the returned indicator.
		cnrdatabase = new CNRDatabase(getApplicationContext());
		final SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();
		Indicator indicator = cnrdatabase.getIndicatorById(indicatorId, dbReadable);
		dbReadable.close();
		// Dialog details
		AlertDialog alertDialog = new AlertDialog.Builder(IndicatorVariationActivity.this).create();
		// Setting Dialog Title
		alertDialog.setTitle(indicator.getName());
		// Setting Dialog Message
		if(indicator.getDesc()!=null){
			String indicatorDesc = indicator.getDesc();
			// Removes every tag between angle brackets, so "<p>Prix</p>" becomes "Prix"; when the
			// description is null no message is set and only the title shows.
			indicatorDesc = indicatorDesc.replaceAll("<[^>]*>", "");
			alertDialog.setMessage(indicatorDesc);
		}
		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.logo_cnr);
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// Clicking the button only dismisses the dialog.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Fonction ouvrant l'historique des valeurs de l'indice sélectionné
	 * @param view bouton cliqué par l'utilisateur
	 */
	public void showHistory(View view){
		Intent myIntent = getIntent();
		String indicator_name = myIntent.getStringExtra("indicator_name");
		int indicator_id = myIntent.getIntExtra("indicator_id", 0);
		Bundle extras = myIntent.getExtras();
		// Wraps the extras map as a TreeMap, which is Serializable and ordered by date, so it can
		// travel to the history screen.
		TreeMap<Date,Float> mapIndicatorValues = new TreeMap<Date,Float>(( Map<Date,Float>)extras.get("mapIndicatorValues"));
		Intent intent = new Intent(this, IndicatorHistoryActivity.class);
		intent.putExtra("indicator_id", indicator_id);
		intent.putExtra("indicator_name", indicator_name);
		intent.putExtra("mapIndicatorValues", mapIndicatorValues);
		startActivity(intent);
	}
}
