/*
 * Stores the latest checked date from CNRDatabase in preferences, updates the database in the
 * background, then opens AllIndicatorsActivity. onCreate saves the year and month of
 * maxDateChecked and starts CNRInit with the progress bar. CNRInit shows a start toast, then on a
 * worker thread runs initDatabase if a connected network is present or sleeps ten seconds if not.
 * In both cases onPostExecute shows a completion toast, opens the indicators screen and closes the
 * splash.
 */
package com.melnenix.android.cnr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Class : Splash Screen Activity
 * 
 */
public class SplashActivity extends Activity {

	/**
	 * Passed to CNRInit and on to initDatabase, which receives it as params[0].
	 */
	private ProgressBar myProgressBar;
	private int myProgress = 0;
	private Handler mHandler = new Handler();
	private CNRDatabase cnrDatabase;

	// Network connective Manager
	ConnectivityManager connectivityManager;

	public static final String INIT_DATABASE = "Initialisation de la base de données";

	public static final String PREFS_NAME = "Préférences"
			+ "LesIndicateurs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		cnrDatabase = new CNRDatabase(getApplicationContext());

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// maxDateChecked is called once for each field; the month is stored as Calendar.MONTH,
		// which counts from 0 for January.
		editor.putInt("year", cnrDatabase.maxDateChecked().get(Calendar.YEAR));
		editor.putInt("month",
				cnrDatabase.maxDateChecked().get(Calendar.MONTH));

		// Commit the edits!
		editor.commit();

		// Lancement de la mise à jour de la base de données
		myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// execute runs doInBackground on a worker thread, while onPreExecute and onPostExecute run
		// on the UI thread.
		new CNRInit().execute(myProgressBar);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Vérification de la connexion et mise à jour de la base de données
	public class CNRInit extends AsyncTask<ProgressBar, Integer, Void> {

		public static final String INIT_DATABASE = "Initialisation de la base de données";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Annonce du début de la mise à jour
			Context context = getApplicationContext();
			CharSequence text = "Début de la mise à jour de la base";

			Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			toast.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected Void doInBackground(ProgressBar... params) {

			// This local instance hides the activity's cnrDatabase field inside the task.
			CNRDatabase cnrDatabase = new CNRDatabase(getApplicationContext());

			try {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();

				// Si connecté, background task, sinon dormir pendant 10s
				if (activeNetInfo != null && activeNetInfo.isConnected()) {
					cnrDatabase.initDatabase(params[0]);
				} else {
					try {
						// Offline, the splash stays on screen for ten seconds and then the task
						// ends the usual way.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			Context context = getApplicationContext();
			CharSequence text = "La mise à jour de la base est terminée";

			Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			toast.show();

			super.onPostExecute(result);

			Intent intent = new Intent(SplashActivity.this,
					AllIndicatorsActivity.class);

			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			// Finishing the splash keeps the back button from returning to it.
			finish();

		}

	}

}
