package ai.mobile.txrMusicGuide.dataProcessing;

import java.util.Comparator;

/** Orders promotions by their date, earliest first ("yyyy-MM-dd'T'HH:mm:ss" sorts as text). */
public class datePromoComparator implements Comparator<Promo> {
	public int compare(Promo a, Promo b) {
		// Text order is time order only for same-width values; "" sorts first.
		return a.getPromoDate().compareTo(b.getPromoDate());
	}
}
