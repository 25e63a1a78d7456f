package com.melnenix.android.cnr.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.adapter.HistoryAdapter;
import com.melnenix.android.cnr.database.CNRDatabase;
import com.melnenix.android.cnr.json.model.Indicator;
import com.melnenix.android.cnr.util.TreeMapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

public class IndicatorHistoryActivity extends BaseActivity {

	/**
	 * Labels are picked by Calendar.MONTH, which counts from 0, so the order must stay January to
	 * December: index 0 is "Janv" and index 11 is "Déc".
	 */
	public enum shortMonths {
		Janv, Févr, Mars, Avr, Mai, Juin, Juil, Août, Sept, Oct, Nov, Déc
	}

	/**
	 * This must stay the same file name as in the two prefs activities, because they write the
	 * periode and base-100 settings that this screen reads.
	 */
	public static final String PREFS_NAME = "PréférencesLesIndicateurs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_indicator_history);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The value is a number of years (1 or 5 from the prefs screen). The loops below multiply
		// it by 12 to get a count of months.
		int periodeToDisplay = settings.getInt("periodeToDisplay", 1);

		// Initialisation des préférences de base100
		int yearBase100 = settings.getInt("year100", 2000);
		// month100 holds a 0-based Calendar month, so the default is December 2000.
		int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);

		// Récupération du nom de l'indicateur : titre écran
		Intent myIntent = getIntent();
		String indicator_name = myIntent.getStringExtra("indicator_name");
		int indicator_id = myIntent.getIntExtra("indicator_id", 0);
		// Connexion à la base
		CNRDatabase cnrDatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase db = cnrDatabase.getReadableDatabase();
		Indicator indicator = cnrDatabase.getIndicatorById(indicator_id, db);
		db.close();

		// Partie haute de l'écran : titre contenant le nom de l'indicateur
		TextView textViewIndicatorTitle = (TextView) findViewById(R.id.TextViewIndicatorName);
		textViewIndicatorTitle.setText(indicator_name);
		// Initialisation des données : récupération des données indicateurs
		@SuppressWarnings("unchecked")
		TreeMap<Date, Float> mapIndicatorValues = new TreeMap<Date, Float>(
				(Map<Date, Float>) getIntent().getExtras().get(
						"mapIndicatorValues"));

		// ListView contenant les données à afficher
		ListView lv = (ListView) findViewById(R.id.listview);

		// Définition des "Keys" du TreeMap qui seront associées aux vues
		String[] from = new String[] { "Date", "Valeur", "Variation" };
		// Association des "Keys" aux vues
		int[] to = new int[] { R.id.itemDate, R.id.itemValue, R.id.itemVariation };

		// Récupération du keySet (par ordre décroissant)
		SortedSet<Date> navig = TreeMapUtils
				.getDescendingKeySet(mapIndicatorValues);

		// Récupération de la valeur de base100
		Calendar calendarBase100 = Calendar.getInstance();
		// The base date is looked up below as an exact TreeMap key. Every field down to the
		// millisecond is set so that the Date can equal a month key.
		calendarBase100.set(Calendar.DAY_OF_MONTH, 1);
		calendarBase100.set(Calendar.YEAR, yearBase100);
		calendarBase100.set(Calendar.MONTH, monthBase100);
		calendarBase100.set(Calendar.HOUR_OF_DAY, 0);
		calendarBase100.set(Calendar.MINUTE, 0);
		calendarBase100.set(Calendar.SECOND, 0);
		calendarBase100.set(Calendar.MILLISECOND, 0);
		Date dateBase100 = calendarBase100.getTime();

		// -1 si pas de valeur
		Float valueBase100;
		if (mapIndicatorValues.get(dateBase100) != null) {
			valueBase100 = mapIndicatorValues.get(dateBase100);
		} else {
			// -1 means there is no base value. getVariation returns "---" while the base is -1.
			valueBase100 = -1f;
		}

		// Remplissage de l'arrayList
		List<TreeMap<String, String>> fillMaps = new ArrayList<TreeMap<String, String>>();

		// Valeurs nécessaires pour le calcul de variations
		float valueTemp;
		Float value;

		// -1 means there is no previous (newer) value yet, so the first row gets "---".
		valueTemp = -1f;
		// Remplissage du tableau utile pour le stockage des variations
		String[] arrayStoreVariation = new String[100];
		Iterator<Date> iter = navig.iterator();
		int cpt = 0;
		// With `<=` the loop visits up to periodeToDisplay*12+1 dates, newest first. For example,
		// 1 year gives 13 months.
		while (iter.hasNext() && cpt <= periodeToDisplay * 12) {

			// Date courante
			Date date = iter.next();
			// -------------------------------------//
			// Remplissage des "values of cells"
			// Récupération de la date actuelle
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			// Récupération de la valeur courante
			value = mapIndicatorValues.get(date);
			// This rebases to 100 at the base month. For example, a value of 52.5 with a base of
			// 50 gives 105.
			value = (value / valueBase100) * 100; // Calcul de la valeur en
													// base100
			// Calcul des variations pour chaques valeurs
			String res = getVariation(valueTemp, value, valueBase100);
			arrayStoreVariation[cpt] = res.replace(".", ",");
			valueTemp = value;
			cpt++;

		}

		// Same iteration order as the first pass, so cpt lines up with the indexes of
		// arrayStoreVariation.
		iter = navig.iterator();
		cpt = 0;
		while (iter.hasNext() && cpt <= periodeToDisplay * 12) {

			// Remplissage du TreeMap
			TreeMap<String, String> map = new TreeMap<String, String>();

			// Date courante
			Date date = iter.next();
			// -------------------------------------//
			// Remplissage des "values of cells"
			// Récupération de la date actuelle
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			// Récupération de la valeur courante
			value = mapIndicatorValues.get(date);
			// Indicators with a unit show the raw value to 4 decimals. Unitless ones show the
			// base-100 value. Variations always come from the rebased values of the first pass.
			if (indicator.getUnit().length() > 0) {
				map.put(from[1], String.format("%.4f", value).replace(".", ","));
			} else {
				map.put(from[1], getValue(value, valueBase100));
			}

			// Remplissage des "keys of cells"
			// Remplissage de la date (courante)
			map.put(from[0], shortMonths.values()[calendar.get(Calendar.MONTH)]
					+ " " + calendar.get(Calendar.YEAR));

			// Calcul des variations pour chaques valeurs
			getVariation(valueTemp, value, valueBase100);
			// This uses cpt+1 because slot 0 is always "---" (there is no newer month to compare).
			map.put(from[2], arrayStoreVariation[cpt + 1]);
			valueTemp = value;
			cpt++;

			fillMaps.add(map);
		}

		// HEADER
		Drawable drawableHeader = getResources().getDrawable(R.drawable.histo_1);
		// MIDDLE
		Drawable drawableInside = getResources().getDrawable(R.drawable.histo_2);
		// FOOTER
		Drawable drawableFooter = getResources().getDrawable(R.drawable.histo_3);

		Drawable[] backgrounds = { drawableHeader, drawableInside,
				drawableFooter };
		// Instanciation du HistoryAdapter
		HistoryAdapter adapter = new HistoryAdapter(this, fillMaps,
				R.layout.grid_item, from, to, backgrounds,
				periodeToDisplay * 12);
		lv.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.activity_indicator_history,
				menu);
		return super.onCreateOptionsMenu(menu);

	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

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
		int indicator_id = myIntent.getIntExtra("indicator_id", 0);
		// Récupération du TreeMap de l'indicateur
		TreeMap<Date, Float> mapIndicatorValues = new TreeMap<Date, Float>(
				(Map<Date, Float>) getIntent().getExtras().get(
						"mapIndicatorValues"));
		switch (item.getItemId()) {
		// The map is passed back because the target screen reads its data only from the extras.
		case android.R.id.home:
			Intent intent = new Intent(this, IndicatorVariationActivity.class);
			intent.putExtra("indicator_name", indicator_name);
			intent.putExtra("indicator_id", indicator_id);
			intent.putExtra("mapIndicatorValues", mapIndicatorValues);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		case R.id.pref_ind_button: {
			Intent intentPref = new Intent(this,
					IndicatorHistoryPrefsActivity.class);
			
			intentPref.putExtra("mapIndicatorValues", mapIndicatorValues);
			intentPref.putExtra("indicator_name", indicator_name); // Pass the
																	// indicator_name
			intentPref.putExtra("indicator_id", indicator_id);
			intentPref.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentPref);
			return true;

		}
		default:
			return false;

		}

	}

	// Calcul des variations
	// Si les calculs sont incalculables, retourne "---"
	public String getVariation(Float value, Float previousValue,
			Float valueBase100) {

		// Valeur de retour, --- si pas de possibilité de calculs
		String noResult = "---";

		// Si value == -1 ou previousValue == null, impossibilité de calculs de
		// variations
		if ((value != -1) && previousValue != null && valueBase100 != -1) {
			// This gives the percentage change of value over previousValue. For example, 110 and
			// 100 give 10.0. Zero and negative results get no "+" prefix.
			Float variation = ((value / previousValue) - 1) * 100;
			if (variation > 0)
				noResult = "+ " + String.format("%.2f", variation)
				+ " %".replace(".", ",");
			else
				noResult = String.format("%.2f", variation)
						+ " %".replace(".", ",");
		}

		return noResult;
	}

	/**
	 * This returns the base-100 value with a comma decimal, or "---" when either input is the -1
	 * marker. For example, 52.5 with a base of 50 gives "105,00".
	 */
	public String getValue(Float value, Float valueBase100) {

		// Valeur de retour, --- si pas de possibilité de calculs
		String noResult = "---";

		// Si value == -1, impossibilité de calculs de
		// la valeur en base100
		if (valueBase100 != -1 && value != -1) {
			Float resValue = (value / valueBase100) * 100;
			noResult = String.format("%.2f", resValue).replace(".", ",");
		}

		return noResult;
	}

}
