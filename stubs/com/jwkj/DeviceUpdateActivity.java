/*
 * Stand-in for the brand-2 camera SDK's firmware update screen (com.jwkj.DeviceUpdateActivity).
 * The camera is a device; the cameras of stubs/cameras.json run the newest firmware.
 */
package com.jwkj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.home.entity.Device;

/**
 * Checks the firmware of the camera given as the extra "contact" (the camera record) and tells
 * the result; the cameras here have nothing newer to install. Back closes the screen.
 */
public class DeviceUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device contact = (Device) getIntent().getSerializableExtra("contact");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText("Device update");
		layout.addView(title);
		TextView state = new TextView(this);
		if (contact == null) {
			state.setText("No camera given.");
		} else {
			state.setText(contact.getName() + " (" + contact.getMac() + "): the firmware is up to date.");
		}
		layout.addView(state);
		Button back = new Button(this);
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}
}
