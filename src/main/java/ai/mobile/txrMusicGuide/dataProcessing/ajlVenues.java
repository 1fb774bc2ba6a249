/*
 * Fetches venues, either a named list for a city or one venue by id, parses the JSON array into
 * Venues, and passes the list to whichever of five activity types started the task.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import ai.mobile.txrMusicGuide.mscSubTabClubs;
import ai.mobile.txrMusicGuide.mscTabHot;
import ai.mobile.txrMusicGuide.mscTabMap;
import ai.mobile.txrMusicGuide.mscViewSearch;
import ai.mobile.txrMusicGuide.mscViewVenue;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * execute(activity, list, city[, arg]) loads venues and hands them to the activity;
 * execute(activity, "venue", venueId) loads the one venue with that id.
 */
public class ajlVenues extends ajlTask<ArrayList<Venue>> {

	@Override
	protected String request(Object[] params) {
		// Single-venue mode: the id is the second argument, so it goes in arg, giving
		// "venues?list=venue&arg=6", with no city.
		if ("venue".equals(params[1])) return query("venues", "venue", null, params[2]);
		// For list "vip" and city "Sofia" the request is "venues?list=vip&city=Sofia&", with an
		// optional fourth argument appended as arg.
		return query("venues", (String) params[1], params[2], params.length > 3 ? params[3] : null);
	}

	@Override
	protected ArrayList<Venue> parse(String answer) throws JSONException {
		JSONArray a = new JSONArray(answer);
		ArrayList<Venue> list = new ArrayList<Venue>();
		// The server's order is kept; single-venue mode still yields a list, which mscViewVenue
		// receives.
		for (int i = 0; i < a.length(); i++) list.add(new Venue(a.getJSONObject(i)));
		return list;
	}

	@Override
	protected void deliver(ArrayList<Venue> list) {
		// The first type that matches wins, and an activity of any other type receives nothing.
		if (activity instanceof mscTabHot) ((mscTabHot) activity).setVenues(list);
		else if (activity instanceof mscSubTabClubs) ((mscSubTabClubs) activity).setVenues(list);
		else if (activity instanceof mscTabMap) ((mscTabMap) activity).setVenues(list);
		else if (activity instanceof mscViewSearch) ((mscViewSearch) activity).setVenues(list);
		else if (activity instanceof mscViewVenue) ((mscViewVenue) activity).setVenue(list);
	}
}
