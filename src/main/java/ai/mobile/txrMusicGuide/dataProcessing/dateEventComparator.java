package ai.mobile.txrMusicGuide.dataProcessing;

import java.util.Comparator;

/** Orders events by their start, earliest first ("yyyy-MM-dd'T'HH:mm:ss" sorts as text). */
public class dateEventComparator implements Comparator<Event> {
	public int compare(Event a, Event b) {
		// Text order is time order only for same-width values; "" sorts first.
		return a.getFullDateTime().compareTo(b.getFullDateTime());
	}
}
