/*
 * Lets the user choose which home host the app connects to, through a dialog that offers manual
 * entry, a LAN scan, a QR scan, the system settings and an external server app. The singleton
 * holds the dialogs, the scan state and the list of found hosts between calls, and show() must run
 * first because it stores the Context that every later dialog is built on. Scan callbacks fill
 * hostList, which the results dialog displays. A tap on a found host, a history pick followed by
 * confirm, or a confirmed manual entry all end in startService(). startService() records the host
 * id in history and restarts the service only when the IP or id differs from the saved pair.
 */
package io.xlink.home.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import io.xlink.home.R;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.adapter.HostAdapter;
import io.xlink.home.manage.HostManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.ServiceManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.Host;
import io.xlink.net.XlinkAgent;
import io.xlink.net.XlinkCode;
import io.xlink.net.listener.XlinkScanListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Serves as the click listener for the buttons of the main dialog and for the select_host and
 * setting_qd buttons of the manual entry dialog, all dispatched by view id in onClick.
 */
public class ScanSetting implements OnClickListener{
	
	/**
	 * Keys of each found-host map; the adapter's from-array binds them in this order to the name,
	 * IP and version views of a row.
	 */
	private static final String HOSTIP = "hostipF";
	/**
	 * Holds the host id (host.getId()), so the value read back under this key is passed to
	 * startService as the cid.
	 */
	private static final String HOSTNAME = "hostname";
	private static final String Version = "version";
	/**
	 * Created on the first getInstance() call and kept afterwards, so the fields below carry over
	 * from one show() to the next.
	 */
	private static ScanSetting instance;
	public static int threadCount = 0;
	public static boolean IPCon_ing = false;
	private Context act;
	private CustomDialog maindialog, seleDialog,addSettingDialog;
	/**
	 * Shared by the scan callbacks that fill it, the SimpleAdapter that displays it and the
	 * results item click that reads from it. It is cleared only when a new LAN scan starts.
	 */
	ArrayList<HashMap<String, String>> hostList = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;
	NetworkInterface iFace;
	private ListView host_item_ls;
	HostAdapter hostAdapter;
	ProgressDialog dialog;
	/**
	 * True when no LAN scan is running; the scan button refuses to start another scan while it is
	 * false.
	 */
	private boolean isSelecting=true;
	public int counta =0;
	private TextView select_host_title;
	private TextView fill_dialog_title2;
	EditText edcid;
	EditText edip;
	PopupWindow m_popupWindow;
	TextView fill_dialog_title1;
	private boolean pd =true;
	int count = 0;
	
	public static ScanSetting getInstance(){
		if(instance==null){
			instance = new ScanSetting();
		}
		return instance;
	}
	
	private ScanSetting(){
		
	}
	
	/**
	 * seleDialog is reset so that the first host found by the next scan builds a new results
	 * dialog on this context instead of reusing one tied to an earlier one.
	 */
	public void show(Context context){
		seleDialog=null;
		this.act=context;
		maindialog = new CustomDialog(act, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, R.layout.scan_setting, R.style.Theme_dialog);
		maindialog.show();
		maindialog.findViewById(R.id.settings).setOnClickListener(this);
		maindialog.findViewById(R.id.scan_worknet).setOnClickListener(this);
		maindialog.findViewById(R.id.shuru).setOnClickListener(this);
		maindialog.findViewById(R.id.scan_two_dimension).setOnClickListener(this);
		maindialog.findViewById(R.id.start_host).setOnClickListener(this);
	}
	
	
	public boolean isboolIP(String ipAddress) {
		String ip = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
		Pattern pattern = Pattern.compile(ip);
		Matcher matcher = pattern.matcher(ipAddress);
		return matcher.matches();
	}

