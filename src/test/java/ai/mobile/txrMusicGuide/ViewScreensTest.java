/*
 * Robolectric tests that reach each screen as a user would: they start mscTabHot, click a tile,
 * take the intent that next gives and start the activity it names, while venue() starts the venue
 * screen straight from an id. Each test then compares the screen's texts, the markers and camera
 * kept by the map stub, rows in favouritesTable, the last broadcast and the intents the buttons
 * start. The expected strings come from the data the test server serves, so they change with that
 * data. menu() must run before tabBar(), because it clears the finishing flag that the search item
 * sets.
 */
package ai.mobile.txrMusicGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;
import ai.mobile.txrMusicGuide.db.favouritesTable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The event, promo and venue screens, started from the intents the app's own screens send. */
public class ViewScreensTest extends AppTestBase {

	/**
	 * Starts the activity whose class the intent's component names, found by reflection, so it
	 * needs an explicit intent: getComponent() is null when no class is set, and this then throws
	 * NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent i) throws Exception {
		return start((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	/** The screen a tile of the hot tab opens. */
	private static Activity tile(int row, int i) throws Exception {
		// Each call starts a new hot tab with a null intent; row is the id of a LinearLayout of
		// tiles and i a child index, and an index past the end makes getChildAt return null and
		// fail.
		Activity hot = start(mscTabHot.class, null);
		((LinearLayout) hot.findViewById(row)).getChildAt(i).performClick();
		return open(next(hot));
	}

	/**
	 * Uses only the venueId extra, the same extra the event and promo screens' venue photo is
	 * checked to send.
	 */
	private Activity venue(String id) throws Exception {
		return open(new Intent(app, mscViewVenue.class).putExtra("venueId", id));
	}

	/** Clicks the button or row that holds the view with this id and gives the intent it started. */
	private static Intent click(Activity a, int id) {
		((View) a.findViewById(id).getParent()).performClick();
		// The parent gets the click because the id names a label or photo inside the clickable
		// button or row.
		return next(a);
	}

