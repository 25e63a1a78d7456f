package com.melnenix.android.cnr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melnenix.android.cnr.stubs.CnrStubServer;
import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.melnenix.android.cnr.ui.SplashActivity;

import java.lang.reflect.Field;

import org.acra.ACRA;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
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
