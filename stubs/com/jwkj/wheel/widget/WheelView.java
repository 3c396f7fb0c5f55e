// Stand-in for the camera SDK's wheel picker (outside code): a vertical column of items the user drags.
package com.jwkj.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jwkj.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: shows the item at getCurrentItem() in the middle with its neighbours above and
 * below. Dragging up or down moves one item per row height; a cyclic wheel wraps around its ends.
 * Scroll listeners hear the start and the end of each drag.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	private float lastY;
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		linePaint.setColor(Color.GRAY);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
	}

	/**
	 * Sets the items. The current item is kept, or moved to the last item when the new adapter
	 * has fewer.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Selects an item. An index outside the items wraps around on a cyclic wheel and is ignored on
	 * other wheels.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Moves the selection by itemsToScroll items (wrapping on a cyclic wheel, stopping at the ends
	 * otherwise). The move is made at once; time is the duration an animated wheel would take.
	 */
	public void scroll(int itemsToScroll, int time) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int index = currentItem + itemsToScroll;
		if (!isCyclic) {
			index = Math.max(0, Math.min(count - 1, index));
		}
		setCurrentItem(index);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The index shown offset rows away from the current item, or -1 when there is none. */
	private int indexAt(int offset) {
		int count = getItemsCount();
		int index = currentItem + offset;
		if (index >= 0 && index < count) {
			return index;
		}
		if (isCyclic && count > 0) {
			return ((index % count) + count) % count;
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = textPaint.measureText("0000");
		for (int i = 0; i < getItemsCount(); i++) {
			widest = Math.max(widest, textPaint.measureText(String.valueOf(viewAdapter.getItemText(i))));
		}
		int width = (int) widest + itemHeight / 2 + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float textShift = (textPaint.descent() + textPaint.ascent()) / 2f;
		for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
			int index = indexAt(row);
			if (index < 0) {
				continue;
			}
			textPaint.setAlpha(row == 0 ? 255 : 120);
			float y = centerY + row * itemHeight + scrollOffset;
			canvas.drawText(String.valueOf(viewAdapter.getItemText(index)), centerX, y - textShift, textPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings earlier items to the middle, dragging up later ones.
			while (scrollOffset > itemHeight / 2f) {
				if (indexAt(-1) < 0) {
					scrollOffset = itemHeight / 2f;
					break;
				}
				currentItem = indexAt(-1);
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2f) {
				if (indexAt(1) < 0) {
					scrollOffset = -itemHeight / 2f;
					break;
				}
				currentItem = indexAt(1);
				scrollOffset += itemHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
			return true;
		default:
			return true;
		}
	}
}
