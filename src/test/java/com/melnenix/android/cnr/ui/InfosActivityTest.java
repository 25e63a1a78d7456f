/*
 * Tests the news tab, the third tab of the indicators screen. Once its background work runs, the
 * list shows the three newest items with title, summary, date and author. Tapping one opens a web
 * page for that item: its title is sent with underscores for spaces and is percent-encoded in the
 * URL. Without an active network only the alert shows and no background task runs.
 */
package com.melnenix.android.cnr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import com.melnenix.android.cnr.CnrTestCase;
import com.melnenix.android.cnr.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class InfosActivityTest extends CnrTestCase {

	private Intent infosTab() {
		startApp().getSupportActionBar().getTabAt(2).select();
		return nextStartedActivity();
	}

	@Test
	public void listsTheThreeNewestNewsAndOpensOne() {
		InfosActivity infos = open(InfosActivity.class, infosTab());
		// The items come from background work, so the queued tasks must run before the list is
		// read.
		runTasks();
		ListView list = (ListView) infos.findViewById(R.id.listViewInfos);
		assertEquals(3, list.getCount());
		assertEquals(Arrays.asList("Colloque annuel du CNR", "Le colloque annuel se tiendra à Paris au printemps.",
				"Fri, 20 Jan 2012 08:00:00 GMT", "Rédaction CNR"), texts(list.getAdapter().getView(0, null, list)));
		assertEquals("Indice gazole de décembre", texts(list.getAdapter().getView(1, null, list)).get(0));
		assertEquals("Nouveau référentiel régional", texts(list.getAdapter().getView(2, null, list)).get(0));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent details = nextStartedActivity();
		// Spaces in the title become underscores in the extra; the é is then percent-encoded as
		// UTF-8 in the loaded URL.
		assertEquals("Indice_gazole_de_décembre", details.getStringExtra("newsTitle"));
		InfosDetailsActivity page = open(InfosDetailsActivity.class, details);
		assertEquals("http://news.example/mobile/infos?news=Indice_gazole_de_d%C3%A9cembre",
				shadowOf((WebView) page.findViewById(R.id.webViewNews)).getLastLoadedUrl());
		page.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(InfosActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutANetworkOnlyTheAlertShows() {
		Intent tab = infosTab();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is cleared before the activity is created, so its start-up check
		// already sees no network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		InfosActivity infos = open(InfosActivity.class, tab);
		assertEquals(View.VISIBLE, infos.findViewById(R.id.relativeLayoutNetworkAlert).getVisibility());
		// No background task was queued, so the news is never fetched and the list gets no
		// adapter.
		assertEquals(0, background.runAll());
		assertEquals(null, ((ListView) infos.findViewById(R.id.listViewInfos)).getAdapter());
	}
}
