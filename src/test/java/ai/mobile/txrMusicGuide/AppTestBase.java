package ai.mobile.txrMusicGuide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** Starts the portal stand-in with the sample data and points the app's "apiUrl" setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected PortalServer server;
	protected Context app;
	/**
	 * 0 lets the server take a free port; a subclass may set a fixed one before startPortal runs.
	 */
	protected int port = 0;

	@Before
	public void startPortal() throws Exception {
		server = new PortalServer(new File("stubs/data"), port);
		server.start();
		app = RuntimeEnvironment.getApplication();
		// The trailing "/" is needed, since the loaders append their request directly.
		setting("apiUrl", "http://localhost:" + server.getPort() + "/api/");
		// the loaders' requests run at once; their results arrive when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopPortal() {
		server.stop();
	}

	protected void setting(String key, String value) {
		// Must be the same preferences file the loaders read; mode 0 is private.
		app.getSharedPreferences("toxMusicPreferences", 0).edit().putString(key, value).commit();
	}

	/** Delivers the loaders' results and whatever else is posted to the main thread. */
	protected static void finishLoads() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// Results of loads begun while the activity was set up are delivered before it is
		// returned.
		finishLoads();
		return c.get();
	}

	/** The activity that a tab of a TabActivity would host, started from that tab's intent. */
	protected static Activity startTab(TabActivity host, int tab) {
		TabHost tabHost = host.getTabHost();
		// The tab must be current for its spec to be read below.
		tabHost.setCurrentTab(tab);
		Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static Intent next(Activity a) {
		// null when nothing was started; each call takes the next one.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text shown under v, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A hidden view hides its whole subtree; empty texts are left out.
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
