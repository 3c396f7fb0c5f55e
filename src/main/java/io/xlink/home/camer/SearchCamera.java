/*
 * Runs a two-part local camera search and lets the user pick one result. startSearch shows a
 * loading dialog, registers this object as BridgeService's result callback, starts NativeCaller's
 * search on a new thread and schedules it to stop after SEARCH_TIME. searchLocalDevice starts a
 * ShakeManager search that reports through the same Handler. Cameras from both sources are merged
 * into cs without duplicate device IDs. Only when both end signals have arrived does the handler
 * close the loading dialog and show either a toast or a selection dialog, whose chosen camera goes
 * to CameraFramgent.iBtnCallListener.
 */
package io.xlink.home.camer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jwkj.widget.NormalDialog;
import com.p2p.shake.ShakeManager;

import io.xlink.home.R;
import io.xlink.home.activity.CameraFramgent;
import io.xlink.home.entity.Camera;
import io.xlink.home.listener.IBtnCallListener;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.ToastUtil;

import java.net.InetAddress;
import java.util.ArrayList;

import object.p2pcamcommon.client.BridgeService;
import vstc2.nativecaller.NativeCaller;

public class SearchCamera implements BridgeService.AddCameraInterface {

	private static final int SEARCH_TIME = 3000;
	private static SearchCamera instance;
	/**
	 * Each flag is set when one of the two searches reports its end; the result step runs only
	 * once both are true, then resets them for the next search.
	 */
	private boolean brand1stop = false;
	private boolean brand2stop = false;

	private static final int brand1SearchEnd = 1;

	NormalDialog dialog;

	/**
	 * Results of the current search, shared with SearchListAdapter and emptied at the start of
	 * each search.
	 */
	ArrayList<Camera> cs = new ArrayList<>();

	SearchListAdapter listAdapter;

	private MyBroadCast receiver;
	Context con;
	private boolean isDialogCanel = false;
	private WifiManager manager = null;
	private Intent intentbrod = null;


	private SearchCamera(){

	}
	
	/**
	 * Bound to the looper of the thread that first calls getInstance, so all message handling,
	 * including the dialogs, runs there. Message 1 ends the native search, 17 ends the
	 * ShakeManager search and 18 carries one ShakeManager result in its Bundle.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case brand1SearchEnd:
				brand1stop = true;
				break;
			case 17:
				brand2stop = true;
				Intent i = new Intent();
				i.setAction("com.cu2.LOCAL_DEVICE_SEARCH_END");
				SmartHomeApplication.context.sendBroadcast(i);
				break;

			case 18:
				Bundle bundle = msg.getData();
				String id = bundle.getString("id");
				String name = bundle.getString("name");
				int flag = bundle.getInt("flag", 1);
				int type = bundle.getInt("type", 0);

				InetAddress address = (InetAddress) bundle.getSerializable("address");

				Camera c = new Camera();
				c.setCameraType(type);
				c.setStrDeviceID(id);
				// Ctype "2" marks a camera found on this path; the BridgeService callback uses
				// "1".
				c.setCtype("2");
				c.setAddress(address);
				c.setStrName(name);
				addCs(c);

				break;
			}
			
			// Runs once both searches have ended, in either order. If searchLocalDevice was never
			// called, brand2stop stays false and the loading dialog stays open.
			if(brand1stop&&brand2stop)
			{
				if(dialog!=null)
				{
					dialog.dismiss();
					dialog = null;
				}
				
			
				if(cs.size()==0)
				{
					ToastUtil.make("没搜索到");
				}else{
					showSelectCamera();
				}
				
				CameraFramgent.isOnsearch = true;
				brand1stop = false;
				brand2stop = false;
				releaseReceiver();
			}
			
			return false;
		}
	});
	
	

	/**
	 * Posted by startSearch to run SEARCH_TIME (3000 ms) later. It stops the native search and
	 * posts the end message instead of setting brand1stop itself, so the both-ended check runs in
	 * handleMessage.
	 */
	Runnable updateThread = new Runnable() {
        public void run() {

        	NativeCaller.StopSearch();
    		mHandler.sendEmptyMessage(brand1SearchEnd);
        }
    };
	
