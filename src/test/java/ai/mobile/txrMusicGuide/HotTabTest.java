/*
 * Checks the hot tab, which fills fixed rows of tiles with promos, events and venues for the city
 * saved in settings. Tiles are read back row by row through their txTitle text, so the assertions
 * fix both the per-section caps and how items spread across rows. Further tests cover tiles
 * opening detail screens with the item as a serializable extra and reloading on a city broadcast.
 * They also check that the receiver is unregistered on destroy and that a failing request leaves
 * every row empty.
 */
package ai.mobile.txrMusicGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The hot tab against the portal stand-in's sample data. */
public class HotTabTest extends AppTestBase {

	/** The titles of the tiles in the given rows, row by row. */
	private static List<String> tiles(Activity a, int... rows) {
		// Rows are walked in the order given and each row's children from left to right, so the
		// flat list runs across rows. A row id absent from the layout would fail with a
		// NullPointerException at getChildCount.
		List<String> out = new ArrayList<String>();
		for (int row : rows) {
			LinearLayout l = (LinearLayout) a.findViewById(row);
			for (int i = 0; i < l.getChildCount(); i++) out.add(text(l.getChildAt(i), R.id.txTitle));
		}
		return out;
	}

	private static List<String> promos(Activity a) {
		// Promos span two rows, while events and venues span three each.
		return tiles(a, R.id.scrollHotPromo1, R.id.scrollHotPromo2);
	}

	private static List<String> events(Activity a) {
		return tiles(a, R.id.scrollHotEvents1, R.id.scrollHotEvents2, R.id.scrollHotEvents3);
	}

	private static List<String> venues(Activity a) {
		return tiles(a, R.id.scrollHotVenues1, R.id.scrollHotVenues2, R.id.scrollHotVenues3);
	}

	@Test
	public void fillsAtMostFourPromosAndSixEventsByDateAndSixVenues() {
		// Tab 0 is the hot tab.
		Activity hot = startTab(start(MainActivity.class, null), 0);
		// five hot promos and seven hot events in Sofia: the latest of each is left out
		assertEquals(Arrays.asList("Безплатен вход за дами", "2 за 1 коктейли", "VIP маса с бутилка", "Студентска вечер"), promos(hot));
		assertEquals(Arrays.asList("House Sessions", "Джаз вечер с квартет Сезони", "Акустичен концерт", "Techno Night",
				"Ретро парти 80-те", "Drum & Bass Attack"), events(hot));
		assertEquals(Arrays.asList("Клуб Полунощ", "Джаз Мазе", "Касетата", "Бар Петък", "Терминал Бас", "Студио 5"), venues(hot));
		// The third events row holds two tiles, so the first two rows together hold the other four
		// of the six events.
		assertEquals(2, ((LinearLayout) hot.findViewById(R.id.scrollHotEvents3)).getChildCount());
	}

	@Test
	public void tilesOpenTheirItemsScreens() {
		Activity hot = start(mscTabHot.class, null);
		((LinearLayout) hot.findViewById(R.id.scrollHotPromo2)).getChildAt(1).performClick();
		// Child 1 of the second promo row is the fourth promo, Студентска вечер, which matches the
		// order asserted above when each promo row holds two tiles.
		Intent i = next(hot);
		assertEquals(mscViewPromo.class.getName(), i.getComponent().getClassName());
		assertEquals("Студентска вечер", ((Promo) i.getSerializableExtra("promo")).getPromoName());

		((LinearLayout) hot.findViewById(R.id.scrollHotEvents2)).getChildAt(0).performClick();
		// The first tile of the second events row is the third event overall, Акустичен концерт,
		// so the first row holds two events.
		i = next(hot);
		assertEquals(mscViewEvent.class.getName(), i.getComponent().getClassName());
		assertEquals("Акустичен концерт", ((Event) i.getSerializableExtra("event")).getEventTitle());

		((LinearLayout) hot.findViewById(R.id.scrollHotVenues3)).getChildAt(1).performClick();
		// The second tile of the third venue row is the sixth venue, Студио 5, so venues also lie
		// two to a row.
		i = next(hot);
		assertEquals(mscViewVenue.class.getName(), i.getComponent().getClassName());
		assertEquals("Студио 5", ((Venue) i.getSerializableExtra("venue")).getTitle());
	}

	@Test
	public void showsTheCityInTheSettingsAndReloadsItOnSelectCity() {
		// The tab reads the userCity setting when it starts, and Пловдив yields exactly one item
		// in each section.
		setting("userCity", "Пловдив");
		Activity hot = start(mscTabHot.class, null);
		assertEquals(Arrays.asList("Бира на половин цена"), promos(hot));
		assertEquals(Arrays.asList("Капана Фест афтърпарти"), events(hot));
		assertEquals(Arrays.asList("Бар Капана"), venues(hot));

		setting("userCity", "София");
		// Changing the setting alone does not reload the tab; the SELECT_CITY broadcast triggers
		// the reload, and finishLoads delivers its result.
		app.sendBroadcast(new Intent("ai.mobile.musicGuide.SELECT_CITY"));
		finishLoads();
		assertEquals(4, promos(hot).size());
		assertEquals("House Sessions", events(hot).get(0));
		assertEquals(6, venues(hot).size());
	}

	@Test
	public void aClosedHotTabNoLongerListensForACity() {
		Robolectric.buildActivity(mscTabHot.class).setup().destroy();
		// After destroy, no receiver may remain registered for SELECT_CITY.
		assertFalse(shadowOf((Application) app).hasReceiverForIntent(new Intent("ai.mobile.musicGuide.SELECT_CITY")));
	}

	@Test
	public void aLoaderWhoseRequestFailsCallsNothingBack() {
		// Pointing the API setting at an unanswered path makes every load fail, and the tab must
		// then leave all rows empty.
		setting("apiUrl", "http://localhost:" + server.getPort() + "/missing/");
		Activity hot = start(mscTabHot.class, null);
		assertTrue(promos(hot).isEmpty());
		assertTrue(events(hot).isEmpty());
		assertTrue(venues(hot).isEmpty());
	}
}
