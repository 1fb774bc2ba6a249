/*
 * Turns each Venue in the adapter's list into a row of rend_venues_list. getView reuses or
 * inflates a row, sets the title and the HTML short description, and lets the shared ImageLoader
 * load the small image into the row's photo view using the cache options below.
 */
package ai.mobile.txrMusicGuide.adapters;

import ai.mobile.txrMusicGuide.R;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Rows of a venue list (rend_venues_list): photo, title and short description. */
public class VenuesListAdapter extends ArrayAdapter<Venue> {
	/**
	 * Created once per adapter and shared by every row's displayImage call, so images are cached
	 * in memory and on disc.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

	public VenuesListAdapter(Context context, int textViewResourceId, ArrayList<Venue> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A new row is inflated only when there is no recycled one to reuse.
		if (v == null) v = LayoutInflater.from(getContext()).inflate(R.layout.rend_venues_list, null);
		Venue o = getItem(position);
		if (o != null) {
			((TextView) v.findViewById(R.id.venueListTitle)).setText(o.getTitle());
			((TextView) v.findViewById(R.id.venueListDescr)).setText(Html.fromHtml(o.getShortDescription()));
			ImageLoader.getInstance().displayImage(o.getSmallImage(), (ImageView) v.findViewById(R.id.venueListPhoto), options);
		}
		return v;
	}
}
