package io.xlink.home.adapter;

import android.content.Context;

import com.jwkj.wheel.widget.adapters.WheelViewAdapter;

/**
 * Numbers from min to max for the camera settings wheels (year, month, day, hour, minute, time
 * zone). Item 0 is min; numbers below 10 are shown with a leading zero (5 as "05").
 */
public class DateNumericAdapter implements WheelViewAdapter {

	private int minValue;
	private int maxValue;

	public DateNumericAdapter(Context context, int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.format("%02d", minValue + index);
		}
		return null;
	}
}
