/*
 * Exercises the map tab: loads of promos, events or clubs near a point, their result rows with
 * distances, the map markers, location updates and the options menu. The helpers reach the map
 * through the support fragment and the rows through map_ResultsList, and filter taps a button and
 * then waits for its load. The first load is centred on a default point, or on the last known
 * location when there is one. Only the newest load fills rows and markers, and a location update
 * reloads the shown filter once until Refresh location is chosen again. Every detail intent opened
 * from here carries callerActivity "map".
 */
package ai.mobile.txrMusicGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.List;

/** The map tab against the stand-in: items around a point, their rows and markers, location fixes and the menu. */
public class MapTabTest extends AppTestBase {

	private static GoogleMap map(mscTabMap tab) {
		// The GoogleMap holds the markers the tab draws, and its marker listener is called
		// directly by the tests.
		return ((SupportMapFragment) tab.getSupportFragmentManager().findFragmentById(R.id.tabMapView)).getMap();
	}

	private static LinearLayout rows(mscTabMap tab) {
		return (LinearLayout) tab.findViewById(R.id.map_ResultsList);
	}

	/** Taps the filter button holding the given title. */
	private static View filter(mscTabMap tab, int title) {
		// The title view sits inside the clickable button, so the parent receives the click, and
		// it is returned for colour checks.
		View b = (View) tab.findViewById(title).getParent();
		b.performClick();
		// Delivers the load the click started before the helper returns.
		finishLoads();
		return b;
	}

	private static Intent opened(mscTabMap tab, Class<?> cls) {
		Intent i = next(tab);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Detail screens opened from the map learn their caller through this extra.
		assertEquals("map", i.getStringExtra("callerActivity"));
		return i;
	}

	@Test
	public void loadsPromosAroundTheDefaultPointAndItsRowsMarkersAndMenuOpenTheirScreens() {
		mscTabMap tab = (mscTabMap) startTab(start(MainActivity.class, null), 1);
		// Each promo row gives three texts: title, venue and distance, sorted from 898 m up to 5.3
		// km. Distances under a kilometre are shown in whole metres and larger ones in km with one
		// decimal.
		assertEquals(Arrays.asList("Happy Hour", "Терминал Бас", "898 м", "2 за 1 коктейли", "Клуб Полунощ", "1.0 км",
				"VIP маса с бутилка", "Клуб Полунощ", "1.0 км", "Безплатен вход за дами", "Джаз Мазе", "1.3 км",
				"Студентска вечер", "Студио 5", "5.3 км"), texts(rows(tab)));
		List<Marker> markers = map(tab).getMarkers();
		// Five promo rows of three texts each, and one marker per promo.
		assertEquals(5, markers.size());
		// Marker 2 has snippet "2", its index, and tapping it opens the third promo, VIP маса с
		// бутилка.
		assertEquals("2", markers.get(2).getSnippet());
		assertEquals(new LatLng(42.6937, 23.33489), markers.get(2).getPosition());

		map(tab).getOnMarkerClickListener().onMarkerClick(markers.get(2));
		assertEquals("VIP маса с бутилка", ((Promo) opened(tab, mscViewPromo.class).getSerializableExtra("promo")).getPromoName());
		// Child 4 is the fifth row, Студентска вечер.
		rows(tab).getChildAt(4).performClick();
		assertEquals("Студентска вечер", ((Promo) opened(tab, mscViewPromo.class).getSerializableExtra("promo")).getPromoName());

		RoboMenu menu = new RoboMenu(tab);
		// The menu is built into a RoboMenu only to check that items 1 to 4 exist; the clicks
		// themselves go through the activity shadow.
		tab.onCreateOptionsMenu(menu);
		// Item 3 opens no screen; the location test below shows it makes the tab listen for a
		// location again.
		Class<?>[] screens = { mscAbout.class, mscViewSearch.class, null, mscReport.class };
		for (int id = 1; id <= 4; id++) {
			assertNotNull(menu.findItem(id));
			assertTrue(shadowOf(tab).clickMenuItem(id));
			if (screens[id - 1] != null) assertEquals(screens[id - 1].getName(), next(tab).getComponent().getClassName());
		}
	}

