/*
 * Drives the all tab and its promotions, events and clubs sub-tabs under Robolectric, against a
 * local portal server that AppTestBase starts with the sample data. Helpers read a list's titles,
 * tap a row and check the Intent it starts, click a filter and let the loaders' answers arrive,
 * and read filter colours and icons. Favourites are written straight into favouritesTable, and a
 * broadcast makes the screens reload them.
 */
package ai.mobile.txrMusicGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;
import ai.mobile.txrMusicGuide.db.favouritesTable;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.PortalServer;

/** The all tab and its promos, events and clubs sub-tabs against the stand-in. */
public class AllTabTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Index 2 of MainActivity's tabs must hold the all tab, or the cast fails.
	 */
	private static mscTabAll all() {
		return (mscTabAll) startTab(start(MainActivity.class, null), 2);
	}

	/**
	 * Returns an empty list when no adapter is set. Rows are read as Event or Venue titles, and
	 * anything else is read as a Promo name.
	 */
	private static List<String> titles(ListActivity a) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = a.getListView().getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			out.add(o instanceof Event ? ((Event) o).getEventTitle() : o instanceof Venue ? ((Venue) o).getTitle() : ((Promo) o).getPromoName());
		}
		return out;
	}

	/**
	 * Each tap must start the expected screen and tell it that the caller was "all".
	 */
	private static Intent tap(ListActivity a, int row, Class<?> cls) {
		a.getListView().performItemClick(null, row, row);
		Intent i = next(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals("all", i.getStringExtra("callerActivity"));
		return i;
	}

	/**
	 * Clicks, then idles the main looper so the loaders' results are delivered before the caller
	 * asserts.
	 */
	private static void filter(Activity a, int button) {
		a.findViewById(button).performClick();
		finishLoads();
	}

	/**
	 * Returns 0 when the background is not a plain colour, so an unselected filter reads as 0 and
	 * is never confused with blue.
	 */
	private static int colour(Activity a, int button) {
		return a.findViewById(button).getBackground() instanceof ColorDrawable ? ((ColorDrawable) a.findViewById(button).getBackground()).getColor() : 0;
	}

	/**
	 * Gives the resource id the image was created from, so icons can be compared by id.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Stores the favourite in the database directly, the same way the app stores it.
	 */
	private void favourite(String id, String type) {
		favouritesTable t = new favouritesTable(app);
		t.open();
		t.addFavourite(id, type);
		t.close();
	}

	/**
	 * Sends the refresh broadcast for "EVENTS" or "VENUES", then lets the reloads that it triggers
	 * finish.
	 */
	private void refresh(String what) {
		app.sendBroadcast(new Intent("ai.mobile.musicGuide.REFRESH_FAVOURITE_" + what));
		finishLoads();
	}

	@Test
	public void allTabRegistersItsSubTabsAndItsButtonsSwitchThemAndRecolour() {
		mscTabAll all = all();
		int[] buttons = { R.id.bsTab0, R.id.bsTab1, R.id.bsTab2 };
		Class<?>[] subs = { mscSubTabPromo.class, mscSubTabEvents.class, mscSubTabClubs.class };
		// Each button in turn must select its sub-tab and host the matching class, and only that
		// button may be blue while the other two are gray.
		for (int i = 2; i >= 0; i--) {
			filter(all, buttons[i]);
			assertEquals(i, all.getTabHost().getCurrentTab());
			assertEquals(subs[i].getName(), shadowOf(shadowOf(all.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
			for (int b = 0; b < 3; b++) assertEquals(all.getResources().getColor(b == i ? R.color.blue : R.color.gray), colour(all, buttons[b]));
		}
	}

	@Test
	public void promosSubTabListsEveryPromoOfTheCityAndOpensATappedOne() {
		mscSubTabPromo promos = (mscSubTabPromo) startTab(all(), 0);
		// Five promotions of the city are expected, in this order; tapping row 3 passes the
		// matching Promo in the Intent.
		assertEquals(Arrays.asList("2 за 1 коктейли", "Безплатен вход за дами", "Happy Hour", "VIP маса с бутилка", "Студентска вечер"), titles(promos));
		assertEquals("VIP маса с бутилка", ((Promo) tap(promos, 3, mscViewPromo.class).getSerializableExtra("promo")).getPromoName());
	}

	@Test
	public void eventsSubTabShowsTodayThenStoredFavouritesOnceAllHaveComeThenAll() throws Exception {
		File dir = tmp.newFolder();
		// The data files are copied, with the sample date changed to today, so that one event
		// counts as today's.
		for (String f : new String[] { "venues.tsv", "promos.tsv", "events.tsv" }) {
			String tsv = new String(Files.readAllBytes(new File("stubs/data", f).toPath()), StandardCharsets.UTF_8);
			Files.write(new File(dir, f).toPath(), tsv.replace("2027-03-02", LocalDate.now().toString()).getBytes(StandardCharsets.UTF_8));
		}
		// Restarts the server on the copied files, then points apiUrl at the port it reports.
		server.stop();
		server = new PortalServer(dir, 0);
		server.start();
		setting("apiUrl", "http://localhost:" + server.getPort() + "/api/");
		favourite("104", "event");
		favourite("102", "event");

		mscSubTabEvents events = (mscSubTabEvents) startTab(all(), 1);
		assertEquals(Arrays.asList("Джаз вечер с квартет Сезони"), titles(events));
		List<Runnable> fetches = new ArrayList<Runnable>();
		// From here each background fetch is queued instead of run, so the test controls when each
		// favourite's answer arrives.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		events.findViewById(R.id.bFilter1).performClick();
		// The favourites filter starts one fetch per stored favourite, two here; only the first is
		// run.
		fetches.get(0).run();
		finishLoads(); // the first of the two has come
		// No list is set while a favourite is still missing.
		assertNull(events.getListView().getAdapter());
		fetches.get(1).run();
		finishLoads();
		// Fetches run at once again for the steps that follow.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertEquals(Arrays.asList("House Sessions", "Джаз вечер с квартет Сезони"), titles(events));
		assertEquals(events.getResources().getColor(R.color.blue), colour(events, R.id.bFilter1));
		assertEquals(0, colour(events, R.id.bFilter0));
		assertEquals(R.drawable.ic_fav_pressed, image(events, R.id.filterImg1));
		assertEquals(R.drawable.ic_today, image(events, R.id.filterImg0));

		// Storing favourite 101 and sending the refresh must add a third row to the favourites
		// list that is showing.
		favourite("101", "event");
		refresh("EVENTS");
		assertEquals(Arrays.asList("House Sessions", "Джаз вечер с квартет Сезони", "Techno Night"), titles(events));
		assertEquals("Techno Night", ((Event) tap(events, 2, mscViewEvent.class).getSerializableExtra("event")).getEventTitle());
		filter(events, R.id.bFilter2);
		// The all filter lists all eight sample events.
		assertEquals(8, titles(events).size());
		assertEquals(R.drawable.ic_all_filter_pressed, image(events, R.id.filterImg2));
	}

	@Test
	public void clubsSubTabShowsVipThenStoredFavouritesThenAll() {
		// The default VIP filter shows two clubs, and the favourites filter shows only venue 6.
		favourite("6", "venue");
		mscSubTabClubs clubs = (mscSubTabClubs) startTab(all(), 2);
		assertEquals(Arrays.asList("Клуб Полунощ", "Касетата"), titles(clubs));
		filter(clubs, R.id.bFilter1);
		assertEquals(Arrays.asList("Студио 5"), titles(clubs));
		assertEquals(clubs.getResources().getColor(R.color.blue), colour(clubs, R.id.bFilter1));
		assertEquals(R.drawable.ic_vip, image(clubs, R.id.filterImg0));

		// After favourite 2 is stored and the refresh is sent, the favourites list grows to two.
		favourite("2", "venue");
		refresh("VENUES");
		assertEquals(Arrays.asList("Студио 5", "Джаз Мазе"), titles(clubs));
		assertEquals("Джаз Мазе", ((Venue) tap(clubs, 1, mscViewVenue.class).getSerializableExtra("venue")).getTitle());
		filter(clubs, R.id.bFilter2);
		// The all filter lists all seven sample venues.
		assertEquals(7, titles(clubs).size());
		assertEquals(R.drawable.ic_all_filter_pressed, image(clubs, R.id.filterImg2));
	}

	@Test
	public void withNoFavouritesStoredNoListShowsAndARefreshLeavesAnotherFilterAlone() {
		// The sub-tabs are started on their own here, without the all tab.
		mscSubTabEvents events = start(mscSubTabEvents.class, null);
		mscSubTabClubs clubs = start(mscSubTabClubs.class, null);
		// With no favourites stored, the favourites filter sets no adapter at all.
		filter(events, R.id.bFilter1);
		filter(clubs, R.id.bFilter1);
		assertNull(events.getListView().getAdapter());
		assertNull(clubs.getListView().getAdapter());

		filter(events, R.id.bFilter2);
		filter(clubs, R.id.bFilter0);
		// The refreshes come while other filters are active, so the event list keeps all eight and
		// the club list keeps the two VIP clubs.
		favourite("101", "event");
		favourite("1", "venue");
		refresh("EVENTS");
		refresh("VENUES");
		assertEquals(8, titles(events).size());
		assertEquals(Arrays.asList("Клуб Полунощ", "Касетата"), titles(clubs));
	}

	@Test
	public void aFilterChosenBeforeTheLastOnesAnswerCameShowsOnlyItsOwnList() {
		favourite("104", "event");
		favourite("102", "event");
		favourite("6", "venue");
		mscSubTabEvents events = start(mscSubTabEvents.class, null);
		mscSubTabClubs clubs = start(mscSubTabClubs.class, null);
		// The click is not followed by idling, so the answer for the all list is still queued when
		// the favourites filter is chosen.
		events.findViewById(R.id.bFilter2).performClick(); // the whole list has not come yet
		filter(events, R.id.bFilter1);
		// Only the favourites are shown, even though the answer for the all list was delivered in
		// the same idle.
		assertEquals(Arrays.asList("House Sessions", "Джаз вечер с квартет Сезони"), titles(events));
		clubs.findViewById(R.id.bFilter2).performClick();
		filter(clubs, R.id.bFilter1);
		assertEquals(Arrays.asList("Студио 5"), titles(clubs));
	}
}
