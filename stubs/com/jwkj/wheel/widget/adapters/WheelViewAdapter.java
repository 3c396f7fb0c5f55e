// Stand-in for the camera SDK's wheel adapter type (outside code): what a WheelView shows.
package com.jwkj.wheel.widget.adapters;

/**
 * The items of a {@link com.jwkj.wheel.widget.WheelView}: how many there are and the text of each.
 */
public interface WheelViewAdapter {

	/** The number of items. */
	int getItemsCount();

	/** The text shown for the item at index (0 .. getItemsCount()-1). */
	CharSequence getItemText(int index);
}