	/**
	 * The tab bar is the last child of the layout's root; the tests expect a tab click to close
	 * the screen and broadcast SET_TAB with the index, e.g. tab 3 gives a "tab" extra of 3.
	 */
	private static void tabBar(Activity a, int tab) {
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(tab).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * Only the newest broadcast is returned, and with none sent get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	private Intent lastBroadcast() {
		List<Intent> all = shadowOf((Application) app).getBroadcastIntents();
		return all.get(all.size() - 1);
	}

	/**
	 * The screen must be a FragmentActivity holding R.id.tabMapView; the stub's getMap returns the
	 * same GoogleMap each time, so what the screen set can be read back.
	 */
	private static GoogleMap map(Activity a) {
		return ((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.tabMapView)).getMap();
	}

	/** About and report open their screens; search replaces this one. */
	private static void menu(Activity a) {
		Class<?>[] screens = { mscAbout.class, mscReport.class, mscViewSearch.class };
		// Parallel to screens: search is Menu.FIRST + 1 but clicked last, since it alone finishes
		// the screen, which is asserted only when i == 2.
		int[] items = { Menu.FIRST, Menu.FIRST + 2, Menu.FIRST + 1 };
		for (int i = 0; i < 3; i++) {
			assertTrue(shadowOf(a).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
			assertEquals(i == 2, a.isFinishing());
		}
		// Without this reset, tabBar's isFinishing check would pass from the search click alone.
		shadowOf(a).resetIsFinishing();
	}

	/**
	 * A fresh table is opened and closed per call, so the answer is the stored state, not what the
	 * screen shows.
	 */
	private boolean favourite(String id, String type) {
		favouritesTable t = new favouritesTable(app).open();
		boolean found = t.getFavouriteExists(id, type);
		t.close();
		return found;
	}

	private static String fav(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.label_btnFav);
	}

	private static List<String> texts(Activity a) {
		return texts(a.findViewById(android.R.id.content));
	}

	@Test
	public void eventScreenShowsTheEventAndItsButtonsWork() throws Exception {
		Activity ev = tile(R.id.scrollHotEvents1, 0);
		assertEquals(Arrays.asList("House Sessions", "23:30 - 11.02.2027", "House, Techno", "Добави в любими", "Напомни ми", "Сподели",
				"Дълбок house с резидентите на Полунощ.", "@ Клуб Полунощ"), texts(ev).subList(0, 8));
		assertTrue(texts(ev).get(8).startsWith("Легендарният клуб на"));
		assertEquals(new LatLng(42.69370, 23.33489), map(ev).getMarkers().get(0).getPosition());
		// Delta 0: the map stub keeps the exact zoom of the last moveCamera.
		assertEquals(13f, map(ev).getCameraZoom(), 0);

		// One click is checked for three effects: the label flips, the table gains (104, event)
		// and REFRESH_FAVOURITE_EVENTS is broadcast.
		click(ev, R.id.label_btnFav);
		assertEquals("Махни от любими", fav(ev));
		assertTrue(favourite("104", "event"));
		assertEquals("ai.mobile.musicGuide.REFRESH_FAVOURITE_EVENTS", lastBroadcast().getAction());

		Intent i = click(ev, R.id.label_btnRemind);
		assertEquals(mscReminder.class.getName(), i.getComponent().getClassName());
		assertEquals("House Sessions", ((Event) i.getSerializableExtra("event")).getEventTitle());
		assertEquals("event", i.getStringExtra("type"));

		i = click(ev, R.id.label_btnShare);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// Compared URL-decoded: the p parameter joins the share text, the image address and music
		// with ;;;, and the image address carries the test server's port; the time reads
		// 23:30/11.02.2027 here against 23:30 - 11.02.2027 on screen.
		assertEquals("http://www.facebook.com/sharer.php?u=http://portal.example/fb.php?p=Отивам на House Sessions в Клуб Полунощ - 23:30/11.02.2027;;;"
				+ "http://localhost:" + server.getPort() + "/img/event_104.png;;;music", URLDecoder.decode(i.getDataString(), "UTF-8"));

		i = click(ev, R.id.eventView_VenuePhoto);
		assertEquals(mscViewVenue.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("venueId"));

		menu(ev);
		tabBar(ev, 3);
		assertEquals(3, lastBroadcast().getIntExtra("tab", -1));
		assertEquals("ai.mobile.musicGuide.SET_TAB", lastBroadcast().getAction());
	}

	@Test
	public void promoScreenShowsThePromoAndItsButtonsWork() throws Exception {
		Activity pr = tile(R.id.scrollHotPromo1, 1);
		// Among its first five texts the promo screen has only the remind button, with no
		// favourite or share label.
		assertEquals(Arrays.asList("2 за 1 коктейли", "21:00 - 03.04.2027", "Напомни ми", "Всеки втори коктейл е безплатен до полунощ.",
				"@ Клуб Полунощ"), texts(pr).subList(0, 5));

		Intent i = click(pr, R.id.label_btnRemind);
		assertEquals(mscReminder.class.getName(), i.getComponent().getClassName());
		assertEquals("2 за 1 коктейли", ((Promo) i.getSerializableExtra("promo")).getPromoName());
		assertEquals("promo", i.getStringExtra("type"));

		i = click(pr, R.id.promoView_VenuePhoto);
		assertEquals(mscViewVenue.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("venueId"));

		menu(pr);
		tabBar(pr, 1);
		assertEquals(1, lastBroadcast().getIntExtra("tab", -1));
	}

	@Test
	public void venueScreenShowsDetailsListsAndMarkerAndItsButtonsWork() throws Exception {
		Activity ve = tile(R.id.scrollHotVenues1, 0);
		assertEquals(Arrays.asList("Клуб Полунощ", "Добави в любими", "Легендарният клуб на бул. Цар Освободител – house и techno от 1990 г.",
				"бул. „Цар Освободител“ 20, София", "София", "+359 2 000 0001", "http://polunosht.example", "чет–съб 23:00–06:00",
				"Предстоящи събития", "Techno Night", "23:00 - 14.05.2027", "House Sessions", "23:30 - 11.02.2027",
				"Лятно откриване на терасата", "20:00 - 01.06.2027", "Промоции", "2 за 1 коктейли", "21:00 - 03.04.2027",
				"VIP маса с бутилка", "23:00 - 12.07.2027", "Карта"), texts(ve).subList(0, 21));
		// The camera target is the venue, and one marker is placed although the venue lists three
		// events and two promos.
		assertEquals(new LatLng(42.69370, 23.33489), map(ve).getCameraTarget());
		assertEquals(1, map(ve).getMarkers().size());

		((LinearLayout) ve.findViewById(R.id.venueView_VenueEventsList)).getChildAt(1).performClick();
		// Child 1 of the events list is House Sessions after Techno Night, and child 1 of the
		// promos list is VIP маса с бутилка after 2 за 1 коктейли; each row starts its screen with
		// the item serialised in the intent.
		Intent i = next(ve);
		assertEquals(mscViewEvent.class.getName(), i.getComponent().getClassName());
		assertEquals("House Sessions", ((Event) i.getSerializableExtra("event")).getEventTitle());
		((LinearLayout) ve.findViewById(R.id.venueView_VenuePromosList)).getChildAt(1).performClick();
		i = next(ve);
		assertEquals(mscViewPromo.class.getName(), i.getComponent().getClassName());
		assertEquals("VIP маса с бутилка", ((Promo) i.getSerializableExtra("promo")).getPromoName());

		click(ve, R.id.label_btnFav);
		assertEquals("Махни от любими", fav(ve));
		assertTrue(favourite("1", "venue"));
		assertEquals("ai.mobile.musicGuide.REFRESH_FAVOURITE_VENUES", lastBroadcast().getAction());

		// The phone view itself takes the click, not its parent as in click(); the dial URI keeps
		// the spaces: tel:+359 2 000 0001.
		ve.findViewById(R.id.venueView_Phone).performClick();
		i = next(ve);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:+359 2 000 0001", i.getDataString());

		menu(ve);
		tabBar(ve, 2);
		assertEquals(2, lastBroadcast().getIntExtra("tab", -1));
	}

	@Test
	public void aFavouriteAddedThenRemovedIsGoneAndAScreenReadsTheStateWhenItOpens() throws Exception {
		Activity hot = start(mscTabHot.class, null);
		((LinearLayout) hot.findViewById(R.id.scrollHotEvents1)).getChildAt(0).performClick();
		Intent event = next(hot);
		// A second screen started from the same intent shows "Махни от любими", so the label comes
		// from stored state read when the screen opens.
		click(open(event), R.id.label_btnFav);
		Activity ev = open(event);
		assertEquals("Махни от любими", fav(ev));
		click(ev, R.id.label_btnFav);
		assertEquals("Добави в любими", fav(ev));
		assertFalse(favourite("104", "event"));
		assertEquals("ai.mobile.musicGuide.REFRESH_FAVOURITE_EVENTS", lastBroadcast().getAction());

		click(venue("1"), R.id.label_btnFav);
		Activity ve = venue("1");
		assertEquals("Махни от любими", fav(ve));
		click(ve, R.id.label_btnFav);
		assertEquals("Добави в любими", fav(ve));
		assertFalse(favourite("1", "venue"));
	}

	/**
	 * Promo rows are read by the same R.id.eventListTitle, so both lists use that id.
	 */
	private static List<String> rows(Activity a, int list) {
		LinearLayout l = (LinearLayout) a.findViewById(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getChildCount(); i++) out.add(text(l.getChildAt(i), R.id.eventListTitle));
		return out;
	}

	@Test
	public void venueScreenOpenedByIdFetchesTheVenueThenItsDetailsListsAndMarker() throws Exception {
		// First tile of the second hot events row, then its venue photo: this venue, Касетата,
		// differs from the Клуб Полунощ of the other tests.
		Activity ve = open(click(tile(R.id.scrollHotEvents2, 0), R.id.eventView_VenuePhoto)); // Акустичен концерт
		assertEquals("Касетата", text(ve.getWindow().getDecorView(), R.id.venueView_Title));
		assertEquals("+359 2 000 0003", text(ve.getWindow().getDecorView(), R.id.venueView_Phone));
		assertEquals(Arrays.asList("Инди парти", "Акустичен концерт"), rows(ve, R.id.venueView_VenueEventsList));
		assertEquals(new LatLng(42.68190, 23.31712), map(ve).getMarkers().get(0).getPosition());
	}

	/** "1" for each of address, city, phone, website, hours, events and promos that shows. */
	private static String shown(Activity a) {
		// One digit per view in the fixed order address, city, phone, website, hours, events,
		// promos: 1 when VISIBLE, 0 otherwise.
		String out = "";
		for (int id : new int[] { R.id.venueView_Address, R.id.venueView_City, R.id.venueView_Phone, R.id.venueView_Website,
				R.id.venueView_Hours, R.id.venueView_VenueEvents, R.id.venueView_VenuePromos })
			out += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		return out;
	}

	@Test
	public void onlyTheDetailsTheServerGivesAndListsWithItemsShow() throws Exception {
		Activity v6 = venue("6"); // no website, hours or events; one promo
		// Digit by digit: address, city and phone show; website, hours and events don't; promos
		// does.
		assertEquals("1110001", shown(v6));
		assertEquals(Arrays.asList("Студентска вечер"), rows(v6, R.id.venueView_VenuePromosList));
		Activity v7 = venue("7"); // no phone, events or promos
		// Here address, city, website and hours show; phone, events and promos are hidden.
		assertEquals("1101100", shown(v7));
		assertEquals(1, map(v7).getMarkers().size());
	}
}
