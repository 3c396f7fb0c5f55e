/*
 * Drives the login screen's host dialog under Robolectric through three ways to a host other than
 * typing an address: the saved host history in a popup (pick, name by long press, delete), a QR
 * picture read into the host id, and a button that starts the phone's settings. setUp opens the
 * login activity and taps setting_ip, so each test starts with the chooser dialog as
 * ShadowDialog's latest. manualEntry moves on from there to the form that holds cid_edit. After
 * each tap that changes the UI, AppHost.pump runs so the next lookup finds the new views.
 */
package io.xlink.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.manage.HostManage;

/** The host dialog's other ways to a host: the history, the QR code, the Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class HostDialogTest {
	/**
	 * The login activity launched in setUp; the history test reopens its host dialog from it more
	 * than once.
	 */
	private NewLoginActivity login;

	@Before
	public void setUp() throws Exception {
		AppHost.setUpPhone();
		login = AppHost.launch(NewLoginActivity.class);
		// Leaves the chooser dialog as the latest dialog, which the QR and settings tests use
		// directly.
		login.findViewById(R.id.setting_ip).performClick();
		AppHost.pump();
	}

	/**
	 * The manual-entry form replaces the chooser as the latest dialog, so it is fetched only after
	 * the pump.
	 */
	private Dialog manualEntry() {
		ShadowDialog.getLatestDialog().findViewById(R.id.shuru).performClick();
		AppHost.pump();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theHistoryIsPickedNamedAndEmptied() {
		Dialog setting = manualEntry();
		((EditText) setting.findViewById(R.id.cid_edit)).setText("HOST-A");
		// Confirming HOST-A stores it in the history; the dialog is then reopened to get a fresh
		// form.
		setting.findViewById(R.id.setting_qd).performClick();
		login.findViewById(R.id.setting_ip).performClick();
		AppHost.pump();
		setting = manualEntry();
		((EditText) setting.findViewById(R.id.cid_edit)).setText("");
		setting.findViewById(R.id.select_host).performClick();
		AppHost.pump();
		PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) history.getContentView().findViewById(R.id.host_list);
		assertEquals("HOST-A", AppHost.texts(list.getChildAt(0)).trim());

		// A 900 ms press on the first row counts as a long press and opens the alias AlertDialog,
		// whose custom view is the EditText typed into next.
		AppHost.press(list, list.getChildAt(0), 900);
		AlertDialog alias = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(alias).getView()).setText("Home");
		alias.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.pump();
		assertEquals("Home", HostManage.getInstance().getHostList().get(0).alias);
		// Naming the entry picks nothing: the history stays open and the host id stays empty.
		assertTrue(history.isShowing());
		assertEquals("", ((EditText) setting.findViewById(R.id.cid_edit)).getText().toString());

		// A plain item click picks the host: the saved id goes into cid_edit and the popup closes.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("HOST-A", ((EditText) setting.findViewById(R.id.cid_edit)).getText().toString());
		assertTrue(!history.isShowing());

		// The popup is opened again to get a fresh list; the arrow on its first row deletes that
		// entry, which leaves the history empty.
		setting.findViewById(R.id.select_host).performClick();
		AppHost.pump();
		list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.host_list);
		list.getChildAt(0).findViewById(R.id.list_item_arrow).performClick();
		AppHost.pump();
		assertEquals(0, HostManage.getInstance().getHostList().size());
	}

	@Test
	public void aScannedQrCodeFillsTheHostId() throws Exception {
		File picture = new File("target/host-qr.png");
		// Encodes the text as a 200x200 QR matrix, then paints the image pixel by pixel: black (0)
		// for each set module and white (0xFFFFFF) for each clear one.
		BitMatrix code = new QRCodeWriter().encode("QRHOST42", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ImageIO.write(image, "png", picture);
		// The capture.picture property carries the PNG's path, and the scan tap that follows is
		// expected to read the code from that file.
		System.setProperty("capture.picture", picture.getPath());
		ShadowDialog.getLatestDialog().findViewById(R.id.scan_two_dimension).performClick();
		// Pumped twice before cid_edit is read, so the scan's later queued steps also run.
		AppHost.pump();
		AppHost.pump();
		EditText hostId = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cid_edit);
		assertEquals("QRHOST42", hostId.getText().toString());
	}

	@Test
	public void theSettingsButtonOpensThePhoneSettings() {
		View settings = ShadowDialog.getLatestDialog().findViewById(R.id.settings);
		settings.performClick();
		// Only the action is checked: the shadow application records the started intent instead of
		// launching it.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}
}
