/*
 * Manages alert push settings: the current user's own push switch, the list of push recipients, a
 * global alert switch and a local background setting kept by SecurityBoot. getData loads name,
 * userAl, infoList and on_off from UserManage, and iniWidgets renders icons from them, so getData
 * must run first. Recipient and global changes are sent as "app.props.set" packets through
 * XlinkAgent. On a reply with ret 0 the handlers store the new value in UserManage and redraw the
 * icons; after a recipient change they also reload through getData. The isend flag blocks the
 * personal switch while a recipient update is still pending.
 */
package io.xlink.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.MoreFramgment;
import io.xlink.home.adapter.MobileNumAdapter;
import io.xlink.home.adapter.SelectPushuserListAdapter;
import io.xlink.home.entity.UserInfo;
import io.xlink.home.manage.UserManage;
import io.xlink.home.model.SecurityBoot;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.DeleteMobileNumListView;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.home.view.dialog.DialogManage;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AlertSetting  extends BaseFragment implements View.OnClickListener{
	private MobileNumAdapter mbadapter;
	ArrayList<UserInfo> userAl  ;
	CustomDialog addpushuser;
	ImageView alert_allpush;
	RelativeLayout re2;
	ListView lv;
	/**
	 * Read when the fragment is constructed; getData reads it again so isPush and the switch logic
	 * use the current value.
	 */
	String name = SharedPreferencesUtil.queryValue("user_name");
	private ImageView alert_push;        // 消息推送总开关
	private ArrayList<String> infoList;
	private DeleteMobileNumListView mobilelistview;
	private SelectPushuserListAdapter se_userAdapter ;
    ImageView alert_background;
    TextView alert_setting_title;
    ImageView fill_dialog_back;
	TextView fill_dialog_title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MoreFramgment.isMoreChildFg = true;
		getData();
	}
	TextView alertBack;
	TextView addMobileNum; // 添加其它手机
	TextView sureadd;
	TextView add_pushuser_title;
	/**
	 * Derived from UserManage.isPush(name); it decides both the icon and whether a tap on
	 * alert_push removes or adds the user.
	 */
	private boolean on_off;       // 每个用户的总开关，true为开，false为关
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.alert_setting, null);
		 iniWidgets(view);
			 mbadapter=new MobileNumAdapter(getActivity(),infoList);
			 mobilelistview.setAdapter(mbadapter);
			 mobilelistview.setOnItemDeleteCallback(new DeleteMobileNumListView.OnDeleteCallback() {
				@Override
				public void onDelete(AdapterView<?> parent,int deletePosition) {
					Toast.makeText(getActivity(), infoList.get(deletePosition)+SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.AS_HAS_DELETED), Toast.LENGTH_SHORT).show();
					// A clone is edited so the shown list stays as it was until the server
					// confirms. Example: for infoList [a, b, c], deleting position 1 sends the
					// string listToString makes from [a, c].
					ArrayList<String> a=(ArrayList<String>) infoList.clone();
					a.remove(deletePosition);
					NetWorkPush(UserManage.getInstance().listToString(a));   // 删除之后，更新手机号
				}
			});
		 

		return view;
	}

	
	/**
	 * True from the moment NetWorkPush sends until its reply or timeout arrives; onClick checks it
	 * before sending another personal toggle.
	 */
	private boolean isend=false;
	/**
	 * Sends value as the whole "alert.user.list" property with uid "0". Only a reply with ret 0
	 * saves it with savePush, reloads the fields and refreshes the adapters and icon. Any other
	 * ret clears isend with no message, and a JSON parse error clears isend too.
	 */
	private void NetWorkPush(final String value){
		isend=true;
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("type", "app.props.set");
	    map.put("key", "alert.user.list");
	    map.put("uid", "0");
	    // Drops the current user's name from the in-memory list before sending; the list is
	    // replaced by getData only when a reply with ret 0 arrives.
	    this.infoList.remove(name);
	    map.put("value", value);
	    XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {
			
			@Override
			public void onTimeout() {
				isend=false;
			}
			
			@Override
			public void onReceive(String packet) {
				try {
					PacketParse parse=new PacketParse(packet);
					isend=false;
					if(parse.getRet() == 0){
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.AS_SET_PUSHUSER_SUCCEED));
						UserManage.getInstance().savePush(value);
						getData();
						notifyDataSetChanged();
						
					}
				} catch (JSONException e) {
					isend=false;
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * name is read again before isPush so on_off matches the stored user.
	 */
	private void getData(){
		this.name = SharedPreferencesUtil.queryValue("user_name");
		this.userAl = UserManage.getInstance().getAllArrayUser();
		this.infoList = UserManage.getInstance().getPushList();
		this.on_off = UserManage.getInstance().isPush(name);
	}
	
	private void iniWidgets(View view) {
		alertBack = (TextView) view.findViewById(R.id.more_back);
		re2=(RelativeLayout)view.findViewById(R.id.alertPush_r2);
		alert_allpush=(ImageView)view.findViewById(R.id.alert_allpush);
		mobilelistview = (DeleteMobileNumListView) view.findViewById(R.id.mobilenum_lv);
		alert_push = (ImageView) view.findViewById(R.id.alert_push);
		alert_push.setOnClickListener(this);
		addMobileNum = (TextView) view.findViewById(R.id.addMobileNum);
		alert_setting_title = (TextView)view.findViewById(R.id.alert_setting_title);
		if(MainActivity.isPort){
			fill_dialog_back = (ImageView) view.findViewById(R.id.fill_dialog_back);
			fill_dialog_back.setOnClickListener(this);
			
			fill_dialog_title=(TextView)view.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_ALERT_SET));
			alert_setting_title.setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.alert_setting_inclu).setVisibility(View.GONE);
		}
		// Only user_role "1" sees the global switch and the recipient list; for every other role
		// both are hidden and re2 gets no click listener.
		if (SharedPreferencesUtil.queryValue("user_role").equals("1")) {
			re2.setVisibility(View.VISIBLE);
			mobilelistview.setVisibility(View.VISIBLE);
			re2.setOnClickListener(this);
			// isallAlert "1" is drawn as on; any other value is drawn as off.
			if(UserManage.getInstance().isallAlert.equals("1"))
			{  
				alert_allpush.setBackgroundResource(R.drawable.camera_on);
			}else 
			{
				alert_allpush.setBackgroundResource(R.drawable.camera_off);
			}
			view.findViewById(R.id.pushmobile_rl).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.pushmobile_rl).setVisibility(View.GONE);
			mobilelistview.setVisibility(View.GONE);
			re2.setVisibility(View.GONE);
		}
		addMobileNum.setOnClickListener(this);
		if(on_off){      // 为开时
			alert_push.setBackgroundResource(R.drawable.camera_on);
		}else {				// 关
			alert_push.setBackgroundResource(R.drawable.camera_off);
		}
		this.alert_background     = (ImageView) view.findViewById(R.id.alert_background);
		alert_background.setOnClickListener(this);
		// The background toggle shows SecurityBoot's stored flag and is changed locally in onClick
		// without any network request.
		if(SecurityBoot.getBackstage())
		{
			alert_background.setBackgroundResource(R.drawable.camera_on);
		}else
		{
			alert_background.setBackgroundResource(R.drawable.camera_off);
		}
	}


	/**
	 * 更换listview的item状态
	 */
	private void notifyDataSetChanged(){
		// Each target can be null: se_userAdapter exists only after the add-recipient dialog has
		// been opened, and the views exist only once onCreateView has run.
		if(mbadapter != null){
			mbadapter.notifyDataSetChanged();
		}
		if(se_userAdapter != null){
			se_userAdapter.notifyDataSetChanged();
		}
		if(alert_push != null){
			if(on_off){      // 为开时
				alert_push.setBackgroundResource(R.drawable.camera_on);
			}else {				// 关
				alert_push.setBackgroundResource(R.drawable.camera_off);
	    		} 
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_background:
			// Flips the stored flag and its icon together, so the icon always mirrors
			// SecurityBoot.getBackstage().
			if(SecurityBoot.getBackstage())
			{
				SecurityBoot.setBackstage(false);
				alert_background.setBackgroundResource(R.drawable.camera_off);
			}else
			{
				SecurityBoot.setBackstage(true);
				alert_background.setBackgroundResource(R.drawable.camera_on);
			}
			
			break;
		case R.id.alertPush_r2: // 推送开关>全部
			// Requests the opposite of the current global state: "1" sends 0 and anything else
			// sends 1. The icon changes only when the reply succeeds.
			if(UserManage.getInstance().isallAlert.equals("1")){
				NetWorkUpdateAlert(0);
			}else{
				NetWorkUpdateAlert(1);
			}
			break;
		case R.id.alert_push:
			// Toggles the user's own membership on a copy. Example: with infoList [a] and name b
			// while off, [a, b] is sent; while on, b is removed instead.
			ArrayList<String> as=(ArrayList<String>) infoList.clone();
			// While a recipient update is pending, a toast is shown and nothing is sent.
			if(isend){
				ToastUtil.make( SmartHomeApplication.getInstance().getCurrentActivity().getString( R.string.AS_WAITING));
				return;
			}
			if(on_off){      // 为开时
				as.remove(name);
			}else{
				as.add(name);
			}
			NetWorkPush(UserManage.getInstance().listToString(as));
			break;
		case R.id.addMobileNum:
			addPushuserDialog();    // 增加人员
			break;
		case R.id.fill_dialog_back:
			// The menu flag is cleared before the "more" fragment replaces this one.
			MoreFramgment.ismenu=false;
			((MainActivity)getActivity()).replaceFragment(MainActivity.moreFramgent, false, "more");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置uid,设置所有成员告警信息
	 */
	private void NetWorkUpdateAlert(final int i){
		HashMap<String, Object> allAlert=new HashMap<String, Object>();
		allAlert.put("type", "app.props.set");
		allAlert.put("uid", "0");
		allAlert.put("key", "alert.status");
		allAlert.put("value",i+"");
		XlinkAgent.sendTask(new SendTask(allAlert, new XlinkPacketListener() {
			
			@Override
			public void onTimeout() {
				
			}
			
			@Override
			public void onReceive(String packet) {
				// A timeout does nothing, so the icon and isallAlert keep their old values. On ret
				// 0, i is stored as a string, the icon is redrawn if it exists, and
				// SecurityFragment is called with nulls.
				try {
					PacketParse parse=new PacketParse(packet);
					if(parse.getRet()==0){
						UserManage.getInstance().isallAlert=i+"";
						if(UserManage.getInstance().isallAlert.equals("1"))
						{  
							if(alert_allpush!=null)
								alert_allpush.setBackgroundResource(R.drawable.camera_on);
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString( R.string.T_ALERT_ALLON));
						}else 
						{
							if(alert_allpush!=null)
								alert_allpush.setBackgroundResource(R.drawable.camera_off);
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString( R.string.T_ALERT_ALLOFF));
						}
						SecurityFragment.getInstance().transfermsg(null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	private void addPushuserDialog()
	{
		// Rebuilt on every tap, so each opening gets a new adapter populated from the current user
		// list.
		addpushuser = DialogManage.addpushuser(getActivity());
		if (MainActivity.isPort) {
			add_pushuser_title = (TextView) addpushuser.findViewById(R.id.fill_dialog_title);
			add_pushuser_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_ADD_PUSH));
			addpushuser.findViewById(R.id.select_midtitle).setVisibility(View.GONE);
			addpushuser.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addpushuser.dismiss();
				}
			});
		}else {
			addpushuser.findViewById(R.id.addpushuser_title_inclu).setVisibility(View.GONE);
		} 
		lv = (ListView) addpushuser.findViewById(R.id.add_user_listview);
		// The adapter covers every user from getAllArrayUser; its alert list is set again at the
		// later step with a freshly loaded copy.
		se_userAdapter = new SelectPushuserListAdapter(userAl, getActivity());
		se_userAdapter.setAlertList(infoList);
		sureadd = (TextView) addpushuser.findViewById(R.id.sureadd);
		sureadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the adapter's whole selection as the new recipient list and closes the
				// dialog straight away without waiting for the reply.
				NetWorkPush(UserManage.getInstance().listToString(se_userAdapter.getSs()));
				addpushuser.dismiss();
			}
		});
		
		this.infoList = UserManage.getInstance().getPushList();
		// Hands the adapter a clone of the list that was just reloaded, so the adapter does not
		// hold infoList itself.
		se_userAdapter.setAlertList((ArrayList<String>) infoList.clone());
		lv.setAdapter(se_userAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The checkbox state before the toggle decides the edit. A checked row removes
				// that user's uid from getSs(), an unchecked row adds it, and the toggle then
				// makes the box match.
				SelectPushuserListAdapter.ViewHolder holder = (SelectPushuserListAdapter.ViewHolder) view.getTag();
				if (holder.selectCb.isChecked()) {
					se_userAdapter.getSs().remove(userAl.get(position).getUid());
				} else {
					se_userAdapter.getSs().add(userAl.get(position).getUid());
				}
				holder.selectCb.toggle();
			}
		});
	}
	
}
