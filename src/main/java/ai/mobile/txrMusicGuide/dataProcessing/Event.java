/*
 * Holds one event read from a server JSON object, together with its venue's title, content, image
 * and distance. The list adapter builds a row from the title, date, hour and square image.
 * dateEventComparator orders events by fullDateTime.
 */
package ai.mobile.txrMusicGuide.dataProcessing;

import org.json.JSONObject;

import java.io.Serializable;

/** One event as the server sends it; travels between screens inside Intents. */
public class Event implements Serializable {
	/**
	 * Fixed so that an Event serialized into an Intent is read back as the same class version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every text field comes from optString, so a key missing from the JSON becomes "" and never
	 * null.
	 */
	private String eventID, eventTitle, date, fullDateTime, hour, eventGenres, eventShortDescription;
	private String eventImage, eventSmallImage, eventSquareImage;
	private String venueID, venueTitle, venueContent, venueImage, distance;
	private Double lat, lon;

	public Event(JSONObject o) {
		eventID = o.optString("eventID");
		eventTitle = o.optString("eventTitle");
		// The event adapter splits this value on "T" and "-", so it is expected in a
		// "yyyy-MM-dd..." form.
		date = o.optString("date");
		// dateEventComparator compares this as plain text, so the order is right only while every
		// value uses the same zero-padded layout.
		fullDateTime = o.optString("fullDateTime");
		hour = o.optString("hour");
		eventGenres = o.optString("eventGenres");
		eventShortDescription = o.optString("eventShortDescription");
		eventImage = o.optString("eventImage");
		eventSmallImage = o.optString("eventSmallImage");
		eventSquareImage = o.optString("eventSquareImage");
		venueID = o.optString("venueID");
		venueTitle = o.optString("venueTitle");
		venueContent = o.optString("venueContent");
		venueImage = o.optString("venueImage");
		distance = o.optString("distance");
		// optDouble yields NaN when the key is missing or is not a number; the value is then boxed
		// into a Double, so the getters never return null.
		lat = o.optDouble("lat");
		lon = o.optDouble("lon");
	}

	public String getEventID() { return eventID; }
	public String getEventTitle() { return eventTitle; }
	public String getDate() { return date; }
	public String getFullDateTime() { return fullDateTime; }
	public String getHour() { return hour; }
	public String getEventGenres() { return eventGenres; }
	public String getEventShortDescription() { return eventShortDescription; }
	public String getEventImage() { return eventImage; }
	public String getEventSmallImage() { return eventSmallImage; }
	public String getEventSquareImage() { return eventSquareImage; }
	public String getVenueID() { return venueID; }
	public String getVenueTitle() { return venueTitle; }
	public String getVenueContent() { return venueContent; }
	public String getVenueImage() { return venueImage; }
	public String getDistance() { return distance; }
	public Double getLat() { return lat; }
	public Double getLon() { return lon; }
}
