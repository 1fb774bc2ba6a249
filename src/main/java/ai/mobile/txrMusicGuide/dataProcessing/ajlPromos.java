/*
 * Fetches promotions for a list name and city, parses the JSON array into Promos and hands the
 * list to one of four activity types, depending on which started the task.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import ai.mobile.txrMusicGuide.mscSubTabPromo;
import ai.mobile.txrMusicGuide.mscTabHot;
import ai.mobile.txrMusicGuide.mscTabMap;
import ai.mobile.txrMusicGuide.mscViewVenue;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** execute(activity, list, city[, arg]): loads promotions and hands them to the activity. */
public class ajlPromos extends ajlTask<ArrayList<Promo>> {

	@Override
	protected String request(Object[] params) {
		// For list "hot" and city "Sofia" the request is "promos?list=hot&city=Sofia&"; an
		// optional fourth argument is appended as arg.
		return query("promos", (String) params[1], params[2], params.length > 3 ? params[3] : null);
	}

	@Override
	protected ArrayList<Promo> parse(String answer) throws JSONException {
		JSONArray a = new JSONArray(answer);
		ArrayList<Promo> list = new ArrayList<Promo>();
		// Promotions stay in the order the server sent them.
		for (int i = 0; i < a.length(); i++) list.add(new Promo(a.getJSONObject(i)));
		return list;
	}

	@Override
	protected void deliver(ArrayList<Promo> list) {
		// mscTabMap and mscViewVenue receive the list through setPromoList; an activity of any
		// other type receives nothing.
		if (activity instanceof mscTabHot) ((mscTabHot) activity).setPromos(list);
		else if (activity instanceof mscSubTabPromo) ((mscSubTabPromo) activity).setPromos(list);
		else if (activity instanceof mscTabMap) ((mscTabMap) activity).setPromoList(list);
		else if (activity instanceof mscViewVenue) ((mscViewVenue) activity).setPromoList(list);
	}
}
