/*
 * Holds a venue's address, city, phone, website and opening hours, read from the single JSON
 * object that ajlVenueAdditional fetches.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import org.json.JSONObject;

import java.io.Serializable;

/** A venue's extra details; a detail the server does not know stays null. */
public class VenueAdditional implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address, city, phone, website, hours;

	public VenueAdditional(JSONObject o) {
		// A null fallback is passed here, unlike in the other data classes, so a missing key
		// leaves the field null and callers can tell an absent detail from an empty one.
		address = o.optString("address", null);
		city = o.optString("city", null);
		phone = o.optString("phone", null);
		website = o.optString("website", null);
		hours = o.optString("hours", null);
	}

	public String getAddress() { return address; }
	public String getCity() { return city; }
	public String getPhone() { return phone; }
	public String getWebsite() { return website; }
	public String getHours() { return hours; }
}
