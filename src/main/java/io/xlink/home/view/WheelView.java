package io.xlink.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the items of a {@link WheelAdapter} around the current one, with an
 * optional label beside the centre item. It scrolls by touch and fling, settles on the nearest
 * item, tells changing listeners of every new current item and scrolling listeners when a
 * touch scroll starts and when it has settled.
 */
public class WheelView extends View {
	/** Items shown at once; the current one is in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;

	private Paint itemPaint;
	private Paint centerPaint;
	private int itemHeight;
	private int padding;
	/** Pixels the items are moved from their rest place; positive is downwards. */
	private int scrollingOffset = 0;
	private boolean scrolling = false;
	private boolean justifying = false;
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(0x22000000);
		Paint.FontMetricsInt fm = itemPaint.getFontMetricsInt();
		itemHeight = fm.descent - fm.ascent + padding;
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (scrolling) {
					scroller.forceFinished(true);
					removeCallbacks(animation);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				postOnAnimation(animation);
				return true;
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			changeItem(Math.max(adapter.getItemsCount() - 1, 0));
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item (wrapped on a cyclic wheel, ignored out of range otherwise) and
	 * tells the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private void changeItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, index);
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the items by delta pixels; each whole item height passed changes the current item.
	 * A wheel that is not cyclic stops at its first and last item.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos <= 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count - 1) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= steps * itemHeight;
		if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		changeItem(pos);
		invalidate();
	}

	/** Scrolls the rest of the way to the nearest item, then ends the scroll. */
	private void justify() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int delta = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollingOffset;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, 300);
		postOnAnimation(animation);
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				scrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
			if (scrolling && scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private int itemsWidth() {
		int len = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		return (int) Math.ceil(itemPaint.measureText("0") * len);
	}

	private int labelWidth() {
		return label == null ? 0 : (int) Math.ceil(itemPaint.measureText(label)) + padding / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = itemsWidth() + labelWidth() + 2 * padding + getPaddingLeft() + getPaddingRight();
		int h = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, centerPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemsWidth = itemsWidth();
		int left = (getWidth() - itemsWidth - labelWidth()) / 2;
		float x = left + itemsWidth / 2f;
		Paint.FontMetricsInt fm = itemPaint.getFontMetricsInt();
		int baselineShift = -(fm.ascent + fm.descent) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			int y = centerY + i * itemHeight + scrollingOffset;
			itemPaint.setColor(i == 0 && Math.abs(scrollingOffset) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, x, y + baselineShift, itemPaint);
		}
		if (label != null) {
			itemPaint.setColor(Color.BLACK);
			itemPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, left + itemsWidth + padding / 2, centerY + baselineShift, itemPaint);
			itemPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
