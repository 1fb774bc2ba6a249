/*
 * Holds one promotion read from a server JSON object, with its venue's id, name, image and
 * distance. PromoListAdapter shows the name, venue name, description and square image, and
 * datePromoComparator sorts promotions by promoDate.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import org.json.JSONObject;

import java.io.Serializable;

/** One promotion as the server sends it; travels between screens inside Intents. */
public class Promo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String promoName, promoDate, promoDescription, smallImage, squareImage;
	private String venueId, venueName, venueImage, distance;
	private Double lat, lon;

	/**
	 * Keys missing from the object become "" through optString, so none of the text getters
	 * returns null.
	 */
	public Promo(JSONObject o) {
		promoName = o.optString("promoName");
		// datePromoComparator compares this value as text, so every promotion's date must use the
		// same zero-padded format.
		promoDate = o.optString("promoDate");
		promoDescription = o.optString("promoDescription");
		smallImage = o.optString("smallImage");
		squareImage = o.optString("squareImage");
		venueId = o.optString("venueId");
		venueName = o.optString("venueName");
		venueImage = o.optString("venueImage");
		distance = o.optString("distance");
		// lat and lon become NaN when absent or not numeric, because optDouble falls back to NaN.
		lat = o.optDouble("lat");
		lon = o.optDouble("lon");
	}

	public String getPromoName() { return promoName; }
	public String getPromoDate() { return promoDate; }
	public String getPromoDescription() { return promoDescription; }
	public String getSmallImage() { return smallImage; }
	public String getSquareImage() { return squareImage; }
	public String getVenueId() { return venueId; }
	public String getVenueName() { return venueName; }
	public String getVenueImage() { return venueImage; }
	public String getDistance() { return distance; }
	public Double getLat() { return lat; }
	public Double getLon() { return lon; }
}
