/*
 * Shows the three most recent news items from a feed in a list, with tabs leading to the two other
 * sections. onCreate starts the background task only when a connected network is reported;
 * otherwise it makes the network alert layout visible. The task fetches entries through
 * ContainerData.getFeeds, orders them by parsed publication date and keeps the newest three. Its
 * UI-thread callback binds them to the list, and tapping an item opens the details screen with the
 * item's title.
 */
package com.melnenix.android.cnr.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.rss.ContainerData;
import com.melnenix.android.cnr.rss.Entry;
import com.melnenix.android.cnr.rss.ListFeedAdapter;
import com.melnenix.android.cnr.util.TreeMapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeMap;

public class InfosActivity extends BaseActivity {
		/**
		 * Set in onCreate before the network check.
		 */
		ConnectivityManager connectivityManager;
                @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_infos);                
                this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The feed is only loaded when a network connection is available
            	NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();
            	// getActiveNetworkInfo returns null when no network is active, so both checks are
            	// needed before starting the task.
            	if (activeNetwork != null && activeNetwork.isConnected()) {
                    new rssPlayer().execute();                            
            	}else{
                    RelativeLayout alertNetworkLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutNetworkAlert);
                    alertNetworkLayout.setVisibility(View.VISIBLE);
            	}
            }

            @Override
    	    protected void onResume() {
    	    	super.onResume();
    	        ActionBar mActionBar = getSupportActionBar();
    	} 


    	@Override
    	public boolean onCreateOptionsMenu(Menu menu) {
			// Adds Actionbar
    		ActionBar actionBar = getSupportActionBar();
    		// Adds tabs
    		actionBar.addTab(actionBar.newTab().setText("Les \nindicateurs").setTabListener(this), false);
			actionBar.addTab(actionBar.newTab().setText("Indexation \ngazole").setTabListener(this), false);
			// The boolean marks only the third tab as selected, which shows this screen as the
			// current section.
			actionBar.addTab(actionBar.newTab().setText("Les infos \ndu CNR").setTabListener(this), true);
	    	// Sets tab style
	    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    	actionBar.show();
    		return super.onCreateOptionsMenu(menu);
    	}
    	
    	@Override
		public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
			// show the given tab
			// Tabs 0 and 1 open the other sections without a transition animation. Tab 2 is this
			// screen.
			if(tab.getPosition()==0){
				Intent intentIndicators = new Intent(InfosActivity.this, AllIndicatorsActivity.class);
				intentIndicators.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentIndicators);
			}else if (tab.getPosition()==1){
				Intent intentIndexation = new Intent(InfosActivity.this, IndexationActivity.class);
				intentIndexation.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentIndexation);
			}
		}

		public class TabListener implements ActionBar.TabListener {

			@Override
			public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
				
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab,
					android.support.v4.app.FragmentTransaction ft) {
				
			}

			@Override
			public void onTabReselected(
					ActionBar.Tab tab,
					android.support.v4.app.FragmentTransaction ft) {
				
			}
		}
    	
    	/**
    	 * No item is handled here; every selection goes to the superclass.
    	 */
    	@Override
    	public boolean onOptionsItemSelected(MenuItem item) {
    		switch (item.getItemId()) {
    	    default:
    	        break;
    		}
    		return super.onOptionsItemSelected(item);
    	}
    	
    	/**
    	 * Fetching and sorting run in doInBackground off the UI thread; onPostExecute then binds
    	 * the result on the UI thread. The list returned by getFeeds is cleared and refilled in
    	 * place as the result.
    	 */
    	public class rssPlayer extends AsyncTask<Void, Integer, ArrayList>{
    		public static final String INIT_RSS = "Lancement tâche asynchrone";

    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    		}
    		
    		@Override
    		protected void onProgressUpdate(Integer... values) {
    			super.onProgressUpdate(values);
    		}
    		

    		@Override
    		protected ArrayList doInBackground(Void... params) {
    			ArrayList entries = ContainerData.getFeeds();
				Iterator it = entries.iterator();
				// The pattern matches the usual feed publication date form; Locale.ENGLISH lets
				// day and month abbreviations parse whatever the device language.
				SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
				Date mDate;
				// Tri des articles par date de publication
				TreeMap<Date, Entry> mapSorted = new TreeMap<Date, Entry>();
				Entry object = null;

				while(it.hasNext()) {
					object = (Entry)it.next();
					try {
						// An entry whose date fails to parse is left out of the map, and an entry
						// with the same date as an earlier one replaces it, so fewer entries than
						// fetched can remain.
						mDate = formatter.parse(object.getPubDate());
						mapSorted.put(mDate, object);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Log.e("RSSPlayer", object.toString());
				}

				// Keeps the three most recent articles
		    	SortedSet<Date> navig = TreeMapUtils.getDescendingKeySet(mapSorted);  
		    	Iterator<Date> iter = navig.iterator();

		    	int cpt = 0;
				Date cdate;
				// The fetched list is reused as the result, now holding only the kept entries,
				// newest first.
				entries.clear();
		    	// Stops after three entries or when the keys run out, so a short feed gives a
		    	// shorter list and an empty feed an empty one.
		    	while (cpt<3 && iter.hasNext()) {
						cdate = iter.next();
						entries.add(mapSorted.get(cdate));
		    		cpt++;
		    	}
				return entries;
    		}

    		@Override
    		protected void onPostExecute(ArrayList result) {
    			super.onPostExecute(result);
    				
    			ListFeedAdapter lfa = new ListFeedAdapter(getApplicationContext(), result);
    			ListView lv = (ListView) findViewById(R.id.listViewInfos);
    	    	lv.setAdapter(lfa);
    			// Looks up the same ListView again, now to attach the click handler.
    			ListView listView = (ListView) findViewById(R.id.listViewInfos);
    			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView parent, View v, int position, long id) {
    					Intent viewEntry = new Intent(getApplicationContext(), InfosDetailsActivity.class);
        	    	    // The details screen receives the tapped position and the title with
        	    	    // spaces turned into underscores, so "Prix du gazole" becomes
        	    	    // "Prix_du_gazole".
        	    	    viewEntry.putExtra("position", position);
        	    	    TextView c = (TextView)v.findViewById(R.id.textViewNewsTitle);
        	    	    String newsTitle = c.getText().toString().replace(" ", "_");
        	    	    viewEntry.putExtra("newsTitle", newsTitle);
        				startActivity(viewEntry);
    				}
    			});
    		} 
    	}
    	
}
