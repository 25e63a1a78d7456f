/*
 * Keeps a local SQLite copy of families, indicators, their dated values, referentials, links,
 * referential values and help messages in step with a parsed JSON feed, and answers the app's read
 * queries from it. initDatabase drives a sync: it parses the feed through RootParser, deletes the
 * families and indicators the feed lists as removed, upserts help messages, then walks every
 * family down through its indicators, referentials, links and referential values. At each level an
 * existing row is looked up (by id, by indicator and type, by referential and name, or by a date
 * window) and then updated or inserted. Child rows point at their parent through ids read back
 * from the parent row, or through MAX(_ID) right after an insert. The private helpers all share
 * the one SQLiteDatabase that initDatabase opens and closes, while the public queries mostly take
 * an open database and return Cursors the caller must close.
 */
package com.melnenix.android.cnr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ProgressBar;

import com.melnenix.android.cnr.http.util.HttpHelper;
import com.melnenix.android.cnr.json.model.Deleted;
import com.melnenix.android.cnr.json.model.DeletedFamily;
import com.melnenix.android.cnr.json.model.Family;
import com.melnenix.android.cnr.json.model.Help;
import com.melnenix.android.cnr.json.model.Indicator;
import com.melnenix.android.cnr.json.model.IndicatorValue;
import com.melnenix.android.cnr.json.model.Link;
import com.melnenix.android.cnr.json.model.Message;
import com.melnenix.android.cnr.json.model.ROOT;
import com.melnenix.android.cnr.json.model.Referential;
import com.melnenix.android.cnr.json.model.ReferentialValue;
import com.melnenix.android.cnr.json.model.Scale;
import com.melnenix.android.cnr.json.model.DeletedIndicator;
import com.melnenix.android.cnr.parser.RootParser;
import com.melnenix.android.cnr.util.DateUtils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Extends SQLiteAssetHelper, so the schema and any starting rows come from a database file
 * packaged in the app's assets rather than from SQL run here.
 */
public class CNRDatabase extends SQLiteAssetHelper {
	protected int				trafficStatTag		= 0;

	/**
	 * Every debug log below is guarded by LOGV and isLogged together, so setting either one to
	 * false silences them all.
	 */
	private static final boolean	LOGV			= true;
	private static final String		LOG_TAG			= "CNRDataBase";
	private static final String		DATABASE_NAME	= "CNRAndroid_db";
	private static final int		DATABASE_VERSION = 1;
	private HttpHelper				httpHelper;

	private static final boolean	isLogged		= true;
	private String					CNRDatabasePath;

