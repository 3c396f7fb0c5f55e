/*
 * Lets the user pick an account, mark devices to withhold from it, and add, re-password or delete
 * accounts, for this fragment. iniWidgets wires the views and calls init(), which loads the user
 * list from UserManage, selects the first user and binds its device list. Clicks go through
 * onClick, which validates input and sends "user.add", "user.chpwd" or "user.del" requests or a
 * permission update. On success the callbacks refresh UserManage and call init() again. A
 * broadcast receiver, registered in onCreateView and unregistered in onDestroyView, reloads the
 * list when a "user.del" broadcast arrives.
 */
package io.xlink.home.fragment;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.MoreFramgment;
import io.xlink.home.adapter.PopuserListAdapter;
import io.xlink.home.adapter.PurViewListViewAdapter;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.UserInfo;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.manage.UserManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PurviewSetting extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView purListView;
	private TextView surebtn,adduser_img,dechoosebtn;
	private CustomDialog adduserDialog;
	EditText chpassword;
	private CustomDialog chpwduserDialog;
	private ListView userlv;
	private PopupWindow userpop;
	RelativeLayout select_user_rl;
	private TextView select_user_tv;
	private EditText username_et;
	private EditText password_et;
	private EditText password_again;
	TextView fill_dialog_title;
	TextView edituser_title;
	ImageView fill_dialog_add;
	TextView adduser_title;
	private UserInfo currentUser;
	private PopuserListAdapter popAdapter;
	/**
	 * Static mirror of whether the receiver is registered; set on registration and cleared in
	 * onDestroyView.
	 */
	public static boolean isReceiver = false;
	/**
	 * Created once per view by init(); later init() calls only swap its device list, so it is
	 * nulled when the view or fragment is destroyed so that the next init() binds a fresh adapter
	 * to the new ListView.
	 */
	private PurViewListViewAdapter listviewPurAdapter;
	
	/**
	 * userAl and listUser are parallel: init() fills listUser with the uid of each entry of userAl
	 * in the same order, and the popup's item positions are used as indexes into userAl.
	 */
	ArrayList<UserInfo> userAl;
	ArrayList<String> listUser;
	private int checkNum;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("PurviewSetting", "onAttach");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PurviewSetting", "onCreate");
		// Sets a flag on MoreFramgment before any view is built.
		MoreFramgment.isMoreChildFg = true;
	}
	
	private void registerBoradcastReceiver() {
	    // Only the "io.xlink.home.receiver.device" action is delivered; onReceive further filters
	    // on the "type" extra.
	    IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("io.xlink.home.receiver.device");
	    // 注册广播        
	    getActivity().registerReceiver(receiver, myIntentFilter);
	    isReceiver = true;
	}
	
	
	/**
	 * Binds views and click handlers, loads users, then picks a title bar by orientation.
	 */
	private void iniWidgets(View view){
		dechoosebtn = (TextView) view.findViewById(R.id.dechoose_btn);
		dechoosebtn.setOnClickListener(PurviewSetting.this);
		purListView = (ListView) view.findViewById(R.id.purview_list);
		surebtn = (TextView) view.findViewById(R.id.sure_txt);
		surebtn.setOnClickListener(PurviewSetting.this);
		view.findViewById(R.id.pv_edit).setOnClickListener(PurviewSetting.this);
		view.findViewById(R.id.pv_delete).setOnClickListener(PurviewSetting.this);
		select_user_rl = (RelativeLayout) view.findViewById(R.id.select_user_rl);
		select_user_rl.setOnClickListener(this);
		
		select_user_tv = (TextView) view.findViewById(R.id.select_user_tv);
		adduser_img = (TextView) view.findViewById(R.id.adduser_img);
		adduser_img.setOnClickListener(PurviewSetting.this);
		// init() needs purListView and select_user_tv, so it must run after they are looked up
		// above.
		init();
		
		// In portrait the included title bar is shown with its own back and add buttons, and the
		// in-page add button and title are hidden; otherwise only the included bar is hidden.
		if(MainActivity.isPort){
			adduser_img.setVisibility(View.GONE);
			fill_dialog_title = (TextView)view.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_AUTHORITY_SETING));
			view.findViewById(R.id.fill_dialog_back).setOnClickListener(this);
			fill_dialog_add = (ImageView)view.findViewById(R.id.fill_dialog_add);
			fill_dialog_add.setVisibility(View.VISIBLE);
			fill_dialog_add.setOnClickListener(this);
			view.findViewById(R.id.purview_setting_title).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.purview_setting_inclu).setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Rebuilds the uid list and resets the selection to the first user; called at startup and
	 * after every successful add or delete and every delete broadcast.
	 */
	private void init(){
		if(listUser == null){
			listUser = new ArrayList<String>();
		}
		// listUser is cleared and refilled rather than replaced, because popAdapter may hold this
		// list and setData below hands it the same object.
		listUser.clear();
		userAl = UserManage.getInstance().getArrayUser();
		// With no users, the label is cleared, the device list hidden and no user is current.
		if(userAl.size() !=0){
			purListView.setVisibility(View.VISIBLE);
			// The first user becomes current, so after deleting the selected user the selection
			// falls back to whoever is now first, e.g. users [a, b] minus a leaves b selected.
			currentUser = userAl.get(0);
			for(UserInfo u: userAl){
				listUser.add(u.getUid());
			}
			select_user_tv.setText(currentUser.getUid());
			// The adapter is set on the ListView only once; later calls replace its device list
			// and notify, which keeps the same adapter bound.
			if(listviewPurAdapter ==null){
				listviewPurAdapter = new PurViewListViewAdapter(getActivity(), currentUser.getDev(), RoomManage.getInstance().getRooms());
				purListView.setAdapter(listviewPurAdapter);
				purListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			}else{
				listviewPurAdapter.setNotDev(currentUser.getDev());
				listviewPurAdapter.notifyDataSetChanged();
			}
			// popAdapter exists only after the user popup has been opened once.
			if(popAdapter !=null){
				popAdapter.setData(listUser);
				popAdapter.notifyDataSetChanged();
			}
		}else{
			select_user_tv.setText("");
			currentUser = null;
			purListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each view creation registers the receiver; onDestroyView unregisters it, so the two must
		// stay paired.
		View view = inflater.inflate(R.layout.purview_setting, null);
		iniWidgets(view);
		registerBoradcastReceiver();
		return view;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 广播监听
			if (intent.getAction().equals("io.xlink.home.receiver.device")) {
				// The list is reloaded only when the view has been built, since init() writes to
				// purListView and select_user_tv.
				if(intent.getStringExtra("type").equals("user.del")){
					userAl = UserManage.getInstance().getArrayUser();
					if(purListView != null){
						init();
					}
				}
			}
		}
	};
	
	/**
	 * Builds and shows a new add-user dialog on each call: full-size with its own back button and
	 * title in portrait, wrap-content otherwise.
	 */
	private void addUserpop(){
		if(MainActivity.isPort){
			adduserDialog = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.dialog_add_user, R.style.Theme_dialogw);
			adduserDialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					adduserDialog.dismiss();
				}
			});
			adduser_title = (TextView)adduserDialog.findViewById(R.id.fill_dialog_title);
			adduser_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_ADD_USER));
		}else{
			adduserDialog = new CustomDialog(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_add_user, R.style.Theme_dialog);
		}
		adduserDialog.show();
		// The fields are looked up after show(), and onClick reads them through sure_adduser, so
		// they always refer to the most recently opened dialog.
		username_et =(EditText) adduserDialog.findViewById(R.id.username_et);
		password_et = (EditText) adduserDialog.findViewById(R.id.password_et);
		password_again = (EditText)adduserDialog.findViewById(R.id.password_again);
		adduserDialog.findViewById(R.id.sure_adduser).setOnClickListener(this);
	}
	
	/**
	 * Shows a dialog with the current uid as a label and a new-password field; its confirm button
	 * is handled by onClick via sure_chpwduser.
	 */
	private void edituserchpwd(){
		if(MainActivity.isPort){
			chpwduserDialog = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.dialog_userchpwd, R.style.Theme_dialogw);
			chpwduserDialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					chpwduserDialog.dismiss();
				}
			});
			edituser_title = (TextView)chpwduserDialog.findViewById(R.id.fill_dialog_title);
			edituser_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_EDIT_PW_UN));
		}else{
			chpwduserDialog = new CustomDialog(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_userchpwd, R.style.Theme_dialog);
		}
		chpwduserDialog.show();
		TextView username_et = (TextView) chpwduserDialog.findViewById(R.id.username_txt);
		chpassword = (EditText) chpwduserDialog.findViewById(R.id.password);
		// currentUser is non-null here because pv_edit checks it before calling.
		username_et.setText(currentUser.getUid()+"");
		chpwduserDialog.findViewById(R.id.sure_chpwduser).setOnClickListener(this);
	}
	
	/**
	 * Builds the user dropdown the first time; onClick reuses the same PopupWindow afterwards, so
	 * the popup keeps the width select_user_rl had on first opening.
	 */
	private void showUserListPop(){
		View userpop_view = LayoutInflater.from(getActivity()).inflate(R.layout.userlist_popwindow,null);
		userpop = new PopupWindow(userpop_view, select_user_rl.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		userlv = (ListView) userpop_view.findViewById(R.id.pop_userlist);
		popAdapter = new PopuserListAdapter(listUser, getActivity());
		userlv.setAdapter(popAdapter);
		userpop.setAnimationStyle(R.style.Animation_dropdown);  
		// Focusable plus outside-touchable with a background drawable lets a tap outside the popup
		// close it.
		userpop.setFocusable(true);
		userpop.setOutsideTouchable(true);
		userpop.setBackgroundDrawable(new BitmapDrawable());
		userpop.setTouchable(true);
		userpop.showAsDropDown(select_user_rl,0,0);
		userlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Switching users replaces the adapter's device list with the chosen user's list,
				// so the checked devices shown belong to that user.
				currentUser = userAl.get(position);
				select_user_tv.setText(currentUser.getUid());
				listviewPurAdapter.setNotDev(userAl.get(position).getDev());
				dismissUserpop();
				listviewPurAdapter.notifyDataSetInvalidated();
			}
		});
	}
	
	private void dismissUserpop(){
		if(userpop != null){
			if(userpop.isShowing()){
				userpop.dismiss();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		String userName;
		String passWord;
		String passWordagain;
		switch (v.getId()) {
			case R.id.sure_adduser:
				// Checks run in order: a non-empty name, then a password of at least 6 characters
				// after trimming, then a matching repeat. Only when all three pass is the request
				// sent and the dialog closed.
				userName = username_et.getText().toString().trim();
				passWord = password_et.getText().toString().trim();
				passWordagain = password_again.getText().toString().trim();
				if(userName.length() == 0){
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_INPUT_UN));
				}else{
					if(passWord.length() == 0 ||passWord.length() < 6){
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_6BIT_PW));
					}else{
						if(!passWord.equals(passWordagain)){
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.pwd_inconsistence));
						}else{
							// The password fields are cleared before sending; the values were
							// already copied into locals.
							password_et.setText("");
				    		password_again.setText("");
				    		adduser(userName, passWord);
				    		adduserDialog.dismiss();
						}
					}
				}
				break;
			case R.id.fill_dialog_back:
				// The back button in portrait clears the menu flag and swaps back to the shared
				// "more" fragment.
				MoreFramgment.ismenu = false;
				((MainActivity)getActivity()).replaceFragment(MainActivity.moreFramgent, false,"more");
				break;
			case R.id.fill_dialog_add:
				addUserpop();
				break;
			case R.id.sure_chpwduser:
				// The dialog is closed at once; the outcome arrives only through the request
				// callback in chpwd().
				chpwd();
				chpwduserDialog.dismiss();
				break;
			case R.id.adduser_img:
				addUserpop();
				break;
			case R.id.select_user_rl:
				if(UserManage.getInstance().getArrayUser().size() == 0){
					ToastUtil.tips("暂无用户");
				}else{
					// The first tap builds the popup; later taps re-show the existing one.
					if(userpop == null){
						showUserListPop();
					}else{
						userpop.showAsDropDown(select_user_rl, 0, 0);
					}
				}
				break;

			case R.id.sure_txt:
				if(currentUser == null){
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_NO_USER));
				}else{
					// Joins the non-empty device ids with commas, then drops the final comma, e.g.
					// ids ["3", "", "7"] give "3,7".
					StringBuffer buffer = new StringBuffer();
					for(String id : listviewPurAdapter.getNotDevId()){
						if(id != null&&!id.equals("")){
							buffer.append(id).append(",");
						}
					}
					if(buffer!=null && buffer.length()>0){
						buffer.delete(buffer.length()-1, buffer.length());
					}
					// Sends the joined ids as the devices to disable for the current user, passing
					// null for the second argument. The toast below reports the size of the
					// adapter's id list.
					NetWorkManage.NetWorkSetPermission(currentUser.getUid(), null,buffer);
					System.out.println(listviewPurAdapter.getNotDevId().size());
					ToastUtil.tips("为" + currentUser.getUid() + "禁用" + listviewPurAdapter.getNotDevId().size() + "个设备");
				}
				break;
			case R.id.pv_edit:
				if(currentUser == null){
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_NO_USER));
				}else{
					edituserchpwd();
				}
				break;
			case R.id.pv_delete:
				if(currentUser == null){
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_NO_USER));
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_SURE_DEL));
					builder.setTitle(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TIPS));
					builder.setPositiveButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteuser();
						}
					});
					builder.setNegativeButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				break;
			// With no device selected, all devices from DeviceManage are selected. Otherwise every
			// device's membership is flipped, so with devices A, B, C and {A} selected the result
			// is {B, C}.
			case R.id.dechoose_btn:
				if(currentUser != null && listviewPurAdapter != null){
					if(listviewPurAdapter.getNotDevId().size() == 0){
						for(Device id: DeviceManage.getInstance().getArrayDes()){
							listviewPurAdapter.getNotDevId().add(id.getId());
						}
					}else{
						for(Device dev: DeviceManage.getInstance().getArrayDes()){
							if(listviewPurAdapter.getNotDevId().contains(dev.getId())){
								listviewPurAdapter.getNotDevId().remove(dev.getId());
							}else{
								listviewPurAdapter.getNotDevId().add(dev.getId());
							}
						}
					}
					// Hands the mutated list back to the adapter before invalidating, so the rows
					// redraw from it.
					listviewPurAdapter.setNotDev(listviewPurAdapter.getNotDevId());
					listviewPurAdapter.notifyDataSetInvalidated();
				}else{
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_NO_USER));
				}
				break;
			default:
				break;
		}
	}
