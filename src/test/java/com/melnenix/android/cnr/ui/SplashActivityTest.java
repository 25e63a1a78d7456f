/*
 * Tests the splash screen's sync. It seeds the database with a family, an indicator and two
 * referentials, runs the sync, and expects the extra rows dropped, indicator values and names
 * filled, links attached, and the indicators screen opened while the splash finishes. A second
 * launch must not add links again. A failed download still leads to the indicators and keeps the
 * earlier data.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends CnrTestCase {

	@Test
	public void syncFillsTheDatabaseAndOpensTheIndicators() {
		CNRDatabase database = new CNRDatabase(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues family = new ContentValues();
		// The sync is expected to remove these rows, as the checks after it show.
		family.put("_ID", 8699);
		family.put("NAME", "Famille supprimée");
		db.insert("FAMILY", null, family);
		ContentValues indicator = new ContentValues();
		indicator.put("_ID", 999);
		indicator.put("NAME", "Indicateur supprimé");
		db.insert("INDICATOR", null, indicator);
		// A referential that the feed sends again with new links, and a later one of another indicator.
		ContentValues referential = new ContentValues();
		referential.put("INDID", 900);
		referential.put("TYPE", "part");
		// The row id is kept to check that the new links land on this existing referential.
		long part = db.insert("REFERENTIAL", null, referential);
		referential.put("INDID", 999);
		db.insert("REFERENTIAL", null, referential);
		db.close();

		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		runTasks();
		assertTrue(((ProgressBar) splash.findViewById(R.id.progressBar)).getProgress() > 20);
		Intent next = nextStartedActivity();
		assertEquals(AllIndicatorsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		db = database.getReadableDatabase();
		assertEquals(0, count(db, "SELECT * FROM FAMILY WHERE _ID = 8699"));
		assertEquals(null, database.getIndicatorById(999, db));
		assertEquals(176.29f, database.getIndicatorValues(db, 900).get(900).lastEntry().getValue(), 0f);
		assertEquals("Gazole professionnel", database.getIndicatorById(900, db).getName());
		// Six links in all, three of them on the kept referential.
		assertEquals(6, count(db, "SELECT * FROM LINK"));
		assertEquals(3, count(db, "SELECT * FROM LINK WHERE REFERENTIAL = " + part));
		db.close();

		AllIndicatorsActivity indicators = open(AllIndicatorsActivity.class, launch());
		db = database.getReadableDatabase();
		// Launching again leaves the count at six, so the links are not duplicated.
		assertEquals(6, count(db, "SELECT * FROM LINK"));
		db.close();
		assertEquals(2012, indicators.getSharedPreferences(SplashActivity.PREFS_NAME, 0).getInt("year", 0));
		assertEquals("Décembre", ((TextView) indicators.findViewById(R.id.textViewDateMonth)).getText().toString());
	}

	@Test
	public void aFailedDownloadKeepsTheDataAndStillOpensTheIndicators() {
		// The first launch fills the database, so there is data to keep when the next download
		// fails.
		launch();
		String feed = System.getProperty("cnr.data.url");
		// Appending a path that is not served makes the download fail; the finally block puts the
		// earlier value back for later tests.
		System.setProperty("cnr.data.url", feed + "absent/");
		try {
			assertEquals(AllIndicatorsActivity.class.getName(), launch().getComponent().getClassName());
		} finally {
			System.setProperty("cnr.data.url", feed);
		}
		CNRDatabase database = new CNRDatabase(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = database.getReadableDatabase();
		assertEquals("Gazole professionnel", database.getIndicatorById(900, db).getName());
		db.close();
	}

	/**
	 * Returns the number of rows the query yields and closes the cursor itself.
	 */
	private int count(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
