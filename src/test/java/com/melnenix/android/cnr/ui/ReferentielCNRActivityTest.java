/*
 * Tests the CNR referential screen, reached from the indexation tab. Its part list and referential
 * list behave as one single choice, whose number is sent back to the indexation screen as the
 * weighting. Each comment button shows the stored comment in a dialog, where strong tags become a
 * title line. A month with no values lists placeholder rows that return a weighting of 0.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReferentielCNRActivityTest extends CnrTestCase {

	private ReferentielCNRActivity openReferentiel() {
		startApp().getSupportActionBar().getTabAt(1).select();
		IndexationActivity indexation = open(IndexationActivity.class, nextStartedActivity());
		click(indexation, R.id.buttonRefCnr);
		return open(ReferentielCNRActivity.class, nextStartedActivity());
	}

	/**
	 * Clicks the row view the adapter builds at that position, passing the position as the row id
	 * too.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theTwoListsActAsOneChoiceReturnedAsWeighting() {
		ReferentielCNRActivity referentiel = openReferentiel();
		assertEquals("Etablies en Décembre 2005", text(referentiel, R.id.textViewSubTitleTwo));
		ListView part = (ListView) referentiel.findViewById(R.id.listViewPart);
		ListView ref = (ListView) referentiel.findViewById(R.id.listViewReferentiel);
		assertEquals(Arrays.asList("Longue distance 40T", "25,5"), texts(part.getAdapter().getView(0, null, part)));
		assertEquals(Arrays.asList("Régional 40T", "21,25"), texts(ref.getAdapter().getView(1, null, ref)));

		tap(part, 0);
		tap(ref, 1);
		// Choosing in the referential list clears the choice in the part list, so only one row
		// stays checked across both.
		assertEquals(ListView.INVALID_POSITION, part.getCheckedItemPosition());
		assertEquals(1, ref.getCheckedItemPosition());
		shadowOf(referentiel).clickMenuItem(R.id.button_pref_ind_valid_ref_cnr);
		IndexationActivity indexation = open(IndexationActivity.class, nextStartedActivity());
		// The weighting is shown with a comma, just like the row text 21,25.
		assertEquals("21,25", text(indexation, R.id.editTextPond));

		click(referentiel, R.id.buttonPartComment);
		assertEquals("Part du gazole\nPart du gazole dans le coût de revient, établie chaque mois de décembre.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
		click(referentiel, R.id.buttonRefComment);
		assertEquals("Référentiel CNR\nPondérations du référentiel du CNR pour le mois choisi.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

		// Changing the comments here changes the next dialogs, so comments are read again on each
		// button press.
		SQLiteDatabase db = new CNRDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("UPDATE REFERENTIAL SET COMMENT = '<strong>Part</strong>Texte <strong>gras</strong> fin' WHERE TYPE = 'part'");
		db.execSQL("UPDATE REFERENTIAL SET COMMENT = '<strong>Référentiel</strong>' WHERE TYPE = 'referentiel'");
		db.close();
		click(referentiel, R.id.buttonPartComment);
		// The first strong text becomes its own line; later strong text stays inline without its
		// tags.
		assertEquals("Part\nTexte gras fin", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
		click(referentiel, R.id.buttonRefComment);
		assertEquals("Référentiel", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
	}

	@Test
	public void aPeriodWithoutValuesShowsPlaceholderRows() {
		// Month 0 points the screen at January 2005, a period without values in the loaded data.
		prefs(ReferentielCNRActivity.PREFS_NAME).edit().putInt("monthStart", 0).commit();
		ReferentielCNRActivity referentiel = openReferentiel();
		assertEquals("Etablies en Janvier 2005", text(referentiel, R.id.textViewSubTitleTwo));
		ListView part = (ListView) referentiel.findViewById(R.id.listViewPart);
		assertEquals(3, part.getCount());
		assertEquals(Arrays.asList("Régional porteurs", "---"), texts(part.getAdapter().getView(2, null, part)));
		tap(part, 2);
		shadowOf(referentiel).clickMenuItem(R.id.button_pref_ind_valid_ref_cnr);
		// A placeholder row returns 0 as the weighting, not the -1 default of the extra.
		assertEquals(0f, nextStartedActivity().getFloatExtra("ponderation", -1), 0f);
	}
}
