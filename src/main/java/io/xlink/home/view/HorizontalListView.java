package io.xlink.home.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in one row and scrolls them sideways with the finger (drag and
 * fling). A tap on an item is reported to the OnItemClickListener and a long press to the
 * OnItemLongClickListener, each with the item's own view. Every item of the adapter has a view
 * (the lists it shows are short), rebuilt when the adapter reports a change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** How far the row is scrolled to the left, in pixels; 0..maxOffset. */
	private int scrollOffset = 0;
	/**
	 * This is the total width of the children minus the inner width, recomputed by
	 * positionChildren. It is 0 when all the children fit.
	 */
	private int maxOffset = 0;
	private boolean dataChanged = false;
	private final Scroller scroller;
	private final GestureDetector gesture;

	/**
	 * Nothing is rebuilt here. The flag and the layout request make the next layout pass remake
	 * the children.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * Each frame moves the row to the Scroller's current x and posts itself again while the fling
	 * is still running.
	 */
	private final Runnable flinger = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollRowTo(scroller.getCurrX());
				postOnAnimation(this);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// This stops a running fling. Returning true lets the detector go on to report
				// scrolls, flings and taps for this gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, so the offset grows and the
				// row moves left. positionChildren clamps the result.
				scrollRowTo(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling (negative velocityX) must raise
				// the offset, bounded by 0 and maxOffset.
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
				postOnAnimation(flinger);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int i = childAt(e.getX(), e.getY());
				if (i >= 0) {
					performItemClick(getChildAt(i), i, adapter.getItemId(i));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int i = childAt(e.getX(), e.getY());
				OnItemLongClickListener listener = getOnItemLongClickListener();
				if (i >= 0 && listener != null
						&& listener.onItemLongClick(HorizontalListView.this, getChildAt(i), i, adapter.getItemId(i))) {
					performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Removing the children first means no view of the old adapter is passed to the new one as
		// a convertView.
		scrollOffset = 0;
		dataChanged = true;
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position starts at the left edge, as far as the row allows. */
	@Override
	public void setSelection(int position) {
		// This is bounded by the child count, so before the first layout the call does nothing.
		if (position >= 0 && position < getChildCount()) {
			// A child's left already includes -scrollOffset. With offset 50, padding 10 and left
			// 210, the new offset is 250, before clamping.
			scrollRowTo(scrollOffset + getChildAt(position).getLeft() - getPaddingLeft());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child consumed it, so a drag that starts on a
		// clickable item still scrolls.
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			fillIfChanged();
			int tallest = 0;
			// AT_MOST passes the available inner height on as a limit, and otherwise the children
			// choose their height.
			int childSpec = heightMode == MeasureSpec.AT_MOST
					? MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthSpec(child), childSpec);
				tallest = Math.max(tallest, child.getMeasuredHeight());
			}
			int wanted = tallest + getPaddingTop() + getPaddingBottom();
			// With the tallest child 80 and padding 10+10, wanted is 100, and under AT_MOST 90 the
			// height is 90.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view is filled here too, because with an exact height onMeasure builds no children.
		fillIfChanged();
		int inner = Math.max(0, bottom - top - getPaddingTop() - getPaddingBottom());
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int h = child.getLayoutParams().height;
			// Children are measured again against the final inner height: a fixed height is used
			// exactly, MATCH_PARENT fills the inner height, and any other value is limited by it.
			int heightSpec = h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
					: h == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST);
			child.measure(widthSpec(child), heightSpec);
		}
		positionChildren();
	}

	/** Makes a view for every item again when the adapter changed, reusing the old views. */
	private void fillIfChanged() {
		int count = getCount();
		if (!dataChanged && getChildCount() == count) {
			return;
		}
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			// The old view at the same index is offered to the adapter as the convertView.
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout adds the child without requesting another layout while this one
			// runs.
			addViewInLayout(child, -1, lp, true);
		}
		dataChanged = false;
	}

	private int widthSpec(View child) {
		int w = child.getLayoutParams().width;
		// Without a fixed width, including MATCH_PARENT, an item takes its natural width.
		return w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	/** Places the children side by side, shifted left by the scroll offset. */
	private void positionChildren() {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// For example, 3 children of 120 (360) in a 300-wide view with padding 10+10 leave an
		// inner width of 280, so maxOffset is 80.
		maxOffset = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
		// The clamp means scrollRowTo and flinger may pass any offset.
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
		int x = getPaddingLeft() - scrollOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private void scrollRowTo(int offset) {
		scrollOffset = offset;
		positionChildren();
		invalidate();
	}

	/** The index of the child under the point, or -1. */
	private int childAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The children's laid-out bounds and the event's coordinates are both relative to this
			// view.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}
}
