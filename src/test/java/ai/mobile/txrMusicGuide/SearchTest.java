/*
 * Tests the search screen opened from the main menu. A keyword confirmed with Enter searches
 * events in the user's city, and the second tab repeats the search for clubs. Results open detail
 * screens, the screen's own menu opens about and report, and the bottom bar's map button switches
 * MainActivity to the map tab and closes the search. An empty keyword leaves whatever list is
 * showing.
 */
package ai.mobile.txrMusicGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;

/** The search screen against the stand-in: events or clubs of the city whose title holds the keyword. */
public class SearchTest extends AppTestBase {

	/** The search screen as the main menu opens it. */
	private static mscViewSearch search(MainActivity main) {
		// The splash intent is consumed first so that the next intent read is the menu's.
		next(main); // the splash screen
		// Menu.FIRST + 1 is the search item.
		shadowOf(main).clickMenuItem(android.view.Menu.FIRST + 1);
		return start(mscViewSearch.class, next(main));
	}

	private static void enter(mscViewSearch s, String keyword) {
		EditText box = (EditText) s.findViewById(R.id.searchBox);
		box.setText(keyword);
		// The search runs on the Enter key-down, not on each text change.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		finishLoads();
	}

	private static Intent tap(mscViewSearch s, Class<?> cls) {
		// Only the position matters here, so the view is passed as null.
		s.getListView().performItemClick(null, 0, 0);
		Intent i = next(s);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void searchesEventsThenClubsOfTheCityOpensResultsAndItsMenuAndTabBarWork() {
		setting("userCity", "Пловдив");
		MainActivity main = start(MainActivity.class, null);
		mscViewSearch s = search(main);
		// Upper-case КАПАНА still finds Капана Фест афтърпарти, so matching ignores case.
		enter(s, "КАПАНА");
		assertEquals(1, s.getListView().getAdapter().getCount());
		assertEquals("Капана Фест афтърпарти", ((Event) tap(s, mscViewEvent.class).getSerializableExtra("event")).getEventTitle());

		// bscTab1 switches to clubs and searches again with the same keyword, changing the
		// heading.
		s.findViewById(R.id.bscTab1).performClick();
		finishLoads();
		assertEquals("Търсене на клубове", text(s.getWindow().getDecorView(), R.id.search_Title));
		assertEquals(1, s.getListView().getAdapter().getCount());
		assertEquals("Бар Капана", ((Venue) tap(s, mscViewVenue.class).getSerializableExtra("venue")).getTitle());

		// This screen's menu uses its own ids: 1 opens about and 2 opens the report.
		assertTrue(shadowOf(s).clickMenuItem(1));
		assertEquals(mscAbout.class.getName(), next(s).getComponent().getClassName());
		assertTrue(shadowOf(s).clickMenuItem(2));
		assertEquals(mscReport.class.getName(), next(s).getComponent().getClassName());

		ViewGroup root = (ViewGroup) s.getListView().getParent();
		((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick(); // goMap
		finishLoads();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(s.isFinishing());
	}

	@Test
	public void anEmptyBoxSendsNothingAndKeepsTheList() {
		mscViewSearch s = search(start(MainActivity.class, null));
		enter(s, "");
		// An empty keyword on a fresh screen leaves no adapter at all.
		assertNull(s.getListView().getAdapter());
		enter(s, "night");
		ListAdapter shown = s.getListView().getAdapter();
		assertEquals("Techno Night", ((Event) shown.getItem(0)).getEventTitle());
		enter(s, "");
		s.findViewById(R.id.bscTab1).performClick();
		finishLoads();
		// After an empty box, switching to clubs must not replace the events adapter, so the same
		// adapter with one event stays.
		assertSame(shown, s.getListView().getAdapter());
		assertEquals(1, shown.getCount());
	}
}
