/*
 * Fetches one event by id and adds it to the favourites list of the tab named in the third execute
 * argument.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import ai.mobile.txrMusicGuide.mscSubTabEvents;
import ai.mobile.txrMusicGuide.mscTabFavs;

import org.json.JSONArray;
import org.json.JSONException;

/** execute(activity, eventId, "eventsTab" or "favsTab"): loads one favourite event for that tab. */
public class ajlEventFav extends ajlTask<Event> {
	/**
	 * Set in request, which runs on the background thread, and read in deliver on the main thread
	 * after the task ends.
	 */
	private String tab;

	@Override
	protected String request(Object[] params) {
		tab = (String) params[2];
		// For id 104 this builds "events?list=id&arg=104".
		return query("events", "id", null, params[1]);
	}

	@Override
	protected Event parse(String answer) throws JSONException {
		// Only the first element is used; an empty array throws, the base task logs the error and
		// nothing is delivered.
		return new Event(new JSONArray(answer).getJSONObject(0));
	}

	@Override
	protected void deliver(Event event) {
		// The tab name must match the activity's type, because the cast is not checked first; any
		// other name delivers nothing.
		if ("eventsTab".equals(tab)) ((mscSubTabEvents) activity).addEvent(event);
		else if ("favsTab".equals(tab)) ((mscTabFavs) activity).addEvent(event);
	}
}
