package com.google.zxing.client.android;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the QR scanner screen (the phone's camera is a device): it decodes the QR picture
 * whose file path the system property "capture.picture" names, with zxing's core library, and
 * returns its text in the "SCAN_RESULT" extra; with no readable QR code it returns
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			BufferedImage image = ImageIO.read(new File(System.getProperty("capture.picture", "")));
			int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
			RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent(getIntent().getAction()).putExtra("SCAN_RESULT", text));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
