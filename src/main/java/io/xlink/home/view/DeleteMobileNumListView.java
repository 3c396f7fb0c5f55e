/*
 * The list listens to its own touches and passes each one to a GestureDetector. onDown records the
 * adapter position under the finger, and a following onFling uses that position to add a delete
 * button to the row's view. deleteButton, itemLayout and isDeleteShown describe the one button
 * that can be shown at a time. hideDelete clears all three together.
 */
package io.xlink.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import io.xlink.home.R;

/**
 * A ListView whose rows can be deleted: a sideways swipe over a row shows a delete button at its
 * right end; tapping it calls the OnDeleteCallback with the row's position, any other touch hides
 * it. Rows must have a RelativeLayout root.
 */
public class DeleteMobileNumListView extends ListView implements GestureDetector.OnGestureListener, View.OnTouchListener {

	public interface OnDeleteCallback {
		void onDelete(AdapterView<?> parent, int deletePosition);
	}

	private GestureDetector gestureDetector;
	private OnDeleteCallback callback;
	private View deleteButton;
	private ViewGroup itemLayout;
	private int selectedItem = INVALID_POSITION;
	private boolean isDeleteShown;

	public DeleteMobileNumListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
		// Touches on the list itself come to onTouch, which removes an open button before the
		// gesture is examined.
		setOnTouchListener(this);
	}

	public void setOnItemDeleteCallback(OnDeleteCallback callback) {
		this.callback = callback;
	}

	private void hideDelete() {
		itemLayout.removeView(deleteButton);
		deleteButton = null;
		isDeleteShown = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isDeleteShown) {
			hideDelete();
		}
		// The detector returns false here because onDown and onFling both return false, so the
		// ListView still scrolls and clicks as usual.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// This is INVALID_POSITION when the touch is not over a row, and then a fling adds
		// nothing.
		selectedItem = pointToPosition((int) e.getX(), (int) e.getY());
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling counts only when it is more sideways than vertical, e.g. velocityX -1200 against
		// velocityY 300.
		if (!isDeleteShown && selectedItem != INVALID_POSITION && Math.abs(velocityX) > Math.abs(velocityY)) {
			deleteButton = LayoutInflater.from(getContext()).inflate(R.layout.pop_deletebtn, null);
			// Copying the position means the button deletes the flung row even after a later
			// onDown changes selectedItem.
			final int position = selectedItem;
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is removed before the callback runs, so the callback may change
					// the adapter's data.
					hideDelete();
					callback.onDelete(DeleteMobileNumListView.this, position);
				}
			});
			// getChildAt counts only visible rows, so position 12 with first visible position 10
			// is child 2.
			itemLayout = (ViewGroup) getChildAt(selectedItem - getFirstVisiblePosition());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			itemLayout.addView(deleteButton, params);
			isDeleteShown = true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
