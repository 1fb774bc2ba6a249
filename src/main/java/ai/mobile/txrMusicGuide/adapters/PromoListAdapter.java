/*
 * Turns each Promo in the adapter's list into a row of rend_promo_list, the layout the event list
 * also uses. getView reuses or inflates a row, sets the name, venue and description, and has the
 * shared ImageLoader load the square image into the row's photo view.
 */
package ai.mobile.txrMusicGuide.adapters;

import ai.mobile.txrMusicGuide.R;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;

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

/** Rows of the promotion list (rend_promo_list): photo, name, venue and description. */
public class PromoListAdapter extends ArrayAdapter<Promo> {
	/**
	 * One options object per adapter asks the image loader to cache every row image in memory and
	 * on disc.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

	public PromoListAdapter(Context context, int textViewResourceId, ArrayList<Promo> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when the list does not hand back a recycled one.
		if (v == null) v = LayoutInflater.from(getContext()).inflate(R.layout.rend_promo_list, null);
		Promo o = getItem(position);
		if (o != null) {
			((TextView) v.findViewById(R.id.promoListTitle)).setText(o.getPromoName());
			((TextView) v.findViewById(R.id.promoListVenue)).setText(o.getVenueName());
			((TextView) v.findViewById(R.id.promoListDescr)).setText(Html.fromHtml(o.getPromoDescription()));
			ImageLoader.getInstance().displayImage(o.getSquareImage(), (ImageView) v.findViewById(R.id.promoListPhoto), options);
		}
		return v;
	}
}
