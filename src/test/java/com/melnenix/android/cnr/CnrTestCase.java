package com.melnenix.android.cnr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnenix.android.cnr.stubs.CnrStubServer;
import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.melnenix.android.cnr.ui.SplashActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the stand-in CNR server, from its launcher as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CnrTestCase {

	private static CnrStubServer server;
	protected final PausedExecutorService background = new PausedExecutorService();

	protected CnrTestCase() {
		try {
			if (server == null) {
				server = new CnrStubServer(CnrStubServer.defaultDataDir()).start();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/**
	 * Robolectric keeps static fields but makes the Application again for each test, so ACRA is
	 * let go here for the next test's CnrApplication to start it again.
	 */
	@After
	public void releaseAcra() throws Exception {
		Field application = ACRA.class.getDeclaredField("mApplication");
		application.setAccessible(true);
		application.set(null, null);
	}

	/** Lets the background tasks and then the main thread finish what they were given. */
	protected void runTasks() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The visible texts under view, in screen order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the row (the parent view) holding the given text. */
	protected void tapRow(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the month picker with the given button and sets a month in it, as a user does. */
	protected void pickMonth(FragmentActivity activity, int buttonId, int year, int month) {
		click(activity, buttonId);
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Starts the launcher, lets it sync and returns the intent it ends with. */
	protected Intent launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		runTasks();
		return nextStartedActivity();
	}

	/**
	 * The first start fills the empty database; the second stores the latest month of the feed,
	 * which the indicators screen then shows, as a user sees it from the second start on.
	 */
	protected AllIndicatorsActivity startApp() {
		launch();
		return open(AllIndicatorsActivity.class, launch());
	}
}
