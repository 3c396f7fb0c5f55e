/*
 * Lists the user's cameras from CameraDevManage and lets users whose user_role is "1" add, edit
 * and delete them by sending device.add, device.update and device.del requests through XlinkAgent.
 * Tapping a camera opens a live view. Cameras with ctype "1" go through NativeCaller's PPPP
 * connection: done() registers this fragment with BridgeService, a worker thread starts PPPP, and
 * BSMsgNotifyData hands each status to PPPPMsgHandler, which offers PlayActivity once the camera
 * is online. Any other ctype sets up an active account and starts CallActivity directly. Static
 * fields (isConnecting, itemCamera, cameras and the dialog field references) link item taps,
 * dialogs and handlers, and onDestroy clears them.
 */
package io.xlink.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jwkj.BaseFragment;
import com.jwkj.CallActivity;
import com.jwkj.P2PListener;
import com.jwkj.SettingListener;
import com.jwkj.data.SharedPreferencesManager;
import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.jwkj.global.NpcCommon;
import com.p2p.core.P2PHandler;

import io.xlink.home.R;
import io.xlink.home.adapter.CameraListViewAdapter;
import object.p2pcamcommon.client.BridgeService;
import io.xlink.home.camer.PlayActivity;
import io.xlink.home.camer.SearchCamera;
import io.xlink.home.camer.SystemValue;
import io.xlink.home.entity.Camera;
import io.xlink.home.entity.Device;
import io.xlink.home.fragment.SecurityFragment;
import io.xlink.home.listener.IBtnCallListener;
import io.xlink.home.manage.CameraDevManage;
import io.xlink.home.manage.SecurityManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.HorizontalListView;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

import vstc2.nativecaller.NativeCaller;

/**
 * The static iBtnCallListener is set to this instance in onCreate, so code that holds only that
 * reference can reach transfermsg.
 */