	/**
	 * Called through BridgeService once startSearch has registered this object; each result is
	 * tagged ctype "1" and merged into cs.
	 */
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		System.out.println(cameraType);
		System.out.println(strMac);
		System.out.println(strName);
		System.out.println(strDeviceID);
		Camera c = new Camera();
		c.setCameraType(cameraType);
		c.setStrDeviceID(strDeviceID);
		c.setStrMac(strMac);
		c.setStrName(strName);
		c.setCtype("1");
		addCs(c);
		
		
	}
	
	/**
	 * Drops a camera whose device ID matches one already in cs. For example, an ID reported by
	 * both searches is kept once, with the ctype of whichever report arrived first. Otherwise the
	 * camera is added and the open selection list, if any, is refreshed.
	 */
	private void addCs(Camera c) {
		
		for (Camera temp : cs) {
			if(c.getStrDeviceID().equals(temp.getStrDeviceID()))
				return;
		}
		
		cs.add(c);
		
		if(listAdapter!=null)
			listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Unregisters from the context stored at registration and swallows the
	 * IllegalArgumentException thrown for a receiver that is not registered. Clearing the field
	 * makes a second call do nothing.
	 */
	private void releaseReceiver() {
		if (receiver != null && con != null) {
			try {
				con.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// already unregistered
			}
			receiver = null;
		}
	}

	public static SearchCamera getInstance()
	{
		if(instance==null)
		{
			instance = new SearchCamera();
		}
		
		return instance;
	}
	
	private void showSelectCamera()
	{
		brand1stop = false;
		brand2stop = false;
		
		// The new adapter wraps the shared cs list, so results arriving while the dialog is open
		// appear through addCs's notifyDataSetChanged.
		listAdapter = new SearchListAdapter(con,cs);
		AlertDialog.Builder selectCameradialog = new AlertDialog.Builder(con);
		selectCameradialog.setTitle("选择摄像头");
		// Restarts both searches with the stored context; both calls are needed for the end step
		// to run again.
		selectCameradialog.setPositiveButton("重新搜索", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startSearch(con);

				searchLocalDevice();
			}
		});
		
		selectCameradialog.setNegativeButton("取消", null);
		selectCameradialog.setAdapter(listAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg2) {
						
						Camera mapItem = listAdapter.getItemContent(arg2);

						if (mapItem != null) {
							// The chosen camera's name is overwritten with "admin" before it is
							// handed on; nothing is handed on if no listener is set.
							mapItem.setStrName("admin");
							IBtnCallListener btnCall = CameraFramgent.iBtnCallListener;
							if (btnCall != null)
								btnCall.transfermsg(null, mapItem);
						}
					}
				});
		
		selectCameradialog.show();
		
		
	}
	
	
	private void showSearchDialog(Context context){
        dialog = new NormalDialog(context);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				isDialogCanel = true;
			}
		});
        dialog.setTitle(context.getResources().getString(R.string.load_ing));
        dialog.showLoadingDialog();
        dialog.setCanceledOnTouchOutside(false);
        isDialogCanel = false;
	}
	
	
	/**
	 * Must run before searchLocalDevice on each search. It releases any old receiver, empties cs,
	 * shows the loading dialog and starts the timed native search.
	 */
	public void startSearch(Context context) {

		releaseReceiver();
		con = context;
		cs.clear();
		if(listAdapter!=null)
			listAdapter.notifyDataSetChanged();
		manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		receiver = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		context.registerReceiver(receiver, filter);
		
		intentbrod = new Intent("drop");
		

		showSearchDialog(context);
		
		
		BridgeService.setAddCameraInterface(SearchCamera.this);
		
		new Thread(new SearchThread()).start();
		
		mHandler.postDelayed(updateThread, SEARCH_TIME);
	}

	
	public void  searchLocalDevice()
	{
		
		// ShakeManager reports both its results and its end through mHandler, which drives the 18
		// and 17 cases.
		ShakeManager.getInstance().setSearchTime(5000);
		ShakeManager.getInstance().setHandler(mHandler);

		ShakeManager.getInstance().shaking();

	}
	
	private class SearchThread implements Runnable

	{
		public void run()
		{
			Log.d("tag", "startSearch");
			NativeCaller.StartSearch();
		}
	}
	
	
	/**
	 * Registered for the "finish" action while a search runs; it only logs.
	 */
	private class MyBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d("ip", "AddCameraActivity.this.finish()");
			
		}
	}
	
}
