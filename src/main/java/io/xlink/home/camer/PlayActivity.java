package io.xlink.home.camer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.manage.CameraDevManage;
import io.xlink.home.model.SmartHomeApplication;

import object.p2pcamcommon.client.BridgeService;
import vstc2.nativecaller.NativeCaller;

/**
 * Live video of a brand-1 camera whose session CameraFramgent has brought online. It is started
 * without extras and takes the camera from SystemValue; the pictures of the live stream are shown
 * in the video area until the screen closes, which also ends the camera session.
 */
public class PlayActivity extends Activity implements BridgeService.PlayInterface {

	private ImageView vedioview;
	private String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		did = SystemValue.deviceId;
		String name = did;
		for (Device d : CameraDevManage.getInstance().getArrayDes()) {
			if (did != null && did.equals(d.getMac()))
				name = d.getName();
		}
		((TextView) findViewById(R.id.play_title)).setText(name + "  (" + did + ")");
		vedioview = (ImageView) findViewById(R.id.vedioview);
		findViewById(R.id.play_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		BridgeService.setPlayInterface(this);
		NativeCaller.StartPPPPLivestream(did);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CameraFramgent shows no watch dialog while this screen is the current one.
		SmartHomeApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeService.setPlayInterface(null);
		NativeCaller.StopPPPPLivestream(did);
		NativeCaller.StopPPPP(did);
	}

	/**
	 * Called on the stream's thread; the picture is shown on the main thread.
	 */
	@Override
	public void callBackVideoData(String did, byte[] data, int len) {
		final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, len);
		if (bmp == null)
			return;
		runOnUiThread(new Runnable() {
			public void run() {
				vedioview.setImageBitmap(bmp);
			}
		});
	}
}