	@Test
	public void filterButtonsRecolourAndShowEventsAndClubsInTheStandInsDistanceOrder() {
		mscTabMap tab = start(mscTabMap.class, null);
		View events = filter(tab, R.id.filterTitleEvents);
		// The pressed filter turns green and the promo filter goes gray.
		assertEquals(tab.getResources().getColor(R.color.green), ((ColorDrawable) events.getBackground()).getColor());
		assertEquals(tab.getResources().getColor(R.color.gray), ((ColorDrawable) ((View) tab.findViewById(R.id.filterTitlePromo).getParent()).getBackground()).getColor());
		// Eight events in all; only the first three rows are compared, each giving title, start
		// time with venue, and distance.
		assertEquals(8, rows(tab).getChildCount());
		assertEquals(Arrays.asList("Ретро парти 80-те", "22:00 - Бар Петък", "73 м", "Drum & Bass Attack", "23:59 - Терминал Бас", "898 м",
				"Techno Night", "23:00 - Клуб Полунощ", "1.0 км"), texts(rows(tab)).subList(0, 9));
		// Marker 1 opens the second row's event, Drum & Bass Attack, so marker order follows row
		// order.
		map(tab).getOnMarkerClickListener().onMarkerClick(map(tab).getMarkers().get(1));
		assertEquals("Drum & Bass Attack", ((Event) opened(tab, mscViewEvent.class).getSerializableExtra("event")).getEventTitle());

		filter(tab, R.id.filterTitleClubs);
		// Seven clubs, one marker each.
		assertEquals(7, map(tab).getMarkers().size());
		assertEquals(Arrays.asList("Бар Петък", "73 м", "Кафе Водопад", "395 м", "Терминал Бас", "898 м"), texts(rows(tab)).subList(0, 6));
		View second = rows(tab).getChildAt(1); // rating 3
		// With rating 3, rStar2 shows full and rStar3 shows empty.
		assertEquals(R.drawable.rating_full, shadowOf(((ImageView) second.findViewById(R.id.rStar2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.rating_empty, shadowOf(((ImageView) second.findViewById(R.id.rStar3)).getDrawable()).getCreatedFromResId());
		second.performClick();
		assertEquals("Кафе Водопад", ((Venue) opened(tab, mscViewVenue.class).getSerializableExtra("venue")).getTitle());
	}

	private static Location fix(double lat, double lon) {
		// Builds a GPS location at the given coordinates to feed to the location manager shadow.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void aFixRecentresAndReloadsTheShownFilterOnceAndAgainAfterRefreshLocation() {
		mscTabMap tab = start(mscTabMap.class, null);
		filter(tab, R.id.filterTitleClubs);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.simulateLocation(fix(42.6517, 23.3466)); // at Студио 5
		finishLoads();
		// The first location after start moves the camera onto it at zoom 16 and reloads the clubs
		// filter.
		assertEquals(new LatLng(42.6517, 23.3466), map(tab).getCameraTarget());
		assertEquals(16f, map(tab).getCameraZoom(), 0);
		assertEquals(7, rows(tab).getChildCount());
		// Студио 5 is 2 m from that point, so it now heads the rows ordered by distance.
		assertEquals(Arrays.asList("Студио 5", "2 м"), texts(rows(tab).getChildAt(0)));

		lm.simulateLocation(fix(42.69656, 23.32187)); // at Бар Петък: no one listens any more
		finishLoads();
		// After one update the tab stops listening, so this second location changes nothing and
		// Студио 5 stays first.
		assertEquals("Студио 5", text(rows(tab).getChildAt(0), R.id.mapVenueListTitle));

		// Menu item 3 asks for a location again, so the next update reloads with Бар Петък at 0 m
		// and keeps all seven markers.
		assertTrue(shadowOf(tab).clickMenuItem(3));
		lm.simulateLocation(fix(42.69656, 23.32187));
		finishLoads();
		assertEquals(Arrays.asList("Бар Петък", "0 м"), texts(rows(tab).getChildAt(0)));
		assertEquals(7, map(tab).getMarkers().size());
	}

	@Test
	public void onlyTheLatestLoadShowsItsRowsAndMarkersFromACachedFixOn() {
		// A last known location is used at start instead of the default point, so even the first
		// promo load is centred on it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(42.6517, 23.3466)); // at Студио 5
		mscTabMap tab = start(mscTabMap.class, null);
		assertEquals(5, rows(tab).getChildCount());
		assertEquals(5, map(tab).getMarkers().size());
		assertEquals(new LatLng(42.6517, 23.3466), map(tab).getCameraTarget());

		((View) tab.findViewById(R.id.filterTitleEvents).getParent()).performClick(); // its answer has not come yet
		// The events tap starts a load that is not waited for, and the clubs load follows it. Once
		// both answers arrive, only the clubs rows and markers show, so the older answer is
		// dropped.
		filter(tab, R.id.filterTitleClubs);
		assertEquals(7, rows(tab).getChildCount());
		assertEquals(7, map(tab).getMarkers().size());
		assertEquals(Arrays.asList("Студио 5", "2 м"), texts(rows(tab).getChildAt(0)));
	}
}