	// Constructeur en donnant en paramètre un Context
	public CNRDatabase(Context context) {
		// On instancie notre classe avec les informations de notre BDD
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs one full sync on the UI-supplied progress bar, which goes 10 before parsing, 20 after,
	 * then up 15 per family and ends at 100. All helpers receive this same writable db, which is
	 * closed at the end, so nothing else may use it after this returns.
	 */
	public void initDatabase(ProgressBar progressBar) throws IOException, JSONException {
		final SQLiteDatabase db = getWritableDatabase();

		final RootParser parser = new RootParser();

		// Parse du JSON
		progressBar.setProgress(10);
		// Parsing finishes before any write, so an IOException or JSONException from the feed
		// propagates with the tables still untouched.
		final ROOT.DATA data = parser.init();
		progressBar.setProgress(progressBar.getProgress() + 10);

		// Suppresion des entrées dans la base
		if (data.getDeleted() != null) {
			// Deletions run before the upserts, so an id that is both listed as deleted and
			// present in the families below is removed and then created again.
			final Deleted deleted = data.getDeleted();
			Iterator<DeletedFamily> itFamilies;
			if (deleted.getFamilies().getFs() != null) {
				itFamilies = deleted.getFamilies().getFs().iterator();
				for (final Iterator<DeletedFamily> iterator = itFamilies; iterator.hasNext();) {
					final DeletedFamily familyToDelete = itFamilies.next();
					deleteFamily(familyToDelete.getId(), db);
				}
			}
			Iterator<DeletedIndicator> itIndicators;
			if (deleted.getIndicators().getIs() != null) {
				itIndicators = deleted.getIndicators().getIs().iterator();
				for (final Iterator<DeletedIndicator> iterator = itIndicators; iterator.hasNext();) {
					final DeletedIndicator indicatorToDelete = itIndicators.next();
					deleteIndicator(indicatorToDelete.getId(), db);
				}
			}
		}
		// Ajout ou modification des messages d'aide
		Iterator<Message> itMessage;
		// The help section is optional; when present, each message is inserted or has its CONTENT
		// overwritten, keyed by its string id.
		if (data.getHelp() != null) {
			final Help help = data.getHelp();
			itMessage = help.getListmessages().iterator();
			for (int i = 0; i < help.getListmessages().size(); i++) {
				final Message message = itMessage.next();
				createOrUpdateMessage(message, db);
			}
		}
		// Parcours des familles du JSON
		Iterator<Family> itFamily;
		itFamily = data.getFamilies().iterator();
		// Each family is upserted together with its whole indicator subtree before the next family
		// starts.
		for (int i = 0; i < data.getFamilies().size(); i++) {
			final Family family = itFamily.next();

			// Ajout ou modification dans la base
			createOrUpdateFamily(family, db);

			// Dernier élément de la liste, ajustement de la barre de progression
			if (i == data.getFamilies().size() - 1) {
				progressBar.setProgress(100 - 15);
			}
			// Augmentation de la progression à chaque iteration
			progressBar.setProgress(progressBar.getProgress() + 15);
		}
		db.close();
	}
	/**
	 * Removes the family row and every INDICATOR_FAMILY link naming it; the indicators themselves
	 * and their values stay in their tables.
	 */
	private void deleteFamily(int familyId, SQLiteDatabase db) {
		final String where = "_ID=?";
		final String where2 = "FAMILYID=?";
		final String[] whereArgs = { String.valueOf(familyId) };
		db.delete("FAMILY", where, whereArgs);
		db.delete("INDICATOR_FAMILY", where2, whereArgs);
	}
	/**
	 * Removes the indicator row and all its family links; its INDICATORVALUE, REFERENTIAL, LINK
	 * and REFERENTIALVALUE rows are not touched.
	 */
	private void deleteIndicator(int indicatorId, SQLiteDatabase db) {
		final String where = "_ID=?";
		final String where2 = "INDID=?";
		final String[] whereArgs = { String.valueOf(indicatorId) };
		db.delete("INDICATOR", where, whereArgs);
		db.delete("INDICATOR_FAMILY", where2, whereArgs);

	}

	/**
	 * The family row is written first, then its indicators are processed whether the family was
	 * new or already stored.
	 */
	private void createOrUpdateFamily(Family family, SQLiteDatabase db) {
		if (getFamilyById(family.get_id(), db) == null) {
			if (LOGV && isLogged)
				Log.d(LOG_TAG, "La famille n'existe pas, on la crée");
			insertFamily(family, db);
		} else {
			if (LOGV && isLogged)
				Log.d(LOG_TAG, "La famille existe déjà on la met à jour");
			updateFamily(family, db);
		}
		createOrUpdateIndicator(family, db);

	}

	private void createOrUpdateMessage(Message message, SQLiteDatabase db) {
		// getMessageById returns a boolean: true when at least one MESSAGE row has this _ID.
		if (!getMessageById(message.get_id(), db)) {
			if (LOGV && isLogged)
				Log.d(LOG_TAG, "Le message n'existe pas, on le crée");
			insertMessage(message, db);
		} else {
			if (LOGV && isLogged)
				Log.d(LOG_TAG, "Le message existe déjà on le met à jour");
			updateMessage(message, db);
		}

	}

	/**
	 * The feed's message id is stored as _ID, which is what updateMessage and getMessage match on
	 * later.
	 */
	private long insertMessage(Message message, SQLiteDatabase db) {
		// Création d'un objet ContentValues afin d'ajouter les informations dans la table
		final ContentValues values = new ContentValues();

		// ajout des valeurs dans la table
		values.put("_ID", message.get_id());
		values.put("CONTENT", message.getContent());

		// insertion de la ligne dans la base
		return db.insert("MESSAGE", null, values);
	}

	private void updateMessage(Message message, SQLiteDatabase db) {
		// Création d'un objet ContentValues afin d'ajouter les informations dans la table
		final ContentValues values = new ContentValues();
		final String where = "_ID=?";
		final String[] whereArgs = { message.get_id() };
		values.put("CONTENT", message.getContent());
		// mise à jour de la ligne correspondate a l'id passé en argument dans la base
		db.update("MESSAGE", values, where, whereArgs);

	}

	private boolean getMessageById(String id, SQLiteDatabase db) {
		final Cursor cursor = db.rawQuery("SELECT * FROM MESSAGE WHERE _ID" + " =?",
				new String[] { String.valueOf(id) });
		if (cursor.getCount() == 0) {
			cursor.close();
			return false;
		} else {
			cursor.close();
			return true;
		}
	}

	/**
	 * Reads columns by position, so it relies on the FAMILY table's column order in the asset
	 * database being _ID, NAME, DISPLAYED, PRIORITY. Returns null when no row has the id, which
	 * createOrUpdateFamily treats as "insert".
	 */
	private Family getFamilyById(int id, SQLiteDatabase db) {
		final Cursor cursor = db.rawQuery("SELECT * FROM FAMILY WHERE _ID" + " =" + id, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			final Family f = new Family();
			f.set_id(cursor.getInt(0));
			f.setName(cursor.getString(1));
			f.setDisplayed(cursor.getInt(2));
			f.setPriority(cursor.getInt(3));
			cursor.close();
			return f;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Public variant of the lookup above with the same positional reads and null result; the ORDER
	 * BY only matters if several rows share the id.
	 */
	public Family getFamilyById(Integer id, List<Integer> indIdList, SQLiteDatabase db) {

		final Cursor cursor = db.rawQuery("SELECT * FROM FAMILY WHERE _ID" + " =" + id + " ORDER BY PRIORITY", null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			final Family f = new Family();
			f.set_id(cursor.getInt(0));
			f.setName(cursor.getString(1));
			f.setDisplayed(cursor.getInt(2));
			f.setPriority(cursor.getInt(3));
			cursor.close();
			return f;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * The feed's id is kept as _ID, so later updates, deletions and INDICATOR_FAMILY links all
	 * address the family by that same id.
	 */
	private long insertFamily(Family family, SQLiteDatabase db) {
		// Création d'un objet ContentValues afin d'ajouter les informations dans la table
		final ContentValues values = new ContentValues();

		// ajout des valeurs dans la table
		values.put("_ID", family.get_id());
		values.put("NAME", family.getName());
		values.put("DISPLAYED", family.getDisplayed());
		values.put("PRIORITY", family.getPriority());

		// insertion de la ligne dans la base
		return db.insert("FAMILY", null, values);
	}

	private void updateFamily(Family family, SQLiteDatabase db) {
		// Création d'un objet ContentValues afin d'ajouter les informations dans la table
		final ContentValues values = new ContentValues();
		final String where = "_ID=?";
		final String[] whereArgs = { String.valueOf(family.get_id()) };

		values.put("NAME", family.getName());
		values.put("DISPLAYED", family.getDisplayed());
		values.put("PRIORITY", family.getPriority());
		// mise à jour de la ligne correspondate a l'id passé en argument dans la base
		db.update("FAMILY", values, where, whereArgs);
	}

	/**
	 * A new indicator gets its row, its referentials (if any), its values and one INDICATOR_FAMILY
	 * link to this family. An already stored indicator is updated along with its referentials and
	 * values but gets no new link, so an indicator first seen under one family is not linked to a
	 * second family on a later sync.
	 */
	private void createOrUpdateIndicator(Family family, SQLiteDatabase db) {
		Iterator<Indicator> itIndicator;

		if (family.getListIndicator() != null) {
			itIndicator = family.getListIndicator().iterator();
			for (int i = 0; i < family.getListIndicator().size(); i++) {
				final Indicator element = itIndicator.next();
				if (getIndicatorById(element.get_id(), db) == null) {
					if (LOGV && isLogged)
						Log.d(LOG_TAG, "L'indicateur n'existe pas, on le crée");
					insertIndicator(element, db);
					if (element.getReferential() != null)
						createOrUpdateReferential(element, db);
					createOrUpdateIndicatorValue(element, db);
					insertIndicatorFamily(element, family, db);
				} else {
					if (LOGV && isLogged)
						Log.d(LOG_TAG, "L'indicateur existe déjà, on le met à jour");
					updateIndicator(element, db);
					if (element.getReferential() != null)
						createOrUpdateReferential(element, db);
					if (element.getIndicator_value() != null)
						createOrUpdateIndicatorValue(element, db);

				}
				// Scales are offered only from the first indicator of each family, and
				// createOrUpdateScale inserts only while SCALE is empty, so in practice the scale
				// rows come from the first family whose first indicator has a non-empty scale
				// list.
				if (i == 0)
					createOrUpdateScale(element.getScale(), element, db);
			}
		}
	}

	/**
	 * Reads ten columns by position, from _ID at 0 to UNIT at 9, so the INDICATOR column order
	 * must match; returns null when the id is not stored.
	 */
	public Indicator getIndicatorById(int id, SQLiteDatabase db) {
		Indicator indicator = null;
		final Cursor indicatorCursor = db.rawQuery("SELECT * FROM INDICATOR WHERE _ID" + " =" + id, null);
		if (indicatorCursor.getCount() != 0) {
			indicatorCursor.moveToFirst();
			indicator = new Indicator();
			indicator.set_id(indicatorCursor.getInt(0));
			indicator.setType(indicatorCursor.getInt(1));
			indicator.setIndexationgazole(indicatorCursor.getInt(2));
			indicator.setDecimales(indicatorCursor.getInt(3));
			indicator.setPriority(indicatorCursor.getInt(4));
			indicator.setSelected(indicatorCursor.getInt(5));
			indicator.setDesc(indicatorCursor.getString(6));
			indicator.setName(indicatorCursor.getString(7));
			indicator.setShortdesc(indicatorCursor.getString(8));
			indicator.setUnit(indicatorCursor.getString(9));
		}
		indicatorCursor.close();
		return indicator;
	}

	/**
	 * The feed id becomes _ID, the same key getIndicatorById, updateIndicator and INDICATOR_FAMILY
	 * use.
	 */
	private long insertIndicator(Indicator indicator, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();

		values.put("_ID", indicator.get_id());
		values.put("INDTYPE", indicator.getType());
		values.put("INDEXATIONGAZOLE", indicator.getIndexationgazole());
		values.put("NBDECIMAL", indicator.getDecimales());
		values.put("PRIORITY", indicator.getPriority());
		values.put("SELECTED", indicator.getSelected());
		values.put("DESC", indicator.getDesc());
		values.put("NAME", indicator.getName());
		values.put("SHORTNAME", indicator.getShortdesc());
		values.put("UNIT", indicator.getUnit());

		return db.insert("INDICATOR", null, values);
	}

	private void updateIndicator(Indicator indicator, SQLiteDatabase db) {

		final ContentValues values = new ContentValues();

		values.put("INDTYPE", indicator.getType());
		values.put("INDEXATIONGAZOLE", indicator.getIndexationgazole());
		values.put("NBDECIMAL", indicator.getDecimales());
		values.put("PRIORITY", indicator.getPriority());
		values.put("SELECTED", indicator.getSelected());
		values.put("DESC", indicator.getDesc());
		values.put("NAME", indicator.getName());
		values.put("SHORTNAME", indicator.getShortdesc());
		values.put("UNIT", indicator.getUnit());
		final String where = "_ID=?";
		final String[] whereArgs = { String.valueOf(indicator.get_id()) };
		db.update("INDICATOR", values, where, whereArgs);
	}

	/**
	 * Writes the family–indicator link that deleteFamily, deleteIndicator and the family queries
	 * below rely on.
	 */
	private long insertIndicatorFamily(Indicator indicator, Family family, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		values.put("FAMILYID", family.get_id());
		values.put("INDID", indicator.get_id());
		return db.insert("INDICATOR_FAMILY", null, values);
	}

	private boolean existIndicatorFamily(Family family, Indicator indicator, SQLiteDatabase db) {
		final Cursor indicatorFamilyCursor = db.rawQuery("SELECT COUNT(*) FROM INDICATOR_FAMILY WHERE FAMILYID"
				+ " =" + family.get_id() + " AND INDID" + "=" + indicator.get_id(), null);
		indicatorFamilyCursor.moveToFirst();
		if (indicatorFamilyCursor.getCount() == 0) {
			indicatorFamilyCursor.close();
			return false;
		} else {
			indicatorFamilyCursor.close();
			return true;
		}

	}

	/**
	 * Each incoming value is matched to a stored row of the same indicator whose DATE lies within
	 * two hours of it; a match has only its VALUE replaced, otherwise a new row is inserted.
	 */
	private void createOrUpdateIndicatorValue(Indicator indicator, SQLiteDatabase db) {
		final Iterator<IndicatorValue> itIndValue = indicator.getIndicator_value().iterator();
		for (int i = 0; i < indicator.getIndicator_value().size(); i++) {
			final IndicatorValue indValue = itIndValue.next();
			final Cursor cursorIndValue = getIndValueByIndId(indicator.get_id(), indValue, db);
			if (cursorIndValue.getCount() != 0) {
				cursorIndValue.moveToFirst();
				updateIndValue(cursorIndValue, indValue, db);
				if (LOGV && isLogged)
					Log.d(LOG_TAG, "Les valeurs pour l'indicateurs" + indicator.getName() + " sont mises à jour");
			} else {
				insertIndicatorValue(indValue, indicator, db);
				if (LOGV && isLogged)
					Log.d(LOG_TAG, "Les valeurs pour l'indicateurs" + indicator.getName() + " ont été insérées");
			}
			cursorIndValue.close();
		}

	}

	/**
	 * INDID and DATE are written back with the stored row's own values, so the row keeps its
	 * original timestamp and only VALUE changes.
	 */
	private void updateIndValue(Cursor cursorIndValue, IndicatorValue indValue, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		final String where = "_ID=?";
		final String[] whereArgs = { String.valueOf(cursorIndValue.getInt(0)) };
		values.put("INDID", cursorIndValue.getInt(1));
		values.put("DATE", cursorIndValue.getLong(2));
		values.put("VALUE", indValue.getValue());
		db.update("INDICATORVALUE", values, where, whereArgs);

	}

	/**
	 * The ±2 hour window is 2 × 60 × 60 × 1000 = 7,200,000 ms; for an incoming value at 10:00,
	 * stored rows dated 08:00 through 12:00 inclusive match. The returned cursor is closed by the
	 * caller.
	 */
	private Cursor getIndValueByIndId(int indId, IndicatorValue indValue, SQLiteDatabase db) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(indValue.getDate());
		final long timestamp = calendar.getTimeInMillis();
		final long timestampSup = timestamp + (60 * 60 * 1000 * 2);
		final long timestampInf = timestamp - (60 * 60 * 1000 * 2);
		final Cursor indValueCursor = db.rawQuery("SELECT _ID AS _id, "
				+ "INDID, " + "DATE, " + "VALUE" + " from INDICATORVALUE"
				+ " WHERE INDID = " + indId + " AND DATE BETWEEN " + timestampInf + " AND " + timestampSup, null);

		return indValueCursor;

	}

	/**
	 * One referential is kept per indicator and TYPE: a match is updated in place and its stored
	 * _ID is used for the links, while a new one is inserted and its id is read back before the
	 * links are written.
	 */
	private void createOrUpdateReferential(Indicator indicator, SQLiteDatabase db) {

		final Iterator<Referential> itReferential = indicator.getReferential().iterator();
		for (int i = 0; i < indicator.getReferential().size(); i++) {
			final Referential referential = itReferential.next();
			final Cursor cursorReferential = getReferentielByIndId(indicator.get_id(), referential, db);
			if (cursorReferential.getCount() != 0) {
				cursorReferential.moveToFirst();
				updateReferential(cursorReferential, referential, db);
				if (referential.getLinks() != null)
					createOrUpdateLink(cursorReferential.getInt(0), referential, indicator, db);
			} else {
				insertReferential(referential, indicator, db);
				if (referential.getLinks() != null) {
					// The new referential's id is taken as the largest _ID in REFERENTIAL, which
					// holds because it was inserted just before on the same connection.
					final Cursor IDRefCursor = db.rawQuery("SELECT MAX(_ID) from REFERENTIAL", null);
					IDRefCursor.moveToFirst();
					createOrUpdateLink(IDRefCursor.getInt(0), referential, indicator, db);
					IDRefCursor.close();
				}
			}
			cursorReferential.close();
		}

		if (LOGV && isLogged)
			Log.d(LOG_TAG, "Les valeurs référentiels pour l'indicateurs" + indicator.getName() + " ont été insérées");

	}

	/**
	 * INDID is rewritten with the stored value, so only COMMENT and TYPE actually take the feed's
	 * values.
	 */
	private void updateReferential(Cursor cursorReferential, Referential referential, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		final String where = "_ID=?";
		final String[] whereArgs = { String.valueOf(cursorReferential.getInt(0)) };
		values.put("INDID", cursorReferential.getInt(1));
		values.put("COMMENT", referential.getComment());
		values.put("TYPE", referential.getType());
		db.update("REFERENTIAL", values, where, whereArgs);

	}

	/**
	 * The stored REFERENTIAL id is written back unchanged; only NAME comes from the feed.
	 */
	private void updateLink(Cursor cursorLink, Link link, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		final String where = "_ID=?";
		final String[] whereArgs = { String.valueOf(cursorLink.getInt(0)) };
		values.put("REFERENTIAL", cursorLink.getInt(1));
		values.put("NAME", link.getName());
		db.update("LINK", values, where, whereArgs);
	}

	/**
	 * Matches on indicator id and type, the same pair createOrUpdateReferential uses as the
	 * referential's identity; the type is passed as a bound argument.
	 */
	private Cursor getReferentielByIndId(int indId, Referential referential, SQLiteDatabase db) {
		final Cursor referentialCursor = db.rawQuery("SELECT _ID AS _id, "
				+ "INDID, " + "COMMENT, " + "TYPE" + " from REFERENTIAL"
				+ " WHERE INDID = " + indId + " AND TYPE"
				+ " = ?", new String[] { String.valueOf(referential.getType()) });
		return referentialCursor;

	}

	/**
	 * Links are identified by the parent referential id plus NAME. Matched links have their values
	 * upserted under the stored link id; new links are inserted and their id is read back as
	 * MAX(_ID) from LINK before their values are written.
	 */
	private void createOrUpdateLink(int refId, Referential referential, Indicator indicator, SQLiteDatabase db) {
		final Iterator<Link> itLink = referential.getLinks().iterator();
		for (int i = 0; i < referential.getLinks().size(); i++) {
			final Link link = itLink.next();
			final Cursor linkCursor = getLinkByRefId(refId, link, db);
			if (linkCursor.getCount() != 0) {
				linkCursor.moveToFirst();
				updateLink(linkCursor, link, db);
				if (LOGV && isLogged)
					Log.d(LOG_TAG, "Le lien" + link.getName() + " a été mis à jour");
				if (link.getReferentialValues() != null && linkCursor.getCount() != 0)
					createOrUpdateRefValue(linkCursor.getInt(0), link, db);
			} else {
				insertLink(link, refId, db);
				if (LOGV && isLogged)
					Log.d(LOG_TAG, "Le lien" + link.getName() + " a été inséré");
				if (link.getReferentialValues() != null) {
					final Cursor IDLinkCursor = db.rawQuery("SELECT MAX(_ID) from LINK", null);
					IDLinkCursor.moveToFirst();
					createOrUpdateRefValue(IDLinkCursor.getInt(0), link, db);
					IDLinkCursor.close();
				}
			}
			linkCursor.close();
		}
	}

	/**
	 * The name is a bound argument; the caller closes the returned cursor.
	 */
	private Cursor getLinkByRefId(int refId, Link link, SQLiteDatabase db) {
		final Cursor linkCursor = db.rawQuery("SELECT _ID AS _id, "
				+ "REFERENTIAL, " + "NAME" + " from LINK"
				+ " WHERE REFERENTIAL = " + refId + " AND NAME"
				+ " = ?", new String[] { String.valueOf(link.getName()) });
		return linkCursor;

	}

	/**
	 * Each referential value is matched against the link's stored values within the same ±2 hour
	 * window as indicator values, then updated or inserted.
	 */
	private void createOrUpdateRefValue(int linkId, Link link, SQLiteDatabase db) {
		final Iterator<ReferentialValue> itRefValue = link.getReferentialValues().iterator();
		for (int i = 0; i < link.getReferentialValues().size(); i++) {
			final ReferentialValue refValue = itRefValue.next();
			final Cursor refValueCursor = getRefValueByLinkId(linkId, refValue, db);
			if (refValueCursor.getCount() != 0) {
				refValueCursor.moveToFirst();
				updateRefValue(refValueCursor, refValue, db);
			} else
				insertRefValue(linkId, refValue, db);
			if (LOGV && isLogged)
				Log.d(LOG_TAG, "Les valeurs référentiels pour le lien" + link.getName() + " ont été insérées");
			refValueCursor.close();
		}
	}

	/**
	 * Unlike updateIndValue, this overwrites DATE with the incoming timestamp, so a value matched
	 * within the window moves to the feed's exact time.
	 */
	private void updateRefValue(Cursor refValueCursor, ReferentialValue refValue, SQLiteDatabase db) {
		refValueCursor.moveToFirst();
		final ContentValues values = new ContentValues();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(refValue.getDate());
		final long timestamp = calendar.getTimeInMillis();
		final String where = "_ID=?";
		final String[] whereArgs = { String.valueOf(refValueCursor.getInt(0)) };
		values.put("LINKID", refValueCursor.getInt(1));
		values.put("DATE", timestamp);
		values.put("VAL", refValue.getValeur());
		db.update("REFERENTIALVALUE", values, where, whereArgs);

	}

	/**
	 * For an incoming value at midnight, stored values from 22:00 the previous day through 02:00
	 * match.
	 */
	private Cursor getRefValueByLinkId(int linkId, ReferentialValue refValue, SQLiteDatabase db) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(refValue.getDate());
		final long timestamp = calendar.getTimeInMillis();
		final long timestampSup = timestamp + (60 * 60 * 1000 * 2);
		final long timestampInf = timestamp - (60 * 60 * 1000 * 2);
		final Cursor refValueCursor = db.rawQuery("SELECT _ID AS _id, LINKID, DATE, VAL from REFERENTIALVALUE"
				+ " WHERE LINKID = " + linkId + " AND DATE BETWEEN " + timestampInf + " AND " + timestampSup, null);

		return refValueCursor;
	}

	/**
	 * Dates are stored as epoch milliseconds, the unit the window queries and getRefPart compare
	 * against.
	 */
	private long insertRefValue(int linkId, ReferentialValue refValue, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		values.put("LINKID", linkId);
		final Date date = refValue.getDate();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		final Long timestamp = calendar.getTimeInMillis();

		values.put("DATE", timestamp);
		values.put("VAL", refValue.getValeur());
		final long row = db.insert("REFERENTIALVALUE", null, values);

		return row;
	}

	/**
	 * The link is stored under the referential refId.
	 */
	private long insertLink(Link link, int refId, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();

		values.put("REFERENTIAL", refId);
		values.put("NAME", link.getName());
		final long row = db.insert("LINK", null, values);

		return row;
	}

	/**
	 * The indicator's feed id goes into INDID, linking the referential to INDICATOR._ID for the
	 * join queries below.
	 */
	private long insertReferential(Referential referential, Indicator indicator, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();

		values.put("INDID", indicator.get_id());
		values.put("COMMENT", referential.getComment());
		values.put("TYPE", referential.getType());
		final long row = db.insert("REFERENTIAL", null, values);

		return row;
	}

	/**
	 * New rows start with VALID 0, and updateIndValue never changes VALID, so it stays 0 through
	 * later syncs.
	 */
	private long insertIndicatorValue(IndicatorValue indValue, Indicator indicator, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		values.put("VALID", 0);
		values.put("INDID", indicator.get_id());
		final Date date = indValue.getDate();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		final Long timestamp = calendar.getTimeInMillis();

		values.put("DATE", timestamp);
		values.put("VALUE", indValue.getValue());
		final long row = db.insert("INDICATORVALUE", null, values);

		return row;
	}

	/**
	 * Inserts the whole list only when SCALE holds no rows at all; once any scale exists, later
	 * syncs leave the table as it is, even if the feed's scales change.
	 */
	private void createOrUpdateScale(ArrayList<Scale> scales, Indicator indicator, SQLiteDatabase db) {
		final Iterator<Scale> itScale = scales.iterator();

		if (!isScaleExist(db)) {
			if (LOGV && isLogged)
				Log.d(LOG_TAG, "Aucune échelle créee, insertion en base des échelles");
			for (int i = 0; i < scales.size(); i++) {
				final Scale element = itScale.next();
				insertScale(element, indicator, db);
			}
		} else {
			if (LOGV && isLogged)
				Log.d(LOG_TAG, "Les échelles sont déjà crées, aucune insertion");
		}
	}

	/**
	 * COUNT(*) always yields one row, so the first column is read directly; zero means the table
	 * is empty.
	 */
	private boolean isScaleExist(SQLiteDatabase db) {
		final Cursor scaleCursor = db.rawQuery("SELECT COUNT(*) FROM SCALE", null);
		scaleCursor.moveToFirst();
		if (scaleCursor.getInt(0) == 0) {
			scaleCursor.close();
			return false;
		} else {
			scaleCursor.close();
			return true;
		}
	}

	/**
	 * Each scale is tied to the indicator it was delivered with through INDID.
	 */
	private long insertScale(Scale scale, Indicator indicator, SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		values.put("NBMONTHS", scale.getNbMonths());
		values.put("INDID", indicator.get_id());
		values.put("NAME", scale.getName());
		return db.insert("SCALE", null, values);
	}

	/**
	 * Returns every family–indicator link ordered by family, with _id aliased as Android's
	 * CursorAdapter expects.
	 */
	public Cursor fetchFamilyIndicator(SQLiteDatabase db) {

		final Cursor familyCursor = db.rawQuery("SELECT _ID AS _id, "
				+ "FAMILYID, " + "INDID" + " from INDICATOR_FAMILY"
				+ " order by FAMILYID", null);
		return familyCursor;
	}

	/**
	 * Opens its own readable database and returns the links of one family; the caller closes the
	 * cursor.
	 */
	public Cursor fetchFamilyIndicatorById(int id) {
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor familyCursor = db.rawQuery("SELECT _ID AS _id, "
				+ "FAMILYID, " + "INDID" + " from INDICATOR_FAMILY"
				+ " WHERE FAMILYID" + " = " + id + " order by FAMILYID", null);
		return familyCursor;
	}

	/**
	 * Builds value objects for one indicator in ascending DATE order; an indicator with no rows
	 * yields an empty list.
	 */
	public ArrayList<IndicatorValue> getIndicatorValuesByIndId(int indId, SQLiteDatabase db) {
		final Cursor indicatorValueCursor = db.rawQuery("SELECT * FROM INDICATORVALUE WHERE INDID" + " ="
				+ indId + " ORDER BY DATE", null);
		final ArrayList<IndicatorValue> listIndValue = new ArrayList<IndicatorValue>();

		if (indicatorValueCursor.moveToFirst())
			do {
				final IndicatorValue indicatorValue = new IndicatorValue();
				indicatorValue.set_id(indicatorValueCursor.getInt(0));

				// Drops the last four characters of the column 3 text before handing it to
				// setDate, so that column must hold at least four characters.
				final String dateWithoutsZero = indicatorValueCursor.getString(3).substring(0,
						indicatorValueCursor.getString(3).length() - 4);
				indicatorValue.setDate(dateWithoutsZero);
				indicatorValue.setValue(indicatorValueCursor.getFloat(4));
				listIndValue.add(indicatorValue);
			} while (indicatorValueCursor.moveToNext());

		indicatorValueCursor.close();

		return listIndValue;
	}

	/**
	 * Reads column 2 as the indicator id, column 3 as the stored millisecond timestamp text and
	 * column 4 as the value, and keys each value by the first day of its month at midnight. Every
	 * key of the outer map points to the same valuesByDate instance.
	 */
	public TreeMap<Integer, TreeMap<Date, Float>> getIndicatorValues(SQLiteDatabase db, int id) {
		final Cursor indicatorValueCursor = db.rawQuery("SELECT * FROM INDICATORVALUE WHERE INDID" + " ="
				+ id + " ORDER BY DATE DESC", null);
		indicatorValueCursor.getCount();
		final TreeMap<Integer, TreeMap<Date, Float>> mapTimeStampValue = new TreeMap<Integer, TreeMap<Date, Float>>();
		final TreeMap<Date, Float> valuesByDate = new TreeMap<Date, Float>();
		if (indicatorValueCursor.moveToFirst())
			do {
				final int indId = indicatorValueCursor.getInt(2);
				final Calendar calendar = Calendar.getInstance();
				final String timestampStr = indicatorValueCursor.getString(3);
				final Long dateMiliseconde = Long.parseLong(timestampStr);
				final int month = DateUtils.getMonth(dateMiliseconde);
				final int year = DateUtils.getYear(dateMiliseconde);
				// Normalising to day 1 at 00:00 makes all rows of one month share one key; because
				// rows arrive newest first, the oldest row in a month is written last and is the
				// value kept.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				final Date date = calendar.getTime();

				final Float value = indicatorValueCursor.getFloat(4);
				valuesByDate.put(date, value);
				mapTimeStampValue.put(indId, valuesByDate);
			} while (indicatorValueCursor.moveToNext());

		indicatorValueCursor.close();

		return mapTimeStampValue;

	}

	/**
	 * Returns a Calendar whose month and year are those of the newest stored value; day and time
	 * stay those of the moment of the call.
	 */
	public Calendar maxDateChecked() {
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor maxDateCursor = db.rawQuery("SELECT MAX(DATE) FROM INDICATORVALUE", null);
		maxDateCursor.moveToFirst();
		final Calendar calendar = Calendar.getInstance();
		// On an empty table MAX(DATE) is NULL, which getInt reads as 0, so the current date is
		// returned unchanged.
		if (maxDateCursor.getInt(0) == 0) {
			maxDateCursor.close();
			return calendar;
		} else {
			final String timestampStr = maxDateCursor.getString(0);
			final Long dateMiliseconde = Long.parseLong(timestampStr);
			final int month = DateUtils.getMonth(dateMiliseconde);
			final int year = DateUtils.getYear(dateMiliseconde);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
			maxDateCursor.close();
			return calendar;
		}
	}

	/**
	 * Lists indicators flagged INDEXATIONGAZOLE = 1 that are linked to the one family id fixed in
	 * the query, ordered by priority, with _id and NAME columns.
	 */
	public Cursor fetchIndicatorGazole(SQLiteDatabase db) {
		final Cursor IndicatorGazoleCursor = db.rawQuery("SELECT INDICATOR._ID AS _id," + " INDICATOR.NAME"
				+ " FROM INDICATOR INNER JOIN INDICATOR_FAMILY"
				+ " ON INDICATOR._id=INDICATOR_FAMILY.INDID"
				+ " WHERE INDICATOR.INDEXATIONGAZOLE = 1" + " AND INDICATOR_FAMILY.FAMILYID = 8672"
				+ " ORDER BY INDICATOR.PRIORITY", null);
		return IndicatorGazoleCursor;
	}

	/**
	 * Returns the _id of each indicator whose NAME equals the given text exactly; the cursor may
	 * be empty.
	 */
	public Cursor getIndicatorIdByName(SQLiteDatabase db, String IndicatorName) {
		final Cursor idCursor = db.rawQuery("SELECT INDICATOR._ID AS _id"
				+ " FROM INDICATOR" + " WHERE INDICATOR.NAME" + " = ?",
				new String[] { String.valueOf(IndicatorName) });

		return idCursor;
	}

	/**
	 * For "part", the target is December of the given year when month is December, otherwise
	 * December of the previous year: month MARCH in year Y gives December of Y-1. For
	 * "referentiel" the target is the given year and month; any other string keeps the current
	 * year and month. The cursor returns, for each link of the indicator's referentials of that
	 * type, its name and the value stored near that date.
	 */
	public Cursor getRefPart(SQLiteDatabase db, int indId, int year, int month, String refPart) {
		final Calendar calendar = Calendar.getInstance();
		if ("part".equals(refPart)) {
			if (month == Calendar.DECEMBER) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, Calendar.DECEMBER);
			} else {
				calendar.set(Calendar.YEAR, year - 1);
				calendar.set(Calendar.MONTH, Calendar.DECEMBER);

			}
		} else if ("referentiel".equals(refPart)) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);

		}
		// The target instant is day 1 at 01:00, and the ±2 hour window then runs from 23:00 on the
		// last day of the previous month to 03:00 on day 1, so only values stored near the start
		// of the month match.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		final long timestamp = calendar.getTimeInMillis();

