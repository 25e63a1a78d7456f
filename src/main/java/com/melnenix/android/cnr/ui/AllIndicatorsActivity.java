/*
 * Builds a screen that lists indicator families and their selected indicators for one navigated
 * month. Each indicator shows either a base-100 figure or a month-on-month or year-on-year
 * percentage, chosen by a display mode stored in private SharedPreferences.
 * displayListViewIndicators reads the mode, the base-100 month and year and the navigated year and
 * month from preferences into fields, and has initLabels refresh the header. It then groups
 * indicator ids by family from the database, sorts families and indicators, and adds views to a
 * container. previousDate and nextDate store the shifted month and rebuild the whole screen, so
 * the preferences hold the navigated date and the fields are copies of it.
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
import com.melnenix.android.cnr.ui.IndicatorPrefsActivity.Months;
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

/**
 * Passed as the tab listener in onCreateOptionsMenu, so the tab callbacks overridden below are
 * what react to tab changes.
 */
public class AllIndicatorsActivity extends BaseActivity{

	private SimpleCursorAdapter adapter;
	/**
	 * Name of the private preferences file holding the display mode, the base-100 month and year
	 * and the navigated year and month; every read and write in this class uses it.
	 */
	public final static String PREFS_NAME = "PréférencesLesIndicateurs";
	/**
	 * Navigated year, reloaded from preferences on every rebuild and read by initLabels,
	 * previousDate and nextDate.
	 */
	public int year;
	/**
	 * Navigated month as a zero-based Calendar month: it is compared with Calendar.JANUARY and
	 * DECEMBER and used as an index into the Months constants.
	 */
	public int month;
	
	/**
	 * Replaced by a new instance in previousDate and nextDate; initLabels and
	 * displayListViewIndicators call maxDateChecked on it.
	 */
	private CNRDatabase cnrdatabase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle("");

		setContentView(R.layout.activity_allindicators);
		
		// All queries and view building happen synchronously inside displayListViewIndicators, and
		// the click listeners keep only loaded objects, so the database can be closed right after.
		cnrdatabase = new CNRDatabase(getApplicationContext());	
		SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();
		
		displayListViewIndicators(dbReadable);
	
		dbReadable.close();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    ActionBar bar = getSupportActionBar();

	    
	    // Tabs are added here rather than in onCreate; position 0 is this screen, and
	    // onTabSelected ignores it, so preselecting it starts nothing.
	    bar.addTab(bar
                .newTab()
                .setText("Les \nindicateurs")
                .setTabListener(this), true);
        bar.addTab(bar.newTab()
                .setText("Indexation \ngazole")
                .setTabListener(this), false);
        bar.addTab(bar.newTab()
                .setText("Les infos \ndu CNR")
                .setTabListener(this), false);
        
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        bar.setDisplayShowTitleEnabled(false);
        bar.show();
	        
	    // The inflated menu holds the preferences button handled in onOptionsItemSelected.
	    getSupportMenuInflater().inflate(R.menu.activity_allindicators, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the preferences button is consumed (true); any other item returns false so it is
	    // not treated as handled here.
	    boolean result = true;
	    switch (item.getItemId()) {
	    case R.id.pref_ind_button:
	    	Intent i = new Intent(this, IndicatorPrefsActivity.class);
	    	startActivity(i);
	       result = true;
	        break;
	    default:
	        result = false;
	    }

	    return result;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		// Position 0 is this screen, so only positions 1 and 2 start another activity; any other
		// position does nothing.
		if (tab.getPosition() != 0) {
			
			if (tab.getPosition() == 1) {
				Intent intentIndexation = new Intent(this, IndexationActivity.class);    		    			
				startActivity(intentIndexation);
			} else if (tab.getPosition() == 2) {
				Intent intentInfos = new Intent(this, InfosActivity.class);    		    			
				startActivity(intentInfos);
			}
		}
	}

