/*
 * Stand-in for the brand-2 camera SDK's watch screen (com.jwkj.CallActivity). The camera is a
 * device; this answers from the brand-2 cameras of stubs/cameras.json (standin.CameraStore).
 */
package com.jwkj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;

import standin.CameraStore;

/**
 * Watches the camera named by the extras "callId" (camera id), "contactName" and "password":
 * an unknown id, a camera that does not answer or a wrong password is shown as the call's state,
 * otherwise the camera's pictures fill the video area until the screen closes.
 */
public class CallActivity extends Activity {

	private ImageView vedioview;
	private Thread stream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		String callId = getIntent().getStringExtra("callId");
		String contactName = getIntent().getStringExtra("contactName");
		String password = getIntent().getStringExtra("password");
		((TextView) findViewById(R.id.call_name)).setText(contactName);
		((TextView) findViewById(R.id.call_id)).setText(callId);
		TextView state = (TextView) findViewById(R.id.call_state);
		vedioview = (ImageView) findViewById(R.id.vedioview);
		findViewById(R.id.call_hangup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		CameraStore.Cam c = CameraStore.find(callId);
		if (c == null || c.brand != 2) {
			state.setText("Unknown camera id");
		} else if (!c.online) {
			state.setText("Camera is offline");
		} else if (!c.password.equals(password)) {
			state.setText("Wrong password");
		} else {
			state.setText("Watching");
			stream = CameraStore.stream(c, new CameraStore.FrameSink() {
				public void onFrame(CameraStore.Cam cam) {
					final Bitmap bmp = CameraStore.frame(cam);
					runOnUiThread(new Runnable() {
						public void run() {
							vedioview.setImageBitmap(bmp);
						}
					});
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (stream != null)
			stream.interrupt();
	}
}
