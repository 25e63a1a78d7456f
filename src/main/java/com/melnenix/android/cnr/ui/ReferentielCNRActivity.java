/*
 * Shows two lists of weighting values, of type "part" and "referentiel", read from CNRDatabase for
 * the indicator and start date kept in the "Dates calcul variation" preferences, and lets the user
 * pick one row to send back to IndexationActivity. onCreate loads those preferences into fields,
 * fills the subtitle, then calls displayRefPart once for each list type. Each call opens its own
 * readable database and binds either the query cursor or three fixed placeholder rows. Clicking a
 * row in one list unchecks every row of the other list, and a click on a cursor-backed row also
 * stores that row's value in refPonderation. The validate menu item sends refPonderation back with
 * the incoming startPrice, and openPartComment and openRefComment show each list's HTML note in a
 * dialog.
 */
package com.melnenix.android.cnr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.adapter.ReferentielListAdapter;
import com.melnenix.android.cnr.database.CNRDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ReferentielCNRActivity extends BaseActivity {

	/**
	 * Holds the adapter from the latest displayRefPart call that found rows, so after onCreate it
	 * is the referentiel list's adapter whenever both queries return data.
	 */
	private SimpleCursorAdapter dataAdapter;

	public static final String PREFS_NAME = "Dates calcul variation";

	/**
	 * Filters both the list queries and the comment queries, so every list and dialog on this
	 * screen shows the same indicator.
	 */
	public int indicatorGazoleId;

	public int yearStart;

	public int monthStart;

	public int dayStart;

	public int yearEnd;

	public int monthEnd;

	public int dayEnd;

	/**
	 * Set only by a click on a cursor-backed row, from cursor column 2; it stays 0 until such a
	 * click, and that 0 is what the validate item sends if nothing was picked.
	 */
	public float refPonderation;

	public int displayMode;

	/**
	 * The order matters because initLabels indexes values() with a Calendar month (0 to 11), so
	 * Janvier must stay first and Décembre last.
	 */
	public enum Months {
		Janvier, Février, Mars, Avril, Mai, Juin, Juillet, Août, Septembre,
		Octobre, Novembre, Décembre
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referentiel_cnr);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Each default applies only when its key has never been stored in these preferences.
		indicatorGazoleId = settings.getInt("indicatorGazoleId", 900);

		yearStart = settings.getInt("yearStart", 2005);
		// Used as a 0-based index into Months, so it must stay within 0–11. The default shows as
		// Décembre.
		monthStart = settings.getInt("monthStart", Calendar.DECEMBER);
		dayStart = settings.getInt("dayStart", 1);
		yearEnd = settings.getInt("yearEnd", 2010);
		monthEnd = settings.getInt("monthEnd", Calendar.DECEMBER);
		dayEnd = settings.getInt("dayEnd", 1);

		// Must run after monthStart and yearStart are loaded, because it reads them to build the
		// subtitle.
		initLabels();

		// Part table
		String refPartType = "part";
		// The two calls run one after the other, and their order decides which adapter is left in
		// dataAdapter.
		displayRefPart(refPartType);

		// Référentiel table
		String refReferentielType = "referentiel";
		displayRefPart(refReferentielType);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_referentiel_cnr, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true for the two items handled here and leaves every other item to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		Intent i;

		switch (item.getItemId()) {

		case android.R.id.home:
			Intent intentPrice = getIntent();
			i = new Intent(ReferentielCNRActivity.this,
					IndexationActivity.class);
			// The start price is read from the intent that opened this screen and passed on
			// unchanged, defaulting to 0 when it is absent.
			i.putExtra("startPrice",
					intentPrice.getFloatExtra("startPrice", 0f));
			// CLEAR_TOP returns to an IndexationActivity already in the back stack and removes the
			// activities above it, instead of stacking a new copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;

		case R.id.button_pref_ind_valid_ref_cnr:
			Intent intentPriceValid = getIntent();
			Intent intentValid = new Intent(ReferentielCNRActivity.this,
					IndexationActivity.class);
			intentValid.putExtra("startPrice",
					intentPriceValid.getFloatExtra("startPrice", 0f));
			// Sends the value of the last clicked cursor row, or 0 if no such row was clicked.
			intentValid.putExtra("ponderation", refPonderation);
			intentValid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentValid);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * refType chooses both the query filter and the target list: "part" fills listViewPart and
	 * "referentiel" fills listViewReferentiel. Only the start year and month are passed to the
	 * query.
	 */
	public void displayRefPart(String refType) {

		CNRDatabase cnrdatabase = new CNRDatabase(getApplicationContext());
		final SQLiteDatabase dbRead = cnrdatabase.getReadableDatabase();

		final ListView listView;

		Cursor refData = cnrdatabase.getRefPart(dbRead, indicatorGazoleId,
				yearStart, monthStart, refType);

		if ("part".equals(refType)) {
			listView = (ListView) findViewById(R.id.listViewPart);
		} else if ("referentiel".equals(refType)) {
			listView = (ListView) findViewById(R.id.listViewReferentiel);
		} else {
			listView = null;
		}

		// When moveToFirst returns false the query found no rows, and the else branch shows
		// placeholder rows instead.
		if (refData.moveToFirst()) {

			String[] columns = new String[] { "NAME", "VAL" };
			int[] to = new int[] { R.id.LinkName, R.id.Value };

			// create the adapter using the cursor pointing
			// to the desired data
			// as well as the layout information

			dataAdapter = new SimpleCursorAdapter(this,
					R.layout.referentiel_item, refData, columns, to, 0);

			// The column at cursor index 2 has its dots turned into commas, so "1.25" shows as
			// "1,25". Every other column returns false, which lets the adapter bind it the usual
			// way.
			dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View aView, Cursor aCursor,
						int aColumnIndex) {
					boolean bound = false;
					if (aColumnIndex == 2) {
						String status = aCursor.getString(aColumnIndex);
						TextView tv = (TextView) aView;
						tv.setText(status.replace(".", ","));
						bound = true;
					}
					return bound;
				}
			});

			listView.setAdapter(dataAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> myAdapter,
						View myView, int myItemInt, long mylng) {

					// The listener checks the ID of the list it belongs to, so one body serves
					// both lists and always clears the other one.
					if (listView.getId() == R.id.listViewPart) {

						ListView listViewRef = (ListView) findViewById(R.id.listViewReferentiel);
						// Uncheck the lines of the other list
						for (int i = 0; i < listViewRef.getCount(); i++) {
							listViewRef.setItemChecked(i, false);
						}

					} else if (listView.getId() == R.id.listViewReferentiel) {

						ListView listViewPart = (ListView) findViewById(R.id.listViewPart);
						// Uncheck the lines of the other list
						for (int i = 0; i < listViewPart.getCount(); i++) {
							listViewPart.setItemChecked(i, false);
						}
					}

					// With a cursor adapter, getItemAtPosition returns the adapter's cursor moved
					// to the clicked row, so index 2 reads that row's value.
					Cursor selectedFromList = (Cursor) (listView
							.getItemAtPosition(myItemInt));

					// Get selected ponderation
					refPonderation = selectedFromList.getFloat(2);

				};

			});

		} else {
			// No adapter takes this empty cursor, so it is closed here; in the other branch the
			// adapter keeps its cursor.
			refData.close();

			// Three fixed link names, each with "---" as its value, keep the list laid out the
			// usual way when no data exists.
			ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

			// 1er item dans la ListView
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("LinkName", "Longue distance 40T");
			map.put("EmptyValue", "---");
			listItem.add(map);

			// 2e item dans la ListView
			map = new HashMap<String, String>();
			map.put("LinkName", "Régional 40T");
			map.put("EmptyValue", "---");
			listItem.add(map);

			// 3e item dans la ListView
			map = new HashMap<String, String>();
			map.put("LinkName", "Régional porteurs");
			map.put("EmptyValue", "---");
			listItem.add(map);

			ReferentielListAdapter mSchedule = new ReferentielListAdapter(
					this.getBaseContext(), listItem,
					R.layout.referentiel_item, new String[] { "LinkName",
							"EmptyValue" }, new int[] { R.id.LinkName,
							R.id.Value });

			listView.setAdapter(mSchedule);

			// This listener only clears the other list and leaves refPonderation unchanged, so any
			// earlier pick is still what gets sent.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> myAdapter,
						View myView, int myItemInt, long mylng) {

					if (listView.getId() == R.id.listViewPart) {

						ListView listViewRef = (ListView) findViewById(R.id.listViewReferentiel);
						// Uncheck the lines of the other list
						for (int i = 0; i < listViewRef.getCount(); i++) {
							listViewRef.setItemChecked(i, false);
						}

					} else if (listView.getId() == R.id.listViewReferentiel) {

						ListView listViewPart = (ListView) findViewById(R.id.listViewPart);
						// Uncheck the lines of the other list
						for (int i = 0; i < listViewPart.getCount(); i++) {
							listViewPart.setItemChecked(i, false);
						}
					}
				};

			});

		}

		dbRead.close();

	}

	/**
	 * For example, monthStart 11 and yearStart 2005 give "Etablies en Décembre 2005".
	 */
	public void initLabels() {

		TextView tvSubTitle2 = (TextView) findViewById(R.id.textViewSubTitleTwo);
		tvSubTitle2.setText("Etablies en " + Months.values()[monthStart]
				+ " " + yearStart);
	}

	/**
	 * Reads column 1 of the first "part" comment row for the indicator, puts a line break after
	 * its first closing strong tag and shows the result as HTML. With no row, the dialog shows an
	 * empty message.
	 */
	public void openPartComment(View view) {

		String refCommentType = "part";
		String strComment = "";

		CNRDatabase cnrdatabase = new CNRDatabase(getApplicationContext());
		final SQLiteDatabase dbRead = cnrdatabase.getReadableDatabase();

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Informations");

		Cursor cursorRefComment = cnrdatabase.getRefComment(dbRead,
				indicatorGazoleId, refCommentType);

		if (cursorRefComment.getCount() != 0) {

			cursorRefComment.moveToFirst();

			strComment = cursorRefComment.getString(1);

			// The split limit of 2 breaks only at the first closing tag, so "<strong>A</strong>B"
			// becomes "<strong>A</strong><br />B" and any later tags stay in the second part.
			if (strComment.contains("/strong")) {
				String[] strCommentParts = strComment.split("</strong>", 2);
				strCommentParts[1] = "<br />" + strCommentParts[1];

				strComment = strCommentParts[0] + "</strong>"
						+ strCommentParts[1];
			}

		}
		cursorRefComment.close();
		dbRead.close();

		// Setting Dialog Message
		alertDialog.setMessage(Html.fromHtml(strComment));

		// Setting icon and OK Button
		alertDialog.setIcon(R.drawable.logo_cnr);
		// The click handler is empty, so pressing OK only closes the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * Works the same way as openPartComment but reads the "referentiel" comment, and it inserts a
	 * space after the added line break.
	 */
	public void openRefComment(View view) {

		String refCommentType = "referentiel";
		String strComment = "";

		CNRDatabase cnrdatabase = new CNRDatabase(getApplicationContext());
		final SQLiteDatabase dbRead = cnrdatabase.getReadableDatabase();

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Informations");

		Cursor cursorRefComment = cnrdatabase.getRefComment(dbRead,
				indicatorGazoleId, refCommentType);

		if (cursorRefComment.getCount() != 0) {

			cursorRefComment.moveToFirst();

			strComment = cursorRefComment.getString(1);

			if (strComment.contains("/strong")) {
				String[] strCommentParts = strComment.split("</strong>", 2);
				strCommentParts[1] = "<br /> " + strCommentParts[1];
				strComment = strCommentParts[0] + "</strong>"
						+ strCommentParts[1];
			}

		}
		cursorRefComment.close();
		dbRead.close();

		// Setting Dialog Message
		alertDialog.setMessage(Html.fromHtml(strComment));

		// Setting icon and OK Button
		alertDialog.setIcon(R.drawable.logo_cnr);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();

	}

}
