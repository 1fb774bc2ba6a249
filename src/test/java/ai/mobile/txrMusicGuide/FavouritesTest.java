/*
 * Exercises the favourites screen and the favourites table it reads from. Each test first writes
 * rows through favouritesTable and then starts the screen, so stored rows are already there when
 * the list first loads. Rows added later appear only after a refresh broadcast followed by
 * finishLoads. The helpers read titles from the list adapter and colours from the filter button
 * backgrounds. The last test drives the table directly, adding, looking up by type and item id,
 * and deleting.
 */
package ai.mobile.txrMusicGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;
import ai.mobile.txrMusicGuide.db.favouritesTable;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favourites tab and the favourites table. */
public class FavouritesTest extends AppTestBase {

	private void add(String type, String... ids) {
		// Each batch opens and closes its own table connection, and the id is passed before the
		// type, matching addFavourite's argument order.
		favouritesTable t = new favouritesTable(app).open();
		for (String id : ids) t.addFavourite(id, type);
		t.close();
	}

	private static List<String> titles(ListActivity a) {
		List<String> out = new ArrayList<String>();
		ListAdapter l = a.getListView().getAdapter();
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItem(i);
			// Any item that is not an Event is cast to Venue, so an adapter holding some other
			// type would throw ClassCastException here.
			out.add(o instanceof Event ? ((Event) o).getEventTitle() : ((Venue) o).getTitle());
		}
		return out;
	}

	private static int colour(ListActivity a, int id) {
		// Assumes the view's background is a ColorDrawable, which holds for the filter buttons
		// checked in this class.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void favouritesTabListsTheStoredEventsThenVenuesAndOpensThem() {
		// Events are stored as 104 then 101, yet House Sessions is listed first, so the list order
		// does not follow insertion order.
		add("event", "104", "101");
		add("venue", "3");
		// Index 3 is the fourth tab, the favourites list, which shows the events filter first.
		ListActivity favs = (ListActivity) startTab(start(MainActivity.class, null), 3);
		assertEquals(Arrays.asList("House Sessions", "Techno Night"), titles(favs));
		// Position 1 is the second event, Techno Night, and the intent that follows must carry it
		// as its "event" extra.
		shadowOf(favs.getListView()).performItemClick(1);
		Intent i = next(favs);
		assertEquals(mscViewEvent.class.getName(), i.getComponent().getClassName());
		assertEquals("Techno Night", ((Event) i.getSerializableExtra("event")).getEventTitle());

		favs.findViewById(R.id.bfvTab1).performClick();
		// Switching filters reloads asynchronously, so finishLoads has to run before the titles
		// are read.
		finishLoads();
		assertEquals(Arrays.asList("Касетата"), titles(favs));
		// The active filter button turns purple and the inactive one gray.
		int purple = favs.getResources().getColor(R.color.purple), gray = favs.getResources().getColor(R.color.gray);
		assertEquals(purple, colour(favs, R.id.bfvTab1));
		assertEquals(gray, colour(favs, R.id.bfvTab0));
		shadowOf(favs.getListView()).performItemClick(0);
		i = next(favs);
		assertEquals(mscViewVenue.class.getName(), i.getComponent().getClassName());
		assertEquals("Касетата", ((Venue) i.getSerializableExtra("venue")).getTitle());

		// The venue is stored while the venue list is showing, and only the venue refresh
		// broadcast makes the screen read it.
		add("venue", "1");
		app.sendBroadcast(new Intent("ai.mobile.musicGuide.REFRESH_FAVOURITE_VENUES"));
		finishLoads();
		assertEquals(Arrays.asList("Касетата", "Клуб Полунощ"), titles(favs));
	}

	@Test
	public void aRefreshReloadsOnlyTheFilterThatShows() {
		add("event", "104");
		add("venue", "3");
		ListActivity favs = start(mscTabFavs.class, null);
		favs.findViewById(R.id.bfvTab1).performClick();
		finishLoads();
		// An event added while venues show, followed by the events refresh, must leave the venue
		// list untouched, because only the visible filter reloads.
		add("event", "101");
		app.sendBroadcast(new Intent("ai.mobile.musicGuide.REFRESH_FAVOURITE_EVENTS"));
		finishLoads();
		assertEquals(Arrays.asList("Касетата"), titles(favs));

		// Switching back to events does pick up event 101, which was stored earlier.
		favs.findViewById(R.id.bfvTab0).performClick();
		finishLoads();
		assertEquals(Arrays.asList("House Sessions", "Techno Night"), titles(favs));
		// The mirror case: a venue refresh while events show leaves the events list as it was.
		add("venue", "1");
		app.sendBroadcast(new Intent("ai.mobile.musicGuide.REFRESH_FAVOURITE_VENUES"));
		finishLoads();
		assertEquals(Arrays.asList("House Sessions", "Techno Night"), titles(favs));
	}

	@Test
	public void aTabPressedAgainBeforeItsFavouritesCameListsEachOnce() {
		add("event", "104", "101");
		ListActivity favs = start(mscTabFavs.class, null);
		// Two taps start two loads before either finishes, and the list must still hold two
		// titles, not four.
		favs.findViewById(R.id.bfvTab0).performClick();
		favs.findViewById(R.id.bfvTab0).performClick();
		finishLoads();
		assertEquals(Arrays.asList("House Sessions", "Techno Night"), titles(favs));
	}

	@Test
	public void theTableFindsFavouritesByTypeAndItemId() {
		favouritesTable t = new favouritesTable(app).open();
		// Item id "5" is stored both as an event and as a venue, so lookups must match on the type
		// as well as the id.
		long event = t.addFavourite("5", "event"), venue = t.addFavourite("5", "venue");
		t.addFavourite("7", "event");
		Cursor c = t.getAllFavourites("event");
		assertEquals(2, c.getCount());
		c = t.getFavouriteByItemID("5", "venue");
		assertEquals(1, c.getCount());
		// Column 0 of the lookup cursor equals the row id that addFavourite returned, and column 1
		// of getFavourite holds the item id.
		assertEquals(venue, c.getLong(0));
		assertEquals("5", t.getFavourite(event).getString(1));
		assertTrue(t.getFavouriteExists("7", "event"));
		assertFalse(t.getFavouriteExists("7", "venue"));

		// Deleting by row id removes only the venue row and keeps the event that shares item id 5.
		assertTrue(t.deleteFavourite(venue));
		assertFalse(t.getFavouriteExists("5", "venue"));
		assertTrue(t.getFavouriteExists("5", "event"));
		// deleteAll returns true and leaves no event rows behind.
		assertTrue(t.deleteAll());
		assertEquals(0, t.getAllFavourites("event").getCount());
		t.close();
	}
}