		final long timestampSup = timestamp + (60 * 60 * 1000 * 2);
		final long timestampInf = timestamp - (60 * 60 * 1000 * 2);

		final Cursor idCursor = db.rawQuery("SELECT INDICATOR._ID AS _id,"
				+ " LINK.NAME, REFERENTIALVALUE.VAL"
				+ " FROM INDICATOR INNER JOIN REFERENTIAL ON REFERENTIAL.INDID = INDICATOR._ID "
				+ " INNER JOIN LINK ON LINK.REFERENTIAL = REFERENTIAL._ID"
				+ " INNER JOIN REFERENTIALVALUE ON REFERENTIALVALUE.LINKID = LINK._ID" + " WHERE INDICATOR._ID"
				+ "= " + indId + " AND (REFERENTIALVALUE.DATE BETWEEN " + timestampInf + " AND " + timestampSup
				+ ")" + " AND REFERENTIAL.TYPE = ?", new String[] { String.valueOf(refPart) });
		return idCursor;

	}

	/**
	 * Same join as getRefPart but without a date filter and fixed to type 'part', so each link
	 * name appears once per stored value.
	 */
	public Cursor getLinkName(SQLiteDatabase db, int indId) {
		final Cursor idCursor = db.rawQuery("SELECT INDICATOR._ID AS _id,"
				+ " LINK.NAME, REFERENTIALVALUE.VAL"
				+ " FROM INDICATOR INNER JOIN REFERENTIAL ON REFERENTIAL.INDID = INDICATOR._ID "
				+ " INNER JOIN LINK ON LINK.REFERENTIAL = REFERENTIAL._ID"
				+ " INNER JOIN REFERENTIALVALUE ON REFERENTIALVALUE.LINKID = LINK._ID" + " WHERE INDICATOR._ID"
				+ "= " + indId + " AND REFERENTIAL.TYPE = 'part'", null);
		return idCursor;
	}

	/**
	 * Returns the _id and COMMENT of the indicator's referentials of the given type.
	 */
	public Cursor getRefComment(SQLiteDatabase db, int indId, String param) {
		final Cursor cursorComment = db.rawQuery("SELECT REFERENTIAL._ID AS _id,"
				+ " COMMENT" + " FROM REFERENTIAL" + " WHERE REFERENTIAL.INDID"
				+ "= " + indId + "" + " AND REFERENTIAL.TYPE = ?", new String[] { String.valueOf(param) });

		return cursorComment;

	}

	/**
	 * Looks a help message up by its string id and returns _id and CONTENT; the cursor is empty
	 * when the id was never synced.
	 */
	public Cursor getMessage(SQLiteDatabase db, String param) {
		final Cursor messageComment = db.rawQuery("SELECT MESSAGE._ID AS _id,"
				+ " CONTENT" + " FROM MESSAGE" + " WHERE MESSAGE._ID"
				+ "= ?", new String[] { String.valueOf(param) });

		return messageComment;

	}

}
