/*
 * Shows a menu of settings rows and opens the page for the tapped row. In portrait the page is
 * handed to MainActivity.replaceFragment; in landscape it replaces the child container
 * layout_rightcontent inside this fragment. The page fragments live in static fields and are
 * created lazily, so every instance of this menu reuses the same pages. Current_moreFramgent keeps
 * the last tapped row id so a later landscape onResume can reopen that page. On creation two
 * app.props.get requests load the alert status and push settings into UserManage; each is sent
 * only while its UserManage flag is still false.
 */
package io.xlink.home.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.fragment.About;
import io.xlink.home.fragment.AlertSetting;
import io.xlink.home.fragment.EquipmentManage;
import io.xlink.home.fragment.LocalHostMsg;
import io.xlink.home.fragment.PersonnelMsg;
import io.xlink.home.fragment.PurviewSetting;
import io.xlink.home.fragment.SecurityFragment;
import io.xlink.home.fragment.SkinThemeSetting;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.UserManage;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFramgment extends BaseFragment implements View.OnClickListener {
	public FragmentManager fm;
	/**
	 * Shared, lazily created page fragments; each stays null until its row is first opened.
	 */
	public static EquipmentManage em;
	public static AlertSetting as;
	public static PurviewSetting ps;
	public static LocalHostMsg lm;
	public static PersonnelMsg pm;
	public static SkinThemeSetting ss;
	static About af;
	public static boolean ismenu = true;
	/**
	 * Per instance, so each new menu fragment opens the equipment page on its first landscape
	 * resume.
	 */
	public boolean isfirstCreate = true;
	public static boolean isMoreFg ;
	public static boolean isMoreChildFg;
	LinearLayout more$EquipmentManage_ll;//设备管理
	LinearLayout more$AlertSetting_ll;//警报设置
	LinearLayout more$PurviewSetting_ll;//权限设置
	LinearLayout more$PersonMsg_ll;//个人信息
	LinearLayout more$MachineMsg_ll;//本机信息
	LinearLayout more$About_ll;//关于
	LinearLayout more$Setting_ll;//设置无线网络
	/**
	 * Holds the view id of the last tapped row; -1 matches no case in onResume's switch, so
	 * nothing is reopened.
	 */
	public static int Current_moreFramgent = -1;
	private View view;
	TextView tv;
	/**
	 * Last row passed to onClick, used to clear its highlight on the next tap.
	 */
	private View itemview ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.more_middle, null);
		tv=(TextView) view.findViewById(R.id.text_user);
		tv.setText(SharedPreferencesUtil.queryValue("user_name"));
		intWidgets();
		return view;
	}
	
	/**
	 * Runs before onCreateView, so both requests are sent before any row view exists.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMoreFg = true;
		getUserAllinfo();
		getPush();
	}
	
	 
	 
	 
	/**
	 * Static so other code can trigger it; it does nothing once UserManage.isData() is true. Only
	 * role "1" also asks NetWorkManage for user info. The request asks for the single key
	 * "alert.status" with uid "0".
	 */
	public static void getUserAllinfo() {
		 if (!UserManage.getInstance().isData()) {
				if (SharedPreferencesUtil.queryValue("user_role").equals("1")) {
					NetWorkManage.NetWorkgetUserInfo();
				}
				HashMap<String, Object> json = new HashMap<String, Object>();
				json.put("type",
						"app.props.get");
				json.put("uid", "0");
				JSONArray keyMeArray = new JSONArray();
				keyMeArray.put("alert.status");
				json.put("key", keyMeArray);
				XlinkAgent.sendTask(new SendTask(json,
						new XlinkPacketListener() {
							@Override
							public void onTimeout() {
								
							}

							@Override
							public void onReceive(String xlinkpacket) {
								// Set before parsing, so any reply, even with a non-zero ret or
								// bad JSON, stops later calls from resending.
								UserManage.getInstance().setData(true);
								try {
									PacketParse pp = new PacketParse(xlinkpacket);
									Log.d("...", "读取用户属性:" + pp.getInfo());
									if (pp.getRet() == 0) {
										try {
											// The value is a JSON array; the first element's
											// prop_value becomes isallAlert.
											JSONArray ja = new JSONArray(pp.getValue());
											JSONObject jsonOtherMe = ja.getJSONObject(0);
											String key = jsonOtherMe.getString("prop_value");
											UserManage.getInstance().isallAlert = key;
										} catch (JSONException e) {
											e.printStackTrace();
											Log.e("MoreActivity", "读取用户属性json解析异常" + pp.getInfo());
										}
										// Runs for any ret 0 reply, even when the inner parse
										// failed and isallAlert was left unchanged.
										SecurityFragment.getInstance().transfermsg(null, null);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}));
			}
	}
	 

	/**
	 * 判断用户是否推送信息
	 */
	private void getPush() {
		// Only sent while ispushdata is false; a timeout leaves it false so a later call retries.
		if (!UserManage.getInstance().ispushdata) {
			HashMap<String, Object> json = new HashMap<String, Object>();
			json.put("type",
					"app.props.get");
			json.put("uid", "0");
			JSONArray keyMeArray = new JSONArray();
			keyMeArray.put("alert.user.list");
			json.put("key", keyMeArray);
			XlinkAgent.sendTask(new SendTask(json,
					new XlinkPacketListener() {
						@Override
						public void onTimeout() {

						}

						@Override
						public void onReceive(String xlinkpacket) {
							try {
								// Set before parsing, so a reply with a non-zero ret also counts
								// as loaded.
								UserManage.getInstance().ispushdata = true;
								PacketParse pp = new PacketParse(xlinkpacket);
								if (pp.getRet() == 0) {
									try {
										JSONArray ja = new JSONArray(pp
												.getValue());
										JSONObject jsonOtherMe = ja
												.getJSONObject(0);
										String key = jsonOtherMe
												.getString("prop_value");
										// First element's prop_value of the returned array is
										// handed to savePush.
										UserManage.getInstance().savePush(key);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}));
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(MainActivity.isPort){
			// The list is showing, so no child page is open any more (as after the back key).
			isMoreChildFg = false;
			// Role "0" hides the equipment, alert and permission rows.
			if (SharedPreferencesUtil.queryValue("user_role").equals("0")) {
				more$PurviewSetting_ll.setVisibility(LinearLayout.GONE);
				more$AlertSetting_ll.setVisibility(LinearLayout.GONE);
				more$EquipmentManage_ll.setVisibility(LinearLayout.GONE);
			}
		}else{
			if (SharedPreferencesUtil.queryValue("user_role").equals("0")) {
				more$PurviewSetting_ll.setVisibility(LinearLayout.GONE);
				more$AlertSetting_ll.setVisibility(LinearLayout.GONE);
				more$EquipmentManage_ll.setVisibility(LinearLayout.GONE);
				// In landscape, role "0" always opens the personal info page, whatever row was
				// last tapped.
				if (pm==null) {
					pm = new PersonnelMsg();
				}
				changeFragment(pm,false,"pm");
				more$PersonMsg_ll.setSelected(true);
			} else {
				if (isfirstCreate) {
					if (em == null) {
						em = new EquipmentManage();
					}
					changeFragment(em,true,"em");
					isfirstCreate = false;
					more$EquipmentManage_ll.setSelected(true);
				} else {
					// Later resumes reopen the page of the last tapped row; the settings row is
					// only highlighted, the system settings screen is not launched again.
					switch (Current_moreFramgent) {
					case R.id.more$EquipmentManage_ll:
						more$EquipmentManage_ll.setSelected(true);
						if (em == null) {
							em = new EquipmentManage();
						}
						changeFragment(em,true,"em");
						break;
					case R.id.more$AlertSetting_ll:
						more$AlertSetting_ll.setSelected(true);
						if (as == null) {
							as = new AlertSetting();
						}
						changeFragment(as,false,"as");
						break;
					case R.id.more$PurviewSetting_ll:
						more$PurviewSetting_ll.setSelected(true);
						if (ps == null) {
							ps = new PurviewSetting();
						}
						changeFragment(ps,false,"ps");
						break;
					case R.id.more$PersonMsg_ll:
						more$PersonMsg_ll.setSelected(true);
						if (pm == null) {
							pm = new PersonnelMsg();
						}
						changeFragment(pm,true,"pm");
						break;
					case R.id.more$MachineMsg_ll:
						more$MachineMsg_ll.setSelected(true);
						if (lm == null) {
							lm = new LocalHostMsg();
						}
						changeFragment(lm,true,"lm");
						break;
					case R.id.more$About_ll:
						more$About_ll.setSelected(true);
						if (af == null) {
							af = new About();
						}
						changeFragment(af,true,"af");
						break;
					case R.id.more$settings:
						more$Setting_ll.setSelected(true);
						break;
					}

				}
				// Other roles get the three rows back, undoing a GONE set on an earlier resume.
				more$PurviewSetting_ll.setVisibility(LinearLayout.VISIBLE);
				more$AlertSetting_ll.setVisibility(LinearLayout.VISIBLE);
				more$EquipmentManage_ll.setVisibility(LinearLayout.VISIBLE);
			}
		}
		
	}


	/**
	 * Must run after the layout is inflated; onResume and onClick use these row fields.
	 */
	private void intWidgets() {
		more$EquipmentManage_ll = (LinearLayout) view
				.findViewById(R.id.more$EquipmentManage_ll);
		more$AlertSetting_ll = (LinearLayout) view
				.findViewById(R.id.more$AlertSetting_ll);
		more$PurviewSetting_ll = (LinearLayout) view
				.findViewById(R.id.more$PurviewSetting_ll);
		more$PersonMsg_ll = (LinearLayout) view
				.findViewById(R.id.more$PersonMsg_ll);
		more$MachineMsg_ll = (LinearLayout) view
				.findViewById(R.id.more$MachineMsg_ll);
		more$About_ll = (LinearLayout) view.findViewById(R.id.more$About_ll);
		more$Setting_ll = (LinearLayout) view.findViewById(R.id.more$settings);
		more$EquipmentManage_ll.setOnClickListener(this);
		more$AlertSetting_ll.setOnClickListener(this);
		more$PurviewSetting_ll.setOnClickListener(this);
		more$PersonMsg_ll.setOnClickListener(this);
		more$MachineMsg_ll.setOnClickListener(this);
		more$About_ll.setOnClickListener(this);
		more$Setting_ll.setOnClickListener(this);
	}

	/**
	 * In portrait, when the fragment is detached, the application's current activity is used as
	 * the MainActivity instead. In landscape the replace is committed right away on the child
	 * manager.
	 */
	public void changeFragment(Fragment f, boolean init, String tag) {
		if(MainActivity.isPort){
			if(getActivity()!=null){
				((MainActivity)getActivity()).replaceFragment(f,false,tag);
			}else{
				((MainActivity)SmartHomeApplication.getInstance().getCurrentActivity()).replaceFragment(f,false,tag);
			} 
		}else{
			FragmentTransaction ft=getChildFragmentManager().beginTransaction();
			ft.replace(R.id.layout_rightcontent, f);
			ft.commit();
		}
		
	}
	 
	/**
	 * Sets the support Fragment's private mChildFragmentManager to null by reflection, so the next
	 * getChildFragmentManager call after reattaching builds a new manager instead of reusing one
	 * bound to the old activity. Reflection failures are only printed.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		// Clears the first highlighted row found and the previous row, so only one row stays
		// highlighted.
		if(itemview!=null){
			if(more$EquipmentManage_ll.isSelected()){
				more$EquipmentManage_ll.setSelected(false);
			}else if(more$PersonMsg_ll.isSelected()){
				more$PersonMsg_ll.setSelected(false);
			}else if(more$About_ll.isSelected()){
				more$About_ll.setSelected(false);
			}else if(more$Setting_ll.isSelected()){
				more$Setting_ll.setSelected(false);
			}else if(more$MachineMsg_ll.isSelected()){
				more$MachineMsg_ll.setSelected(false);
			}else if(more$AlertSetting_ll.isSelected()){
				more$AlertSetting_ll.setSelected(false);
			}else if(more$PurviewSetting_ll.isSelected()){
				more$PurviewSetting_ll.setSelected(false);
			}
			itemview.setSelected(false);
		}
		itemview = v;
		// Rows are highlighted only in landscape, where the page shows beside the list.
		if(!MainActivity.isPort){
			v.setSelected(true);
		}
		// The first landscape resume selects the equipment row without setting itemview, so the
		// first tap finds itemview null and this line removes that highlight. For example, tapping
		// About first clears the equipment row here.
		if(v!=more$EquipmentManage_ll){
			more$EquipmentManage_ll.setSelected(false);
		}
		initMoreFragment(v.getId());
	}
	public void initMoreFragment(int id) {
		// Recorded before the switch, so the settings id is also kept and onResume can
		// re-highlight that row.
		Current_moreFramgent = id;
		switch (id) {
		case R.id.more$EquipmentManage_ll:
			if (em == null) {
				em = new EquipmentManage();
			}
			changeFragment(em,false,"em");
			break;
		case R.id.more$AlertSetting_ll:
			if (as== null) {
				as = new AlertSetting();
			}
			changeFragment(as,false,"as");
			break;
		case R.id.more$PurviewSetting_ll:
			if (ps== null) {
				ps= new PurviewSetting();
			}
			changeFragment(ps,false,"ps");
			break;
		case R.id.more$PersonMsg_ll:
			if (pm== null) {
				pm = new PersonnelMsg();
			}
			changeFragment(pm,true,"pm");
			break;
		case R.id.more$MachineMsg_ll:
			if (lm== null) {
				lm = new LocalHostMsg();
			}
			changeFragment(lm,true,"lm");
			break;
		case R.id.more$About_ll:
			if (af== null) {
				af = new About();
			}
			changeFragment(af,true,"af");
			break;
		case R.id.more$settings:
			Intent intent = null;
			// SDK_INT above 10 opens the general settings screen; older levels target the
			// WirelessSettings component of com.android.settings with a VIEW action.
			if (Build.VERSION.SDK_INT > 10) {
				intent = new Intent(
						android.provider.Settings.ACTION_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName comp = new ComponentName(
						"com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.VIEW");
			}
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
