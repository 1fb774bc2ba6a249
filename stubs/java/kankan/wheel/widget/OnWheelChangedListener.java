// Stand-in for the kankan android-wheel widget's OnWheelChangedListener: written from this app's callers.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
