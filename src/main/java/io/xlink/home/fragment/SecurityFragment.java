/*
 * Shows security devices grouped by category in an expandable list, and lets accounts with enough
 * rights add, edit, delete, arm or disarm them and pair them with an RF remote. onCreate takes the
 * category list from SecurityManage, InitData builds one TreeNode per category holding that
 * category's devices, and the static adapter renders the result. Later changes arrive three ways
 * and patch the tree in place: a broadcast receiver registered in onCreateView and unregistered in
 * onDestroyView, transfermsg calls, and replies to requests sent through XlinkAgent. The itemDev
 * field holds the device last tapped or passed in, and the dialogs and onClick cases all act on
 * it. Editing actions require the "user_role" preference to be "1", while the global arm toggle
 * checks SmartHomeApplication.isRole() instead.
 */
package io.xlink.home.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.adapter.AddSecunityAdapter;
import io.xlink.home.adapter.AlertAdapter;
import io.xlink.home.adapter.SceneListViewAdapter;
import io.xlink.home.adapter.TreeViewAdapter;
import io.xlink.home.adapter.TreeViewAdapter.TreeNode;
import io.xlink.home.entity.AlertInfo;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.Scene;
import io.xlink.home.entity.Secunrity;
import io.xlink.home.listener.IBtnCallListener;
import io.xlink.home.manage.AlertManage;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.manage.SecurityManage;
import io.xlink.home.manage.UserManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Reached through getInstance, which hands out one shared instance instead of creating new
 * fragments.
 */
@SuppressLint("ValidFragment")
public class SecurityFragment extends BaseFragment implements OnClickListener,IBtnCallListener {

	private View view;
	/**
	 * Static so that the listeners and static helpers can reach the list view without a fragment
	 * reference.
	 */
	private static ExpandableListView expandableListView;
	/**
	 * Static so that the static upDateDevConut and NetWorkalertUpdate can redraw alert counts. It
	 * is only valid after initWidgets has run.
	 */
	public static TreeViewAdapter adapter; 
	private ImageView security_signal;
	
	private static SecurityFragment instance;
	/**
	 * Set by the receiver when getIsRun() is false. onResume then rebuilds the whole tree instead
	 * of applying each missed change.
	 */
	boolean isUpdataUi = false;

	private GridView add_lv;
	private CustomDialog addSeDialog,editSecurity;
	private EditText editText;
	/**
	 * Category list read in onCreate. InitData builds one group per entry, and the add dialog maps
	 * grid positions back to entries by index.
	 */
	private static ArrayList<Secunrity> security;
	/**
	 * Holds the same list object the adapter returns from getTreeNode, so clearing or editing it
	 * changes what the adapter shows.
	 */
	static List<TreeNode> treeNode;
	/**
	 * Device that the open dialog and the onClick cases act on. It must be set by a tap, a long
	 * press or transfermsg before any of them run.
	 */
	private Device itemDev;
	private EditText name_edit;
	private EditText security_edit_content;
	public static CustomDialog detailsDialog;
	private TextView secu_name;
	private TextView scene_id;
	private ImageView sw;
	/**
	 * True only between registerBoradcastReceiver and onDestroyView.
	 */
	public  static boolean isReceiver =  false;
	/**
	 * Static so that the RF learning reply can switch the label to "learned" on the edit dialog
	 * that is still open.
	 */
	private static TextView secu_isstudy;
	