	/**
	 * Reselecting a tab has no effect.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		
	}
	
	
	// Display the list on the screen
	private void displayListViewIndicators(SQLiteDatabase dbReadable) {
		
		// Preferences are reread on each rebuild, so changes saved by previousDate, nextDate or
		// the preferences screen apply the next time the list is built.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		//Préférence de navigation entre les différents affichage (valeur/variation par rapport à...).
		int displayMode = settings.getInt("displayMode", 1);
		
		//Préférence de la base 100
		int yearBase100 = settings.getInt("year100", 2000);
		// The default base, December 2000, is the pair that initLabels labels as the CNR base; any
		// other stored pair is labelled as custom.
		int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);
		//Nous n'avons pas besoin du jour
		int dayBase100 = settings.getInt("day", 1);
		
		// Without a stored year and month the screen opens on the latest month given by
		// maxDateChecked; once navigation stores values, those win.
		year = settings.getInt("year", cnrdatabase.maxDateChecked().get(Calendar.YEAR));
		month = settings.getInt("month", cnrdatabase.maxDateChecked().get(Calendar.MONTH));
	
		
		// Must run after year and month are assigned, since initLabels reads both fields.
		initLabels();
		
		//Construction de la Map <IdFamille,List<IdIndicateur>>
		Cursor cursorFamilyIndicator= cnrdatabase.fetchFamilyIndicator(dbReadable);
		// Maps a family id, from cursor column 1, to its indicator ids, from column 2; HashMap
		// order is unspecified, hence the sorts below.
		Map<Integer,List<Integer>> indicatorFamily = new HashMap<Integer, List<Integer>>();
		
		// An empty cursor leaves the map empty, so no family is displayed.
		if (cursorFamilyIndicator.moveToFirst()) {
    		do{
    			int familyId= cursorFamilyIndicator.getInt(1);
    			int indid = cursorFamilyIndicator.getInt(2);
    			List<Integer> listIndid = new ArrayList<Integer>();
    			// The first row of a family creates its list, and later rows append to that same
    			// list; for example rows (5,10), (5,11), (7,12) give {5:[10,11], 7:[12]}.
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
		// Closed before any view is built; only the map is used from here on.
		cursorFamilyIndicator.close();
	
		LinearLayout allIndicators = (LinearLayout) findViewById(R.id.linearLayoutAllIndicators);

		
	
		Iterator<Map.Entry<Integer, List<Integer>>> it = indicatorFamily.entrySet().iterator();
		Map<Integer, Family> familyList = new HashMap<Integer, Family>();
		
		while (it.hasNext()) {
			Map.Entry<Integer,List<Integer>> entry= it.next();
			
			Integer familyId = entry.getKey();
			List<Integer> indIdList = entry.getValue();
			// The family is loaded together with its indicator ids, then stored by id for sorting.
			Family family = cnrdatabase.getFamilyById(familyId, indIdList, dbReadable);
			familyList.put(familyId, family);
		}
		
		// On trie les familles donc sur leur ordre d'affichage
		List<Integer> cles = new ArrayList<Integer>(familyList.keySet());
		// FamilyComparator receives the id-to-family map, so it can order the id keys by family
		// data.
		Collections.sort(cles, new FamilyComparator(familyList));
			
		Iterator<Integer> itFamily = cles.iterator();
		while (itFamily.hasNext()) {
			
			Integer idFamily = itFamily.next();
			final Family family = familyList.get(idFamily);

			//S'il y a au moins un élément à afficher de la famille
			//alors on affiche le titre de la famille puis les donnees
			if (family.getDisplayed() == 1) {
				
				//On stock les indicateurs et leurs identifiants.			
				List<Integer> indList = indicatorFamily.get(idFamily);
				Iterator<Integer> itIndicator =  indList.iterator();			
				// Keyed by indicator id, so a repeated id in the family list ends up as one row.
				Map<Integer,Indicator> IndicatorList = new HashMap<Integer,Indicator>();			
				
				
				while (itIndicator.hasNext()) {	
		   			Integer idIndicator = itIndicator.next();
		   			Indicator ind = cnrdatabase.getIndicatorById(idIndicator, dbReadable);
		   			IndicatorList.put(idIndicator, ind);			
				}
				
				// Tris des indicateurs d'une même famille sur leur ordre d'affichage
				List<Integer> clesIndicator = new ArrayList<Integer>(IndicatorList.keySet());
		   		// Indicators within a family are ordered by IndicatorComparator over the same
		   		// id-keyed map.
		   		Collections.sort(clesIndicator, new IndicatorComparator(IndicatorList));

				// On crée le layout de la famille
				LinearLayout layoutFamily = new LinearLayout(this);
				layoutFamily.setOrientation(LinearLayout.VERTICAL);
				// These params, with their 30-pixel bottom margin, are passed with the indicators
				// box at the addView call below and space each family from the next.
				LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
		                LinearLayout.LayoutParams.FILL_PARENT);
				params.setMargins(0,0,0,30);
				
				
				// On crée le layout des indicateurs de la famille.
				LinearLayout layout= new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams((new RelativeLayout.LayoutParams(
	                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)));
				
				// On modifie la couleur de fond
				Resources res = getResources();
			   	// The shaped background is set on the box holding the indicator rows, not on the
			   	// family title.
			   	Drawable shape = res.getDrawable(R.drawable.indicators_shape);
			   	layout.setBackgroundDrawable(shape);
			   	

		        
				// On définie le nom de la famille
				TextView titleView = new TextView(this);
				titleView.setLayoutParams((new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.WRAP_CONTENT,
	                        RelativeLayout.LayoutParams.WRAP_CONTENT)));
				titleView.setPadding(7, 0, 0, 0);
				titleView.setTextSize(17);
				titleView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
				titleView.setTextColor(getResources().getColor(R.color.purple));
				titleView.setText(family.getName());
				
				
				// On ajoute la famille
				layoutFamily.addView(titleView);
				// Title first, then the rows box, so the name sits above its indicators.
				layoutFamily.addView(layout, params);
				
				
				//On crée les lignes des indicateurs
				boolean first_element = true;
				//On parcours tout les indicateurs des listes
				for (Integer idIndicator : clesIndicator) {
					
					final Indicator indicator = cnrdatabase.getIndicatorById(idIndicator, dbReadable);
					
					//On le crée qu'si l'indicateur doit être affiché.
					if (indicator.getSelected() == 1) {
						//Layout de l'indicateur
						final RelativeLayout layoutItemIndicator = new RelativeLayout(this);
						layoutItemIndicator.setLayoutParams((new RelativeLayout.LayoutParams(
	                            LayoutParams.FILL_PARENT, 50)));
					
						// Builds the first of the navigated month at midnight, because
						// getVariationOrValue looks values up by exact Date key and any leftover
						// time of day would miss.
						Calendar calendar = Calendar.getInstance();
						// Day is fixed at 1 so that, for example, a current date on the 31st does
						// not spill into the next month when the navigated month is shorter.
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						
						// Calendar navigation
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month);
						
						// We create the date to have the right values
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						Date dateNavig = calendar.getTime();
						
						//Titre de l'indicateur
						TextView titleIndicatorView = new TextView(this);
							
						titleIndicatorView.setTextAppearance(this, android.R.attr.textAppearanceListItem );
						titleIndicatorView.setTextColor(Color.BLACK);
						titleIndicatorView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
						titleIndicatorView.setGravity(Gravity.LEFT);
						
						titleIndicatorView.setText(indicator.getShortdesc());
						LayoutParams paramsNameIndicator = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT);
						paramsNameIndicator.setMargins(7,0,0,0);
					
						titleIndicatorView.setLayoutParams(paramsNameIndicator);
						
						//Valeur ou x% de variation en fonction des préférences
						TextView variationView = new TextView(this);
						variationView.setTextAppearance(this, android.R.attr.textAppearanceListItemSmall );
						variationView.setTextColor(getResources().getColor(R.color.purple));
						RelativeLayout.LayoutParams paramsVal = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, 
	                            LayoutParams.WRAP_CONTENT);
		                // Right-aligned with a 70-pixel right margin, which leaves room for the
		                // arrow placed at the right edge with a 20-pixel margin.
		                paramsVal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		                
		                
		                paramsVal.setMargins(0,15,70,0);
					
						variationView.setLayoutParams(paramsVal);
						
							
						// The result is keyed by indicator id, with an inner date-to-value map;
						// only this indicator's entry is used, both for the text and for the click
						// extra.
						final TreeMap<Integer, TreeMap<Date, Float>> mapIndicatorValues = cnrdatabase.getIndicatorValues(dbReadable, indicator.get_id());
						
						variationView.setText(getVariationOrValue(
								mapIndicatorValues.get(indicator.get_id()), 
								dateNavig, 
								displayMode, 
								yearBase100,
								monthBase100,
								indicator.getUnit(),
								indicator.getDecimales()));
						
						
						// On va créer l'image
						final ImageView imageButton = new ImageView(this);
						Drawable image = getResources().getDrawable(R.drawable.fleche_suivant);
						imageButton.setBackgroundDrawable(image);
						imageButton.setLayoutParams(new RelativeLayout.LayoutParams(
	                            LayoutParams.WRAP_CONTENT,
	                            LayoutParams.WRAP_CONTENT));
						RelativeLayout.LayoutParams paramsButton = (RelativeLayout.LayoutParams)imageButton.getLayoutParams();
		                paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		                paramsButton.addRule(RelativeLayout.RIGHT_OF, variationView.getId());
		                paramsButton.setMargins(0,10,20,0);
		                imageButton.setLayoutParams(paramsButton);	
		                
		                
		                // On ajoute les éléments de la ligne
		                if (first_element != true) {
		                	View separator = new View(this);
				        	separator.setBackgroundColor(getResources().getColor(R.color.separator_gray));
			                separator.setLayoutParams(new RelativeLayout.LayoutParams(
	                             LayoutParams.FILL_PARENT, 1));
			                layout.addView(separator);
		                }
		                
		                layoutItemIndicator.addView(titleIndicatorView);
		                layoutItemIndicator.addView(variationView);
		                layoutItemIndicator.addView(imageButton);
		                layout.addView(layoutItemIndicator);

		                first_element = false;		                

		                // Opens IndicatorVariationActivity with the indicator id, its name and its
		                // date-to-value TreeMap, passed as a Serializable extra.
		                layoutItemIndicator.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {

					 			Intent intent = new Intent(AllIndicatorsActivity.this, IndicatorVariationActivity.class);
					 			intent.putExtra("indicator_id", indicator.get_id());
					 			intent.putExtra("indicator_name", indicator.getName());
			 					intent.putExtra("mapIndicatorValues", mapIndicatorValues.get(indicator.get_id()));
				 				startActivity(intent);
							}
						});
					
					}	
				}	
				
				//Layout tous pour aller sur l'onglet de la famille
				final RelativeLayout layoutAllIndicator = new RelativeLayout(this);
				// The "Tous..." row opens FamilyActivity for this family by id and name.
				layoutAllIndicator.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
			 			Intent intent = new Intent(AllIndicatorsActivity.this, FamilyActivity.class);
			 			intent.putExtra("family_id", family.get_id());
						intent.putExtra("family_name", family.getName());
		 				startActivity(intent);
					}
				});
				
				TextView allView = new TextView(this);
				
				LayoutParams paramsAllIndicator = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 50);

				paramsAllIndicator.setMargins(7,0,0,0);
				allView.setLayoutParams(paramsAllIndicator);
			
				allView.setTextAppearance(this, android.R.attr.textAppearanceListItem );
				allView.setTextColor(Color.BLACK);
				allView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
				allView.setGravity(Gravity.LEFT);
				allView.setText("Tous...");
				
				View separatorAll = new View(this);
	        	separatorAll.setBackgroundColor(getResources().getColor(R.color.separator_gray));
		        separatorAll.setLayoutParams(new RelativeLayout.LayoutParams(
	                     LayoutParams.FILL_PARENT,1));
	        	        
				// On va créer l'image
				ImageView imageButtonAll = new ImageView(this);
				Drawable image = getResources().getDrawable(R.drawable.fleche_suivant);
				imageButtonAll.setBackgroundDrawable(image);
				imageButtonAll.setLayoutParams(new RelativeLayout.LayoutParams(
	                  LayoutParams.WRAP_CONTENT,
	                  LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams paramsButtonAll = (RelativeLayout.LayoutParams)imageButtonAll.getLayoutParams();
			    paramsButtonAll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			    paramsButtonAll.setMargins(0,10,20,0);
			    imageButtonAll.setLayoutParams(paramsButtonAll);	
			    
			    layoutAllIndicator.addView(allView);
			    layoutAllIndicator.addView(imageButtonAll);
			    // This separator is always added, so it is the box's first child when a family has
			    // no selected indicators.
			    layout.addView(separatorAll);
			    layout.addView(layoutAllIndicator);

			    // Families are added only after all their rows, in sorted key order.
			    allIndicators.addView(layoutFamily);
			}
		}
	}
	
	
	// On trie en fonction des préférences de navigation
	private String getVariationOrValue(TreeMap<Date, Float> mapDateValue, Date date ,int pref, int yearBase100, int monthBase100, String unit, int decimales) {
		// Returned unchanged when the mode is not 1, 2 or 3 or when a needed value is missing from
		// the map.
		String noResult = "---";

		//On regarde la préférence sélectionnée
		switch (pref) {
			// Mode 1 looks up the base-100 date, which keeps the day and time of the navigated
			// date with the base month and year. The base value must exist even when the unit
			// branch ignores it. With a unit, the raw value is shown with four decimals and the
			// unit. Otherwise it shows value divided by base times 100: 123.4 over 100.0 gives
			// 123.40, shown as "123,40".
			case 1 :{
				//on prend l'indice de base 100
				Calendar calendarBase100 = Calendar.getInstance();
				calendarBase100.setTime(date);
				calendarBase100.set(Calendar.MONTH, monthBase100);
				calendarBase100.set(Calendar.YEAR, yearBase100);
				Date base100Date = calendarBase100.getTime();
				Float base100Value = 0f;
				//On récupère la valeur de l'indice et celle de la date qu'on souhaite
				if (mapDateValue.get(base100Date) != null) {
					
					base100Value = mapDateValue.get(base100Date);
					Float value = 0f;
					if (mapDateValue.get(date) != null) {
						value = mapDateValue.get(date);
						if (unit.length() > 0) {
							String res = String.format("%.4f", value);
							// Only a dot is turned into a comma here, giving the comma decimal
							// separator used by every figure this method formats.
							res = res.replace(".", ",");
						
							noResult = res + " " + unit;	
						} else {
							String res = String.format("%.2f", ((value/base100Value)*100));
							res = res.replace(".", ",");
						
							noResult = res;	
						}
						
					}
				}
				break;
			}
			case 2 :{
				Float currentValue = 0f;
				if(mapDateValue.get(date) != null) {
					currentValue = mapDateValue.get(date);
					//on prend la date du mois précédent
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// January wraps to December of the year before, for example January 2013
					// becomes December 2012; any other month just steps back one.
					if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
						calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) - 1));
					} else {
						calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
					}
					Date previousMonth = calendar.getTime();
					Float previousMonthValue = 0f;
					//On récupère la valeur de l'indice et celle de la date qu'on souhaite
					if (mapDateValue.get(previousMonth) != null) {
						previousMonthValue = mapDateValue.get(previousMonth);
						Float value = 0f;
						// Percent change from the month before: 102 against 100 gives 2.0, shown
						// as "+ 2,00 %". 98 against 100 gives -2.0, shown as "-2,00 %", and zero
						// gets no plus sign.
						value = (currentValue/previousMonthValue - 1)*100;
						if (value > 0) {
							String res = String.format("%.2f", value);
							res = res.replace(".", ",");
						
							noResult =  "+ "+ res +" %";	
						} else {
							String res = String.format("%.2f", value);
							res = res.replace(".", ",");
						
							noResult = res +" %";	
						}
					}
				}
				break;
		}
			// Mode 3 compares the same month of the year before, using the same sign and format
			// rules as mode 2.
			case 3 :{
				//on prend la date de l'année précédente
				Float currentValue = 0f;
				if(mapDateValue.get(date) != null) {
					currentValue = mapDateValue.get(date);				
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// Only the year changes, so day and time stay equal to the navigated date and
					// the Date key can match exactly.
					calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) - 1));
					Date previousYear = calendar.getTime();
					Float previousYearValue = 0f;
					//On récupère la valeur de l'indice et celle de la date qu'on souhaite
					if (mapDateValue.get(previousYear) != null) {
						previousYearValue = mapDateValue.get(previousYear);
						Float value = 0f;
						value = (currentValue/previousYearValue - 1)*100;
						if (value > 0) {
							String res = String.format("%.2f", value);
							res = res.replace(".", ",");
						
							noResult = "+ "+ res +" %";	
						} else {
							String res = String.format("%.2f", value);
							res = res.replace(".", ",");
						
							noResult = res +" %";	
						}
					}
				}
				break;
			}
				
		}
		return noResult;
	}
	
	
	public void initLabels() {
		
		// Refreshes the header from preferences and from the year and month fields, so it has to
		// run after those fields are set.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		//Préférence de navigation entre les différents affichage (valeur/variation par rapport à...).
		int displayMode = settings.getInt("displayMode", 1);
		
		//Préférence de la base 100
		int yearBase100 = settings.getInt("year100", 2000);
		int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);
		//Nous n'avons pas besoin du jour
		int dayBase100 = settings.getInt("day100", 1);
		
		
		
		// The next arrow is hidden on the latest month, which is the only bound on nextDate. Each
		// rebuild calls setContentView first, so a freshly inflated arrow starts from the layout's
		// own setting.
		if ( (year == cnrdatabase.maxDateChecked().get(Calendar.YEAR)) && (month == cnrdatabase.maxDateChecked().get(Calendar.MONTH)) ) {
			ImageView imageViewNextDate= (ImageView)findViewById(R.id.imageButtonNext);
			imageViewNextDate.setVisibility(View.INVISIBLE);
		}
		
		TextView textLabelTop = (TextView) findViewById(R.id.textViewlabelTop);
		TextView textLabelBottom = (TextView) findViewById(R.id.textViewlabelBottom);

		
		// A mode other than 1, 2 or 3 leaves the top label as the layout has it.
		if (displayMode == 1) {
			textLabelTop.setText(R.string.label_indicator_value_display);
		} else if (displayMode == 2) {
			textLabelTop.setText(R.string.label_previous_month_variation_display);
		} else if (displayMode == 3) {
			textLabelTop.setText(R.string.label_previous_year_variation_display);
		}
		
		//Préférence de la base 100 (défaut = Base CNR)
		Months months = Months.values()[monthBase100];
		String monthLabel = months.toString();
		// December 2000, the default pair, is labelled as the CNR base; any other pair is labelled
		// as custom.
		if (monthLabel.equalsIgnoreCase("Décembre") && yearBase100 == 2000) {
			textLabelBottom.setText("Base 100 : Base CNR " + monthLabel +
													" " + yearBase100);
		} else {
			textLabelBottom.setText("Base 100 : Base personnalisée  "+ 
					monthLabel + " "  + 
					yearBase100);
		}
			
		TextView textViewMonth = (TextView)findViewById(R.id.textViewDateMonth);
		TextView textViewYear= (TextView)findViewById(R.id.textViewDateYear);
		
		// The navigated month is shown using the same Months indexing.
		Months monthDate = Months.values()[month];
		textViewMonth.setText(monthDate.toString());
		textViewYear.setText(String.valueOf(year));
	}
		

	
	public void previousDate(View view) {
		// Goes back one month by writing the new month to preferences instead of changing the
		// fields; displayListViewIndicators reads them back. For example, January 2013 stores
		// December and 2012. Otherwise only the month is written, and the year keeps its stored
		// value or the maxDateChecked default it was first read from.
		cnrdatabase = new CNRDatabase(getApplicationContext());
		
		final SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Keep in memory the year and month
		SharedPreferences.Editor editor = settings.edit();
		if (month == Calendar.JANUARY) {
			editor.putInt("month", Calendar.DECEMBER);
			editor.putInt("year", year - 1);

		} else {
			editor.putInt("month", month - 1);
		}

		// commit writes synchronously, so the rebuild below reads the new values.
		editor.commit();
		
		// Reinflating the layout empties the container and resets the header views; without it the
		// new families would be appended after the old ones.
		setContentView(R.layout.activity_allindicators);

		displayListViewIndicators(dbReadable);
	
		dbReadable.close();

	}

	public void nextDate(View view) {
		// Forward counterpart of previousDate: December stores January and the next year, and any
		// other month steps forward by one. Moving past the latest month is only prevented by the
		// arrow that initLabels hides.
		cnrdatabase = new CNRDatabase(getApplicationContext());	
		SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();


		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		

		// Keep in memory the year and month
		if (month == Calendar.DECEMBER) {

			editor.putInt("month", Calendar.JANUARY);
			editor.putInt("year", year + 1);

		} else {

			editor.putInt("month", month + 1);
		
		}
		// Committed before the rebuild so displayListViewIndicators sees the new month.
		editor.commit();
		
		// A fresh layout clears the previous rows and shows the next arrow again until initLabels
		// decides.
		setContentView(R.layout.activity_allindicators);

		displayListViewIndicators(dbReadable);
	
		dbReadable.close();
	}

	
}
