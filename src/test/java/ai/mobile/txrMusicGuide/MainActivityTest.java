/*
 * Covers app start-up and MainActivity. The tests check crash reporting and the image loader being
 * ready, the four tab contents, and the splash screen started for a result. They also check that
 * header buttons and the SET_TAB broadcast switch tabs and colours, and that the options menu
 * opens its screens. The splash tests swap the active network through the ConnectivityManager
 * shadow and advance the main looper to time the splash closing.
 */
package ai.mobile.txrMusicGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The start: MainActivity with its tabs, header, broadcast and menu; the splash and about screens. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void appStartsWithFourTabsAndTheSplashScreen() {
		// Both are set up when the application starts, before any activity runs.
		assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
		assertTrue(ImageLoader.getInstance().isInited());

		MainActivity main = start(MainActivity.class, null);
		Class<?>[] tabs = { mscTabHot.class, mscTabMap.class, mscTabAll.class, mscTabFavs.class };
		for (int i = 0; i < tabs.length; i++) {
			// Each tab is selected in turn because the shadow reports only the current tab's spec
			// and its content intent.
			main.getTabHost().setCurrentTab(i);
			assertEquals(tabs[i].getName(), shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}
		ShadowActivity.IntentForResult splash = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SplashScreen.class.getName(), splash.intent.getComponent().getClassName());
		// Request code 1 is the code MainActivity uses when it starts the splash screen for a
		// result.
		assertEquals(1, splash.requestCode);
	}

	@Test
	public void headerButtonsAndTheSetTabBroadcastSwitchTabAndColours() {
		MainActivity main = start(MainActivity.class, null);
		// bTab2 selects the third tab. Its button turns blue and its icon swaps to the pressed
		// drawable, while the hot tab keeps its plain icon.
		main.findViewById(R.id.bTab2).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(main.getResources().getColor(R.color.blue), ((ColorDrawable) main.findViewById(R.id.bTab2).getBackground()).getColor());
		assertEquals(R.drawable.ic_all_pressed, shadowOf(((ImageView) main.findViewById(R.id.tabImgAll)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_hot, shadowOf(((ImageView) main.findViewById(R.id.tabImgHot)).getDrawable()).getCreatedFromResId());

		// The target index travels in the "tab" extra. Afterwards the previously selected button
		// loses its colour background, so only the selected button stays coloured.
		app.sendBroadcast(new Intent("ai.mobile.musicGuide.SET_TAB").putExtra("tab", 3));
		finishLoads();
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertEquals(main.getResources().getColor(R.color.purple), ((ColorDrawable) main.findViewById(R.id.bTab3).getBackground()).getColor());
		assertFalse(main.findViewById(R.id.bTab2).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void menuOpensAboutSearchAndReport() {
		MainActivity main = start(MainActivity.class, null);
		// The splash intent is consumed first so that the next intents read are the menu's.
		next(main); // the splash screen
		Class<?>[] screens = { mscAbout.class, mscViewSearch.class, mscReport.class };
		for (int i = 0; i < screens.length; i++) {
			// Menu ids start at Menu.FIRST and run in the order about, search, report.
			assertTrue(shadowOf(main).clickMenuItem(Menu.FIRST + i));
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	private void network(NetworkInfo info) {
		// Passing null leaves no active network, which is the no-connection case.
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void splashWarnsWithoutConnectionAndWhenRoaming() {
		network(null);
		start(SplashScreen.class, null);
		assertEquals("Няма налична връзка към Интернет", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// A connected mobile network that is then marked as roaming, which triggers a warning
		// different from the no-network one.
		NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
		roaming.setRoaming(true);
		network(roaming);
		start(SplashScreen.class, null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Roaming", shadowOf(alert).getTitle());
		assertTrue(alert.isShowing());
	}

	@Test
	public void splashClosesItselfAfterItsDelayWithoutAWarningWhenConnected() {
		SplashScreen splash = start(SplashScreen.class, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Still open at 2900 ms and closing after 100 ms more, so the splash delay lies between
		// 2900 ms and 3000 ms.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(splash.isFinishing());
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aboutShowsTheAppAndVersion() {
		mscAbout about = start(mscAbout.class, null);
		// The title combines the app name with its version name.
		assertEquals("Музикален гид 1.0", text(about.getWindow().getDecorView(), R.id.title));
	}
}
