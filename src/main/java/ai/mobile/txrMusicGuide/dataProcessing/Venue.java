/*
 * Holds one venue read from a server JSON object: the fields that VenuesListAdapter shows, plus
 * distance, coordinates and rating.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import org.json.JSONObject;

import java.io.Serializable;

/** One club or venue as the server sends it; travels between screens inside Intents. */
public class Venue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String venueID, title, shortDescription, smallImage, distance;
	private Double lat, lon;
	private int rating;

	/**
	 * A missing key gives "" for text fields, NaN for the coordinates and 0 for the rating, so no
	 * getter returns null.
	 */
	public Venue(JSONObject o) {
		venueID = o.optString("venueID");
		title = o.optString("title");
		shortDescription = o.optString("shortDescription");
		smallImage = o.optString("smallImage");
		distance = o.optString("distance");
		lat = o.optDouble("lat");
		lon = o.optDouble("lon");
		// optInt returns 0 when the rating is absent or cannot be read as a number.
		rating = o.optInt("rating");
	}

	public String getVenueID() { return venueID; }
	public String getTitle() { return title; }
	public String getShortDescription() { return shortDescription; }
	public String getSmallImage() { return smallImage; }
	public String getDistance() { return distance; }
	public Double getLat() { return lat; }
	public Double getLon() { return lon; }
	public int getRating() { return rating; }
}
