// Stand-in for the kankan android-wheel widget's ArrayWheelAdapter: written from this app's callers.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** The item's text, or null when index is out of range. */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}
}
