/*
 * Stand-in for the brand-2 camera SDK's alarm push account screen (com.jwkj.AlarmPushAccountActivity).
 * The camera is a device; the list comes from com.p2p.core.P2PHandler.
 */
package com.jwkj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.core.P2PHandler;

/**
 * Lists the account numbers the camera (extras "contactId" and "contactPassword") pushes its
 * alarms to, as the camera reports them (RET_GET_BIND_ALARM_ID). Back closes the screen.
 */
public class AlarmPushAccountActivity extends Activity {

	private ArrayAdapter<String> adapter;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String[] data = intent.getStringArrayExtra("data");
			adapter.clear();
			if (data != null) {
				for (String id : data) {
					if (!id.equals("0")) {
						adapter.add(id);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String contactId = getIntent().getStringExtra("contactId");
		String contactPassword = getIntent().getStringExtra("contactPassword");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText("Alarm push accounts of " + contactId);
		layout.addView(title);
		Button back = new Button(this);
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		layout.addView(list);
		setContentView(layout);
		registerReceiver(receiver, new IntentFilter("com.cu2.RET_GET_BIND_ALARM_ID"));
		P2PHandler.getInstance().getBindAlarmId(contactId, contactPassword);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
