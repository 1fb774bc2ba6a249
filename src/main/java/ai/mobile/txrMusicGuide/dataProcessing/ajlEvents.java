/*
 * Fetches a list of events for the given list name and city, parses the JSON array into Events,
 * and passes the list to whichever of five activity types started the task.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import ai.mobile.txrMusicGuide.mscSubTabEvents;
import ai.mobile.txrMusicGuide.mscTabHot;
import ai.mobile.txrMusicGuide.mscTabMap;
import ai.mobile.txrMusicGuide.mscViewSearch;
import ai.mobile.txrMusicGuide.mscViewVenue;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** execute(activity, list, city[, arg]): loads events and hands them to the activity. */
public class ajlEvents extends ajlTask<ArrayList<Event>> {

	@Override
	protected String request(Object[] params) {
		// With list "hot" and city "Sofia" this builds "events?list=hot&city=Sofia&"; a fourth
		// argument is added as arg.
		return query("events", (String) params[1], params[2], params.length > 3 ? params[3] : null);
	}

	@Override
	protected ArrayList<Event> parse(String answer) throws JSONException {
		JSONArray a = new JSONArray(answer);
		ArrayList<Event> list = new ArrayList<Event>();
		// Keeps the server's order; an empty array gives an empty list, which is still delivered
		// because it is not null.
		for (int i = 0; i < a.length(); i++) list.add(new Event(a.getJSONObject(i)));
		return list;
	}

	@Override
	protected void deliver(ArrayList<Event> list) {
		// The first type that matches gets the list; any other activity gets nothing.
		if (activity instanceof mscTabHot) ((mscTabHot) activity).setEvents(list);
		else if (activity instanceof mscSubTabEvents) ((mscSubTabEvents) activity).setEvents(list);
		else if (activity instanceof mscTabMap) ((mscTabMap) activity).setEvents(list);
		else if (activity instanceof mscViewSearch) ((mscViewSearch) activity).setEvents(list);
		else if (activity instanceof mscViewVenue) ((mscViewVenue) activity).setEventList(list);
	}
}
