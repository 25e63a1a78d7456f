/*
 * Builds a screen that lists the indicators of one family, named by intent extras, for a month and
 * year kept in shared preferences. onCreate opens a readable database and calls
 * displayListViewIndicators, which groups indicator ids by family and sorts the families and the
 * indicators. It then adds one bordered block per displayed family, with one row per indicator,
 * and each row's text comes from getVariationOrValue according to the stored displayMode. Tapping
 * a row opens a detail activity that receives the indicator's date-to-value map. previousDate and
 * nextDate move the stored month, reset the layout and rebuild the whole list.
 */
package com.melnenix.android.cnr.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;
import com.melnenix.android.cnr.json.model.Family;
import com.melnenix.android.cnr.json.model.Indicator;
import com.melnenix.android.cnr.util.FamilyComparator;
import com.melnenix.android.cnr.util.IndicatorComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FamilyActivity extends BaseActivity {

	private SimpleCursorAdapter adapter;
	private CNRDatabase cnrdatabase;

	/**
	 * Calendar-style month (0 = January) and year of the month on display.
	 * displayListViewIndicators loads them from preferences, initLabels shows them, and
	 * previousDate/nextDate step from them.
	 */
	public int month, year;
	/**
	 * Preference file holding displayMode, the base-100 month and year, and the navigated month
	 * and year.
	 */
	public static final String PREFS_NAME = "PréférencesLesIndicateurs";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);

		Intent myIntent = getIntent(); // gets the previously created intent
		String family_name = myIntent.getStringExtra("family_name");
		// Falls back to 0 when the extra is absent.
		int family_id = myIntent.getIntExtra("family_id", 0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(family_name);

		// The readable database is only used while displayListViewIndicators runs, so it is closed
		// right after. Row listeners use only the value maps already loaded, never the database.
		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();
		
		displayListViewIndicators(dbReadable, family_id);
		dbReadable.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_family, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Boolean consumed = true;
		Intent intentFamily = getIntent();
		switch (item.getItemId()) {
		//  **************** back button to precedent activity ********************
		case android.R.id.home:
			Intent intent = new Intent(this, AllIndicatorsActivity.class);
			// CLEAR_TOP makes an AllIndicatorsActivity already in the task come to the front,
			// dropping the activities above it, instead of a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		//  ****************** menu next to the back button **********************
		case R.id.pref_ind_button:
			Intent i = new Intent(this, IndicatorPrefsActivity.class);
			// Forwards the same family id and name this screen was started with, so the preference
			// screen works on the same family.
			i.putExtra("family_id", intentFamily.getIntExtra("family_id", 0));
			i.putExtra("family_name", intentFamily.getStringExtra("family_name"));
			startActivity(i);
			break;

		default: // if the button passed through here it wasn't consumed, so switching that so the
			// button can be handled elsewhere
			consumed = false;
		}
		return consumed;
	}

	/**
	 * The tab callbacks do nothing on this screen.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	// method that handles display displayMode: 1=> value, 2=> vs last month, 3=> vs last year
	private void displayListViewIndicators(SQLiteDatabase dbReadable, int family_id) {
		// Defaults are mode 1 (value), a base of December 2000, and, for the navigated month and
		// year, the latest date from maxDateChecked.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int displayMode = settings.getInt("displayMode", 1);
		int yearBase100 = settings.getInt("year100", 2000);
		int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);
		int day100 = settings.getInt("day", 1);
		// These fields must be set before initLabels, which reads them to fill the date labels.
		year = settings.getInt("year", cnrdatabase.maxDateChecked().get(Calendar.YEAR));
		month = settings.getInt("month", cnrdatabase.maxDateChecked().get(Calendar.MONTH));

		initLabels();

		// mapping using family id and indicator ids
		Cursor cursorFamilyIndicator = cnrdatabase.fetchFamilyIndicatorById(family_id);
		// Maps a family id (cursor column 1) to its indicator ids (column 2). For rows (5,10) and
		// (5,11) the result is {5:[10,11]}. An empty cursor leaves the map empty and nothing is
		// drawn.
		Map<Integer, List<Integer>> indicatorFamily = new HashMap<Integer, List<Integer>>();
		if (cursorFamilyIndicator.moveToFirst()) {
			do {
				int familyId = cursorFamilyIndicator.getInt(1);
				int indid = cursorFamilyIndicator.getInt(2);
				// The fresh list is kept only when the family has no entry yet; otherwise the
				// existing list is fetched and appended to.
				List<Integer> listIndid = new ArrayList<Integer>();
				if (indicatorFamily.get(familyId) != null) {
					listIndid = indicatorFamily.get(familyId);
					listIndid.add(indid);
					indicatorFamily.put(familyId, listIndid);
				} else {
					listIndid.add(indid);
					indicatorFamily.put(familyId, listIndid);
				}
			} while (cursorFamilyIndicator.moveToNext());
		}
		cursorFamilyIndicator.close();

		// remplissage des onglets
		LinearLayout allIndicators = (LinearLayout) findViewById(R.id.linearLayoutAllIndicators);
		// ordre des familles
		Map<Integer, Family> familyList = new HashMap<Integer, Family>();
		for (Map.Entry<Integer, List<Integer>> entry : indicatorFamily.entrySet()) {

			Integer familyId = entry.getKey();
			List<Integer> indIdList = entry.getValue();
			// Each family is loaded once, together with its indicator ids, so that
			// FamilyComparator can order the keys.
			Family family = cnrdatabase.getFamilyById(familyId, indIdList, dbReadable);
			familyList.put(familyId, family);

		}
		List<Integer> cles = new ArrayList<Integer>(familyList.keySet());
		// The sorted keys set the order in which the family blocks are stacked.
		Collections.sort(cles, new FamilyComparator(familyList));

		// creation des onglets par familes
		for (final Integer id : cles) {
			final Family family = familyList.get(id);
			// si famille à afficher
			if (family.getDisplayed() == 1) {

				// Families whose displayed flag is not 1 get no block at all.
				List<Integer> indList = indicatorFamily.get(id);

				Iterator<Integer> itIndicator = indList.iterator();
				// Indicators are keyed by id, so an id listed twice yields a single row. The map
				// only serves to order the ids with IndicatorComparator; the row loop loads each
				// indicator again by id.
				Map<Integer, Indicator> IndicatorList = new HashMap<Integer, Indicator>();
				while (itIndicator.hasNext()) {
					Integer idIndicator = itIndicator.next();
					Indicator ind = cnrdatabase.getIndicatorById(idIndicator, dbReadable);
					IndicatorList.put(idIndicator, ind);
				}
				List<Integer> clesIndicator = new ArrayList<Integer>(IndicatorList.keySet());
				Collections.sort(clesIndicator, new IndicatorComparator(IndicatorList));

				// One vertical, shaped block per family, appended to the container only after all
				// its rows are added.
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				Resources res = getResources();
				Drawable shape = res.getDrawable(R.drawable.indicators_shape);
				layout.setBackgroundDrawable(shape);

				// creation des lignes indicators
				boolean first_element=true;
				for (final Integer idIndicator : clesIndicator) {
					final Indicator indicator = cnrdatabase.getIndicatorById(idIndicator, dbReadable);
					
					RelativeLayout layoutItemIndicator = new RelativeLayout(this);
					// Fixed row height of 50 (pixels, as a raw int).
					layoutItemIndicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 50));


					// Builds the first day of the navigated month at midnight. getVariationOrValue
					// looks dates up by exact equality in a TreeMap, so a leftover time of day
					// would make every lookup miss.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DATE, 1);
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					Date dateNavig = calendar.getTime();


					// nom de l'indicateur
					TextView titleIndicatorView = new TextView(this);
					titleIndicatorView.setTextAppearance(this, android.R.attr.textAppearanceListItem);
					titleIndicatorView.setTextColor(Color.BLACK);
					titleIndicatorView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

					titleIndicatorView.setGravity(Gravity.LEFT);
					titleIndicatorView.setText(indicator.getShortdesc());
					RelativeLayout.LayoutParams paramsNameIndicator = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					paramsNameIndicator.setMargins(7, 0, 0, 0);

					titleIndicatorView.setLayoutParams(paramsNameIndicator);

					// valeur de l'indicateur
					TextView variationView = new TextView(this);
					variationView.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));                	
					// The imported LayoutParams is RelativeLayout.LayoutParams, so this cast
					// holds.
					RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) variationView.getLayoutParams();
					params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// The right margin of 70 leaves space for the arrow image, which is also
					// aligned to the parent's right edge.
					params2.setMargins(0, 15, 70, 0);
					variationView.setLayoutParams(params2);


					variationView.setTextAppearance(this, android.R.attr.textAppearanceListItemSmall);
					variationView.setTextColor(getResources().getColor(R.color.purple));


					// recuperation  TreeMap<Date,Float> des valeurs de l'indicateur à partir de IndicatorValue
					final TreeMap<Integer, TreeMap<Date, Float>> mapIndicatorValues = cnrdatabase.getIndicatorValues(dbReadable, indicator.get_id());

					// getIndicatorValues returns a map keyed by indicator id; only this
					// indicator's date-to-value series is formatted.
					variationView.setText(getVariationOrValue(mapIndicatorValues.get(indicator.get_id()), dateNavig, displayMode, yearBase100, monthBase100, indicator.getUnit(), indicator.getDecimales()));

					// bouton affichant les valeurs des indicateurs dans l'onglet courant
					ImageView imageButton = new ImageView(this);
					Drawable image = getResources().getDrawable(R.drawable.fleche_suivant);
					imageButton.setBackgroundDrawable(image);
					imageButton.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));                	
					RelativeLayout.LayoutParams paramsButton = (RelativeLayout.LayoutParams) imageButton.getLayoutParams();
					paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					paramsButton.addRule(RelativeLayout.RIGHT_OF, variationView.getId());
					paramsButton.setMargins(0, 10, 20, 0);
					imageButton.setLayoutParams(paramsButton);

					// A 1-pixel gray line goes into the block before every row except the first.
					if(!first_element)
						{
        						View separator = new View(this);
        						separator.setBackgroundColor(getResources().getColor(R.color.separator_gray));
				        		separator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
        					layout.addView(separator);
        				}
					layoutItemIndicator.addView(titleIndicatorView);
					layoutItemIndicator.addView(variationView);
					layoutItemIndicator.addView(imageButton);
					layout.addView(layoutItemIndicator);
					
					// The listener captures this row's final indicator, family and value map, so
					// each row opens the detail for its own indicator.
					layoutItemIndicator.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// affiche les valeurs en détail de l'indicateur
							Intent intent = new Intent(FamilyActivity.this, IndicatorVariationActivity.class);        							
							intent.putExtra("indicator_id", indicator.get_id());
							intent.putExtra("indicator_name", indicator.getName());
							intent.putExtra("family_id", family.get_id());
							intent.putExtra("family_name", family.getName());
							// The value map goes to the detail screen under "mapIndicatorValues".
							intent.putExtra("mapIndicatorValues", mapIndicatorValues.get(indicator.get_id()));
							startActivity(intent);
							
						}
					});
					first_element=false;
				}
				allIndicators.addView(layout);
			}
		}
	}


	// permet de passer,selon displayMode,d'affichage de valeur en base 100 à variation
	private String getVariationOrValue(TreeMap<Date, Float> mapDateValue, Date date, int pref, int yearBase100,
			int monthBase100, String unit, int decimales){
		// Returned as "---" whenever a needed value is missing or pref is not 1, 2 or 3.
		String result, res;

		result="---";
		switch(pref)
		{
		// affichage en base 100
		case 1:   			
			// Value of the navigated month; it may be null when nothing is stored for it.
			Float valueTemp=mapDateValue.get(date);

			// Keeps the day and time of date and swaps in the base month and year. For example, 1
			// March 2012 with base December 2000 gives 1 December 2000 at midnight.
			Calendar calendarBase100 = Calendar.getInstance();
			calendarBase100.setTime(date);
			calendarBase100.set(Calendar.MONTH, monthBase100);
			calendarBase100.set(Calendar.YEAR, yearBase100);
			Date base100Date = calendarBase100.getTime();

			Float value, base100Value=0f;

			// Both the base month and the current month need stored values, even when a unit is
			// shown.
			if(mapDateValue.get(base100Date)!=null)
			{	
				base100Value=mapDateValue.get(base100Date);
				if(valueTemp!=null)
				{
					value=valueTemp;
					// With a unit, the raw value is shown with four decimals and the unit. Without
					// one, the value is rebased: 110.5 against a base of 85 gives 130.0, shown as
					// "130,00". The dot-to-comma replace gives a comma decimal separator.
					if(unit.length()>0)
					{
						result=String.format("%.4f", value).replace(".",",");
						result+=" "+unit;
					}				
					else 
					{
						result=String.format("%.2f", (value/base100Value*100)).replace(".",",");
					}

				}
			}
			break;
			// affichage en variation par rapport au mois précédent
		case 2:
			// Needs a stored value for the navigated month; otherwise the result stays "---".
			if(mapDateValue.get(date)!=null)
			{
				float resultat=mapDateValue.get(date);			
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);		
				// January wraps to December of the year before, since getMaximum(MONTH) is
				// DECEMBER on a Gregorian calendar. For example, 1 January 2013 becomes 1 December
				// 2012.
				if(calendar.get(Calendar.MONTH)==Calendar.JANUARY){
					calendar.set(Calendar.MONTH, calendar.getMaximum(Calendar.MONTH));
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
				}
				else{
					calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1); 
				}	
				Date previousMonth = calendar.getTime();

				Float valuePreviousMonth = 0f;
				// si valeur enregistrée pour le mois
				if(mapDateValue.get(previousMonth)!=null)
				{
					valuePreviousMonth=mapDateValue.get(previousMonth);					
					// Percent change from the previous month: 102 against 100 gives 2.0, shown as
					// "+ 2,00 %".
					resultat=100*((resultat/valuePreviousMonth)-1);
					// Only positive results get the "+ " prefix, so 0 shows as "0,00 %" and -1.5
					// as "-1,50 %".
					if(resultat>0)
					{
						res=String.format("%.2f", resultat).replace(".",",");
						result="+ "+res+" %";
					}
					else
					{
						res=String.format("%.2f", resultat).replace(".",",");
						result=res+" %";
					}
				}
			}   				
			break;
			// affichage en variation par rapport au même mois de l'année précédente
		case 3:
			if(mapDateValue.get(date)!=null)
			{
				float resultat=mapDateValue.get(date);			
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);		
				// Same month one year earlier. The date is the first of the month, so changing the
				// year never shifts the day.
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);

				Date lastYear = calendar.getTime();

				Float valuePreviousYear = 0f;
				// si valeur enregistrée pour cette année
				if(mapDateValue.get(lastYear)!=null)
				{
					valuePreviousYear=mapDateValue.get(lastYear);				
					// For example, 95 against 100 gives -5.0, shown as "-5,00 %".
					resultat=100*((resultat/valuePreviousYear)-1);

					if(resultat>0)
					{
						res=String.format("%.2f", resultat).replace(".",",");
						result="+ "+res+" %";
					}
					else
					{
						res=String.format("%.2f", resultat).replace(".",",");
						result=res+" %";
					}
				}
			}   				
			break;
		}
		return result;
	}

	// les initialisations des labels 
	public void initLabels(){

		// Reads the same preferences as displayListViewIndicators to fill the header and footer
		// labels.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int displayMode = settings.getInt("displayMode", 1);
		int yearBase100 = settings.getInt("year100", 2000);
		int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);
		int day100 = settings.getInt("day100", 1);
		TextView textLabelTop = (TextView)findViewById(R.id.textViewlabelTop);
		TextView textLabelBottom = (TextView)findViewById(R.id.textViewlabelBottom);

		// A mode outside 1 to 3 leaves the top label as the layout defines it.
		if(displayMode==1)
		{
			textLabelTop.setText(R.string.label_indicator_value_display);
		}
		else if(displayMode == 2)
		{
			textLabelTop.setText(R.string.label_previous_month_variation_display);
		}
		else if(displayMode==3)
		{
			textLabelTop.setText(R.string.label_previous_year_variation_display);
		}

		// Months is indexed by Calendar month, so monthBase100 must be 0 to 11 or the array access
		// throws.
		IndicatorPrefsActivity.Months months = IndicatorPrefsActivity.Months.values()[monthBase100];
		String monthLabel = months.toString();
		// Only the default base of December 2000 is labelled as the CNR base; any other month and
		// year is labelled as a custom base.
		if(monthLabel.equalsIgnoreCase("Décembre")&& yearBase100==2000)
		{
			textLabelBottom.setText("Base 100 : Base CNR "+ monthLabel + " 2000");
		}
		else
		{
			textLabelBottom.setText("Base 100 : Base personnalisée  " + monthLabel + " " + yearBase100);
		}

		// remplir les labels
		TextView textViewMonth = (TextView)findViewById(R.id.textViewDateMonth);
		TextView textViewYear = (TextView)findViewById(R.id.textViewDateYear);
		// Reads the month field, so displayListViewIndicators must have set it first.
		IndicatorPrefsActivity.Months displayedMonth= IndicatorPrefsActivity.Months.values()[month];
		textViewMonth.setText(displayedMonth.toString());
		textViewYear.setText(String.valueOf(year));
	}

	/**
	 * Takes a View, so it can serve as a click handler. January steps back to December of the year
	 * before, and any other month moves back by one.
	 */
	public void previousDate(View view)
	{
		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(month==Calendar.JANUARY)
		{
			editor.putInt("month", Calendar.DECEMBER);
			editor.putInt("year", year-1);
		}
		else
		{	
			editor.putInt("month", month-1);
		}
		// commit writes synchronously, so displayListViewIndicators reads the new month back from
		// preferences right away.
		editor.commit();
		// Reloading the layout empties the block container; without it the new rows would be added
		// after the old ones.
		setContentView(R.layout.activity_family);
		int family_id = getIntent().getIntExtra("family_id", 0);
		displayListViewIndicators(dbReadable,family_id);
		dbReadable.close();
	}	

	/**
	 * December moves forward to January of the next year: month 11 of 2012 becomes month 0 of
	 * 2013. Any other month moves forward by one.
	 */
	public void nextDate(View view)
	{
		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		if(month==Calendar.DECEMBER){
			editor.putInt("month", Calendar.JANUARY);
			editor.putInt("year", year+1);
		}
		else
		{	
			editor.putInt("month", month+1);    			
		}
		editor.commit();
		// A fresh layout keeps the rebuilt rows from piling onto the previous month's rows.
		setContentView(R.layout.activity_family);
		int family_id = getIntent().getIntExtra("family_id", 0);
		displayListViewIndicators(dbReadable,family_id);
		dbReadable.close();
	}
}