//	修改密码
	private void chpwd(){
		HashMap<String, Object> getR = new HashMap<String, Object>();
		// The user object and new password are captured now, so the success callback updates the
		// user the request was sent for even if the selection changes meanwhile.
		final UserInfo user = currentUser;
		final String newpwd = chpassword.getText().toString();
		getR.put("type", "user.chpwd");
		getR.put("uid", currentUser.getUid());
		// The old password sent is the locally stored one, and it is replaced locally only on a
		// ret of 0 with a matching "user.chpwd" type.
		getR.put("oldpwd", currentUser.getPwd());
		getR.put("newpwd", newpwd);
		 XlinkAgent.sendTask(new SendTask(getR,  new XlinkPacketListener(){
			 @Override
			 public void onTimeout() {
				 ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.timeout));
			 }

			@Override
			public void onReceive(final String packet) {
				try {
					PacketParse parse = new PacketParse(packet);
					if(parse.getRet() == 0){
						if(parse.getType().equals("user.chpwd")){
							Log.i("Reworkpassword","用户密码修改成功！！");
							user.setPwd(newpwd);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
 	    }));
	}
	
//	删除用户
	private void deleteuser(){
		HashMap<String, Object> getR = new HashMap<String, Object>();
		// The uid is read before sending, so the local record removed on success is the one the
		// request named.
		final String uid = currentUser.getUid();
		getR.put("type", "user.del");
		getR.put("uid", uid);
		 XlinkAgent.sendTask(new SendTask(getR,  new XlinkPacketListener(){
			 @Override
			 public void onTimeout() {
				 ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_DEL_USER_OVERTIME));
			 }

			@Override
			public void onReceive(final String packet) {
				try {
					PacketParse parse = new PacketParse(packet);
					// A non-zero ret leaves local data unchanged and shows no message; only
					// success deletes the user locally and rebuilds the list.
					if(parse.getRet() == 0){
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_DEL_USER_SUCCEED));
						Log.i("PurviewSetting", "删除用户成功!!!!!");
						UserManage.getInstance().deleteUserInfo(uid);
						userAl = UserManage.getInstance().getArrayUser();
						init();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
 	    }));
	}
	//添加用户
	private void adduser(final String userName,final String passWord){
		// The uid and display name are both set to the entered user name.
		HashMap<String, Object> getR = new HashMap<String, Object>();
		getR.put("type", "user.add");
		getR.put("uid", userName);
		getR.put("pwd", passWord);
		getR.put("name", userName);
		 XlinkAgent.sendTask(new SendTask(getR,  new XlinkPacketListener(){
			 @Override
			 public void onTimeout() {
				 ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_ADD_USER_OVERTIME));
			 }

			@Override
			public void onReceive(final String packet) {
				try {
					PacketParse parse = new PacketParse(packet);
					if(parse.getRet() == 0){
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.PS_ADD_USER_SUCCEED));
						Log.i("PurviewSetting", "添加用户成功!!!!!");
						// The local copy starts with an empty device list and role 0, then is
						// stored in UserManage and the list rebuilt, which reselects the first
						// user.
						UserInfo info = new UserInfo();
						info.setDev(new ArrayList<String>());
						info.setRole(0);
						info.setUid(userName);
						info.setPwd(passWord);
						UserManage.getInstance().addUserInfo(info);
						userAl = UserManage.getInstance().getArrayUser();
						init();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			 
 	    }));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("PurviewSetting", "onDestroy");
		listviewPurAdapter =null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration done in onCreateView, so a recreated view registers again
		// without a duplicate.
		getActivity().unregisterReceiver(receiver);
		listviewPurAdapter =null;
		isReceiver = false;
	}
}
