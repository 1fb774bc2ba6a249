/*
 * Fetches one venue by id and adds it to the favourites list of the tab named in the third execute
 * argument.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import ai.mobile.txrMusicGuide.mscSubTabClubs;
import ai.mobile.txrMusicGuide.mscTabFavs;

import org.json.JSONArray;
import org.json.JSONException;

/** execute(activity, venueId, "clubsTab" or "favsTab"): loads one favourite venue for that tab. */
public class ajlVenueFav extends ajlTask<Venue> {
	/**
	 * Written in request, which runs in the background, and read in deliver on the main thread.
	 */
	private String tab;

	@Override
	protected String request(Object[] params) {
		tab = (String) params[2];
		// For venue 6 this is "venues?list=id&arg=6".
		return query("venues", "id", null, params[1]);
	}

	@Override
	protected Venue parse(String answer) throws JSONException {
		// Only the first object is read; an empty array throws, so the task logs the error and
		// delivers nothing.
		return new Venue(new JSONArray(answer).getJSONObject(0));
	}

	@Override
	protected void deliver(Venue venue) {
		// The tab name has to match the activity's class, because the cast is unchecked; any other
		// name does nothing.
		if ("clubsTab".equals(tab)) ((mscSubTabClubs) activity).addVenue(venue);
		else if ("favsTab".equals(tab)) ((mscTabFavs) activity).addVenue(venue);
	}
}