	TextView setting_ip_title;
	/**
	 * Builds a new manual entry dialog on every call and pre-fills it with the IP and host id
	 * currently held by the application. Its select_host button opens the history popup and its
	 * setting_qd button validates the input and connects.
	 */
	private void dialogSetting() {
		addSettingDialog = new CustomDialog(act, Constant.sw1, Constant.sh1,R.layout.setting_ip,R.style.Theme_dialog);
		setting_ip_title=(TextView)addSettingDialog.findViewById(R.id.setting_ip_title);
		if(NewLoginActivity.isPort){
			setting_ip_title.setVisibility(View.GONE);
			//填写服务器
			fill_dialog_title = (TextView) addSettingDialog.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_SET_HOST));
			addSettingDialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addSettingDialog.dismiss();
				}
			});
		}else{
			addSettingDialog.findViewById(R.id.setting_ip_inclu).setVisibility(View.GONE);
		}
		edip = (EditText) addSettingDialog.findViewById(R.id.ip_edit);
		edcid = (EditText) addSettingDialog.findViewById(R.id.cid_edit);
		addSettingDialog.findViewById(R.id.select_host).setOnClickListener(this);
		edip.setText(SmartHomeApplication.IP);
		edcid.setText(SmartHomeApplication.channelId);
		addSettingDialog.findViewById(R.id.setting_qd).setOnClickListener(this);
		addSettingDialog.show();
	}
	/**
	 * Opens the manual entry dialog with the host id that the QR scan read.
	 */
	public void setScanResult(String cid) {
		// Must come before the setText call, because dialogSetting() creates the edcid field that
		// receives the scanned id.
		dialogSetting();
		edcid.setText(cid);
	}
	TextView fill_dialog_title;
	/**
	 * Builds the dialog that lists scan results. Its adapter is bound to hostList itself, so later
	 * additions appear after notifyDataSetChanged().
	 */
	private void selectDialog() {
		seleDialog = new CustomDialog(act, Constant.sw1, Constant.sh1,R.layout.select_host, R.style.Theme_dialog);
		select_host_title=(TextView)seleDialog.findViewById(R.id.select_host_title);
		if(NewLoginActivity.isPort){
			//选择服务器
			fill_dialog_title2 = (TextView) seleDialog.findViewById(R.id.fill_dialog_title);
			fill_dialog_title2.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_SERVER));
			select_host_title.setVisibility(View.GONE);
			seleDialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					seleDialog.dismiss();
				}
			});
		}else{
			seleDialog.findViewById(R.id.select_host_inclu).setVisibility(View.GONE);
		}
		// Stopping the scan leaves the results dialog open, so hosts already listed can still be
		// picked.
		seleDialog.findViewById(R.id.scan_stop).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XlinkAgent.stopScan();
				if(dialog!=null){
					dialog.dismiss();
				}
				
			}
		});
		host_item_ls = (ListView) seleDialog.findViewById(R.id.sele_host_listview);
		// 新建一个适配器
		adapter = new SimpleAdapter(act, hostList,
				R.layout.host_list_item,
				new String[] { HOSTNAME, HOSTIP, Version }, new int[] {
						R.id.host_name, R.id.host_ip, R.id.host_version });
		host_item_ls.setAdapter(adapter);
		
		host_item_ls.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(dialog!=null){
					dialog.dismiss();
				}
				
				// The scan is over once a host is picked, so the scan button is enabled again.
				isSelecting = true;
				pd=false;
				seleDialog.dismiss();
				HashMap<String, String> hs = hostList
						.get(position);

				// Passes the scanned IP together with the host id stored under HOSTNAME.
				startService(hs.get(HOSTIP), hs.get(HOSTNAME));

			}
		});
	
	}
	
	/**
	 * Rebuilds the history popup on each open. It first adds the current host id to HostManage,
	 * then lists HostManage's hosts, so the list reflects adds, alias edits and deletions made
	 * since the last open.
	 */
	private void init_history_list(){
		View contentView = LayoutInflater.from(SmartHomeApplication.getInstance())
				.inflate(R.layout.history_host, null);
		
		ListView list = (ListView) contentView.findViewById(R.id.host_list);
		
		HostManage.Host host  = new HostManage.Host();
		host.id = SmartHomeApplication.channelId;
		HostManage.getInstance().add(host);
		
		m_popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		if(NewLoginActivity.isPort){
			//历史主机
			fill_dialog_title1 = (TextView) contentView.findViewById(R.id.fill_dialog_title);
			fill_dialog_title1.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_HISTORY_HOST));
			contentView.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m_popupWindow.dismiss();	
				}
			});
		}else{
			contentView.findViewById(R.id.history_host_inclu).setVisibility(View.GONE);
		}
		
		// Sets a background along with outside-touch so that a touch outside the popup dismisses
		// it.
		m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popupWindow.setOutsideTouchable(true);
		
		hostAdapter = new HostAdapter(HostManage.getInstance().getHostList(),SmartHomeApplication.getInstance());
		list.setAdapter(hostAdapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A history entry holds only an id, so the IP field is cleared and confirm
					// connects by id alone.
					edip.setText("");
					edcid.setText(HostManage.getInstance()
							.getHostList().get(position).id);
					m_popupWindow.dismiss();
				} catch (Exception e) {
				}
			}
		});
		
		list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// Prompts for an alias. An empty alias only shows a toast and leaves the stored
				// host unchanged.
				final EditText ed = new EditText(SmartHomeApplication.getInstance().getCurrentActivity());
		        new AlertDialog.Builder(SmartHomeApplication.getInstance().getCurrentActivity())
		        .setTitle(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_INPUT_ALIAS))
		        .setIcon(android.R.drawable.ic_dialog_info)                                
		        .setView(ed)
		        .setPositiveButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_ok), new DialogInterface.OnClickListener() {                                

		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	String alias = ed.getText().toString();
		            	if(alias.equals("")){
		            		ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ALIAS_EMPTY));
		            	}else{
		            		HostManage.Host host = HostManage.getInstance().getHostList().get(position);
		            		host.alias = alias;
		            		HostManage.getInstance().updata(host);
		            		dialog.dismiss();
		            		hostAdapter.notifyDataSetChanged();
		            	}
		            }
		        })
		        .setNegativeButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_cancel), null).show();
				// Consumed, so lifting the finger does not also pick the entry.
				return true;
			}
		});
		
		// The adapter's icon callback removes that host from history and redraws the list at once.
		hostAdapter.setItemIconListener(new HostAdapter.ItemIconListener() {
			
			@Override
			public void onHost(HostManage.Host host) {
				HostManage.getInstance().delete(host);
				hostAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The last case has no break because it is the final statement of the switch. Its
		// validation failures leave through the early breaks, so startService is reached only with
		// valid input.
		switch (v.getId()) {
		//手动添加
		case R.id.shuru:
			dialogSetting();
			break;
		//局域网搜索
		case R.id.scan_worknet:
			// When a scan is already running the button only shows a toast. isSelecting is set
			// back to true by onFinish, onFailure and by a pick in the results list.
			if(isSelecting){
				isSelecting=false;
				hostList.clear();
				// Cancelable but not by an outside touch, so the user can still back out of the
				// progress dialog.
				dialog = ProgressDialog.show(act, null,SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NETWORK_SCANING),true,true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				XlinkAgent.startScan(new XlinkScanListener() {

					@Override
					public void onFinish() {
						isSelecting=true;
						
						if(dialog!=null){
							dialog.dismiss();
						}
						ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SCAN_FINISH));
					}

					@Override
					public void onFailure(int code) {
						// Only SCAN_NO_IP and SCAN_NO_HOST get a message. Any other code just ends
						// the scan silently.
						switch (code) {
						case XlinkCode.SCAN_NO_IP:
							ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_HOME_IP));
							break;
						case XlinkCode.SCAN_NO_HOST:
							ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.CANT_FIND_HOST));
							break;
						}
						isSelecting=true;
						if(dialog!=null){
							dialog.dismiss();
						}
					}


					@Override
					public void onSucceed(ArrayList<Host> devices) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onQueryHost(Host host) {
						// An entry counts as a duplicate only when its id, IP and version all
						// equal those of an existing map. The loop adds hm at most once, since
						// after the first add contains() is true.
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put(HOSTNAME,host.getId());
						hm.put(HOSTIP,host.getIp());
						hm.put(Version,host.getVersion());
						if(hostList.size()!=0){
							for (int i = 0; i < hostList.size(); i++) {
								if (!hostList.contains(hm)) {
									hostList.add(hm);
								}
							}
						}else{
							hostList.add(hm);
						}
						
						// The results dialog is created lazily on the first host found, which also
						// covers the case where show() has cleared seleDialog.
						if(seleDialog== null||host_item_ls==null||adapter==null){
							ScanSetting.this.selectDialog();
						}
						
						// If showing fails, a fresh dialog is built on the current context and the
						// next host found shows it.
						if(!seleDialog.isShowing()){
							try {
								seleDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
								try {
									ScanSetting.this.selectDialog();
								} catch (Exception e2) {
								}
							}
						}
						
						// The dialog is shown first and then the adapter is refreshed, so the host
						// that triggered this callback is drawn as well.
						adapter.notifyDataSetChanged();
					}

				});

			}else{
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.IS_SCANING));
			}
			break;
		//二维码扫描
		case R.id.scan_two_dimension:
			// Request code 0 is what the current activity receives with the scan result.
			Intent intent = new Intent(SmartHomeApplication.getInstance().getCurrentActivity(),CaptureActivity.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
			SmartHomeApplication.getInstance().getCurrentActivity().startActivityForResult(intent, 0);
			break;
		//跳到wifi连接页面
		case R.id.settings:
			Intent wifiIntent;
			// Above API 10 this opens the general settings screen. On older versions it targets
			// the wireless settings screen explicitly by component.
			if(Build.VERSION.SDK_INT>10){
				wifiIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			}else {
				wifiIntent = new Intent();
				ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
				wifiIntent.setComponent(component);
				wifiIntent.setAction("android.intent.action.VIEW");
			}
			SmartHomeApplication.getInstance().getCurrentActivity().startActivity(wifiIntent);
			break;
		//跳到Server搭载界面
		case R.id.start_host:
			// Opens another app's activity by explicit component. If that app is not installed,
			// startActivity throws and the catch shows a toast instead.
			ComponentName componetName = new ComponentName("io.xlink.server",
			"io.xlink.server.MainActivity");
			try {
				Intent startint = new Intent();
				startint.setComponent(componetName);
				SmartHomeApplication.getInstance().getCurrentActivity().startActivity(startint);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_APP));
			}
			break;
		//历史连接
		case R.id.select_host:
			// The popup is built before it is shown, and the button view anchors it centered in
			// that window.
			init_history_list();
			m_popupWindow.showAtLocation(v,
					Gravity.CENTER, 0, 0);
			break;
		//确定IP或者CID
		case R.id.setting_qd:
			String ip = edip.getText().toString().trim();
			String cid = edcid.getText().toString().trim();
			// At least one field is needed. An IP, when given, must pass isboolIP, but the host id
			// is not checked, so an empty IP with an id is accepted.
			if(ip.equals("") && cid.equals("")){
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.CANT_BE_EMPTY));
				break ;
			}else if(ip!=null&&!ip.equals("")&&!isboolIP(ip)){
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.IP_INCORRECT));
				break ;
			}
			// A scan still running is stopped here, before the dialog closes and the connection
			// starts.
			XlinkAgent.stopScan();
			addSettingDialog.dismiss();
			startService(ip, cid);
		}
		
	}
	
	/**
	 * 获取本地IP函数
	 */
	public String getLocAddress(){
	    // Returns the address of the last non-loopback IPv4 address found across all interfaces,
	    // or an empty string when there is none or listing the interfaces throws.
	    String ipaddress = "";
	      try
	      {
	          Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	          // 遍历所用的网络接口
	          while (en.hasMoreElements())
	          {
	              // 得到每一个网络接口绑定的所有ip
	              NetworkInterface networks = en.nextElement();
	              Enumeration<InetAddress> address = networks.getInetAddresses();
	          // 遍历每一个接口绑定的所有ip
	              while (address.hasMoreElements())
	          {
	              InetAddress ip = address.nextElement();
	              if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress()))
	              {
	              ipaddress = ip.getHostAddress();
	               }
	          }}

	      } 
	      catch (SocketException e)
	      {
	          Log.e("", "获取本地ip地址失败");
	          e.printStackTrace();
	      }
	      System.out.println("本机IP:" + ipaddress);
	      return ipaddress;

	  }
	
	/**
	 * Closes the main and manual dialogs in every case. It restarts the connection only when the
	 * ip and cid pair differs from the pair in shared preferences. For example, picking the
	 * already saved host just closes the dialogs.
	 */
	public void startService(String ip,String cid){
		
		// The id is added to history before the equality check, so a pick is recorded even when
		// nothing is restarted.
		HostManage.Host host  = new HostManage.Host();
		host.id = cid;
		HostManage.getInstance().add(host);
		
		XlinkAgent.stopScan();
		if(maindialog!=null){
			maindialog.dismiss();
		}
		if(addSettingDialog!=null){
			addSettingDialog.dismiss();
		}
		// Both values must equal the saved ones to skip the restart. A changed IP with the same
		// id, for example, still reconnects.
		if(ip.equals(SharedPreferencesUtil.queryValue("ip"))&&cid.equals(SharedPreferencesUtil.queryValue("channelId"))){
			return ;
		}
		// The running agent is shut down before the new pair is saved and the service is started
		// again with it.
		XlinkAgent.systemShutdown();
		SharedPreferencesUtil.keepShared("ip",ip);
		SharedPreferencesUtil.keepShared("channelId",cid);
		// The in-memory pair follows the saved one, empty values included, so a host given by
		// its id alone is not reached at the previous host's IP.
		SmartHomeApplication.IP = ip;
		SmartHomeApplication.channelId = cid;
		ServiceManage.getInstance().startSevrice();
	}
}
