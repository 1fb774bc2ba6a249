// Stand-in for the kankan android-wheel widget's WheelView: written from this app's callers.
// A small working replacement: it shows the current item's text, and a tap moves to the next item.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class WheelView extends View {
	private static final float TEXT_SIZE_SP = 24f;
	private static final float PADDING_DP = 12f;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private int padding;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics()));
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
				context.getResources().getDisplayMetrics());
		setClickable(true);
		setFocusable(true);
	}

	/**
	 * Takes only ArrayWheelAdapter, where the kankan widget takes any WheelViewAdapter.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		viewAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return viewAdapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Selects index and, if it differs from the current item, tells the changing listeners.
	 * Out-of-range indexes wrap when cyclic and are ignored otherwise, as is any call without items.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public boolean isCyclic() {
		return cyclic;
	}

	/** Moves to the next item, wrapping to 0 past the end when cyclic and staying at the end otherwise. */
	private void showNext() {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int next = currentItem + 1;
		if (next >= count) {
			if (!cyclic) {
				return;
			}
			next = 0;
		}
		setCurrentItem(next);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		showNext();
		return true;
	}

	/**
	 * Any gesture ending in a finger lift counts as one step forward, drags included; the kankan
	 * widget scrolls with drags and flings.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			CharSequence text = viewAdapter.getItemText(i);
			if (text != null) {
				textWidth = Math.max(textWidth, textPaint.measureText(text.toString()));
			}
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int wantedWidth = (int) Math.ceil(textWidth) + 2 * padding + getPaddingLeft() + getPaddingRight();
		int wantedHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * padding + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	/**
	 * Draws only the current item, centred, where the kankan widget shows several items around it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence text = viewAdapter == null ? null : viewAdapter.getItemText(currentItem);
		if (text == null) {
			return;
		}
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
				- (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text.toString(), x, y, textPaint);
	}
}
