/*
 * Fetches a venue's extra details by id and gives them to the venue screen.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import ai.mobile.txrMusicGuide.mscViewVenue;

import org.json.JSONException;
import org.json.JSONObject;

/** execute(activity, venueId): loads a venue's extra details for the venue screen. */
public class ajlVenueAdditional extends ajlTask<VenueAdditional> {

	@Override
	protected String request(Object[] params) {
		// Only arg is set, so venue 6 gives "venue_info?arg=6".
		return query("venue_info", null, null, params[1]);
	}

	@Override
	protected VenueAdditional parse(String answer) throws JSONException {
		// The answer is a single JSON object, not an array like the other loaders receive.
		return new VenueAdditional(new JSONObject(answer));
	}

	/**
	 * The activity must be an mscViewVenue, because the cast is not checked.
	 */
	@Override
	protected void deliver(VenueAdditional info) {
		((mscViewVenue) activity).setVenueAdditional(info);
	}
}
