/*
 * Turns each Event in the adapter's list into a row of the rend_promo_list layout, the same row
 * layout the promotion list uses. getView reuses or inflates a row, fills in the title, the venue
 * and a time-and-date line, and asks the shared ImageLoader to put the square image into the photo
 * view.
 */
package ai.mobile.txrMusicGuide.adapters;

import ai.mobile.txrMusicGuide.R;
import ai.mobile.txrMusicGuide.dataProcessing.Event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Rows of an event list (rend_promo_list): photo, title, "HH:mm - dd.MM.yyyy" and venue. */
public class EventsListAdapter extends ArrayAdapter<Event> {
	/**
	 * Built once per adapter and passed to every displayImage call, so each image is kept in both
	 * the memory cache and the disc cache.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

	public EventsListAdapter(Context context, int textViewResourceId, ArrayList<Event> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A new row is inflated only when the list offers no recycled row to reuse.
		if (v == null) v = LayoutInflater.from(getContext()).inflate(R.layout.rend_promo_list, null);
		Event o = getItem(position);
		if (o != null) {
			// The date before any "T" is split on dashes, so "2027-03-02T00:00:00" gives {"2027",
			// "03", "02"}; with hour "21:30:00" the line below reads "21:30 - 02.03.2027". The
			// date must hold two dashes and the hour at least five characters.
			String[] d = o.getDate().split("T")[0].split("-");
			((TextView) v.findViewById(R.id.promoListTitle)).setText(o.getEventTitle());
			((TextView) v.findViewById(R.id.promoListVenue)).setText(o.getVenueTitle());
			((TextView) v.findViewById(R.id.promoListDescr)).setText(o.getHour().substring(0, 5) + " - " + d[2] + "." + d[1] + "." + d[0]);
			ImageLoader.getInstance().displayImage(o.getEventSquareImage(), (ImageView) v.findViewById(R.id.promoListPhoto), options);
		}
		return v;
	}
}
