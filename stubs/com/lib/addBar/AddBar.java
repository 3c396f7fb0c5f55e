// Stand-in for the camera SDK's "add bar" widget (outside code); the app only declares a field of this type.
package com.lib.addBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A bar widget of the camera SDK. The settings dialog keeps an unused field of this type, so
 * only the view constructors exist.
 */
public class AddBar extends LinearLayout {

	public AddBar(Context context) {
		super(context);
	}

	public AddBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