public class CameraFramgent extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, IBtnCallListener, AdapterView.OnItemLongClickListener,
		BridgeService.IpcamClientInterface {

	/**
	 * The bundle keys that BSMsgNotifyData writes and PPPPMsgHandler reads.
	 */
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";

	private PopupWindow popupWindow;
	private CameraListViewAdapter adapter;
	ImageView cameraSetting;
	private HorizontalListView hlistView;
	private ListView listView;
	View view;
	private boolean isDialogCanel = false;
	/**
	 * A camera_search tap starts a search only while this is true, and every such tap sets it to
	 * false.
	 */
	public static boolean isOnsearch = true;

	Button login2uCamerabtn;
	/**
	 * These static fields are rebound to whichever dialog addCamera or editCamera built last. The
	 * confirm handlers and the Handler read them through these fields, and onDestroy nulls them.
	 */
	static EditText cameraID_et;
	static EditText camerapwd_et;
	static EditText camerauser_et;
	static EditText cameraName_et;
	public static CustomDialog addcameraDialog;
	public static CustomDialog editcameraDialog;

	TextView addusersure_btn;
	TextView fill_dialog_title;
	TextView fill_dialog_title1;
	RadioGroup rg;
	RadioButton rb1, rb2;
	String strCtype;

	EditText cAccount;
	EditText cpwd;
	CustomDialog cameraloginDialog;
	TextView secenmode;

	/**
	 * The list the adapter shows. It is reloaded from CameraDevManage on resume, on the device
	 * broadcast and after an edit. After an add or delete it is changed in place.
	 */
	private static ArrayList<Device> cameras;
	/**
	 * The camera last tapped or long-pressed. Edit, delete, the status toasts and the settings
	 * icon all act on it.
	 */
	static Device itemCamera;


	/**
	 * Fills the dialog whose fields are bound (the add dialog, or the edit dialog when the search
	 * was started there) with a camera passed through transfermsg. The brand is fixed from its
	 * ctype ("1" selects brand1, anything else brand2) and both radios are locked. Nothing happens
	 * once onDestroy has cleared the dialog and fields.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Camera c = (Camera) msg.obj;
			// The edit dialog is chosen only when its ID field is the one cameraID_et points to
			// now, which means editCamera ran after the last addCamera. Otherwise the add dialog
			// is filled.
			CustomDialog formDialog = editcameraDialog != null && editcameraDialog.findViewById(R.id.cameraID_et) == cameraID_et ? editcameraDialog : addcameraDialog;
			if(formDialog!=null&&cameraID_et!=null&&camerauser_et!=null){
				formDialog.show();
				cameraID_et.setText(c.getStrDeviceID());
				camerauser_et.setText(c.getStrName());
				if (c.getCtype().equals("1")) {
					rb1.setChecked(true);
				} else {
					rb2.setChecked(true);
				}
				rb1.setClickable(false);
				rb2.setClickable(false);
			}
		};
	};

	private boolean isThisActivty = false;
	
	/**
	 * The order matters: BridgeService and PPPP init start first, then the receiver is registered,
	 * then P2P init runs with the network check, and last the main camera service is started.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 MoreFramgment.isMoreFg =false;
		mContext = getActivity();
		 MoreFramgment.getUserAllinfo();
		isConnecting = false;
		isThisActivty = true;
		iBtnCallListener = this;
		// -1 means no list position has been tapped since creation.
		conut = -1;
		initService();
		registerBoradcastReceiver();
		// For example, a stored recent login type of 0 gives current_type 0, while 1 or any other
		// value gives 1.
		if (SharedPreferencesManager.getInstance().getRecentLoginType(mContext) == 0) {
			current_type = 0;
		} else {
			current_type = 1;
		}
		NpcCommon.verifyNetwork(mContext);
		P2PHandler.getInstance().p2pInit(mContext, new P2PListener(),new SettingListener());
		connect();
	}



	int current_type;
	private void connect() {
		// setPackage makes the service intent explicit to this app's package. Android 5.0 and
		// later reject implicit intents passed to startService.
		p2pservice = new Intent("com.SmartHome2uCamera.mainservice").setPackage(mContext.getPackageName());
		mContext.startService(p2pservice);
	}

	Intent p2pservice;

	@Override
	public void onPause() {
		super.onPause();
		// isActive tracks whether the fragment is resumed. It is set to true again in onResume.
		isActive = false;
	}

	/**
	 * Registers one action that refreshes the device list, plus many camera acknowledgement and
	 * result actions. IntentFilter keeps only one copy of an action that is added twice. The
	 * receiver is registered on the host activity and unregistered in onDestroy.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("io.xlink.home.receiver.device");
		myIntentFilter.addAction("com.cu2.ACK_RET_CHECK_PASSWORD");
		myIntentFilter.addAction("com.cu2.ACK_RET_SET_TIME");
		myIntentFilter.addAction("com.cu2.ACK_RET_GET_TIME");
		myIntentFilter.addAction("com.cu2.RET_SET_TIME");
		myIntentFilter.addAction("com.cu2.RET_GET_TIME");

		myIntentFilter.addAction("com.cu2.RET_GET_TIME_ZONE");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_TIME_ZONE");

		myIntentFilter.addAction("com.cu2.ACK_RET_GET_NPC_SETTINGS");
		myIntentFilter.addAction("com.cu2.ACK_RET_SET_VIDEO_FORMAT");
		myIntentFilter.addAction("com.cu2.RET_SET_VIDEO_FORMAT");
		myIntentFilter.addAction("com.cu2.RET_GET_VIDEO_FORMAT");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_VIDEO_VOLUME");
		myIntentFilter.addAction("com.cu2.RET_SET_VIDEO_VOLUME");
		myIntentFilter.addAction("com.cu2.RET_GET_VIDEO_VOLUME");

		myIntentFilter.addAction("com.cu2.RET_GET_IMAGE_REVERSE");
		myIntentFilter.addAction("com.cu2.ACK_VRET_SET_IMAGEREVERSE");

		myIntentFilter.addAction("com.cu2.ACK_RET_GET_NPC_SETTINGS");
		myIntentFilter.addAction("com.cu2.ACK_RET_SET_RECORD_TYPE");
		myIntentFilter.addAction("com.cu2.RET_SET_RECORD_TYPE");
		myIntentFilter.addAction("com.cu2.RET_GET_RECORD_TYPE");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_RECORD_TIME");
		myIntentFilter.addAction("com.cu2.RET_SET_RECORD_TIME");
		myIntentFilter.addAction("com.cu2.RET_GET_RECORD_TIME");
		myIntentFilter.addAction("com.cu2.ACK_RET_SET_RECORD_PLAN_TIME");
		myIntentFilter.addAction("com.cu2.RET_SET_RECORD_PLAN_TIME");

		myIntentFilter.addAction("com.cu2.RET_GET_RECORD_PLAN_TIME");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_REMOTE_RECORD");
		myIntentFilter.addAction("com.cu2.RET_SET_REMOTE_RECORD");
		myIntentFilter.addAction("com.cu2.RET_GET_REMOTE_RECORD");
		myIntentFilter.addAction("com.cu2.CLOSE_INPUT_DIALOG");

		myIntentFilter.addAction("com.cu2.ACK_RET_GET_NPC_SETTINGS");
		myIntentFilter.addAction("com.cu2.ACK_RET_SET_NET_TYPE");
		myIntentFilter.addAction("com.cu2.RET_SET_NET_TYPE");
		myIntentFilter.addAction("com.cu2.RET_GET_NET_TYPE");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_WIFI");
		myIntentFilter.addAction("com.cu2.ACK_GET_SET_WIFI");
		myIntentFilter.addAction("com.cu2.RET_SET_WIFI");
		myIntentFilter.addAction("com.cu2.RET_GET_WIFI");
		myIntentFilter.addAction("com.cu2.refresh.contants");
		myIntentFilter.addAction("com.cu2.ACK_RET_GET_AUTOMATIC_UPGRADE");
		myIntentFilter.addAction("com.cu2.RET_GET_AUTOMATIC_UPGRAD");
		myIntentFilter.addAction("com.cu2.ACK_RET_GET_NPC_SETTINGS");
		myIntentFilter.addAction("com.cu2.ACK_RET_SET_BIND_ALARM_ID");

		myIntentFilter.addAction("com.cu2.ACK_RET_GET_BIND_ALARM_ID");
		myIntentFilter.addAction("com.cu2.RET_SET_BIND_ALARM_ID");
		myIntentFilter.addAction("com.cu2.RET_GET_BIND_ALARM_ID");

		myIntentFilter.addAction("com.cu2.ACK_RET_GET_ALARM_EMAIL");
		myIntentFilter.addAction("com.cu2.RET_SET_ALARM_EMAIL");
		myIntentFilter.addAction("com.cu2.RET_GET_ALARM_EMAIL");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_MOTION");

		myIntentFilter.addAction("com.cu2.RET_SET_MOTION");
		myIntentFilter.addAction("com.cu2.RET_GET_MOTION");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_BUZZER");
		myIntentFilter.addAction("com.cu2.RET_SET_BUZZER");
		myIntentFilter.addAction("com.cu2.RET_GET_BUZZER");

		myIntentFilter.addAction("com.cu2.RET_GET_INFRARED_SWITCH");
		myIntentFilter.addAction("com.cu2.ACK_RET_SET_INFRARED_SWITCH");

		myIntentFilter.addAction("com.cu2.RET_GET_WIRED_ALARM_INPUT");

		myIntentFilter.addAction("com.cu2.RET_GET_WIRED_ALARM_OUT");

		myIntentFilter.addAction("com.cu2.ACK_RET_GET_WIRED_ALARM_INPUT");

		myIntentFilter.addAction("com.cu2.ACK_RET_GET_WIRED_ALARM_OUT");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_DEFENCE_AREA");
		myIntentFilter.addAction("com.cu2.ACK_RET_GET_DEFENCE_AREA");
		myIntentFilter.addAction("com.cu2.ACK_RET_CLEAR_DEFENCE_AREA");
		myIntentFilter.addAction("com.cu2.RET_CLEAR_DEFENCE_AREA");
		myIntentFilter.addAction("com.cu2.RET_SET_DEFENCE_AREA");
		myIntentFilter.addAction("com.cu2.RET_GET_DEFENCE_AREA");

		myIntentFilter.addAction("com.cu2.RET_DEVICE_NOT_SUPPORT");
		myIntentFilter.addAction("com.cu2.ACK_RET_SET_DEVICE_PASSWORD");
		myIntentFilter.addAction("com.cu2.RET_SET_DEVICE_PASSWORD");

		myIntentFilter.addAction("com.cu2.RET_SET_VISITOR_DEVICE_PASSWORD");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_VISITOR_DEVICE_PASSWORD");

		myIntentFilter.addAction("com.cu2.ACK_RET_SET_ALARM_EMAIL");
		myIntentFilter.addAction("com.cu2.RET_SET_ALARM_EMAIL");
		mContext.registerReceiver(receiver, myIntentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are dropped unless BaseFragment's getIsRun() returns true.
			if(getIsRun()){
				if(intent.getAction().equals("io.xlink.home.receiver.device")){
					cameras = CameraDevManage.getInstance().getArrayDes();
					if (adapter != null) {
						adapter.setData(cameras);
						adapter.notifyDataSetChanged();
					}
				}else{
					// Every action other than the device-list refresh is passed unchanged to
					// NewCamerManager.
					NewCamerManager.getInstance().receiver(intent);
				}
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		// init is true, so each resume replaces the child container without adding to the back
		// stack.
		changeFragment( SecurityFragment.getInstance(), true);
		cameras = CameraDevManage.getInstance().getArrayDes();
		if (adapter != null) {
			adapter.setData(cameras);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isThisActivty = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isThisActivty = false;
	}

	public static Context mContext;
	Intent intent;

	public static  boolean isActive = false;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// intent is the BridgeService intent that initService started.
		if (intent != null) {
			mContext.stopService(intent);
		}
		addcameraDialog = null;
		cameras = null;
		editcameraDialog = null;
		camerauser_et = null;
		camerapwd_et = null;
		cameraID_et = null;
		cameraName_et = null;
		// unregisterReceiver throws when the receiver is not registered, so the exception is
		// caught and ignored.
		try {
			if (receiver != null) {
				mContext.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}
		// p2pservice is the main camera service that connect() started.
		if(p2pservice != null){
			mContext.stopService(p2pservice);
		}
		
	}

	/**
	 * Starts BridgeService, then calls PPPPInitial with a fixed init string on a worker thread,
	 * because that call may block. Both timestamps are read back to back, so the thread usually
	 * sleeps 3 s afterwards. Any exception is swallowed.
	 */
	private void initService() {
		intent = new Intent(mContext, BridgeService.class);
		mContext.startService(intent);
		new Thread(new Runnable() {
			public void run() {
				try {
					NativeCaller
							.PPPPInitial("EBGAEOBOKHJMHMJMENGKFIEEHBMDHNNEGNEBBCCCBIIHLHLOCIACCJOFHHLLJEKHBFMPLMCHPHMHAGDHJNNHIFBAMC");
					long lStartTime = new Date().getTime();
					long lEndTime = new Date().getTime();
					if ((lEndTime - lStartTime) <= 1 * 1000)
						Thread.sleep(3000);

				} catch (Exception e) {
				}
			};
		}).start();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so the layout's root layout params are not
		// applied from the container.
		view = inflater.inflate(R.layout.content, null);
		setUpView();
		return view;
	}

	
	/**
	 * Portrait uses the horizontal list, with an add button in the layout. Landscape uses the
	 * vertical ListView, with the add button in a footer, so that footer sits at position
	 * cameras.size().
	 */
	private void setUpView() {
		cameras = CameraDevManage.getInstance().getArrayDes();
		if (MainActivity.isPort) {
			hlistView = (HorizontalListView) view
					.findViewById(R.id.pcamera_listview_model);
			// The add control is shown and wired only for user_role "1". For any other role it
			// stays hidden.
			if (SharedPreferencesUtil.queryValue("user_role").equals("1")) {
				view.findViewById(R.id.add_but).setVisibility(View.VISIBLE);
				view.findViewById(R.id.add_but).setOnClickListener(this);
			}
			adapter = new CameraListViewAdapter(mContext, cameras);
			hlistView.setAdapter(adapter);
			hlistView.setOnItemClickListener(this);
			hlistView.setOnItemLongClickListener(this);
		} else {
			listView = (ListView) view.findViewById(R.id.camera_listview_model);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			if (SharedPreferencesUtil.queryValue("user_role").equals("1")) {
				View footerView = getActivity().getLayoutInflater().inflate(
						R.layout.listview_footer, listView, false);
				footerView.findViewById(R.id.add_but).setOnClickListener(this);
				listView.addFooterView(footerView);
			}
			adapter = new CameraListViewAdapter(mContext, cameras);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
		}
	}

	/**
	 * With init true the replace is not added to the back stack. commitAllowingStateLoss lets the
	 * commit go through even after the host's state has been saved.
	 */
	public void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = getChildFragmentManager()
				.beginTransaction();
		ft.replace(R.id.layout_content, f);
		if (!init)
			ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	public void onDetach() {  
		super.onDetach();  
	
		// Drop the child fragment manager so a later attach starts with a fresh one
		try {  
			// Reflection nulls the platform's private child manager field. Each reflective failure
			// is only printed.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");  
			
			childFragmentManager.setAccessible(true);  
			childFragmentManager.set(this, null);  
			
		} 
		catch (NoSuchFieldException e) {  
			e.printStackTrace();  
		} 
		catch (IllegalArgumentException e) {  
			e.printStackTrace();  
		} 
		catch (IllegalAccessException e) { 
			e.printStackTrace();  
		} 
	}
	
	
	/**
	 * The list position last tapped, used as the selected item.
	 */
	public static int conut = -1;
	/**
	 * Shared across instances and with the status handler. A new onItemClick is refused while this
	 * is true.
	 */
	public static boolean isConnecting = false;

	@Override
	public void onClick(View v) {
		// Any click first closes the edit/delete popup, so choosing from it also dismisses it.
		if (popupWindow != null)
			popupWindow.dismiss();
		
		switch (v.getId()) {
		case R.id.add_but:
			addCamera(null);
			break;
		case R.id.camera_search:
			if (isOnsearch) {
				if (addcameraDialog != null)
					addcameraDialog.dismiss();
				SearchCamera.getInstance().startSearch(getActivity());
				SearchCamera.getInstance().searchLocalDevice();
			}
			// The edit dialog is dismissed on a search tap even when no new search starts.
			if (editcameraDialog != null)
				editcameraDialog.dismiss();
			isOnsearch = false;
			break;
		case R.id.addcamera_sure_txt:
			// Fields are checked in order: ID, password, name, account. The first empty one shows
			// a toast and break leaves the dialog open with its input.
			strDID = cameraID_et.getText().toString().trim();
			strName = cameraName_et.getText().toString().trim();
			strPwd = camerapwd_et.getText().toString().trim();
			strUser = camerauser_et.getText().toString().trim();
			// The brand is sent as ctype, for example brand1 checked gives "1" and brand2 gives
			// "2".
			if (rb1.isChecked()) {
				strCtype = "1";
			} else {
				strCtype = "2";
			}
			isbrand1 = rb1.isChecked();
			if (strDID.length() == 0) {
				ToastUtil.make(getString(R.string.ID_EMPTY));
				break;
			} else if (strPwd.length() == 0) {
				ToastUtil.make(getString(R.string.PW_EMPTY));
				break;
			} else if (strName.length() == 0) {
				ToastUtil.make(getString(R.string.NAME_EMPTY));
				break;
			} else if (strUser.length() == 0) {
				ToastUtil.make(getString(R.string.ACCOUNT_EMPTY));
				break;
			} else {

				// The dialog closes at once. The list changes only later, in the reply listener.
				NetWorkCamera(strDID, strPwd, strUser, strName, strCtype);
				addcameraDialog.dismiss();
			}
			break;
		case R.id.remove_erid:
			editCamera();
			break;
		case R.id.remove_delete:
			DelectCamera();
			break;
		}
	}

	/**
	 * Sends device.del for itemCamera's id. A reply with ret 0 removes the camera from
	 * CameraDevManage and from the shown list. A timeout or a non-zero ret shows a failure toast,
	 * and a JSON parse error is only printed.
	 */
	private void DelectCamera() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "device.del");
		map.put("id", itemCamera.getId());
		XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {

			@Override
			public void onTimeout() {
				ToastUtil.tips(getString(R.string.DELETE_CAMERA_FAILED));
			}

			@Override
			public void onReceive(String receive) {
				try {
					PacketParse parse = new PacketParse(receive);
					if (parse.getRet() == 0) {
						ToastUtil
								.debug(getString(R.string.DELETE_CAMERA_SUCCESSED));
						CameraDevManage.getInstance().deleteDev(
								itemCamera.getId());
						cameras.remove(itemCamera);
						adapter.setData(cameras);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.tips(getString(R.string.DELETE_CAMERA_FAILED));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));

	}

	/**
	 * Sends device.add with the camera ID as mac, the account as f1, the password as f2, ptype
	 * "66" and group 0. On ret 0 a matching Device is built with the server's did as its id,
	 * stored in CameraDevManage and appended to the list. Otherwise the toast appends the server's
	 * description.
	 */
	private void NetWorkCamera(final String strDID, final String strPwd,
			final String strUser, final String strName, final String Ctype) {
		HashMap<String, Object> addNewsDeMap = new HashMap<String, Object>();
		addNewsDeMap.put("type", "device.add");
		addNewsDeMap.put("ptype", "66");
		addNewsDeMap.put("ctype", Ctype);
		addNewsDeMap.put("groupid", 0);
		addNewsDeMap.put("mac", strDID);
		addNewsDeMap.put("f1", strUser);
		addNewsDeMap.put("f2", strPwd);
		addNewsDeMap.put("name", strName);
		XlinkAgent.sendTask(new SendTask(addNewsDeMap,
				new XlinkPacketListener() {

					@Override
					public void onTimeout() {
						ToastUtil
								.make(getString(R.string.ADD_CAMERA_OVERTIME));
					}

					@Override
					public void onReceive(String receive) {
						try {
							PacketParse parse = new PacketParse(receive);
							if (parse.getRet() == 0) {
								Device device = new Device();
								device.setName(strName);
								device.setId(parse.getDid());
								device.setMac(strDID);
								device.setF1(strUser);
								device.setF2(strPwd);
								device.setCtype(Ctype);
								device.setGroupid(0);
								device.setPtype("66");
								CameraDevManage.getInstance().addDevice(device);
								cameras.add(device);
								adapter.setData(cameras);
								adapter.notifyDataSetChanged();

							} else {
								ToastUtil.make(getString(R.string.ADD_CAMERA)
										+ parse.getDesc());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));

	}

	String strDID;
	String strName;
	String strPwd;
	String strUser;

	/**
	 * A new dialog is built and shown on every call, and the static fields and radio references
	 * are rebound to it. Portrait gets a back button and hides the inner title. Landscape hides
	 * the included title bar instead.
	 */
	private void addCamera(Camera c) {
		addcameraDialog = new CustomDialog(getActivity(), Constant.sw1,
				Constant.sh1, R.layout.dialog_add_camera, R.style.Theme_dialog);
		addcameraDialog.show();
		fill_dialog_title = (TextView) addcameraDialog
				.findViewById(R.id.fill_dialog_title);
		if (MainActivity.isPort) {
			fill_dialog_title.setText(getString(R.string.ADD_CAMERA));
			addcameraDialog.findViewById(R.id.fill_dialog_back)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							addcameraDialog.dismiss();
						}
					});
			addcameraDialog.findViewById(R.id.addcamera_title).setVisibility(
					View.GONE);
		} else {
			addcameraDialog.findViewById(R.id.add_camera_title_inclu)
					.setVisibility(View.GONE);
		}
		addcameraDialog.findViewById(R.id.camera_search).setOnClickListener(
				this);
		addusersure_btn = (TextView) addcameraDialog
				.findViewById(R.id.addcamera_sure_txt);
		addusersure_btn.setOnClickListener(this);
		cameraID_et = (EditText) addcameraDialog.findViewById(R.id.cameraID_et);
		camerapwd_et = (EditText) addcameraDialog
				.findViewById(R.id.camerapwd_et);
		camerauser_et = (EditText) addcameraDialog
				.findViewById(R.id.camerauser_et);
		cameraName_et = (EditText) addcameraDialog
				.findViewById(R.id.cameraName_et);
		rg = (RadioGroup) addcameraDialog.findViewById(R.id.radioGroup);
		rb1 = (RadioButton) addcameraDialog.findViewById(R.id.brand1);
		rb2 = (RadioButton) addcameraDialog.findViewById(R.id.brand2);
		// Flips isbrand1 on each selection change. The confirm handler reassigns it from rb1, so
		// the flipped value matters only until then.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				isbrand1 = !isbrand1;
			}
		});

	}

	private boolean isbrand1 = true;

	TextView addcamera_title;

	/**
	 * Opens the same add-camera layout prefilled from itemCamera, so itemCamera must already be
	 * set by a long press. Its confirm button checks ID, name, password, then user, closes the
	 * dialog and calls editNetWork. The brand radios are locked, because the update request
	 * carries no ctype.
	 */
	private void editCamera() {
		editcameraDialog = new CustomDialog(getActivity(), Constant.sw1,
				Constant.sh1, R.layout.dialog_add_camera, R.style.Theme_dialog);
		editcameraDialog.show();
		fill_dialog_title1 = (TextView) editcameraDialog
				.findViewById(R.id.fill_dialog_title);
		if (MainActivity.isPort) {
			fill_dialog_title1.setText(getString(R.string.EDIT_CAMERA));
			editcameraDialog.findViewById(R.id.fill_dialog_back)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							editcameraDialog.dismiss();
						}
					});
			editcameraDialog.findViewById(R.id.addcamera_title).setVisibility(
					View.GONE);
		} else {
			editcameraDialog.findViewById(R.id.add_camera_title_inclu)
					.setVisibility(View.GONE);
			addcamera_title = (TextView) editcameraDialog
					.findViewById(R.id.addcamera_title);
			addcamera_title.setText(getString(R.string.EDIT_CAMERA));
		}

		editcameraDialog.findViewById(R.id.camera_search).setOnClickListener(
				this);
		editcameraDialog.findViewById(R.id.addcamera_sure_txt)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String mac = cameraID_et.getText().toString().trim();
						String name = cameraName_et.getText().toString().trim();
						String pw = camerapwd_et.getText().toString().trim();
						String user = camerauser_et.getText().toString()
								.trim();
						boolean b1 = rb1.isChecked();
						if (mac.length() == 0) {
							ToastUtil.make(getString(R.string.ID_EMPTY));
						} else if (name.length() == 0) {
							ToastUtil.make(getString(R.string.NAME_EMPTY));
						} else if (pw.length() == 0) {
							ToastUtil.make(getString(R.string.PW_EMPTY));
						} else if (user.length() == 0) {
							ToastUtil.make(getString(R.string.USERNAME_EMPTY));
						} else {
							editcameraDialog.dismiss();
							editNetWork(mac, pw, user, name);
						}
					}
				});
		cameraID_et = (EditText) editcameraDialog
				.findViewById(R.id.cameraID_et);
		camerapwd_et = (EditText) editcameraDialog
				.findViewById(R.id.camerapwd_et);
		camerauser_et = (EditText) editcameraDialog
				.findViewById(R.id.camerauser_et);
		cameraName_et = (EditText) editcameraDialog
				.findViewById(R.id.cameraName_et);
		cameraSetting = (ImageView) editcameraDialog
				.findViewById(R.id.camera_setting);
		rg = (RadioGroup) editcameraDialog.findViewById(R.id.radioGroup);
		rb1 = (RadioButton) editcameraDialog.findViewById(R.id.brand1);
		rb2 = (RadioButton) editcameraDialog.findViewById(R.id.brand2);
		cameraID_et.setText(itemCamera.getMac());
		camerapwd_et.setText(itemCamera.getF2());
		camerauser_et.setText(itemCamera.getF1());
		cameraName_et.setText(itemCamera.getName());
		// For a ctype other than "1" or "2", neither radio is checked here and the settings icon
		// keeps its layout visibility.
		if (itemCamera.getCtype().equals("1")) {
			rb1.setChecked(true);
			cameraSetting.setVisibility(View.GONE);
		} else if (itemCamera.getCtype().equals("2")) {
			rb2.setChecked(true);
			cameraSetting.setVisibility(View.VISIBLE);
		}
		rb1.setClickable(false);
		rb2.setClickable(false);
		// The settings icon hands the current itemCamera to NewCamerManager, using the host
		// activity as context.
		cameraSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewCamerManager.getInstance().setContext(getActivity());
				NewCamerManager.getInstance().camera_setting(itemCamera);
			}
		});
	}

	/**
	 * Sends device.update for itemCamera's id, with the new fields nested as a JSON object under
	 * value. On ret 0 itemCamera is changed in place, saved through upDateDevice, and the list is
	 * reloaded from the manager. Otherwise a toast shows the server's description.
	 */
	private void editNetWork(final String mac, final String f2,
			final String f1, final String name) {
		HashMap<String, Object> upDeMap = new HashMap<String, Object>();
		HashMap<String, Object> deviceMap = new HashMap<String, Object>();
		deviceMap.put("f2", f2);
		deviceMap.put("f1", f1);
		deviceMap.put("mac", mac);
		deviceMap.put("name", name);
		upDeMap.put("type", "device.update");
		upDeMap.put("id", itemCamera.getId());
		upDeMap.put("value", JsonPut.getObject(deviceMap));
		XlinkAgent.sendTask(new SendTask(upDeMap, new XlinkPacketListener() {

			@Override
			public void onTimeout() {
				ToastUtil.make(getString(R.string.EDIT_CAMERA_FAILED));
			}

			@Override
			public void onReceive(String receive) {
				try {
					PacketParse parse = new PacketParse(receive);
					if (parse.getRet() == 0) {
						itemCamera.setName(name);
						itemCamera.setF1(f1);
						itemCamera.setF2(f2);
						itemCamera.setMac(mac);
						CameraDevManage.getInstance().upDateDevice(itemCamera);
						cameras = CameraDevManage.getInstance().getArrayDes();
						adapter.setData(cameras);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.make(getString(R.string.EDIT_CAMERA_FAILED)
								+ parse.getDesc());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isConnecting stays true while a connection attempt is pending, so taps on other items only
		// show a toast. It is cleared by failure statuses, by cancelling the watch dialog, or by
		// LinkCamera.
		if(isConnecting&&itemCamera!=null){
			ToastUtil.tips(getString(R.string.IS_CONNETING)+itemCamera.getName());
		}else{
			isConnecting = true;
			// cameras is null after onDestroy, so the security device list is used as a fallback.
			if(cameras==null){
				cameras = SecurityManage.getInstance().getSecurityDevList();
			}
			// An out-of-range position (the landscape add footer, at cameras.size()) is ignored
			// and clears isConnecting.
			try {
				itemCamera = cameras.get(position);
			} catch (Exception e) {
				isConnecting = false;
				return;
			}
			// A null entry is not opened. The list is reloaded instead, and isConnecting stays
			// set.
			if(itemCamera==null){
				cameras = CameraDevManage.getInstance().getArrayDes();
				adapter.setData(cameras);
				adapter.notifyDataSetChanged();
			}else{
				NewCamerManager.getInstance().setItemCamera(itemCamera);
				NewCamerManager.getInstance().setContext(getActivity());
				strDID = itemCamera.getMac();
				strUser = itemCamera.getF1();
				strPwd = itemCamera.getF2();
				strCtype = itemCamera.getCtype();
				strName = itemCamera.getName();
				// StartCameraPPPP reads the connection ID, user and password from SystemValue, so
				// they are set before either path runs.
				SystemValue.deviceId = strDID;
				SystemValue.deviceName = strUser;
				SystemValue.devicePass = strPwd;
				// Only ctype "1" takes the PPPP path. Any other ctype, including an empty one,
				// goes to CallActivity.
				if (strCtype.equals("1")) {
					done();
				} else {
					// Reuses the active account, or a new one if none exists, and overwrites its
					// fields with fixed values before saving it. NpcCommon.mThreeNum is then read
					// back from the saved account.
					Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
					if (account == null) {
						account = new Account();
					}
					account.three_number = "517400";
					account.rCode1 = "0";
					account.rCode2 = "0";
					account.sessionId = "0";
					AccountPersist.getInstance().setActiveAccount(mContext, account);
					NpcCommon.mThreeNum  = AccountPersist.getInstance().getActiveAccountInfo(mContext).three_number;
					LinkCamera();
				}
				// Marks the tapped row as selected and redraws the list, whichever connection path
				// was taken.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
				conut = position;
			}
		}
	}

	/**
	 * Builds the edit/delete popup, lazily and only once. The non-null background drawable is
	 * needed so setOutsideTouchable can dismiss the popup on outside touches on older Android
	 * versions.
	 */
	private void PopeditRoom() {

		View editRoomview = LayoutInflater.from(getActivity()).inflate(
				R.layout.roompop1, null);
		editRoomview.findViewById(R.id.remove_erid).setOnClickListener(this);
		editRoomview.findViewById(R.id.remove_delete).setOnClickListener(this);
		popupWindow = new PopupWindow(editRoomview,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A position at or past the list size, such as the landscape footer, does nothing. The
		// long press is still consumed, so no click follows.
		if (position >= cameras.size()) {
		} else {
			if (SharedPreferencesUtil.queryValue("user_role").equals("1")) {
				itemCamera = cameras.get(position);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				if (popupWindow == null) {
					PopeditRoom();
				}
				// Centers the popup over the item and raises it by poph. For example, a popup 200
				// wide over an item 120 wide gives w = 40, so the popup's left edge is the item's
				// x minus 40.
				int w = (HomeFramgent.popw1 - view.getMeasuredWidth()) / 2;
				popupWindow.showAtLocation(view, 0, (location[0]) - w, location[1]
						- HomeFramgent.poph);
			}
		}
		return true;
	}

	public static IBtnCallListener iBtnCallListener;

	@Override
	public void transfermsg(String id, Object object) {
		// id is ignored. A non-null object is sent to handler, which casts it to Camera, so
		// callers must pass a Camera.
		if(object!=null){
			Message msg = new Message();
			msg.obj = object;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * isConnecting is cleared right after starting CallActivity, because this path receives no PPPP
	 * status.
	 */
	private void LinkCamera() {
		Intent monitor = new Intent();
		monitor.setClass(getActivity(), CallActivity.class);
		monitor.putExtra("callId", strDID);
		monitor.putExtra("contactName", strName);
		monitor.putExtra("password", strPwd);
		monitor.putExtra("isOutCall", true);
		monitor.putExtra("type",  1);
		Log.e("SecurityActivity", "启动CallActivity:callId" + strDID + "contactName"
				+ strName);
		startActivity(monitor);
		isConnecting = false;
	}
	/**
	 * Replaces the 0xFFFF sentinel in option with 1 and copies the credentials into SystemValue.
	 * It registers this fragment as BridgeService's client so status callbacks reach
	 * BSMsgNotifyData, initializes NativeCaller, and then starts PPPP off the main thread.
	 */
	private void done() {
		Intent in = new Intent();
		if (option == 0xFFFF)
			option = 1;
		in.putExtra("camera_option", option);
		in.putExtra("cameraid", strDID);
		in.putExtra("camera_user", strUser);
		in.putExtra("camera_pwd", strPwd);
		in.putExtra("camera_type", CameraType);
		SystemValue.deviceName = strUser;
		SystemValue.deviceId = strDID;
		SystemValue.devicePass = strPwd;
		BridgeService.setIpcamClientInterface(this);
		NativeCaller.Init();
		new Thread(new StartPPPPThread()).start();
	}

	/**
	 * Waits 100 ms before StartCameraPPPP, which waits another 100 ms before connecting. An
	 * interruption or other exception skips the connect without a message.
	 */
	class StartPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(100);
				StartCameraPPPP();
			} catch (Exception e) {

			}
		}
	}

	private final static String Tag = "SecurityActivity";

	private void StartCameraPPPP() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {

		}

		// The return value is only logged. Connection progress arrives later through
		// BSMsgNotifyData.
		int result = NativeCaller.StartPPPP(SystemValue.deviceId,
				SystemValue.deviceName, SystemValue.devicePass);

		Log.i("ip", "result:" + result);
	}

	private int CameraType = 1;


	private int option = 0xFFFF;

	/**
	 * May be called off the main thread. The status type becomes msg.what, and the parameter and
	 * device id travel under the STR_MSG_PARAM and STR_DID keys that PPPPMsgHandler reads.
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, int param) {

		Log.d("ip", "type:" + type + " param:" + param);
		Bundle bd = new Bundle();

		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);

		PPPPMsgHandler.sendMessage(msg); 

	}

	/**
	 * Starts PlayActivity from the app's current foreground activity when the application tracks
	 * one, and from this fragment's host otherwise.
	 */
	void intentPlay() {
		Activity currentActivity = SmartHomeApplication.getInstance().getCurrentActivity();
		if (currentActivity == null)
			currentActivity = getActivity();
		currentActivity.startActivity(new Intent(getActivity(), PlayActivity.class));
	}

	long waitTime = 2500;
	long touchTime = 0;

	int count = 0;

	/**
	 * Runs on the main thread and ignores every message after onStop. Only type 0, a connection
	 * status, is handled. Its param picks the toast text and decides whether isConnecting is
	 * cleared.
	 */
	private  Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isThisActivty) {
				Log.e("PPPPMsgHandler", "不在当前Activity!不执行");
				return;
			}
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			String did = bd.getString(STR_DID);
			switch (msgType) {
			case 0:
				
				int resid;
				switch (msgParam) {
				case 0:
					resid = R.string.pppp_status_connecting;
					break;
				case 1:
					resid = R.string.pppp_status_initialing;
					break;
				case 2:
					resid = R.string.pppp_status_online;
					// On the online status a confirm dialog opens on the foreground activity. OK
					// opens PlayActivity and leaves isConnecting set, while Cancel clears it. Off
					// WiFi the dialog uses string resources. On WiFi it uses hard-coded text and
					// is skipped when PlayActivity is already in front.
					Activity act = SmartHomeApplication.getInstance().getCurrentActivity();
					if (act == null)
						act = getActivity();
					if (!XlinkAgent.isWifi()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(act);
						builder.setMessage(getString(R.string.CONFIRM_WATCH));
						builder.setTitle(getString(R.string.TIPS));
						builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								intentPlay();
							}
						});
						builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								isConnecting = false;
							}
						});
						builder.create().show();
					} else {
						if (!(act.getClass().getName().equals(PlayActivity.class.getName()))) {
							AlertDialog.Builder builder = new AlertDialog.Builder(act);
							builder.setMessage("已成功连接摄像头，确定观看吗？");
							builder.setTitle("提示");
							builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										intentPlay();
									}
							});
							builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										isConnecting = false;
									}
								});
							builder.create().show();
						} else {
							Log.e(Tag, "当前界面是PlayActivty 弹出视频对话框");
						}
					}
					break;
				case 3:
					resid = R.string.pppp_status_connect_failed;
					isConnecting = false;
					break;
				case 4:
					resid = R.string.pppp_status_disconnect;
					isConnecting = false;
					break;
				case 5:
					resid = R.string.pppp_status_invalid_id;
					isConnecting = false;
					break;
				case 6:
					resid = R.string.device_not_on_line;
					isConnecting = false;
					break;
				case 7:
					resid = R.string.pppp_status_connect_timeout;
					isConnecting = false;
					break;
				case 8:
					resid = R.string.pppp_status_pwd_error;
					isConnecting = false;
					break;
				// 1004 is the one non-online status that leaves isConnecting set, so further item taps
				// stay blocked.
				case 1004:
					resid = R.string.pppp_status_can_err;
					break;
				default:
					isConnecting = false;
					resid = R.string.pppp_status_unknown;
					break;
				}
				
				
				// Status 0 toasts with the camera's name appended, status 2 shows no toast, and
				// every other status shows its text alone.
				if (msgParam == 0) {
					ToastUtil.make(getResources().getString(resid)+" "+itemCamera.getName());
				} else if (msgParam != 2) {
					ToastUtil.make(getResources().getString(resid));
				}
				if (msgParam == 2) {
					// Once online, system parameters are requested for the same device with code
					// 4.
					NativeCaller.PPPPGetSystemParams(did, 4);
				}
				
				// Statuses 3, 5, 6, 7 and 8 stop the PPPP session. Disconnect (4), 1004 and
				// unknown codes leave it running.
				if (msgParam == 5 || msgParam == 3 || msgParam == 6
						|| msgParam == 7 || msgParam == 8) {
					NativeCaller.StopPPPP(did);
				}
				break;

			
			
			default:
				break;
			}
			Log.e("","是否还原为可点击....."+isConnecting);
		}

	};

	

	

	

	/**
	 * The remaining client callbacks are empty, so camera status, snapshots and user parameters
	 * are ignored here.
	 */
	@Override
	public void CameraStatus(String did, int status) {

	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {

	}






}
