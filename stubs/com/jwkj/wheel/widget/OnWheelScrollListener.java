// Stand-in for the camera SDK's wheel scroll listener (outside code).
package com.jwkj.wheel.widget;

/**
 * Told when the user starts and stops scrolling a {@link WheelView}.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