	//接收从服务器发回来的通知,获取自己关心的消息
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When getIsRun() reports false, the change is not applied here; the flag makes
			// onResume rebuild the whole tree from SecurityManage instead.
			if(!getIsRun()){
				isUpdataUi = true;
			}else{
				if ((action.equals("io.xlink.home.receiver.device"))) {
					String type = intent.getStringExtra("type");
					String id = intent.getStringExtra("content");
					// The content extra carries a device id. If SecurityManage cannot resolve it,
					// the result is null and the message is dropped without touching the tree.
					Device dev = SecurityManage.getInstance().inquireIDgetDevice(id);
		 			if(dev != null){
		 				if(type.equals("device.add")){
			 				addDev(dev);
			 			}else if(type.equals("device.del")){
			 				deleteDev(dev);
			 			}else if(type.equals("device.update")){
			 				upDateDev(dev);
			 			}
		 			}
				}
			}
		}
	};
	public ListView sec_log;
	/**
	 * Current on/off position of the switch in the details dialog. The switch click flips it.
	 */
	private boolean ison;
	public static AlertAdapter aadapter;
	/**
	 * Pending status, "1" or "0", chosen with the details switch. It is written to the device only
	 * when the confirm button runs.
	 */
	private String itemDevsetStatus = "";

	/**
	 * Creates the shared instance lazily on first call and returns that same object on every later
	 * call.
	 */
	public static SecurityFragment getInstance(){
		if(instance == null){
			Log.e("", "SecurityFragment getInstance ");
			instance = new SecurityFragment();
		}
		return instance;
	}
	//注册接收器
	private void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("io.xlink.home.receiver.device");
        //注册广播        
		getActivity().registerReceiver(receiver, myIntentFilter);
		isReceiver = true;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Applies device changes that the receiver skipped while the fragment was not running.
		if(isUpdataUi){
			InitData();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here, before onCreateView, because initWidgets calls InitData, which iterates
		// this list.
		security = SecurityManage.getInstance().getSecurity(); 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.security_main, null);
		initWidgets(view);	
		// Registered after initWidgets, so the adapter and tree already exist when the first
		// broadcast arrives.
		registerBoradcastReceiver();
		return view;
	}
	@Override 
	public void onDestroyView() { 
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
		isReceiver = false;
	}
	/**
	 * The adapter must be created before InitData runs, because InitData clears and fills the
	 * adapter's own node list.
	 */
	private void initWidgets(View view){
		this.view = view;
		expandableListView = (ExpandableListView)view.findViewById(R.id.expandablelistview);
		security_signal = (ImageView)view.findViewById(R.id.security_signal);
		security_signal.setOnClickListener(this);
		adapter = new TreeViewAdapter(getActivity());
		// Only role "1" gets a working add button. Every other role has it hidden.
		if(SharedPreferencesUtil.queryValue("user_role").equals("1")){
			view.findViewById(R.id.security_add).setOnClickListener(this);
		}else{
			view.findViewById(R.id.security_add).setVisibility(View.GONE);
		}
		InitData();
		adapter.updateTreeNode(treeNode);
		expandableListView.setAdapter(adapter);
		Listener();
		
	}
	
	
	 TextView fill_dialog_title1;
	 TextView add_security_title;
	 TextView security_edit1_title;
	private void showEditSecurity(){
		// Zero means the user has not picked a scene in this dialog. security_ok then leaves the
		// device's existing scene binding (F1) unchanged.
		sceneid = 0;
		editSecurity = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.security_edit1,R.style.Theme_dialog);
		editSecurity.show();
		// Portrait and landscape layouts use different title views, and only portrait shows the
		// included header with a close action.
		if(MainActivity.isPort){
			fill_dialog_title1 = (TextView) editSecurity.findViewById(R.id.fill_dialog_title);
			fill_dialog_title1.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_EDIT));
			
			editSecurity.findViewById(R.id.security_edit1_inclu).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editSecurity.dismiss();
				}
			});
		}else{
			security_edit1_title = (TextView) editSecurity.findViewById(R.id.security_edit1_title);
			security_edit1_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_EDIT));
			editSecurity.findViewById(R.id.security_edit1_inclu).setVisibility(View.GONE);
		}
		security_edit_content = (EditText) editSecurity.findViewById(R.id.security_edit_content);
		security_edit_content.setText(itemDev.getF2()+"");
		name_edit = (EditText) editSecurity.findViewById(R.id.security_edit);
		name_edit.setText(itemDev.getName());
		editSecurity.findViewById(R.id.security_ok).setOnClickListener(this);
		editSecurity.findViewById(R.id.security_study).setOnClickListener(this);
		secu_isstudy = (TextView) editSecurity.findViewById(R.id.secu_isstudy);
		//判断遥控器是否学习过
		if(itemDev.getF3() != null && !itemDev.getF3().equals("")){
			secu_isstudy.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.LOCK_HAS_LEARNED));
		}else{
			secu_isstudy.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.LOCK_NOT_LEARNED));
		}
		GridView gridView = (GridView) editSecurity.findViewById(R.id.scene_gridview);
		final SparseArray<Scene> scenes = ScenesManage.getInstance().getScenes(); 
		final SceneListViewAdapter adapter = new SceneListViewAdapter(getActivity(), scenes,1);	
		//初始化绑定场景
		if(itemDev.getF1()!= null && !itemDev.getF1().equals("")){
			sceneid = Integer.parseInt(itemDev.getF1());
			adapter.setSelectedPosition(scenes.indexOfKey(sceneid));
		}else{
			adapter.setSelectedPosition(-1);
		}
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Converts the grid position back to a scene id through the SparseArray, so the
				// grid must list scenes in the same key order.
				sceneid = scenes.valueAt(position).getId();
				adapter.setSelectedPosition(position);
				adapter	.notifyDataSetInvalidated();
			}
			
		});
	}
	//通知服务器更新该设备的报警状态，并清除本地报警计数
	public static void NetWorkalertUpdate(final Device de) {
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("type", "alert.update");
		map.put("deviceid", de.getId());
		XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
			}
			@Override
			public void onReceive(String str) {
				try {
					PacketParse packet = new PacketParse(str);
					if(packet.getRet() == 0){
						AlertManage.getInstance().setAll(AlertManage.getInstance().getAll()-AlertManage.getInstance().getDevCount(de.getId()));
						AlertManage.getInstance().deletealertMap(de.getId());
						SecurityFragment.upDateDevConut();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	TextView fill_dialog_title;
	/**
	 * Opening the details view also clears the device's unread alert count on the server and
	 * locally through NetWorkalertUpdate.
	 */
	private void showDetailsDev(ArrayList<AlertInfo> alerts){
		detailsDialog = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.security_details,R.style.Theme_dialog);
		detailsDialog.show();
		if(MainActivity.isPort){
			detailsDialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					detailsDialog.dismiss();
				}
			});
			secu_name = (TextView) detailsDialog.findViewById(R.id.fill_dialog_title);
		}else{
			detailsDialog.findViewById(R.id.security_details_inclu).setVisibility(View.GONE);
			secu_name = (TextView) detailsDialog.findViewById(R.id.security_details_title);
		}
		NetWorkalertUpdate(itemDev);
		detailsDialog.findViewById(R.id.security_delete).setOnClickListener(this);
		sec_log = (ListView) detailsDialog.findViewById(R.id.sec_log);
		aadapter = new AlertAdapter(getActivity(),alerts);
		sec_log.setAdapter(aadapter); 
		// Edit stays clickable only for role "1". Other roles have it hidden.
		if(SharedPreferencesUtil.queryValue("user_role").equals("1")){
			detailsDialog.findViewById(R.id.details_edit).setOnClickListener(this);
		}else{
			detailsDialog.findViewById(R.id.details_edit).setVisibility(View.GONE);
		}
		detailsDialog.findViewById(R.id.security_qd).setOnClickListener(this);
		if(!SharedPreferencesUtil.queryValue("user_role").equals("1")){
			detailsDialog.findViewById(R.id.security_qd).setVisibility(View.GONE);;
		}else{
			detailsDialog.findViewById(R.id.security_qd).setVisibility(View.VISIBLE);
		}
		secu_name.setText(itemDev.getName()+"");
		scene_id = (TextView) detailsDialog.findViewById(R.id.scene_id);
		// Shows the bound scene's name, a separate text when F1 names a scene that no longer
		// exists, or a "not bound" text when F1 is empty.
		if(itemDev.getF1()!= null && !itemDev.getF1().equals("")){
			Scene s = ScenesManage.getInstance().seleteScene(itemDev.getF1());
			if(s != null){
				scene_id.setText(s.getName());
			}else{
				scene_id.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_NOT_TEMP));
			}
		}else{
			scene_id.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_NOT_BIND_SCENE));
		}
		
		sw = (ImageView) detailsDialog.findViewById(R.id.security_switch);
		
		//以当前设备的状态作为开关的初始值
		itemDevsetStatus = itemDev.getStatus();
		// Only "1" counts as on. Any other status starts the switch off and keeps the layout's
		// default image.
		if(itemDev.getStatus().equals("1")){
			ison = true;
			sw.setImageResource(R.drawable.camera_on);
		}else{
			ison = false;
		}
		sw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ison = !ison;
				if(ison){
					itemDevsetStatus = "1";
					sw.setImageResource(R.drawable.camera_on);
				}else{
					itemDevsetStatus = "0";
					sw.setImageResource(R.drawable.camera_off);
				}
			}
		});
	}
	//获取日志列表
	private void NetWorkgetAlertInfo(final Device dev){
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("type", "alert.get");
		map.put("deviceid", dev.getId());
		XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SF_GET_ALERT_OVERTIME));
			}
			@Override
			public void onReceive(String str) {
				try {
					PacketParse packet = new PacketParse(str);
					if(packet.getRet() == 0){
						try {
							AlertManage.getInstance().addDevAlert(dev.getId(),packet.getValue());
							showDetailsDev(AlertManage.getInstance().getDevAlert(dev.getId()));
						} catch (JSONException e) {
							Log.e("AlertSetting", "获取警告list JSON异常"+packet.getValue());
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	/**
	 * Lists every category from security in a grid. Tapping a category creates a device of that
	 * type with the name typed above the grid.
	 */
	private void addSecurityDevice(){
		addSeDialog = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.add_security,R.style.Theme_dialog);
		addSeDialog.show();
		if(MainActivity.isPort){
			fill_dialog_title = (TextView) addSeDialog.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_ADD_SECDEV));
			addSeDialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addSeDialog.dismiss();
				}
			});
		}else{
			addSeDialog.findViewById(R.id.add_security_inclu).setVisibility(View.GONE);
			add_security_title = (TextView) addSeDialog.findViewById(R.id.add_security_title);
			add_security_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_ADD_SECDEV));
		}
		add_lv = (GridView) addSeDialog.findViewById(R.id.add_secu_listview);
		AddSecunityAdapter adapter = new AddSecunityAdapter(security,getActivity());
		editText = (EditText) addSeDialog.findViewById(R.id.add_secu_edit);
		add_lv.setAdapter(adapter);
		add_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				String name = editText.getText().toString().trim();
				// An empty or blank name stops the add request and shows a toast.
				if(name == null || name.equals("")){
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SF_DEVICE_NAME_NOT_NULL));
					return;
				}
				// The grid adapter is built from security, so the tapped position indexes straight
				// into it.
				int ctype = security.get(position).getCtype();
				
				addSecurityDevs(name,ctype);
			}
		});
	}
	//添加安防设备
	private void addSecurityDevs(String name, int ctype) {
		HashMap<String, Object> addNewsDeMap = new HashMap<String, Object>();
		addNewsDeMap.put("type", "device.add");
		addNewsDeMap.put("name", name); 
		addNewsDeMap.put("ptype", "65");
		addNewsDeMap.put("ctype", ctype+"");
		addNewsDeMap.put("groupid", 0);
		addNewsDeMap.put("mac", "");
		addNewsDeMap.put("status", "1");
		NetWorkManage.NetWorkaddDevice(addNewsDeMap, addSeDialog, 1);
	}
	
	int sceneid;
	private void Listener(){
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// Remembers the tapped device for the dialogs and onClick cases that follow.
				itemDev = adapter.getTreeNode().get(groupPosition).childs.get(childPosition);
				//判断是否绑定过，绑定过三通的说明已经学习过拉
				if(itemDev.getF3() != null && !itemDev.getF3().equals("")){
					//检测数据是否有缓存
					if(AlertManage.getInstance().getDevAlert(itemDev.getId()) != null && AlertManage.getInstance().getDevCount(itemDev.getId()) == 0){
						showDetailsDev(AlertManage.getInstance().getDevAlert(itemDev.getId()));
					}else{
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SF_GETING_ALERT));
						NetWorkgetAlertInfo(itemDev);
					}
				}else{
					if(SharedPreferencesUtil.queryValue("user_role").equals("1")){				
						showEditSecurity();//如果设备没学习过的时候
					}else{
						ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SF_DEVICE_NOT_STUDY));
					}
				}
				// Returning false leaves the list's default child-click handling in place.
				return false;
			}
		});
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				expandableListView.isGroupExpanded(groupPosition);
				return false;
			}
		});
		
		// The listener is set on the whole list, so it also fires for group rows. The row tags
		// tell group rows and child rows apart.
		expandableListView.setOnItemLongClickListener(new OnLongChildClickListener()); 
	}

	
	/**
	 * Reads the group index from the csecurity_txt tag and the child index from the
	 * csecurity_signal tag. A child index of -1 marks a group row.
	 */
	private class OnLongChildClickListener implements OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int pos, long id) {
			// Returning true for roles other than "1" consumes the long press, so nothing happens.
			if(!SharedPreferencesUtil.queryValue("user_role").equals("1")){
				return true;
			}
			view.getTag(R.id.csecurity_txt);
			view.getTag(R.id.csecurity_signal);
			int groupPos = (Integer) view.getTag(R.id.csecurity_txt);
			int childPos = (Integer) view.getTag(R.id.csecurity_signal);
			// Group rows return false so that their default long-press behaviour still runs.
			if(childPos == -1){
				return false;
			}else{
				itemDev = adapter.getTreeNode().get(groupPos).childs.get(childPos);
				showDialog(itemDev);
			}
			return true;
		}
	}


	/**
	 * Asks for confirmation first. Only the positive button sends the delete request, and a null
	 * device shows no dialog.
	 */
	private void showDialog(final Device device) {
		if(device != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.CONFIRM_DEL_DEVICE));
			builder.setTitle(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TIPS));
			builder.setPositiveButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					NetDeleteDev(device);
				}
			});
			builder.setNegativeButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * On ret 0, removes the device from SecurityManage and from the tree, then passes the
	 * device.del event to NetWorkManage.DeviceReceiver. A timeout or a failed reply leaves
	 * everything as it was.
	 */
	private void NetDeleteDev(final Device device){
		
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("type", "device.del");
		map.put("id", device.getId());
		XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
			}
			@Override
			public void onReceive(String str) {
				try {
					PacketParse packet = new PacketParse(str);
					if(packet.getRet() == 0){
						SecurityManage.getInstance().delete(device.getId());
						deleteDev(device);
						NetWorkManage.DeviceReceiver("device.del", device.getId());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	//初始化数据
	private void InitData(){
		treeNode = adapter.getTreeNode();
		treeNode.clear();
		for(int i = 0; i < security.size(); i++){
			TreeNode tn = new TreeNode();
			tn.parent = security.get(i);
			for(int j = 0; j < SecurityManage.getInstance().getSecurityDes(security.get(i).getCtype()).size();j ++){
				tn.childs.add(SecurityManage.getInstance().getSecurityDes(security.get(i).getCtype()).get(j));
			}
			treeNode.add(tn);
			adapter.updateTreeNode(treeNode);
			adapter.notifyDataSetInvalidated();
		}
		security_signal_init();
	}
	//根据布防状态刷新安防图标
	private void security_signal_init(){
		if(security_signal != null){
			if(UserManage.getInstance().isallAlert.equals("0")){
				security_signal.setImageResource(R.drawable.security_middle_redico);
			}else{
				int i = SecurityManage.getInstance().getTotalState();
				if(i == 0){
					security_signal.setImageResource(R.drawable.security_middle_redico);
				}else if(i == 1){
					security_signal.setImageResource(R.drawable.security_middle_ico);
				}else{
					security_signal.setImageResource(R.drawable.security_middle_yellowico);
				}
			}
			if(SecurityManage.getInstance().getDevMap().size() == 0){
				security_signal.setImageResource(R.drawable.security_middle_ico);
			}
		}
	}
	//添加设备
	private void addDev(Device device){
		treeNode = adapter.getTreeNode();
		int ct = Integer.parseInt(device.getCtype());
		for(TreeNode tn: treeNode){
			if(tn.parent.getCtype() == ct){
				tn.childs.add(device);	
				break;
			}
		}
		adapter.updateTreeNode(treeNode);
		adapter.notifyDataSetInvalidated();
	}
	//删除设备
	private void deleteDev(Device device){
		treeNode = adapter.getTreeNode();
		int ct = Integer.parseInt(device.getCtype());
		for(TreeNode tn: treeNode){
			if(tn.parent.getCtype() == ct){
				tn.childs.remove(device);
				break;
			}
		}
		adapter.updateTreeNode(treeNode);
		adapter.notifyDataSetInvalidated();
		SecurityManage.getInstance().delete(device.getId());
	}
	//更新设备
	private void upDateDev(Device device){
		treeNode = adapter.getTreeNode();
		for(TreeNode tn: treeNode){
			for(Device d:tn.childs){
				if(d.getId().equals(device.getId())){
					tn.childs.remove(d);
					tn.childs.add(device);
					// The break exits the for-each right after the list is changed, which avoids a
					// ConcurrentModificationException. Only the inner loop stops; the other groups
					// are still scanned.
					break;
				}
			}
		}
		adapter.updateTreeNode(treeNode);
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * True while an RF learn request is waiting for its reply, so a second tap only shows a tip.
	 * The timeout and the reply both clear it.
	 */
	boolean isStudy = false;
	
	/**
	 * Re-sets the same node list and invalidates the view so that the alert counts are redrawn. It
	 * needs the static adapter that initWidgets creates.
	 */
	public static void  upDateDevConut(){
		treeNode = adapter.getTreeNode();
		adapter.updateTreeNode(treeNode);
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Finds the RF remote device and its ("4","2") endpoint, then sends dev.rf.sty. A successful
	 * code is stored as F3 of the device being edited, with the remote's id as its mac, and the
	 * device is pushed to the server.
	 */
	private void Devicestudy() {
		//智能遥控器
		Device rf = DeviceManage.getInstance().getRFdevice();
		String point = null; 
		if(rf == null){
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_NOTFOUND));
			return;
		}else{
			//获取RF学习指针
			Endpoint e = rf.getDevicePoint("4", "2");
			if(e != null)
				point = e.getPoint();
		}
		if(isStudy){
			ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_LEARNING));
		}else{
			ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_START_LEARNING));
			isStudy =true;
		if(point != null){
			HashMap<String,Object> studyMap = new HashMap<String, Object>();
			studyMap.put("type", "dev.rf.sty");
			studyMap.put("id", rf.getId());
			studyMap.put("point", point);
			// Captured so the reply updates the device that learning began for, even if itemDev
			// changes before the reply arrives.
			final Device studyDev = itemDev;
			XlinkAgent.sendTask(new SendTask(studyMap, new XlinkPacketListener() {
				@Override
				public void onTimeout() {
					isStudy =false;
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_LEARNING_OVERTIME));
				}
				@Override
				public void onReceive(String str) {
					isStudy =false;
					try {
						PacketParse packet = new PacketParse(str);
						//学习成功弹出提示
						if(packet.getRet() == 0 && !packet.getValue().equals("")){
							if(SecurityManage.getInstance().getRFCodeIsExist(packet.getValue())){
								ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_BIND_OTHER));
							}else{
								ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_LEARN_SUCCESSED));
								secu_isstudy.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.LOCK_HAS_LEARNED));
								studyDev.setMac(rf.getId());
								studyDev.setF3(packet.getValue());
								NetWorkManage.NetWorkUpdataDevice(null,studyDev, null, 1,null);
							}
						}else{
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_LEARN_FAILED_RF_NULL));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
		}else{
			// Without an endpoint no request is sent, so the busy flag is cleared right away.
			isStudy =false;
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RF_POINT_CANT_NULL));
		}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.security_study:
			if(!SharedPreferencesUtil.queryValue("user_role").equals("1")){			//子帐号
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SUBACCOUNT_CANT_EDIT));
				return;
			}
			Devicestudy();
			break;
		case R.id.details_edit:
			if(!SharedPreferencesUtil.queryValue("user_role").equals("1")){			//子帐号
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SUBACCOUNT_CANT_EDIT));
				return;
			}
			showEditSecurity();
			break;
		// Closes the details dialog and writes the pending status to itemDev before the server
		// answers. On ret 0, SecurityManage is updated and the tree is rebuilt.
		case R.id.security_qd:
			detailsDialog.dismiss();
			itemDev.setStatus(itemDevsetStatus);
			HashMap<String, Object> upDeMap = new HashMap<String, Object>();
			HashMap<String, Object> deviceMap = new HashMap<String, Object>();
			deviceMap.put("status", itemDevsetStatus);
			upDeMap.put("type", "device.update");
			upDeMap.put("id", itemDev.getId());
			// The update value is a JSON object that carries only the status field.
			upDeMap.put("value", JsonPut.getObject(deviceMap));
			final Device updatedDev = itemDev;
			XlinkAgent.sendTask(new SendTask(upDeMap, new XlinkPacketListener() {
				@Override
				public void onTimeout() {
				}
				@Override
				public void onReceive(String str) {
					try {
						PacketParse packet = new PacketParse(str);
						if(packet.getRet() == 0){
							SecurityManage.getInstance().upDateDevice(updatedDev);
							InitData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
			break;
		case R.id.security_delete:			//删除报警日志信息
			if(!SharedPreferencesUtil.queryValue("user_role").equals("1")){			//子帐号
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SF_SUBACCOUNT_CANT_DEL));
				return;
			}
			// When no alerts are cached for the device, no delete request is sent.
			if(AlertManage.getInstance().getDevAlert(itemDev.getId()) == null || AlertManage.getInstance().getDevAlert(itemDev.getId()).size() == 0 ){
				return;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "alert.del");
			// The id is captured so the reply clears the cache of the device the request was made
			// for.
			final String alertDevId = itemDev.getId();
			map.put("deviceid", alertDevId);
			XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {
				@Override
				public void onTimeout() {
				}
				@Override
				public void onReceive(String str) {
					try {
						PacketParse packet = new PacketParse(str);
						if(packet.getRet() == 0){
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_DELET_SUCCESSED));
							AlertManage.getInstance().deleteDevAlert(alertDevId);
							// Empties the visible alert list in the open details dialog after the
							// server confirms.
							aadapter.setDate(new ArrayList<AlertInfo>());
							aadapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}));
			break;
		// Copies the name, the content (F2) and any newly picked scene (F1) into itemDev, then
		// hands it to NetWorkManage to send the update.
		case R.id.security_ok:
			if(editSecurity != null){
				editSecurity.dismiss();
			}
			String name = name_edit.getText().toString().trim();
			String content = security_edit_content.getText().toString().trim();		//内容
			itemDev.setName(name);
			if(sceneid != 0){
				itemDev.setF1(sceneid+"");			//情景ID
			}
			itemDev.setF2(content);
			NetWorkManage.NetWorkUpdataDevice(editSecurity, itemDev, null,1,null);
			break;
		case R.id.security_add:			//添加安防设备
			if(!SharedPreferencesUtil.queryValue("user_role").equals("1")){			//子帐号
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SUBACCOUNT_CANT_ADD));
				return;
			}
			addSecurityDevice();
			break;
		// Requests the opposite of the current global alert flag. The flag itself changes only
		// after the server confirms.
		case R.id.security_signal:				//切换全局布防状态
			if(!SmartHomeApplication.isRole()){
				return;
			}
			if(UserManage.getInstance().isallAlert.equals("1")){
				NetWorkUpdateAlert(0);
			}else{
				NetWorkUpdateAlert(1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends app.props.set with key alert.status and the new value. On ret 0, the local flag is
	 * updated, a toast shows the result, and the icon is redrawn.
	 */
	private void NetWorkUpdateAlert(final int i){
		HashMap<String, Object> allAlert = new HashMap<String, Object>();
		allAlert.put("type", "app.props.set");
		allAlert.put("uid", "0");
		allAlert.put("key", "alert.status");
		allAlert.put("value", i+"");
		XlinkAgent.sendTask(new SendTask(allAlert, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
			}
			@Override
			public void onReceive(String str) {
				try {
					PacketParse packet = new PacketParse(str);
					if(packet.getRet() == 0){
						UserManage.getInstance().isallAlert = i+"";
						if(UserManage.getInstance().isallAlert.equals("1")){
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SF_DEF_SUCCEED));
						}else{
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SF_UNDEF_SUCCEED));
						}
						security_signal_init();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	@Override
	public void transfermsg(String id,Object object) {
		if(id == null || object == null){
			security_signal_init();
			return;
		}
		try {
			itemDev = (Device)object;
			if(id.equals("1")){
				//添加安防设备，并修改它的名称
				addDev(itemDev);
				showEditSecurity();
			}else if(id.equals("2")){
				upDateDev(itemDev);
			}else if(id.equals("3")){
				deleteDev((Device)object);
			}
			security_signal_init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
