/*
 * Builds and drives a multi-panel camera settings dialog for one Device, from a lazily created
 * singleton that holds the context, the device and every widget. camera_setting sends a password
 * check through P2PHandler. When receiver gets its ack with code 9997, it calls
 * showCameraSettingDialog, which finds and wires the widgets. onClick swaps panels (tracked by
 * setTag and saveTag), shows progress views and sends get or set requests. The device answers as
 * intents handed to receiver, which updates widgets and state. Fields such as cur_modify_* and
 * current_* keep each pending request's value, so the success reply and a 9998 resend can reuse
 * it.
 */
package io.xlink.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jwkj.AlarmPushAccountActivity;
import com.jwkj.DeviceUpdateActivity;
import com.jwkj.global.NpcCommon;
import com.jwkj.thread.DelayThread;
import com.jwkj.utils.T;
import com.jwkj.utils.Utils;
import com.jwkj.wheel.widget.OnWheelScrollListener;
import com.jwkj.wheel.widget.WheelView;
import com.jwkj.widget.MyInputDialog;
import com.jwkj.widget.MyListView;
import com.jwkj.widget.NormalDialog;
import com.jwkj.widget.NormalDialog.OnButtonCancelListener;
import com.jwkj.widget.NormalDialog.OnButtonOkListener;
import com.lib.addBar.AddBar;
import com.p2p.core.P2PHandler;

import io.xlink.home.R;
import io.xlink.home.adapter.DateNumericAdapter;
import io.xlink.home.adapter.WifiAdapter;
import io.xlink.home.entity.Device;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.home.view.dialog.DialogManage;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One instance is the click listener for every widget in the dialog, and onClick tells them apart
 * by view id. A new clickable widget therefore needs both a setOnClickListener(this) call in its
 * init method and a case in onClick.
 */
public class NewCamerManager implements OnClickListener {
	
	/**
	 * Public and static, and created on the first getInstance call. receiver and onClick reach
	 * most state through getInstance(), which returns this same object as long as the field is not
	 * reassigned.
	 */
	public static NewCamerManager instance = null;
	RelativeLayout time_contrl,alarm_control,video_control,record_control,security_control,net_control,defenceArea_control;
	RelativeLayout chekc_device_update;
	RelativeLayout change_password,change_super_password;
	
	ImageView img_automatic_upgrade;
	ProgressBar progressBar_automatic_upgrade;
	RelativeLayout automatic_upgrade;
	
	//报警设置
	ImageView buzzer_img,motion_img,pir_img,img_alarm_input,img_alarm_out,img_receive_alarm;
	ProgressBar progressBar1,progressBar_motion,progressBar_email,progressBar_alarmId,progressBar_pir;
	ProgressBar progressBar_alarm_input,progressBar_receive_alarm,progressBar_alarm_out;
	RelativeLayout change_buzzer,change_email,change_motion,change_pir;
	LinearLayout buzzer_time;
	RadioButton radio_one3,radio_two3,radio_three3;
	/**
	 * buzzer_switch is 0 when the buzzer is off and 1, 2 or 3 for the checked duration radio;
	 * motion_switch is 0 or 1. The cur_modify_* values are what the last set request sent. They
	 * are read again when the success reply arrives, and when a 9998 ack triggers a resend.
	 */
	int buzzer_switch,motion_switch,infrared_switch,cur_modify_buzzer_state;
	int cur_modify_motion_state;
	TextView email_text;
	TextView alarmId_text;
	ImageView icon_add_alarm_id;
	RelativeLayout add_alarm_item;
	RelativeLayout alarm_input_switch,alarm_out_switch;
	
	RelativeLayout layout_alarm_switch;
	
	//录像设置
	RadioButton radio_one1,radio_two1,radio_three,radio_one_time,radio_two_time,radio_three_time;
	ImageView record_img;
	TextView record_text;
	RelativeLayout change_record_type,change_record,change_record_time,change_plan_time,change_plan_time_title;
	LinearLayout record_type_radio,record_time_radio,time_picker;
	ProgressBar progressBar_record_type,progressBar_record_time,progressBar_record,progressBar_plan_time;
	WheelView hour_from,minute_from,hour_to,minute_to;
	TextView time_text,time_text1;
	/**
	 * Describe the defence-area request in flight. current_type1 is 0 for learning one item, 1 for
	 * clearing one item and 2 for clearing a whole group. current_group (0 to 8) and current_item
	 * (0 to 7) address the key through getKeyBoard.
	 */
	int current_type1,current_group,current_item;	
	/**
	 * cur_modify_video_format is 1 for radio_one and 0 for radio_two. cur_modify_record_type and
	 * cur_modify_record_time are 0, 1 or 2, matching the first, second and third radio of their
	 * rows. cur_modify_video_volume is the seek bar progress at release.
	 */
	int cur_modify_video_format,cur_modify_record_type,cur_modify_video_volume,cur_modify_record_time;
	/**
	 * Mirrors the device's remote record switch as 1 or 0 after updateRecord; the change_record
	 * click sends its opposite.
	 */
	int last_record;
	/**
	 * The remote record value last sent, resent unchanged when the ack reports 9998.
	 */
	int last_modify_record;
	
	//网络设置
	RelativeLayout net_type_bar,list_wifi_bar;
	
	LinearLayout net_type_radio,list_wifi_content;
	ProgressBar progressBar_net_type,progressBar_list_wifi;
	MyListView list;
	WifiAdapter mAdapter;
	ProgressBar progressBar;
	RadioButton radio_one2,radio_two2;
	
	//摄像头设置
	public TextView setBack;
	public TextView setSave;
	public TextView cameraSettingTitle;
	WheelView w_urban;
	WheelView date_year,date_month,date_day,date_hour,date_minute;
	public Context mContext;
	Button bt_set_timezone;
	ImageView mBack;
	Button mSave;
	AddBar addBar;
	
	/**
	 * dialog shows the password check progress. dialog1, dialog2 and dialog3 are the progress
	 * dialogs for the admin password, visitor password and alarm email saves; dialog_loading1 is
	 * dismissed by the bind alarm id replies.
	 */
	NormalDialog dialog,dialog1,dialog2,dialog3,dialog_loading1,dialog_loading2;
	
	/**
	 * Holds every panel at once; panels are switched by toggling the visibility of views found
	 * inside it.
	 */
	CustomDialog cameraSettingDialog;
	
//视频设置
	RadioButton radio_one,radio_two;
	RelativeLayout change_video_format,change_volume,video_voleme_seek,change_image_reverse;
	RelativeLayout layout_reverse;
	LinearLayout video_format_radio;
	ProgressBar progressBar_video_format,progressBar_volume,progressbar_image_reverse;
	SeekBar seek_volume;
	ImageView img_image_reverse;
	/**
	 * Static, so the input dialog and its mask outlive any one call. showModfyWifi shows the
	 * dialog over this mask, and the CLOSE_INPUT_DIALOG intent hides it again.
	 */
	static RelativeLayout dialog_input_mask;
	static MyInputDialog dialog_input;
	
	/**
	 * Attached only to the year, month and day wheels. Each scroll start and end reruns
	 * updateStatus, so the day wheel's length follows the chosen month and year.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
			updateStatus();
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updateStatus();
		}
	};
	
	// setTag: 1时间 2媒体 3安全 4网络 5报警 6录像 7防区
	private int setTag = 0 ;
	/**
	 * Marks which editor is open inside a panel: 1 admin password, 2 visitor password, 3 alarm
	 * email, 0 none. cameraSave acts only on setTag 3 with saveTag 1 or 2, and on setTag 5 with
	 * saveTag 3. cameraBack uses it to step back one level.
	 */
	private int saveTag = 0 ;
	private boolean wheelScrolled = false;
	Device itemCamera;
	/**
	 * Inverted flag: true means the device reported image reverse off (type 0), so the next click
	 * sends 1. A type 1 reply sets it false, and the click then sends 0.
	 */
	boolean isOpenReverse = true;
	private boolean isRegFilter = false;
	String email_name;
	String email,cur_modify_time,cur_modify_plan_time,password_old,password_new,password_re_new;
	EditText mEmail,et_pwd,old_pwd,new_pwd,re_new_pwd;
	/**
	 * Inverted like isOpenReverse. It is true when the bind list lacks this account's id, so the
	 * alarm switch click appends it. It is false when the id is present, and the click removes it.
	 */
	boolean isReceiveAlarm = true;
	/**
	 * last_bind_data is the bound alarm id list from the last RET_GET_BIND_ALARM_ID reply.
	 * new_data is the list most recently sent by setBindAlarmId, resent unchanged on a 9998 ack.
	 */
	String[] last_bind_data,new_data;
	/**
	 * Upper bound on the bind list length from the same reply; adding is refused once
	 * last_bind_data.length reaches it.
	 */
	int max_alarm_count;
	
	/**
	 * All three are inverted: true means the device reported the feature off, so the click handler
	 * sends 1 to turn it on. A state 1 reply stores false.
	 */
	boolean isOpenWriedAlarmInput,isOpenWriedAlarmOut,isOpenAutomaticUpgrade;
	boolean isOpenModify;
	
	RelativeLayout setting_time;
	
	int recordState;
	/**
	 * Inverted the same way for the infrared switch: it is true after a state 0 reply, and
	 * change_pir then sends 1.
	 */
	boolean current_infrared_state;
	/**
	 * Set when the password check loading dialog is cancelled, so the later ACK_RET_CHECK_PASSWORD
	 * reply is ignored instead of opening the settings dialog.
	 */
	public boolean isCancelLoading;
	int modify_infrared_state;
	
	ProgressBar progressBar_defence_area1,progressBar_defence_area2,
	progressBar_defence_area3,progressBar_defence_area4,progressBar_defence_area5,
	progressBar_defence_area6,progressBar_defence_area7,progressBar_defence_area8,progressBar_defence_area9;
	
	
	LinearLayout defence_area_content1,defence_area_content2,defence_area_content3,defence_area_content4,
	defence_area_content5,defence_area_content6,defence_area_content7,defence_area_content8,defence_area_content9;
	RelativeLayout change_defence_area1,change_defence_area2,change_defence_area3,change_defence_area4,
	change_defence_area5,change_defence_area6,change_defence_area7,change_defence_area8,change_defence_area9;
	
	/**
	 * One lock per defence group, indexed 0 to 8 through getIsActive and setActive. It is true
	 * while that group's expand or shrink thread runs, so taps during the animation start no
	 * second thread for the group.
	 */
	boolean is_one_active = false;
	boolean is_two_active = false;
	boolean is_three_active = false;
	boolean is_four_active = false;
	boolean is_five_active = false;
	boolean is_six_active = false;
	boolean is_seven_active = false;
	boolean is_eight_active = false;
	boolean is_nine_active = false;
	
	RelativeLayout setting_urban_title;
	
	/**
	 * Static loading dialog shared by the net type, Wi-Fi and defence area flows. It is created
	 * lazily with the title of whichever flow needs it first. The reply handlers set it back to
	 * null, so the next flow creates a fresh one with its own title.
	 */
	static NormalDialog dialog_loading;
	
	
	
	/**
	 * Key grid for the defence areas. The word gives the group (one to nine, index 0 to 8) and the
	 * digit gives the item (1 to 8, index 0 to 7); getKeyBoard maps the indexes to these fields.
	 */
	TextView one1,two1,three1,four1,five1,six1,seven1,eight1,nine1;
	TextView one2,two2,three2,four2,five2,six2,seven2,eight2,nine2;
	TextView one3,two3,three3,four3,five3,six3,seven3,eight3,nine3;
	TextView one4,two4,three4,four4,five4,six4,seven4,eight4,nine4;
	TextView one5,two5,three5,four5,five5,six5,seven5,eight5,nine5;
	TextView one6,two6,three6,four6,five6,six6,seven6,eight6,nine6;
	TextView one7,two7,three7,four7,five7,six7,seven7,eight7,nine7;
	TextView one8,two8,three8,four8,five8,six8,seven8,eight8,nine8;
	
	/**
	 * Message codes for mHandler. EXPAND_OR_SHRINK carries a group in arg1 and a height in arg2;
	 * END_EXPAND_OR_SHRINK carries only the group.
	 */
	private static final int EXPAND_OR_SHRINK = 17;
	private static final int END_EXPAND_OR_SHRINK = 18;
	/**
	 * Bound to the looper of the thread that first calls getInstance, because this field is
	 * initialised during construction; that thread must have a looper. The animation threads post
	 * here so views are resized on it. Returning false lets the Handler's own handleMessage run
	 * after the callback.
	 */
	public Handler mHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case EXPAND_OR_SHRINK:
				// One animation step: the group's content height becomes arg2. The cast assumes
				// the content sits in a LinearLayout parent.
				int group = msg.arg1;
				int viewHeight = msg.arg2;
				LinearLayout ll = getContent(group);
				LayoutParams lp = (LayoutParams) ll.getLayoutParams();
				lp.height = viewHeight;
				ll.setLayoutParams(lp);
				break;
			case END_EXPAND_OR_SHRINK:
				int group1 = msg.arg1;
				// Only the last group (index 8) gets the bottom background when collapsed;
				// expandItem swaps it to the center background before opening.
				if(group1==8){
					getBar(group1).setBackgroundResource(R.drawable.tiao_bg_bottom);
				}
				
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * The first call also creates mHandler on the calling thread; later calls return the same
	 * object.
	 */
	public static NewCamerManager getInstance(){
		if(instance == null){
			instance = new NewCamerManager();
		}
		return instance;
	}
	
	/**
	 * Private, so instances come only from getInstance; the context and device are supplied later
	 * through setContext, setItemCamera or camera_setting.
	 */
	private NewCamerManager(){
	}
	
	/**
	* 显示摄像头设置对话框并初始化各项设置组件
	*/
	private void showCameraSettingDialog(){
		// Each call builds a fresh dialog through DialogManage and points every widget field at
		// views inside it. receiver and onClick must not touch those fields before the first call,
		// and mContext must already be set.
		cameraSettingDialog = DialogManage.cameraSetting(mContext);
		setBack = (TextView)cameraSettingDialog.findViewById(R.id.cameraBack);
		setSave = (TextView)cameraSettingDialog.findViewById(R.id.cameraSave);
		cameraSettingTitle = (TextView)cameraSettingDialog.findViewById(R.id.cameraSetting);
		time_contrl = (RelativeLayout)cameraSettingDialog.findViewById(R.id.time_control);
		alarm_control = (RelativeLayout)cameraSettingDialog.findViewById(R.id.alarm_control);
		video_control = (RelativeLayout)cameraSettingDialog.findViewById(R.id.video_control);
		record_control = (RelativeLayout)cameraSettingDialog.findViewById(R.id.record_control);
		security_control = (RelativeLayout)cameraSettingDialog.findViewById(R.id.security_control);
		net_control = (RelativeLayout)cameraSettingDialog.findViewById(R.id.net_control);
		defenceArea_control = (RelativeLayout)cameraSettingDialog.findViewById(R.id.defenceArea_control);
		chekc_device_update = (RelativeLayout)cameraSettingDialog.findViewById(R.id.check_device_update);
		

        // All panel entry rows, plus back and save, go to onClick, which dispatches on the view
        // id.
        defenceArea_control.setOnClickListener(this);
		net_control.setOnClickListener(this);
		security_control.setOnClickListener(this);
		record_control.setOnClickListener(this);
		video_control.setOnClickListener(this);
		time_contrl.setOnClickListener(this);
		alarm_control.setOnClickListener(this);
		chekc_device_update.setOnClickListener(this);
		setBack.setOnClickListener(this);
		setSave.setOnClickListener(this);
		
		// The init methods only look up views and attach listeners. Each panel's current values
		// are fetched later, when onClick opens that panel.
		initTimeComponent(cameraSettingDialog);//时间控制
		initVedioComponent(cameraSettingDialog);//视频控制
		initReCordComponent(cameraSettingDialog);//录像控制
		initNetComponent(cameraSettingDialog);//网络控制
		initSecurityComponent(cameraSettingDialog);	//安全控制
		initAlarmComponent(cameraSettingDialog);	//报警控制
		initDefenceComponent(cameraSettingDialog);
		initMadminpwdCompent(cameraSettingDialog);//更改管理员密码
		initMvisitComponent(cameraSettingDialog);//更改访客密码
	}
	
	
	/*
	 * 初始化时间设置
	*/
	public void initTimeComponent(CustomDialog cameraSettingDialog){
		// The wheels start at the phone's current date and time. The device's own time is shown
		// separately in time_text once RET_GET_TIME arrives.
		final Calendar calendar = Calendar.getInstance();
		setting_time = (RelativeLayout)cameraSettingDialog.findViewById(R.id.setting_time);
		time_text = (TextView)cameraSettingDialog.findViewById(R.id.time_text);
		
		progressBar = (ProgressBar) cameraSettingDialog.findViewById(R.id.progressBar);
		
		// Stays disabled until the RET_GET_TIME reply enables it, so no time can be sent before
		// the device's time has loaded.
		setting_time.setEnabled(false);
		setting_time.setOnClickListener(this);
		
		int curYear = calendar.get(Calendar.YEAR);
	    date_year = (WheelView) cameraSettingDialog.findViewById(R.id.date_year);
	    // The year wheel covers 2010 to 2036, so an item index is the year minus 2010; for 2025
	    // the current item is 15. The setting_time click later adds 10 to this index.
	    DateNumericAdapter dateYearsAdapter = new DateNumericAdapter(mContext, 2010, 2036);	
	    date_year.setViewAdapter(dateYearsAdapter);
	    date_year.setCurrentItem(curYear-2010);
	    date_year.addScrollingListener(scrolledListener);
	    date_year.setCyclic(true);
	    
		// Calendar.MONTH counts from 0, so adding 1 gives the calendar month, and the wheel index
		// is that month minus 1. For example, March is month 3 and index 2.
		int curMonth = calendar.get(Calendar.MONTH) + 1;
	    date_month = (WheelView) cameraSettingDialog.findViewById(R.id.date_month);
	    DateNumericAdapter dateMonthAdapter = new DateNumericAdapter(mContext, 1, 12);
	    date_month.setViewAdapter(dateMonthAdapter);
	    date_month.setCurrentItem(curMonth - 1);
	    date_month.addScrollingListener(scrolledListener);
	    date_month.setCyclic(true);
	    
	    int curDay = calendar.get(Calendar.DATE);
	    date_day = (WheelView) cameraSettingDialog.findViewById(R.id.date_day);
	    // Starts with 31 days whatever the month; updateStatus trims the list only after a year,
	    // month or day scroll.
	    DateNumericAdapter dateDayAdapter = new DateNumericAdapter(mContext, 1, 31);
	   	date_day.setViewAdapter(dateDayAdapter);
	   	date_day.setCurrentItem(curDay-1);
	   	date_day.addScrollingListener(scrolledListener);
	   	date_day.setCyclic(true);
	   	
	   	int curHour = calendar.get(Calendar.HOUR_OF_DAY);
	    date_hour = (WheelView) cameraSettingDialog.findViewById(R.id.date_hour);
	    DateNumericAdapter dateHourAdapter = new DateNumericAdapter(mContext, 0, 23);
	    date_hour.setViewAdapter(dateHourAdapter);
	    // Hour and minute wheels start at 0, so their index equals the value. They get no scroll
	    // listener because they do not affect the day count.
	    date_hour.setCurrentItem(curHour);
	    date_hour.setCyclic(true);
	   	
	   	int curMinute = calendar.get(Calendar.MINUTE);
	    date_minute = (WheelView) cameraSettingDialog.findViewById(R.id.date_minute);
	    DateNumericAdapter dateMinuteAdapter = new DateNumericAdapter(mContext, 0, 59);
	    date_minute.setViewAdapter(dateMinuteAdapter);
	    date_minute.setCurrentItem(curMinute);
	    date_minute.setCyclic(true);
	    
	    w_urban = (WheelView) cameraSettingDialog.findViewById(R.id.w_urban);
	    // The time zone wheel lists -11 to 12, 24 entries; index 0 shows -11 and index 11 shows 0.
	    // Its index, not the shown value, is what bt_set_timezone sends and what RET_GET_TIME_ZONE
	    // sets.
	    DateNumericAdapter w_urbanAdapter = new DateNumericAdapter(mContext, -11, 12);
	    w_urban.setViewAdapter(w_urbanAdapter);
	    w_urban.setCyclic(true);
	    
	    bt_set_timezone = (Button) cameraSettingDialog.findViewById(R.id.bt_set_timezone);
	    bt_set_timezone.setOnClickListener(this);
	    
	    setting_urban_title = (RelativeLayout)cameraSettingDialog.findViewById(R.id.setting_urban_title);
	}
	
	/**
	 * Rebuilds the day wheel's adapter for the selected month and year: 31 or 30 days, or 28 or 29
	 * for February. When the current day index lies past the new last day, the wheel is scrolled
	 * before the shorter adapter is set. Example: year index 14 (2024), month index 1 (February)
	 * and day index 29 give a leap year, so the wheel is scrolled (29 > 28) and the list becomes 1
	 * to 29.
	 */
	public void updateStatus() {
		int year = date_year.getCurrentItem() + 2010;
		int month = date_month.getCurrentItem() + 1;
		// Zero-based day index: index 29 is day 30.
		int isDay = date_day.getCurrentItem();
		if(month ==1||month ==3||month ==5||month ==7||month ==8||month ==10||month ==12){
			date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 31));
		}else if(month==2){
			boolean rem=false;
            // Gregorian leap rule: century years must divide by 400, other years by 4. The wheel's
            // 2010 to 2036 range holds no century year, so the divide-by-4 test decides; 2024 is a
            // leap year, 2025 is not.
            if(year%100==0){
                if(year%400==0) rem=true;
               else rem=false;
             }
              else if(year%4==0) rem=true;
             else rem=false;
             if(rem){
            		// Index 28 is day 29, the last day of a leap February, so only indexes above
            		// 28 need the scroll.
            		if (isDay > 28)
            	        date_day.scroll(30, 2000);
            	   	date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 29));
             }else{
            		// Index 27 is day 28; anything higher lies past a common February.
            		if (isDay > 27)
            	        date_day.scroll(30, 2000);
            	   	date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 28));
             }
		}else{
			// The remaining months (4, 6, 9 and 11) have 30 days. Index 29 is day 30, so only
			// index 30 (day 31) lies past the end.
			if (isDay > 29)
	        date_day.scroll(30, 2000);
	   		date_day.setViewAdapter(new DateNumericAdapter(mContext, 1, 30));
		}
		
	}
	
	/*
	 * 初始化视频设置
	*/
	public void initVedioComponent(CustomDialog cameraSettingDialog){
		change_video_format = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_video_format);
		video_format_radio = (LinearLayout)cameraSettingDialog.findViewById(R.id.video_format_radio);
		progressBar_video_format = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_video_format);
		
		change_volume = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_volume);
		video_voleme_seek = (RelativeLayout)cameraSettingDialog.findViewById(R.id.video_voleme_seek);
		progressBar_volume = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_volume);
		seek_volume = (SeekBar)cameraSettingDialog.findViewById(R.id.seek_volume);
		
		radio_one = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_one);
		radio_two = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_two);
		
		change_image_reverse = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_image_reverse);
		img_image_reverse = (ImageView)cameraSettingDialog.findViewById(R.id.image_reverse_img);
		progressbar_image_reverse = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_image_reverse);
		layout_reverse = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_image_reverse);
		
		radio_one.setOnClickListener(this);
		radio_two.setOnClickListener(this);
		
		change_image_reverse.setOnClickListener(this);
		
		// Only releasing the seek bar sends a request; progress changes while dragging send
		// nothing.
		seek_volume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				final int toggle = seekBar.getProgress();
				progressBar_volume.setVisibility(View.VISIBLE);
				// The bar stays disabled until the RET_SET_VIDEO_VOLUME reply re-enables it. The
				// value is kept in cur_modify_video_volume for that reply and for a 9998 resend.
				seek_volume.setEnabled(false);
				cur_modify_video_volume = toggle;
				switchVideoVolume(toggle);
				}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
			});
	}
	
	/**
	 * Sends the volume from a DelayThread started with delay 0 instead of the calling thread. It
	 * uses the device in CameraFramgent.itemCamera rather than this.itemCamera.
	 */
	public void switchVideoVolume(final int toggle){
		new DelayThread(0, new DelayThread.OnRunListener() {
			@Override
			public void run() {
				P2PHandler.getInstance().setVideoVolume(CameraFramgent.itemCamera.getMac(), CameraFramgent.itemCamera.getF2(), toggle);
			}
		}).start();
	}
	
	/**
	 * Same pattern as switchVideoVolume; receiver also uses it to resend the format after a 9998
	 * ack.
	 */
	public void switchVideoFormat(final int toggle){
		new DelayThread(0, new DelayThread.OnRunListener() {
			@Override
			public void run() {
				P2PHandler.getInstance().setVideoFormat(CameraFramgent.itemCamera.getMac(), CameraFramgent.itemCamera.getF2(), toggle);
			}
		}).start();
	}
	
	/**
	 * The show/showProgress helper pairs swap a row between a progress bar and its normal content
	 * while a request is pending; the matching reply in receiver calls the non-progress variant.
	 */
	public void showProgress_image_reverse(){
		progressbar_image_reverse.setVisibility(View.VISIBLE);
		img_image_reverse.setVisibility(View.GONE);
	}
	
	public void showImageview_image_reverse(){
		progressbar_image_reverse.setVisibility(View.GONE);
		img_image_reverse.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The row background switches to tiao_bg_up while the radio group below is shown, and back to
	 * tiao_bg_single in showProgress_video_format when the group is hidden.
	 */
	public void showVideoFormat(){
		change_video_format.setBackgroundResource(R.drawable.tiao_bg_up);
		progressBar_video_format.setVisibility(View.GONE);
		video_format_radio.setVisibility(View.VISIBLE);
	}
	
	public void showProgress_video_format(){
		change_video_format.setBackgroundResource(R.drawable.tiao_bg_single);
		progressBar_video_format.setVisibility(View.VISIBLE);
		video_format_radio.setVisibility(View.GONE);
	}
	
	/**
	 * Also re-enables the seek bar that showProgress_volume and onStopTrackingTouch disabled.
	 */
	public void showVideoVolume(){
		change_volume.setBackgroundResource(R.drawable.tiao_bg_up);
		video_voleme_seek.setVisibility(View.VISIBLE);
		progressBar_volume.setVisibility(View.GONE);
		seek_volume.setEnabled(true);
	}
	
	public void showProgress_volume(){
		progressBar_volume.setVisibility(View.VISIBLE);
		seek_volume.setEnabled(false);
	}
	
	
	/*
	 * 初始化录制参数
	*/
	public void initReCordComponent(CustomDialog cameraSettingDialog){
		change_record_type = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_record_type);
		record_type_radio = (LinearLayout)cameraSettingDialog.findViewById(R.id.record_type_radio);
		progressBar_record_type = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_record_type);
		
		radio_one1 = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_one1);
		radio_two1 = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_two1);
		radio_three = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_three);
		
		change_record_time = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_record_time);
		record_time_radio = (LinearLayout)cameraSettingDialog.findViewById(R.id.record_time_radio);
		progressBar_record_time = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_record_time);
		radio_one_time = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_one_time);
		radio_two_time = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_two_time);
		radio_three_time = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_three_time);
		
		
		change_plan_time = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_plan_time);
		change_plan_time_title = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_plan_time_title);
		progressBar_plan_time = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_plan_time);
		time_picker = (LinearLayout)cameraSettingDialog.findViewById(R.id.time_picker);
		time_text1 = (TextView)cameraSettingDialog.findViewById(R.id.time_text1);
		
		// Sets up the four plan time wheels; the change_plan_time click later reads their indexes.
		initTimePicker(cameraSettingDialog);
		
		change_plan_time.setOnClickListener(this);
		radio_one1.setOnClickListener(this);
		radio_two1.setOnClickListener(this);
		radio_three.setOnClickListener(this);
		radio_one_time.setOnClickListener(this);
		radio_two_time.setOnClickListener(this);
		radio_three_time.setOnClickListener(this);
		
		
		change_record = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_record);
		record_img = (ImageView)cameraSettingDialog.findViewById(R.id.record_img);
		record_text = (TextView)cameraSettingDialog.findViewById(R.id.record_text);
		progressBar_record = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_record);
		change_record.setOnClickListener(this);
	}
	
	
	/**
	 * All four wheels start at 0, so each current index is directly the hour (0 to 23) or minute
	 * (0 to 59) passed to Utils.convertPlanTime.
	 */
	public void initTimePicker(CustomDialog cameraSettingDialog){
		hour_from = (WheelView) cameraSettingDialog.findViewById(R.id.hour_from);
	    DateNumericAdapter dateHourAdapter = new DateNumericAdapter(mContext, 0, 23);
	    hour_from.setViewAdapter(dateHourAdapter);
	    hour_from.setCyclic(true);
	    
	    minute_from = (WheelView) cameraSettingDialog.findViewById(R.id.minute_from);
	    DateNumericAdapter dateMinuteAdapter = new DateNumericAdapter(mContext, 0, 59);
	    minute_from.setViewAdapter(dateMinuteAdapter);
	    minute_from.setCyclic(true);
	    
	    hour_to = (WheelView) cameraSettingDialog.findViewById(R.id.hour_to);
	    DateNumericAdapter dateHourAdapter1 = new DateNumericAdapter(mContext, 0, 23);
	    hour_to.setViewAdapter(dateHourAdapter1);
	    hour_to.setCyclic(true);
	    
	    minute_to = (WheelView) cameraSettingDialog.findViewById(R.id.minute_to);
	    DateNumericAdapter dateMinuteAdapter1 = new DateNumericAdapter(mContext, 0, 59);
	    minute_to.setViewAdapter(dateMinuteAdapter1);
	    minute_to.setCyclic(true);
	}
	

	
	/**
	 * Any state other than 1, including the -1 default for a missing extra, counts as off.
	 */
	public void updateRecord(int state){
		if(state == 1){
			last_record = 1;
			record_img.setBackgroundResource(R.drawable.ic_checkbox_on);
		}else{
			last_record = 0;
			record_img.setBackgroundResource(R.drawable.ic_checkbox_off);
		}
	}
	
	
	
	/**
	 * Shows only the controls for the given mode: 0 keeps the manual record switch, 1 the record
	 * time radios, 2 the plan time picker. Other values change nothing.
	 */
	void updateRecordType(int type){
		if(type == 0){
			radio_one1.setChecked(true);
			hideRecordTime();
			hidePlanTime();
			showManual();
		}else if(type == 1){
			radio_two1.setChecked(true);
			hidePlanTime();
			hideManual();
			showRecordTime();
		}else if(type == 2){
			radio_three.setChecked(true);
			hideRecordTime();
			hideManual();
			showPlanTime();
		}
	}
	
	/**
	 * Re-enables the three type radios that the radio click handlers disabled while their request
	 * was pending.
	 */
	public void showRecordType(){
		change_record_type.setBackgroundResource(R.drawable.tiao_bg_up);
		progressBar_record_type.setVisibility(View.GONE);
		record_type_radio.setVisibility(View.VISIBLE);
		
		radio_one1.setEnabled(true);
		radio_two1.setEnabled(true);
		radio_three.setEnabled(true);
	}
	
	public void showProgress_record_type(){
		change_record_type.setBackgroundResource(R.drawable.tiao_bg_single);
		progressBar_record_type.setVisibility(View.VISIBLE);
		record_type_radio.setVisibility(View.GONE);
	}
	
	public void showRecordTime(){
		change_record_time.setVisibility(View.VISIBLE);
		record_time_radio.setVisibility(View.VISIBLE);
		progressBar_record_time.setVisibility(View.GONE);
		
	}
	
	/**
	 * Unlike showRecordTime, it keeps the progress bar visible while the radios stay shown.
	 */
	public void showProgress_record_time(){
		change_record_time.setVisibility(View.VISIBLE);
		record_time_radio.setVisibility(View.VISIBLE);
		progressBar_record_time.setVisibility(View.VISIBLE);
	}
	
	public void showPlanTime(){
		time_picker.setVisibility(View.VISIBLE);
		change_plan_time.setVisibility(View.VISIBLE);
        change_plan_time_title.setVisibility(View.VISIBLE);
		progressBar_plan_time.setVisibility(View.GONE);
		time_text1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Disables change_plan_time until the plan time reply re-enables it, which blocks a second
	 * send.
	 */
	public void showProgress_plan_time(){
		time_picker.setVisibility(View.VISIBLE);
		change_plan_time.setVisibility(View.VISIBLE);
		change_plan_time.setEnabled(false);
		progressBar_plan_time.setVisibility(View.VISIBLE);
		time_text1.setVisibility(View.GONE);
	}
	public void showManual(){
		change_record.setVisibility(View.VISIBLE);
	}
	
	public void hideRecordTime(){
		change_record_time.setVisibility(View.GONE);
		record_time_radio.setVisibility(View.GONE);
	}
	
	public void hidePlanTime(){
		change_plan_time_title.setVisibility(View.GONE);
		change_plan_time.setVisibility(View.GONE);
		time_picker.setVisibility(View.GONE);
	}
	
	public void hideManual(){
		change_record.setVisibility(View.GONE);
	}
	
	/*
	 * 初始化网络设置
	*/
	public void initNetComponent(CustomDialog cameraSettingDialog){
		// The mask is static and shared by showModfyWifi's input dialog.
		dialog_input_mask = (RelativeLayout)cameraSettingDialog.findViewById(R.id.dialog_input_mask);
		net_type_bar = (RelativeLayout)cameraSettingDialog.findViewById(R.id.net_type_bar);
		list_wifi_bar = (RelativeLayout)cameraSettingDialog.findViewById(R.id.list_wifi_bar);
		net_type_radio = (LinearLayout)cameraSettingDialog.findViewById(R.id.net_type_radio);
		list_wifi_content = (LinearLayout)cameraSettingDialog.findViewById(R.id.list_wifi_content);
		progressBar_net_type = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_net_type);
		progressBar_list_wifi = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_list_wifi);
		list = (MyListView)cameraSettingDialog.findViewById(R.id.list_wifi);
		// The adapter starts empty and is filled by RET_GET_WIFI replies through updateData.
		mAdapter = new WifiAdapter(mContext);
		list.setAdapter(mAdapter);
		radio_one2 = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_one2);
		radio_two2 = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_two2);
		
		radio_one2.setOnClickListener(this);
		radio_two2.setOnClickListener(this);
	}
	
/**
 * 摄像头设置：校验设备密码后打开设置对话框
 */
	public void camera_setting(Device itemCamera){
		// Stores the device, then checks that its id (getMac) and password (getF2) are non-empty.
		// It then opens a loading dialog and asks the device to verify the password. The settings
		// dialog itself is built only when the ack arrives in receiver.
		this.itemCamera = itemCamera;
		String CameraId = itemCamera.getMac();
		String CameraPwd = itemCamera.getF2();
		if (CameraId != null && !CameraId.equals("")) {
			if(CameraPwd!=null && !CameraPwd.equals("")){
				dialog = new NormalDialog(mContext);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Marks the pending check as abandoned; receiver skips the result while
						// this is true.
						isCancelLoading = true;
					}
				});
				dialog.setTitle("正在获取该摄像头设置信息，请稍候");
				dialog.showLoadingDialog2();
				dialog.setCanceledOnTouchOutside(false);
				// Reset after the dialog is shown and before the request, so a cancel from an
				// earlier check cannot suppress this one.
				isCancelLoading = false;
				P2PHandler.getInstance().checkPassword(CameraId, CameraPwd);
			}else{
				T.showShort(mContext, R.string.password_error);
			}
		}else{
			T.showShort(mContext, R.string.username_error);
		}
	}
	
	
	/**
	 * Asks for confirmation before switching the network type. Clicking a radio already checks it,
	 * so Cancel re-checks the radio matching last_net_type to undo that. For any other
	 * last_net_type, no cancel listener is set here.
	 */
	public void changeNetType(final int type){
		final NormalDialog dialog = new NormalDialog(mContext,
				mContext.getResources().getString(R.string.warning),
				mContext.getResources().getString(R.string.modify_net_warning),
				mContext.getResources().getString(R.string.change),
				mContext.getResources().getString(R.string.cancel));
		switch (last_net_type) {
		case 0:
			dialog.setOnButtonCancelListener(new OnButtonCancelListener() {
				@Override
				public void onClick() {
					radio_one2.setChecked(true);
					dialog.dismiss();
				}
			});
			break;
		case 1:
			dialog.setOnButtonCancelListener(new OnButtonCancelListener() {
				@Override
				public void onClick() {
					radio_two2.setChecked(true);
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
		
		// On confirm, shows the shared loading dialog and sends the new type from a DelayThread.
		// Both radios stay disabled until a RET_GET_NET_TYPE reply or a 9997 ack re-enables them.
		dialog.setOnButtonOkListener(new OnButtonOkListener() {
			@Override
			public void onClick() {
				if(dialog_loading==null){
					dialog_loading = new NormalDialog(mContext, mContext.getResources().getString(R.string.verification), "", "", "");
					dialog_loading.setStyle(2);
				}
				dialog_loading.showDialog();
				
				new DelayThread(0, new DelayThread.OnRunListener() {
					@Override
					public void run() {
						// Recorded here so a 9998 ack can resend the same type.
						last_modify_net_type = type;
						P2PHandler.getInstance().setNetType(CameraFramgent.itemCamera.getMac(), CameraFramgent.itemCamera.getF2(), type);
					}
				}).start();
				setRadioEnable(false);
			}
		});
		dialog.showNormalDialog();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	public void setRadioEnable(boolean bool){
		if(bool){
			radio_one2.setEnabled(true);
			radio_two2.setEnabled(true);
		}else{
			radio_one2.setEnabled(false);
			radio_two2.setEnabled(false);
		}
	}
	
	
	public void showProgress_net_type(){
		net_type_bar.setBackgroundResource(R.drawable.tiao_bg_single);
		progressBar_net_type.setVisibility(View.VISIBLE);
		net_type_radio.setVisibility(View.GONE);
	}
	
	public void showNetType(){
		net_type_bar.setBackgroundResource(R.drawable.tiao_bg_up);
		progressBar_net_type.setVisibility(View.GONE);
		net_type_radio.setVisibility(View.VISIBLE);
	}
	
	public void hideWiFiList(){
		list_wifi_bar.setVisibility(View.GONE);
		list_wifi_content.setVisibility(View.GONE);
	}
	
	public void showProgressWiFiList(){
		list_wifi_bar.setBackgroundResource(R.drawable.tiao_bg_single);
		list_wifi_bar.setVisibility(View.VISIBLE);
		progressBar_list_wifi.setVisibility(View.VISIBLE);
		list_wifi_content.setVisibility(View.GONE);
	}
	
	public void showWiFiList(){
		list_wifi_bar.setBackgroundResource(R.drawable.tiao_bg_up);
		list_wifi_bar.setVisibility(View.VISIBLE);
		progressBar_list_wifi.setVisibility(View.GONE);
		list_wifi_content.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Static record of the last Wi-Fi change sent, so a 9998 ack can resend the same network type,
	 * name and password.
	 */
	static String last_modify_wifi_name,last_modify_wifi_password;
	static int last_modify_wifi_type;
	
	/**
	 * last_net_type is the type the device last reported (0 or 1); last_modify_net_type is the
	 * type last requested.
	 */
	int last_net_type,last_modify_net_type;
	/**
	 * Opens an input dialog for the Wi-Fi password of the named network; type is passed through to
	 * setWifi unchanged. Confirm sends the change, and the static fields keep it for a resend.
	 */
	public void showModfyWifi(final int type,final String name){
		dialog_input = new MyInputDialog(mContext);
		dialog_input.setTitle(mContext.getResources().getString(R.string.change_wifi)+"("+name+")");
		dialog_input.setBtn1_str(mContext.getResources().getString(R.string.ensure));
		dialog_input.setBtn2_str(mContext.getResources().getString(R.string.cancel));
		dialog_input.setOnButtonOkListener(new MyInputDialog.OnButtonOkListener() {
			@Override
			public void onClick() {
				String password = dialog_input.getInput1Text();
				// A blank or whitespace-only password is refused with a toast, and the dialog
				// stays open.
				if("".equals(password.trim())){
					T.showShort(mContext, R.string.input_wifi_pwd);
				}else{
					dialog_input.hide(dialog_input_mask);
					if(dialog_loading==null){
						dialog_loading = new NormalDialog(mContext, mContext.getResources().getString(R.string.verification), "", "", "");
						dialog_loading.setStyle(2);
					}
					dialog_loading.showDialog();
					// Saved before sending, so a 9998 ack resends exactly this request.
					last_modify_wifi_type = type;
					last_modify_wifi_name = name;
					last_modify_wifi_password = password;
					P2PHandler.getInstance().setWifi(CameraFramgent.itemCamera.getMac(), CameraFramgent.itemCamera.getF2(), type, name, password);
				}
			}
		});
		dialog_input.show(dialog_input_mask);
		dialog_input.setInput1HintText(R.string.input_wifi_pwd);
	}
	
	/**
	 * Returns false when no input dialog has been created yet.
	 */
	public boolean IsInputDialogShowing(){
		if(dialog_input!=null){
			 return dialog_input.isShowing();
		}else{
			return false;
		}
	}
	
	
	public void initSecurityComponent(CustomDialog cameraSettingDialog){
		change_password = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_password);
		change_super_password = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_super_password);
		automatic_upgrade = (RelativeLayout)cameraSettingDialog.findViewById(R.id.automatic_upgrade);
		img_automatic_upgrade = (ImageView)cameraSettingDialog.findViewById(R.id.img_automatic_upgrade);
		progressBar_automatic_upgrade = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_automatic_upgrade);
		
		change_password.setOnClickListener(this);
		change_super_password.setOnClickListener(this);
		automatic_upgrade.setOnClickListener(this);
        // The visitor password row is made visible unconditionally when the security panel is set
        // up.
        change_super_password.setVisibility(View.VISIBLE);
	}
	
	public void showProgress_automatic_upgrade(){
		progressBar_automatic_upgrade.setVisibility(View.VISIBLE);
		img_automatic_upgrade.setVisibility(View.GONE);
	}
	
	public void showImagview_automatic_upgrade(){
		progressBar_automatic_upgrade.setVisibility(View.GONE);
		img_automatic_upgrade.setVisibility(View.VISIBLE);
	}
	/*
	 * 初始化报警设置
	*/
	public void initAlarmComponent(CustomDialog cameraSettingDialog){
		change_buzzer = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_buzzer);
		buzzer_img = (ImageView)cameraSettingDialog.findViewById(R.id.buzzer_img);
		progressBar1 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar1);
		buzzer_time = (LinearLayout)cameraSettingDialog.findViewById(R.id.buzzer_time);
		
		
		change_motion = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_motion);
		motion_img = (ImageView)cameraSettingDialog.findViewById(R.id.motion_img);
		progressBar_motion = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_motion);
			
		
		radio_one3 = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_one3);
		radio_two3 = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_two3);
		radio_three3 = (RadioButton)cameraSettingDialog.findViewById(R.id.radio_three3);
		
		change_email = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_email);
		email_text = (TextView)cameraSettingDialog.findViewById(R.id.email_text);
		progressBar_email = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_email);
		
		add_alarm_item = (RelativeLayout)cameraSettingDialog.findViewById(R.id.add_alarm_item);
		
		
		change_pir = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_pir);
		pir_img = (ImageView)cameraSettingDialog.findViewById(R.id.pir_img);
		progressBar_pir = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_pir);
		
		
		alarm_input_switch = (RelativeLayout)cameraSettingDialog.findViewById(R.id.alarm_input_switch);
		img_alarm_input = (ImageView)cameraSettingDialog.findViewById(R.id.img_alarm_input);
		progressBar_alarm_input = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_alarm_input);
		
		alarm_out_switch = (RelativeLayout)cameraSettingDialog.findViewById(R.id.alarm_out_switch);
		img_alarm_out = (ImageView)cameraSettingDialog.findViewById(R.id.img_alarm_out);
		progressBar_alarm_out = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_alarm_out);
		
		img_receive_alarm = (ImageView)cameraSettingDialog.findViewById(R.id.img_receive_alarm);
		layout_alarm_switch = (RelativeLayout)cameraSettingDialog.findViewById(R.id.layout_alarm_switch);
		progressBar_receive_alarm = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_receive_alarm);
		
		add_alarm_item.setOnClickListener(this);
		change_email.setOnClickListener(this);
		change_motion.setOnClickListener(this);
		change_buzzer.setOnClickListener(this);
		radio_one3.setOnClickListener(this);
		radio_two3.setOnClickListener(this);
		radio_three3.setOnClickListener(this);
		change_pir.setOnClickListener(this);
		alarm_input_switch.setOnClickListener(this);
		alarm_out_switch.setOnClickListener(this);
		layout_alarm_switch.setOnClickListener(this);
		// setOnClickListener marks a view clickable, so these two are turned off afterwards.
		// RET_GET_BIND_ALARM_ID turns them back on once last_bind_data is loaded, because the
		// alarm switch and add item handlers read that list.
		layout_alarm_switch.setClickable(false);
		add_alarm_item.setClickable(false);
	}
	
	/**
	 * Maps a buzzer state to the UI. 1, 2 or 3 turns the switch on, shows the duration radios and
	 * checks the matching one; any other value, including -1, counts as off.
	 */
	public void updateBuzzer(int state){
		if(state==1){
			buzzer_switch = 1;
			buzzer_img.setBackgroundResource(R.drawable.ic_checkbox_on);
			change_buzzer.setBackgroundResource(R.drawable.tiao_bg_up);
			buzzer_time.setVisibility(View.VISIBLE);
			radio_one3.setChecked(true);
		}else if(state==2){
			buzzer_switch = 2;
			buzzer_img.setBackgroundResource(R.drawable.ic_checkbox_on);
			change_buzzer.setBackgroundResource(R.drawable.tiao_bg_up);
			buzzer_time.setVisibility(View.VISIBLE);
			radio_two3.setChecked(true);
		}else if(state==3){
			buzzer_switch = 3;
			buzzer_img.setBackgroundResource(R.drawable.ic_checkbox_on);
		    change_buzzer.setBackgroundResource(R.drawable.tiao_bg_up);
	    	buzzer_time.setVisibility(View.VISIBLE);
			radio_three3.setChecked(true);
		}else{
			buzzer_switch = 0;
			// When buzzer_img is still null, the dialog widgets have not been looked up yet, so
			// the dialog is built instead of updating icons.
			if(buzzer_img==null){
				NewCamerManager.getInstance().showCameraSettingDialog();
			}else{
				buzzer_img.setBackgroundResource(R.drawable.ic_checkbox_off);
			    change_buzzer.setBackgroundResource(R.drawable.tiao_bg_single);
			    buzzer_time.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Disables the buzzer row and its three radios until showBuzzerTime re-enables them after the
	 * reply.
	 */
	public void showProgress(){
		progressBar1.setVisibility(View.VISIBLE);
		buzzer_img.setVisibility(View.GONE);
		change_buzzer.setEnabled(false);
		radio_one3.setEnabled(false);
		radio_two3.setEnabled(false);
		radio_three3.setEnabled(false);
	}
	
	public void showBuzzerTime(){
		progressBar1.setVisibility(View.GONE);
		buzzer_img.setVisibility(View.VISIBLE);
		change_buzzer.setEnabled(true);
		radio_one3.setEnabled(true);
		radio_two3.setEnabled(true);
		radio_three3.setEnabled(true);
	}
	
	public void showMotionState(){
		progressBar_motion.setVisibility(View.GONE);
		motion_img.setVisibility(View.VISIBLE);
		change_motion.setEnabled(true);
	}
	
	public void showProgress_motion(){
		progressBar_motion.setVisibility(View.VISIBLE);
		motion_img.setVisibility(View.GONE);
		change_motion.setEnabled(false);
	}
	
	public void showEmailState(){
		progressBar_email.setVisibility(View.GONE);
		email_text.setVisibility(View.VISIBLE);
		change_email.setEnabled(true);
	}
	
	public void showProgress_email(){
		progressBar_email.setVisibility(View.VISIBLE);
		email_text.setVisibility(View.GONE);
		change_email.setEnabled(false);
	}
	
	public void showAlarmIdState(){
	}
	
	public void showProgress_alarmId(){
	}
	
	/**
	 * Infrared, wired alarm input, wired alarm output and receive alarm each have a progress and
	 * icon pair. receiver shows the icon again when the get reply or a 9997 ack arrives.
	 */
	public void showProgress_infrares_switch(){
		progressBar_pir.setVisibility(View.VISIBLE);
		pir_img.setVisibility(View.GONE);
	}
	
	public void showImagview_infrared_switch(){
		progressBar_pir.setVisibility(View.GONE);
		pir_img.setVisibility(View.VISIBLE);
	}
	
	public void showProgress_wired_alarm_input(){
		progressBar_alarm_input.setVisibility(View.VISIBLE);
		img_alarm_input.setVisibility(View.GONE);
	}
	
	public void showImagview_wired_alarm_input(){
		progressBar_alarm_input.setVisibility(View.GONE);
		img_alarm_input.setVisibility(View.VISIBLE);
	}
	
    public void showProgress_wired_alarm_out(){
		progressBar_alarm_out.setVisibility(View.VISIBLE);
		img_alarm_out.setVisibility(View.GONE);
	}
	
	public void showImagview_wired_alarm_out(){
		progressBar_alarm_out.setVisibility(View.GONE);
		img_alarm_out.setVisibility(View.VISIBLE);
	}
	
	public void showProgress_receive_alarm(){
		progressBar_receive_alarm.setVisibility(View.VISIBLE);
		img_receive_alarm.setVisibility(View.GONE);
	}
	
	public void showImageview_receive_alarm(){
		progressBar_receive_alarm.setVisibility(View.GONE);
		img_receive_alarm.setVisibility(View.VISIBLE);
	}
	
	public void initDefenceComponent(CustomDialog cameraSettingDialog){
		
		// Nine groups, each with a header bar, a collapsible content layout, and a progress bar
		// that showDefence_area1 hides once the data arrives.
		change_defence_area1 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area1);
		defence_area_content1 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content1);
		progressBar_defence_area1 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area1);
		
		change_defence_area2 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area2);
		defence_area_content2 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content2);
		progressBar_defence_area2 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area2);
		
		change_defence_area3 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area3);
		defence_area_content3 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content3);
		progressBar_defence_area3 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area3);
		
		change_defence_area4 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area4);
		defence_area_content4 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content4);
		progressBar_defence_area4 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area4);
		
		change_defence_area5 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area5);
		defence_area_content5 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content5);
		progressBar_defence_area5 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area5);
		
		change_defence_area6 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area6);
		defence_area_content6 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content6);
		progressBar_defence_area6 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area6);
		
		change_defence_area7 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area7);
		defence_area_content7 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content7);
		progressBar_defence_area7 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area7);
		
		change_defence_area8 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area8);
		defence_area_content8 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content8);
		progressBar_defence_area8 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area8);
		
		change_defence_area9 = (RelativeLayout)cameraSettingDialog.findViewById(R.id.change_defence_area9);
		defence_area_content9 = (LinearLayout)cameraSettingDialog.findViewById(R.id.defence_area_content9);
		progressBar_defence_area9 = (ProgressBar)cameraSettingDialog.findViewById(R.id.progressBar_defence_area9);
		
		// Eight keys per group. Their click listeners are set later by lightButton or grayButton,
		// according to the device's data.
		one1 = (TextView)cameraSettingDialog.findViewById(R.id.one1);
		one2 = (TextView)cameraSettingDialog.findViewById(R.id.one2);
		one3 = (TextView)cameraSettingDialog.findViewById(R.id.one3);
		one4 = (TextView)cameraSettingDialog.findViewById(R.id.one4);
		one5 = (TextView)cameraSettingDialog.findViewById(R.id.one5);
		one6 = (TextView)cameraSettingDialog.findViewById(R.id.one6);
		one7 = (TextView)cameraSettingDialog.findViewById(R.id.one7);
		one8 = (TextView)cameraSettingDialog.findViewById(R.id.one8);
		 
		
		two1 = (TextView)cameraSettingDialog.findViewById(R.id.two1);
		two2 = (TextView)cameraSettingDialog.findViewById(R.id.two2);
		two3 = (TextView)cameraSettingDialog.findViewById(R.id.two3);
		two4 = (TextView)cameraSettingDialog.findViewById(R.id.two4);
		two5 = (TextView)cameraSettingDialog.findViewById(R.id.two5);
		two6 = (TextView)cameraSettingDialog.findViewById(R.id.two6);
		two7 = (TextView)cameraSettingDialog.findViewById(R.id.two7);
		two8 = (TextView)cameraSettingDialog.findViewById(R.id.two8);
		
		three1 = (TextView)cameraSettingDialog.findViewById(R.id.three1);
		three2 = (TextView)cameraSettingDialog.findViewById(R.id.three2);
		three3 = (TextView)cameraSettingDialog.findViewById(R.id.three3);
		three4 = (TextView)cameraSettingDialog.findViewById(R.id.three4);
		three5 = (TextView)cameraSettingDialog.findViewById(R.id.three5);
		three6 = (TextView)cameraSettingDialog.findViewById(R.id.three6);
		three7 = (TextView)cameraSettingDialog.findViewById(R.id.three7);
		three8 = (TextView)cameraSettingDialog.findViewById(R.id.three8);
		
		four1 = (TextView)cameraSettingDialog.findViewById(R.id.four1);
		four2 = (TextView)cameraSettingDialog.findViewById(R.id.four2);
		four3 = (TextView)cameraSettingDialog.findViewById(R.id.four3);
		four4 = (TextView)cameraSettingDialog.findViewById(R.id.four4);
		four5 = (TextView)cameraSettingDialog.findViewById(R.id.four5);
		four6 = (TextView)cameraSettingDialog.findViewById(R.id.four6);
		four7 = (TextView)cameraSettingDialog.findViewById(R.id.four7);
		four8 = (TextView)cameraSettingDialog.findViewById(R.id.four8);
		
		five1 = (TextView)cameraSettingDialog.findViewById(R.id.five1);
		five2 = (TextView)cameraSettingDialog.findViewById(R.id.five2);
		five3 = (TextView)cameraSettingDialog.findViewById(R.id.five3);
		five4 = (TextView)cameraSettingDialog.findViewById(R.id.five4);
		five5 = (TextView)cameraSettingDialog.findViewById(R.id.five5);
		five6 = (TextView)cameraSettingDialog.findViewById(R.id.five6);
		five7 = (TextView)cameraSettingDialog.findViewById(R.id.five7);
		five8 = (TextView)cameraSettingDialog.findViewById(R.id.five8);
		
		six1 = (TextView)cameraSettingDialog.findViewById(R.id.six1);
		six2 = (TextView)cameraSettingDialog.findViewById(R.id.six2);
		six3 = (TextView)cameraSettingDialog.findViewById(R.id.six3);
		six4 = (TextView)cameraSettingDialog.findViewById(R.id.six4);
		six5 = (TextView)cameraSettingDialog.findViewById(R.id.six5);
		six6 = (TextView)cameraSettingDialog.findViewById(R.id.six6);
		six7 = (TextView)cameraSettingDialog.findViewById(R.id.six7);
		six8 = (TextView)cameraSettingDialog.findViewById(R.id.six8);
		
		seven1 = (TextView)cameraSettingDialog.findViewById(R.id.seven1);
		seven2 = (TextView)cameraSettingDialog.findViewById(R.id.seven2);
		seven3 = (TextView)cameraSettingDialog.findViewById(R.id.seven3);
		seven4 = (TextView)cameraSettingDialog.findViewById(R.id.seven4);
		seven5 = (TextView)cameraSettingDialog.findViewById(R.id.seven5);
		seven6 = (TextView)cameraSettingDialog.findViewById(R.id.seven6);
		seven7 = (TextView)cameraSettingDialog.findViewById(R.id.seven7);
		seven8 = (TextView)cameraSettingDialog.findViewById(R.id.seven8);
		
		eight1 = (TextView)cameraSettingDialog.findViewById(R.id.eight1);
		eight2 = (TextView)cameraSettingDialog.findViewById(R.id.eight2);
		eight3 = (TextView)cameraSettingDialog.findViewById(R.id.eight3);
		eight4 = (TextView)cameraSettingDialog.findViewById(R.id.eight4);
		eight5 = (TextView)cameraSettingDialog.findViewById(R.id.eight5);
		eight6 = (TextView)cameraSettingDialog.findViewById(R.id.eight6);
		eight7 = (TextView)cameraSettingDialog.findViewById(R.id.eight7);
		eight8 = (TextView)cameraSettingDialog.findViewById(R.id.eight8);
		
		nine1 = (TextView)cameraSettingDialog.findViewById(R.id.nine1);
		nine2 = (TextView)cameraSettingDialog.findViewById(R.id.nine2);
		nine3 = (TextView)cameraSettingDialog.findViewById(R.id.nine3);
		nine4 = (TextView)cameraSettingDialog.findViewById(R.id.nine4);
		nine5 = (TextView)cameraSettingDialog.findViewById(R.id.nine5);
		nine6 = (TextView)cameraSettingDialog.findViewById(R.id.nine6);
		nine7 = (TextView)cameraSettingDialog.findViewById(R.id.nine7);
		nine8 = (TextView)cameraSettingDialog.findViewById(R.id.nine8);
		
		
	}
	
	/**
	 * Each int[] is one group and each entry one item. 1 makes the key gray (tap to learn);
	 * anything else lights it (tap to clear). Example: data.get(2) = {1, 0, ...} grays three1 and
	 * lights three2. Groups past 9 or items past 8 map to null keys, which are skipped.
	 */
	public void initData(ArrayList<int[]> data){
		for(int i = 0;i< data.size();i++){
			int[] status = data.get(i);
			for (int j = 0; j < status.length; j++) {
				if(status[j]==1){
					grayButton(i,j);
				}else{
					lightButton(i,j);
				}
			}
		}
		
	}
	
	 //检测子程序接收到的广播做出相应的动作
	 public void receiver(Intent intent) {
		 // Dispatches on the action with an if-else chain. Set replies carry "result", with 0 for
		 // success. Ack intents use 9999 for a wrong password, 9998 for a network error (followed
		 // by a resend of the stored request), and 9997 where the device accepted a set.
		 if (intent.getAction().equals("com.cu2.RET_SET_ALARM_EMAIL")) {
				// -1 is the default when the extra is missing, and it falls into the operator
				// error branch.
				int result = intent.getIntExtra("result", -1);
				if (NewCamerManager.getInstance().dialog3 != null && NewCamerManager.getInstance().dialog3.isShowing()) {
					NewCamerManager.getInstance().dialog3.dismiss();
					NewCamerManager.getInstance().dialog3 = null;
				}
				// On success, the email is fetched again and the view returns from the email
				// editor to the alarm panel, resetting saveTag.
				if (result == 0) {
					T.showShort(mContext, R.string.modify_success);
					P2PHandler.getInstance().getAlarmEmail(itemCamera.getMac(), itemCamera.getF2());
					NewCamerManager.getInstance().cameraSettingTitle.setText("报警设置");
					NewCamerManager.getInstance().setSave.setVisibility(View.GONE);
					NewCamerManager.getInstance().saveTag = 0;
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_alarmset).setVisibility(View.VISIBLE);
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_MAlarmEmail).setVisibility(View.GONE);
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				}else if(result==15){
					T.showShort(mContext, R.string.email_format_error);
				}else if(result==-1){
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_ALARM_EMAIL")) {
				int result = intent.getIntExtra("result", -1);
				if (NewCamerManager.getInstance().dialog3 != null && NewCamerManager.getInstance().dialog3.isShowing()) {
					NewCamerManager.getInstance().dialog3.dismiss();
					NewCamerManager.getInstance().dialog3 = null;
				}
			}else if (intent.getAction().equals("com.cu2.RET_SET_VISITOR_DEVICE_PASSWORD")) {
				int result = intent.getIntExtra("result", -1);
				// Unlike the email branch, this dismisses the dialog without checking isShowing.
				if (NewCamerManager.getInstance().dialog2 != null) {
					NewCamerManager.getInstance().dialog2.dismiss();
					NewCamerManager.getInstance().dialog2 = null;
				}
				if (result == 0) {
					T.showShort(mContext, R.string.modify_success);
					NewCamerManager.getInstance().cameraSettingTitle.setText("安全设置");
					NewCamerManager.getInstance().setSave.setVisibility(View.GONE);
					NewCamerManager.getInstance().saveTag = 0;
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.VISIBLE);
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_Mvisitpwd).setVisibility(View.GONE);
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				}else{
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_VISITOR_DEVICE_PASSWORD")) {
				// This ack reads its code from the "state" extra rather than "result". 9999 means
				// the old password was rejected and closes the progress dialog; 9998 only shows a
				// toast and leaves the dialog open.
				int result = intent.getIntExtra("state", -1);
				if (result == 9999) {//password error
					if (NewCamerManager.getInstance().dialog2 != null) {
						NewCamerManager.getInstance().dialog2.dismiss();
						NewCamerManager.getInstance().dialog2 = null;
					}
					T.showShort(mContext, R.string.old_pwd_error);
				}else if(result==9998){
					T.showShort(mContext, R.string.net_error_operator_fault);
				}
			}else if (intent.getAction().equals("com.cu2.RET_SET_DEVICE_PASSWORD")) {
				int result = intent.getIntExtra("result", -1);
				if (NewCamerManager.getInstance().dialog1 != null) {
					NewCamerManager.getInstance().dialog1.dismiss();
					NewCamerManager.getInstance().dialog1 = null;
				}
				if (result == 0) {
					// On success, the stored device password becomes the new one first. Later
					// requests in this class send itemCamera.getF2(), so they use it.
					itemCamera.setF2(NewCamerManager.getInstance().password_new);
					// The broadcast is limited to this app's package. The refresh.contants branch
					// of this method sends the new password to the host as a device.update.
					Intent intent2 = new Intent();
					intent2.setAction("com.cu2.refresh.contants");
					intent2.setPackage(mContext.getPackageName());
					intent2.putExtra("contact", itemCamera);
					mContext.sendBroadcast(intent2);
					T.showShort(mContext, R.string.modify_success);
					NewCamerManager.getInstance().cameraSettingTitle.setText("安全设置");
					NewCamerManager.getInstance().setSave.setVisibility(View.GONE);
					NewCamerManager.getInstance().saveTag = 0;
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.VISIBLE);
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_Madminpwd).setVisibility(View.GONE);
					NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				}else{
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_DEVICE_PASSWORD")) {
				// 9999 here means the old password typed on the admin password panel was wrong.
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					if (NewCamerManager.getInstance().dialog1 != null) {
						NewCamerManager.getInstance().dialog1.dismiss();
						NewCamerManager.getInstance().dialog1 = null;
					}
					T.showShort(mContext, R.string.old_pwd_error);
				} else if(result==9998){
					T.showShort(mContext, R.string.net_error_operator_fault);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_DEFENCE_AREA")) {
				// The group lists arrive serialized; initData colours each key, and
				// showDefence_area1 enables the group bars.
				ArrayList<int []> data = (ArrayList<int []>) intent.getSerializableExtra("data");
				NewCamerManager.getInstance().initData(data);
				NewCamerManager.getInstance().showDefence_area1();
			}else if (intent.getAction().equals("com.cu2.RET_SET_DEFENCE_AREA")) {
				// The reply ends the learn or clear request, so the shared loading dialog is
				// closed and cleared for the next flow.
				if(dialog_loading != null){
					dialog_loading.dismiss();
					dialog_loading = null;
				}
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					// current_type1 1 means a single-item clear succeeded, so the key turns gray.
					// Otherwise, as after a learn (type 0), the key is lit.
					if(NewCamerManager.getInstance().current_type1 == 1){
						NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, NewCamerManager.getInstance().current_item);
						T.showShort(mContext, R.string.clear_success);
					}else{
						NewCamerManager.getInstance().lightButton(NewCamerManager.getInstance().current_group, NewCamerManager.getInstance().current_item);
						T.showShort(mContext, R.string.learning_success);
					}
				}else if(result==30){
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, NewCamerManager.getInstance().current_item);
					T.showShort(mContext, R.string.clear_success);
				}else if(result==32){
					int group = intent.getIntExtra("group", -1);
					int item = intent.getIntExtra("item", -1);
					Log.e("my","group:"+group+" item:"+item);
					T.showShort(mContext, Utils.getDefenceAreaByGroup(mContext, group)+":"+(item+1)+" "+mContext.getResources().getString(R.string.channel)+" "+mContext.getResources().getString(R.string.has_been_learning));
				}else if(result == 41){
					Intent back = new Intent();
					back.setAction("com.cu2.REPLACE_MAIN_CONTROL");
					mContext.sendBroadcast(back);
					T.showShort(mContext, R.string.device_unsupport_defence_area);
				}else{
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.RET_CLEAR_DEFENCE_AREA")) {
				if(dialog_loading != null){
					dialog_loading.dismiss();
					dialog_loading = null;
				}
				int result = intent.getIntExtra("result", -1);
				// A group clear succeeded: all eight keys of current_group turn gray, so each
				// starts a learn when tapped.
				if (result == 0) {
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, 0);
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, 1);
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, 2);
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, 3);
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, 4);
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, 5);
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, 6);
					NewCamerManager.getInstance().grayButton(NewCamerManager.getInstance().current_group, 7);
					
					T.showShort(mContext, R.string.clear_success);
				}else{
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.RET_DEVICE_NOT_SUPPORT")) {
				if(dialog_loading != null){
					dialog_loading.dismiss();
					dialog_loading = null;
				}
				T.showShort(mContext, R.string.not_support);
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_DEFENCE_AREA")) {
				// In this and the other ack branches, a wrong password (9999) is reported by
				// broadcasting CONTROL_SETTING_PWD_ERROR; 9998 repeats the request with the stored
				// parameters.
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:get defence area");
					P2PHandler.getInstance().getDefenceArea(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_DEFENCE_AREA")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set defence area");
					// Resends with current_type1 as the state argument: 0 after study and 1 after
					// clear, the same values those methods sent.
					P2PHandler.getInstance().setDefenceAreaState(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().current_group, NewCamerManager.getInstance().current_item, NewCamerManager.getInstance().current_type1);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_CLEAR_DEFENCE_AREA")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:clear defence area");
					// Resends the group clear for current_group.
					P2PHandler.getInstance().clearDefenceAreaState(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().current_group);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_BIND_ALARM_ID")) {
				// Stores the bind list and its maximum, then unlocks the alarm switch and add item
				// rows that initAlarmComponent made unclickable.
				NewCamerManager.getInstance().showImageview_receive_alarm();
				String[] data = intent.getStringArrayExtra("data");
				int max_count = intent.getIntExtra("max_count", 0);
				NewCamerManager.getInstance().last_bind_data = data;
				NewCamerManager.getInstance().max_alarm_count = max_count;
				NewCamerManager.getInstance().showAlarmIdState();
				NewCamerManager.getInstance().layout_alarm_switch.setClickable(true);
				NewCamerManager.getInstance().add_alarm_item.setClickable(true);
				int count = 0;
				// If this app's account id (NpcCommon.mThreeNum) is in the list, the switch shows
				// on and isReceiveAlarm becomes false. The return then ends receiver, so the code
				// after the loop runs only when the id is absent.
				for (int i = 0; i < data.length; i++) {
					if(data[i].equals(NpcCommon.mThreeNum)){
						NewCamerManager.getInstance().img_receive_alarm.setBackgroundResource(R.drawable.ic_checkbox_on);
						NewCamerManager.getInstance().isReceiveAlarm = false;
						count ++;
						return;
					}
				}
				if(count==0){
					NewCamerManager.getInstance().img_receive_alarm.setBackgroundResource(R.drawable.ic_checkbox_off);
					NewCamerManager.getInstance().isReceiveAlarm = true;
				}
			}else if (intent.getAction().equals("com.cu2.RET_SET_BIND_ALARM_ID")) {
				int result = intent.getIntExtra("result", -1);
				// The progress dialog for the bind change is dismissed only if it is still
				// showing.
				if (NewCamerManager.getInstance().dialog_loading1 != null&&NewCamerManager.getInstance().dialog_loading1.isShowing()) {
					NewCamerManager.getInstance().dialog_loading1.dismiss();
					NewCamerManager.getInstance().dialog_loading1 = null;
				}
				// Success re-fetches the list, and the RET_GET_BIND_ALARM_ID reply then updates
				// the switch and isReceiveAlarm; failure only restores the icon.
				if (result == 0) {
					P2PHandler.getInstance().getBindAlarmId(itemCamera.getMac(), itemCamera.getF2());
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().showImageview_receive_alarm();
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_ALARM_EMAIL")) {
				String email = intent.getStringExtra("email");
				// "" and "0" both mean no email is bound; "0" is also what cameraSave sends to
				// unbind.
				if(email.equals("")||email.equals("0")){
					NewCamerManager.getInstance().email_text.setText(R.string.unbound);
				}else{
					NewCamerManager.getInstance().email_text.setText(email);
				}
				NewCamerManager.getInstance().showEmailState();
			}else if (intent.getAction().equals("com.cu2.RET_SET_ALARM_EMAIL")) {
				P2PHandler.getInstance().getAlarmEmail(itemCamera.getMac(), itemCamera.getF2());
			}else if (intent.getAction().equals("com.cu2.RET_GET_MOTION")) {
				// Any motion state other than 1, including the -1 default, shows the switch off.
				int state = intent.getIntExtra("motionState", -1);
				if(state == 1){
					NewCamerManager.getInstance().motion_switch = 1;
					NewCamerManager.getInstance().motion_img.setBackgroundResource(R.drawable.ic_checkbox_on);
				}else{
					NewCamerManager.getInstance().motion_switch = 0;
					NewCamerManager.getInstance().motion_img.setBackgroundResource(R.drawable.ic_checkbox_off);
				}
				NewCamerManager.getInstance().showMotionState();
			}else if (intent.getAction().equals("com.cu2.RET_SET_MOTION")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					// Applies the value that the change_motion click sent, since the reply carries
					// only a result code.
					if(NewCamerManager.getInstance().cur_modify_motion_state==1){
						NewCamerManager.getInstance().motion_switch = 1;
						NewCamerManager.getInstance().motion_img.setBackgroundResource(R.drawable.ic_checkbox_on);
					}else{
						NewCamerManager.getInstance().motion_switch = 0;
						NewCamerManager.getInstance().motion_img.setBackgroundResource(R.drawable.ic_checkbox_off);
					}
					NewCamerManager.getInstance().showMotionState();
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().showMotionState();
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_BUZZER")) {
				// The reply's buzzer state goes through updateBuzzer, then the row and radios
				// disabled by showProgress are enabled again.
				int state = intent.getIntExtra("buzzerState", -1);
				NewCamerManager.getInstance().updateBuzzer(state);
				NewCamerManager.getInstance().showBuzzerTime();
			}else if (intent.getAction().equals("com.cu2.RET_SET_BUZZER")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					// Applies the value that was sent, kept in cur_modify_buzzer_state.
					NewCamerManager.getInstance().updateBuzzer(NewCamerManager.getInstance().cur_modify_buzzer_state);
					NewCamerManager.getInstance().showBuzzerTime();
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().showBuzzerTime();
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_NPC_SETTINGS")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:get npc settings");
					// A network error here re-requests the full settings rather than a single
					// value.
					P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_BIND_ALARM_ID")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					if (NewCamerManager.getInstance().dialog_loading1 != null&&NewCamerManager.getInstance().dialog_loading1.isShowing()) {
						NewCamerManager.getInstance().dialog_loading1.dismiss();
						NewCamerManager.getInstance().dialog_loading1 = null;
					}
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set alarm bind id");
					// Resends new_data exactly as the alarm switch click built it, with its own
					// length as the count.
					P2PHandler.getInstance().setBindAlarmId(itemCamera.getMac(), itemCamera.getF2(), new_data.length, new_data);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_BIND_ALARM_ID")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:get alarm bind id");
					P2PHandler.getInstance().getBindAlarmId(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_ALARM_EMAIL")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:get alarm email");
					P2PHandler.getInstance().getAlarmEmail(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_MOTION")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set npc settings motion");
					// Resends the motion value kept in cur_modify_motion_state.
					P2PHandler.getInstance().setMotion(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_motion_state);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_BUZZER")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set npc settings buzzer");
					P2PHandler.getInstance().setBuzzer(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_buzzer_state);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_INFRARED_SWITCH")) {
			    // State 1 (on) stores current_infrared_state = false and state 0 stores true, so
			    // the flag names the value the next change_pir click sends. Other states leave the
			    // flag and icon as they were but still restore the icon.
			    int state = intent.getIntExtra("state", -1);
			    if(state == 1){
			    	NewCamerManager.getInstance().change_pir.setVisibility(View.VISIBLE);
			    	NewCamerManager.getInstance().current_infrared_state = false;
			    	NewCamerManager.getInstance().pir_img.setBackgroundResource(R.drawable.ic_checkbox_on);
			    }else if(state == 0){
			    	NewCamerManager.getInstance().change_pir.setVisibility(View.VISIBLE);
			    	NewCamerManager.getInstance().current_infrared_state =true;
			    	NewCamerManager.getInstance().pir_img.setBackgroundResource(R.drawable.ic_checkbox_off);
			    }
			    NewCamerManager.getInstance().showImagview_infrared_switch();
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_INFRARED_SWITCH")) {
				int result = intent.getIntExtra("result", -1);
				// 9998 resends the value the flag says the last click sent (true sends 1). 9997
				// means the device accepted it, so the flag and icon flip to the new state.
				if (result == 9998) {
					if(NewCamerManager.getInstance().current_infrared_state){
						P2PHandler.getInstance().setInfraredSwitch(itemCamera.getMac(), itemCamera.getF2(), 1);
					}else{
						P2PHandler.getInstance().setInfraredSwitch(itemCamera.getMac(), itemCamera.getF2(), 0);
					}
				}else if(result==9997){
					if(NewCamerManager.getInstance().current_infrared_state){
						NewCamerManager.getInstance().current_infrared_state = false;
					    NewCamerManager.getInstance().pir_img.setBackgroundResource(R.drawable.ic_checkbox_on);
					}else{
						NewCamerManager.getInstance().current_infrared_state =true;
						NewCamerManager.getInstance().pir_img.setBackgroundResource(R.drawable.ic_checkbox_off);
					}
					NewCamerManager.getInstance().showImagview_infrared_switch();
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_WIRED_ALARM_INPUT")) {
				// Same inverted scheme as the infrared switch: state 1 shows on and stores false,
				// state 0 shows off and stores true.
				int state = intent.getIntExtra("state", -1);
			    if(state == 1){
			    	NewCamerManager.getInstance().alarm_input_switch.setVisibility(View.VISIBLE);
			    	NewCamerManager.getInstance().isOpenWriedAlarmInput = false;
			    	NewCamerManager.getInstance().img_alarm_input.setBackgroundResource(R.drawable.ic_checkbox_on);
			    }else if(state == 0){
			    	NewCamerManager.getInstance().alarm_input_switch.setVisibility(View.VISIBLE);
			    	NewCamerManager.getInstance().isOpenWriedAlarmInput =true;
			    	NewCamerManager.getInstance().img_alarm_input.setBackgroundResource(R.drawable.ic_checkbox_off);
			    }
			    NewCamerManager.getInstance().showImagview_wired_alarm_input();
			}else if (intent.getAction().equals("com.cu2.RET_GET_WIRED_ALARM_OUT")) {
				int state = intent.getIntExtra("state", -1);
			    if(state == 1){
			    	NewCamerManager.getInstance().alarm_out_switch.setVisibility(View.VISIBLE);
			    	NewCamerManager.getInstance().isOpenWriedAlarmOut = false;
			    	NewCamerManager.getInstance().img_alarm_out.setBackgroundResource(R.drawable.ic_checkbox_on);
			    }else if(state == 0){
			    	NewCamerManager.getInstance().alarm_out_switch.setVisibility(View.VISIBLE);
			    	NewCamerManager.getInstance().isOpenWriedAlarmOut =true;
			    	NewCamerManager.getInstance().img_alarm_out.setBackgroundResource(R.drawable.ic_checkbox_off);
			    }
			    NewCamerManager.getInstance().showImagview_wired_alarm_out();
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_WIRED_ALARM_INPUT")) {
				int result = intent.getIntExtra("state", -1);
				if (result == 9998) {
					if(NewCamerManager.getInstance().isOpenWriedAlarmInput){
						P2PHandler.getInstance().setWiredAlarmInput(itemCamera.getMac(), itemCamera.getF2(), 1);
					}else{
						P2PHandler.getInstance().setWiredAlarmInput(itemCamera.getMac(), itemCamera.getF2(), 0);
					}
				}else if(result==9997){
					if(NewCamerManager.getInstance().isOpenWriedAlarmInput){
						NewCamerManager.getInstance().isOpenWriedAlarmInput = false;
						NewCamerManager.getInstance().img_alarm_input.setBackgroundResource(R.drawable.ic_checkbox_on);
					}else{
						NewCamerManager.getInstance().isOpenWriedAlarmInput =true;
						NewCamerManager.getInstance().img_alarm_input.setBackgroundResource(R.drawable.ic_checkbox_off);
					}
					NewCamerManager.getInstance().showImagview_wired_alarm_input();
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_WIRED_ALARM_OUT")) {
				// Same handling for the wired alarm output.
				int result = intent.getIntExtra("state", -1);
				if (result == 9998) {
					if(NewCamerManager.getInstance().isOpenWriedAlarmOut){
						P2PHandler.getInstance().setWiredAlarmOut(itemCamera.getMac(), itemCamera.getF2(), 1);
					}else{
						P2PHandler.getInstance().setWiredAlarmOut(itemCamera.getMac(), itemCamera.getF2(), 0);
					}
				}else if(result==9997){
					if(NewCamerManager.getInstance().isOpenWriedAlarmOut){
						NewCamerManager.getInstance().isOpenWriedAlarmOut = false;
						NewCamerManager.getInstance().img_alarm_out.setBackgroundResource(R.drawable.ic_checkbox_on);
					}else{
						NewCamerManager.getInstance().isOpenWriedAlarmOut =true;
						NewCamerManager.getInstance().img_alarm_out.setBackgroundResource(R.drawable.ic_checkbox_off);
					}
					NewCamerManager.getInstance().showImagview_wired_alarm_out();
				}
			}else if (intent.getAction().equals("com.cu2.refresh.contants")) {
				// The camera's new password is stored on the host, as the camera edit form does.
				Device contact = (Device) intent.getSerializableExtra("contact");
				// The value payload is a JSON object that holds only the new "f2" password, built
				// by JsonPut from this map.
				HashMap<String, Object> deviceMap = new HashMap<String, Object>();
				deviceMap.put("f2", contact.getF2());
				HashMap<String, Object> upDeMap = new HashMap<String, Object>();
				upDeMap.put("type", "device.update");
				upDeMap.put("id", contact.getId());
				upDeMap.put("value", JsonPut.getObject(deviceMap));
				// Only a timeout is reported, with a toast; the reply body is ignored.
				XlinkAgent.sendTask(new SendTask(upDeMap, new XlinkPacketListener() {
					@Override
					public void onTimeout() {
						ToastUtil.make(mContext.getString(R.string.EDIT_CAMERA_FAILED));
					}

					@Override
					public void onReceive(String receive) {
					}
				}));
			}else if (intent.getAction().equals("com.cu2.RET_GET_AUTOMATIC_UPGRAD")) {
				// Inverted like the other switches: state 1 shows on and stores false, so the
				// automatic_upgrade click then sends 0.
				int state = intent.getIntExtra("state", -1);
			    if(state == 1){
			    	automatic_upgrade.setVisibility(View.VISIBLE);
                    isOpenAutomaticUpgrade = false;
                    img_automatic_upgrade.setBackgroundResource(R.drawable.ic_checkbox_on);
			    }else if(state == 0){
			    	automatic_upgrade.setVisibility(View.VISIBLE);
			    	isOpenAutomaticUpgrade = true;
			    	img_automatic_upgrade.setBackgroundResource(R.drawable.ic_checkbox_off);
			    }
			    showImagview_automatic_upgrade();
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_AUTOMATIC_UPGRADE")) {
				int state = intent.getIntExtra("state", -1);
			    // 9998 resends the value implied by the flag; 9997 flips the flag and icon. Both
			    // end with the icon shown.
			    if(state == 9998){
			    	if(isOpenAutomaticUpgrade){
			    		P2PHandler.getInstance().setAutomaticUpgrade(itemCamera.getMac(), itemCamera.getF2(), 1);
			    	}else{
			    		P2PHandler.getInstance().setAutomaticUpgrade(itemCamera.getMac(), itemCamera.getF2(), 0);
			    	}
			    	showImagview_automatic_upgrade();
			    }else if(state == 9997){
			    	if(isOpenAutomaticUpgrade){
			    		isOpenAutomaticUpgrade = false;
			    		img_automatic_upgrade.setBackgroundResource(R.drawable.ic_checkbox_on);
			    	}else{
			    		isOpenAutomaticUpgrade = true;
			    		img_automatic_upgrade.setBackgroundResource(R.drawable.ic_checkbox_off);
			    	}
			    	showImagview_automatic_upgrade();
			    }
			}else if (intent.getAction().equals("com.cu2.CLOSE_INPUT_DIALOG")) {
				// Hides the Wi-Fi password dialog together with its mask, if one was ever created.
				if(dialog_input != null){
					dialog_input.hide(dialog_input_mask);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_NET_TYPE")) {
			    // Types 0 and 1 check the matching radio, remember it in last_net_type for
			    // changeNetType's cancel, and request the Wi-Fi list. Any other type only shows
			    // the radios again.
			    int type = intent.getIntExtra("type", -1);
			    if(type == 0){
			    	last_net_type = 0;
			    	NewCamerManager.getInstance().radio_one2.setChecked(true);
			    	NewCamerManager.getInstance().showProgressWiFiList();
			    	P2PHandler.getInstance().getWifiList(itemCamera.getMac(), itemCamera.getF2());
			    }else if(type == 1){
			    	last_net_type = 1;
			    	NewCamerManager.getInstance().radio_two2.setChecked(true);
			    	NewCamerManager.getInstance().showProgressWiFiList();
			    	P2PHandler.getInstance().getWifiList(itemCamera.getMac(), itemCamera.getF2());
			    }
			    NewCamerManager.getInstance().showNetType();
			    setRadioEnable(true);
			}else if (intent.getAction().equals("com.cu2.RET_SET_NET_TYPE")) {
			}else if (intent.getAction().equals("com.cu2.RET_GET_WIFI")) {
			    // The adapter gets the parallel arrays of types, strengths and names. iCurrentId
			    // is used both as the current network for the adapter and as the list position to
			    // scroll to.
			    int iCurrentId = intent.getIntExtra("iCurrentId", 0);
		    	int iCount = intent.getIntExtra("iCount", 0);
		    	int[] iType = intent.getIntArrayExtra("iType");
		    	int[] iStrength = intent.getIntArrayExtra("iStrength");
		    	String[] names = intent.getStringArrayExtra("names");
		    	NewCamerManager.getInstance().mAdapter.updateData(iCurrentId, iCount, iType, iStrength, names);
		    	NewCamerManager.getInstance().showWiFiList();
		    	NewCamerManager.getInstance().list.setSelection(iCurrentId);
			}else if (intent.getAction().equals("com.cu2.RET_SET_WIFI")) {
			    // Result 0 shows nothing here; 20 is the device's code for a badly formed Wi-Fi
			    // password.
			    int result = intent.getIntExtra("result",-1);
			    if(result==0){
			    }else if(result==20){
			    	T.showShort(mContext, R.string.wifi_pwd_format_error);
			    }else{
			    	T.showShort(mContext, R.string.operator_error);
			    }
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_NPC_SETTINGS")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:get npc settings");
					P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_NET_TYPE")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set npc settings net type");
					// Resent only while the loading dialog is still up, so no resend happens once
					// the flow has ended.
					if(dialog_loading!=null&&dialog_loading.isShowing()){
						P2PHandler.getInstance().setNetType(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().last_modify_net_type);
					}
				}else if (result == 9997) {
					// 9997 means the device accepted the change. The loading dialog closes, the
					// Wi-Fi list is hidden, and all settings are fetched again, which refills the
					// net type.
					if(dialog_loading!=null){
						dialog_loading.dismiss();
						dialog_loading = null;
					}
					NewCamerManager.getInstance().hideWiFiList();
					NewCamerManager.getInstance().showProgress_net_type();
					P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
					NewCamerManager.getInstance().setRadioEnable(true);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_GET_SET_WIFI")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:get wifi list");
					P2PHandler.getInstance().getWifiList(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_WIFI")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my","net error resend:set wifi");
					// Resends the stored type, name and password, again only while the loading
					// dialog is showing.
					if(dialog_loading!=null&&dialog_loading.isShowing()){
						P2PHandler.getInstance().setWifi(itemCamera.getMac(), itemCamera.getF2(), last_modify_wifi_type, last_modify_wifi_name,last_modify_wifi_password);
					}
				}else if (result == 9997) {
					if(dialog_loading!=null){
						dialog_loading.dismiss();
						dialog_loading = null;
					}
					NewCamerManager.getInstance().hideWiFiList();
					NewCamerManager.getInstance().showProgress_net_type();
					P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_NPC_SETTINGS")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:get npc settings");
					P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_RECORD_TYPE")) {
				// The reported type decides which record controls are visible; types outside 0 to
				// 2 change no visibility.
				int type = intent.getIntExtra("type", -1);
				NewCamerManager.getInstance().updateRecordType(type);
				NewCamerManager.getInstance().showRecordType();
			}else if (intent.getAction().equals("com.cu2.RET_SET_RECORD_TYPE")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					NewCamerManager.getInstance().updateRecordType(NewCamerManager.getInstance().cur_modify_record_type);
					NewCamerManager.getInstance().showRecordType();
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().showRecordType();
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_RECORD_TIME")) {
				// 0, 1 and 2 check the first, second or third time radio. The radios the click
				// disabled are then enabled again, whatever the value.
				int time = intent.getIntExtra("time", -1);
				if(time == 0){
					NewCamerManager.getInstance().radio_one_time.setChecked(true);
				}else if(time == 1){
					NewCamerManager.getInstance().radio_two_time.setChecked(true);
				}else if(time == 2){
					NewCamerManager.getInstance().radio_three_time.setChecked(true);
				}
				NewCamerManager.getInstance().radio_one_time.setEnabled(true);
				NewCamerManager.getInstance().radio_two_time.setEnabled(true);
				NewCamerManager.getInstance().radio_three_time.setEnabled(true);
				NewCamerManager.getInstance().progressBar_record_time.setVisibility(View.GONE);
			}else if (intent.getAction().equals("com.cu2.RET_SET_RECORD_TIME")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					if(NewCamerManager.getInstance().cur_modify_record_time == 0){
						NewCamerManager.getInstance().radio_one_time.setChecked(true);
					}else if(NewCamerManager.getInstance().cur_modify_record_time == 1){
						NewCamerManager.getInstance().radio_two_time.setChecked(true);
					}else if(NewCamerManager.getInstance().cur_modify_record_time == 2){
						NewCamerManager.getInstance().radio_three_time.setChecked(true);
					}
					NewCamerManager.getInstance().radio_one_time.setEnabled(true);
					NewCamerManager.getInstance().radio_two_time.setEnabled(true);
					NewCamerManager.getInstance().radio_three_time.setEnabled(true);
					NewCamerManager.getInstance().progressBar_record_time.setVisibility(View.GONE);
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().radio_one_time.setEnabled(true);
					NewCamerManager.getInstance().radio_two_time.setEnabled(true);
					NewCamerManager.getInstance().radio_three_time.setEnabled(true);
					NewCamerManager.getInstance().progressBar_record_time.setVisibility(View.GONE);
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_RECORD_PLAN_TIME")) {
				// The plan time arrives as a ready-made string and is shown as is.
				String time = intent.getStringExtra("time");
				NewCamerManager.getInstance().time_text1.setText(time);
				NewCamerManager.getInstance().change_plan_time.setEnabled(true);
				NewCamerManager.getInstance().progressBar_plan_time.setVisibility(View.GONE);
				NewCamerManager.getInstance().time_text1.setVisibility(View.VISIBLE);
			}else if (intent.getAction().equals("com.cu2.RET_SET_RECORD_PLAN_TIME")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					// Shows the string that was sent, built by Utils.convertPlanTime in the
					// change_plan_time click.
					NewCamerManager.getInstance().time_text1.setText(NewCamerManager.getInstance().cur_modify_plan_time);
					NewCamerManager.getInstance().change_plan_time.setEnabled(true);
					NewCamerManager.getInstance().progressBar_plan_time.setVisibility(View.GONE);
					NewCamerManager.getInstance().time_text1.setVisibility(View.VISIBLE);
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().change_plan_time.setEnabled(true);
					NewCamerManager.getInstance().progressBar_plan_time.setVisibility(View.GONE);
					NewCamerManager.getInstance().time_text1.setVisibility(View.VISIBLE);
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_RECORD_TYPE")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set npc settings record type");
					// Resends the stored record type; the record time and plan time branches below
					// do the same with their stored values.
					P2PHandler.getInstance().setRecordType(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_record_type);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_RECORD_TIME")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set npc settings record time");
					P2PHandler.getInstance().setRecordTime(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_record_time);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_RECORD_PLAN_TIME")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set npc settings record plan time");
					P2PHandler.getInstance().setRecordPlanTime(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_plan_time);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_REMOTE_RECORD")) {
				// Hides the progress bar that the change_record click showed, and syncs
				// last_record through updateRecord.
				int state = intent.getIntExtra("state", -1);
				NewCamerManager.getInstance().progressBar_record.setVisibility(View.GONE);
				NewCamerManager.getInstance().record_img.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().updateRecord(state);
			}else if (intent.getAction().equals("com.cu2.RET_SET_REMOTE_RECORD")) {
				int state = intent.getIntExtra("state", -1);
				// The set reply is not applied directly: all settings are fetched again, and
				// RET_GET_REMOTE_RECORD then updates the switch.
				P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_REMOTE_RECORD")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set remote record");
					P2PHandler.getInstance().setRemoteRecord(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().last_modify_record);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_VIDEO_FORMAT")) {
				// Type 1 checks radio_one and type 0 checks radio_two, the same mapping the radio
				// click handlers send.
				int type = intent.getIntExtra("type", -1);
				if(type == 1){
					NewCamerManager.getInstance().radio_one.setChecked(true);
				}else if(type == 0){
					NewCamerManager.getInstance().radio_two.setChecked(true);
				}
				NewCamerManager.getInstance().showVideoFormat();
				NewCamerManager.getInstance().radio_one.setEnabled(true);
				NewCamerManager.getInstance().radio_two.setEnabled(true);
			}else if (intent.getAction().equals("com.cu2.RET_SET_VIDEO_FORMAT")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					if(NewCamerManager.getInstance().cur_modify_video_format == 1){
						NewCamerManager.getInstance().radio_one.setChecked(true);
					}else if(NewCamerManager.getInstance().cur_modify_video_format == 0){
						NewCamerManager.getInstance().radio_two.setChecked(true);
					}
					NewCamerManager.getInstance().showVideoFormat();
					NewCamerManager.getInstance().radio_one.setEnabled(true);
					NewCamerManager.getInstance().radio_two.setEnabled(true);
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().showVideoFormat();
					NewCamerManager.getInstance().radio_one.setEnabled(true);
					NewCamerManager.getInstance().radio_two.setEnabled(true);
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_VIDEO_VOLUME")) {
				// A missing value defaults to 0.
				int value = intent.getIntExtra("value", 0);
				NewCamerManager.getInstance().seek_volume.setProgress(value);
				NewCamerManager.getInstance().seek_volume.setEnabled(true);
				NewCamerManager.getInstance().showVideoVolume();
			}else if (intent.getAction().equals("com.cu2.RET_SET_VIDEO_VOLUME")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					// Applies the stored value, because the reply carries only a result.
					NewCamerManager.getInstance().seek_volume.setProgress(NewCamerManager.getInstance().cur_modify_video_volume);
					NewCamerManager.getInstance().seek_volume.setEnabled(true);
					NewCamerManager.getInstance().showVideoVolume();
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().seek_volume.setEnabled(true);
					NewCamerManager.getInstance().showVideoVolume();
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_NPC_SETTINGS")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:get npc settings");
					P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_VIDEO_FORMAT")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set npc settings video format");
					// The resend goes through switchVideoFormat, so it runs on a new DelayThread
					// like the first send.
					NewCamerManager.getInstance().switchVideoFormat(NewCamerManager.getInstance().cur_modify_video_format);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_VIDEO_VOLUME")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}else if(result==9998){
					Log.e("my", "net error resend:set npc settings video volume");
					NewCamerManager.getInstance().switchVideoVolume(NewCamerManager.getInstance().cur_modify_video_volume);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_IMAGE_REVERSE")) {
				// Type 0 (off) stores isOpenReverse = true and type 1 stores false, so the next
				// click sends the opposite of the current state.
				int type = intent.getIntExtra("type", -1);
				if(type == 0){
					NewCamerManager.getInstance().layout_reverse.setVisibility(View.VISIBLE);
					NewCamerManager.getInstance().showImageview_image_reverse();
					NewCamerManager.getInstance().img_image_reverse.setBackgroundResource(R.drawable.ic_checkbox_off);
					NewCamerManager.getInstance().isOpenReverse = true;
				}else if(type == 1){
					NewCamerManager.getInstance().layout_reverse.setVisibility(View.VISIBLE);
					NewCamerManager.getInstance().showImageview_image_reverse();
					NewCamerManager.getInstance().img_image_reverse.setBackgroundResource(R.drawable.ic_checkbox_on);
					NewCamerManager.getInstance().isOpenReverse = false;
				}
			}else if (intent.getAction().equals("com.cu2.ACK_VRET_SET_IMAGEREVERSE")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9998) {
					if(NewCamerManager.getInstance().isOpenReverse){
						P2PHandler.getInstance().setImageReverse(itemCamera.getMac(), itemCamera.getF2(),1);
					}else{
						P2PHandler.getInstance().setImageReverse(itemCamera.getMac(), itemCamera.getF2(),0);
					}
				}else  if (result == 9997) {
					// 9997 means the device accepted the change; the flag and icon flip to the new
					// state.
					if(NewCamerManager.getInstance().isOpenReverse){
						NewCamerManager.getInstance().showImageview_image_reverse();
						NewCamerManager.getInstance().img_image_reverse.setBackgroundResource(R.drawable.ic_checkbox_on);
						NewCamerManager.getInstance().isOpenReverse = false;
					}else{
						NewCamerManager.getInstance().showImageview_image_reverse();
						NewCamerManager.getInstance().img_image_reverse.setBackgroundResource(R.drawable.ic_checkbox_off);
						NewCamerManager.getInstance().isOpenReverse = true;
					}
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_TIME")) {
				// The device time arrives as a string. Showing it also enables setting_time, which
				// was disabled at init and by the click.
				String time = intent.getStringExtra("time");
				NewCamerManager.getInstance().time_text.setText(time);
				NewCamerManager.getInstance().progressBar.setVisibility(View.GONE);
				NewCamerManager.getInstance().time_text.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().setting_time.setEnabled(true);
			}else if (intent.getAction().equals("com.cu2.RET_SET_TIME")) {
				int result = intent.getIntExtra("result", -1);
				if (result ==0) {
					// Shows the string that was sent, built by Utils.convertDeviceTime.
					NewCamerManager.getInstance().time_text.setText(NewCamerManager.getInstance().cur_modify_time);
					NewCamerManager.getInstance().progressBar.setVisibility(View.GONE);
					NewCamerManager.getInstance().time_text.setVisibility(View.VISIBLE);
					NewCamerManager.getInstance().setting_time.setEnabled(true);
					T.showShort(mContext, R.string.modify_success);
				}else{
					NewCamerManager.getInstance().progressBar.setVisibility(View.GONE);
					NewCamerManager.getInstance().time_text.setVisibility(View.VISIBLE);
					NewCamerManager.getInstance().setting_time.setEnabled(true);
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_GET_TIME")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}if(result == 9998){
					Log.e("my", "net error resend:get npc time");
					P2PHandler.getInstance().getDeviceTime(itemCamera.getMac(), itemCamera.getF2());
				}
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_TIME")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {//password error
					Intent i = new Intent();
					i.setAction("com.cu2.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				}if(result == 9998){
					Log.e("my", "net error resend:set npc time");
					// Resends cur_modify_time exactly as the setting_time click built it.
					P2PHandler.getInstance().setDeviceTime(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_time);
				}
			}else if (intent.getAction().equals("com.cu2.RET_GET_TIME_ZONE")) {
				// The title row is shown only for a value other than -1. The reported number is
				// used as a wheel index into the -11 to 12 list, so 11 selects 0.
				int timezone = intent.getIntExtra("state", -1);
				if(timezone!=-1)
				NewCamerManager.getInstance().setting_urban_title.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().w_urban.setCurrentItem(timezone);
			}else if (intent.getAction().equals("com.cu2.ACK_RET_SET_TIME_ZONE")) {
				int state = intent.getIntExtra("state", -1);
				// 9997 confirms the new zone, and the device time is fetched again.
				if(state==9997){
					T.showShort(mContext, R.string.timezone_success);
					P2PHandler.getInstance().getDeviceTime(itemCamera.getMac(), itemCamera.getF2());
				}
				
			}else if (intent.getAction().equals("com.cu2.ACK_RET_CHECK_PASSWORD")) {
				// Every ack closes the loading dialog. The result is acted on only while
				// CameraFramgent reports itself active and the user has not cancelled.
				if (NewCamerManager.getInstance().dialog != null) {
					NewCamerManager.getInstance().dialog.dismiss();
				}
				if (CameraFramgent.isActive) {
					int result =intent.getIntExtra("result", -1);
					if(!isCancelLoading){
						// Only this code builds the settings dialog. 9996 is reported as
						// insufficient permissions.
						if (result == 9997) {//password correct
							if (NewCamerManager.getInstance().dialog != null && NewCamerManager.getInstance().dialog.isShowing()) {
								NewCamerManager.getInstance().dialog.dismiss();
								NewCamerManager.getInstance().dialog = null;
							}
							NewCamerManager.getInstance().showCameraSettingDialog();
						}else if (result == 9999) {//password error
							if (NewCamerManager.getInstance().dialog != null && NewCamerManager.getInstance().dialog.isShowing()) {
								NewCamerManager.getInstance().dialog.dismiss();
								NewCamerManager.getInstance().dialog = null;
							}
							T.showShort(mContext, R.string.password_error);
						}else if (result == 9998) {//net error
							T.showShort(mContext, "网络错误,连接失败..");
						}else if (result == 9996) {
							if (NewCamerManager.getInstance().dialog != null && NewCamerManager.getInstance().dialog.isShowing()) {
								NewCamerManager.getInstance().dialog.dismiss();
								NewCamerManager.getInstance().dialog = null;
							}
							T.showShort(mContext, R.string.insufficient_permissions);
						}
					}
				}
			}
	 }
	 
	 /**
	  * Lit key: the item holds a learned code, so tapping asks to clear it. Null keys from indexes
	  * outside the grid are ignored.
	  */
	 public void lightButton(final int i, final int j) {
			TextView text = getKeyBoard(i, j);
			if (text != null) {
				text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clear(i,j);
					}
				});
				text.setBackgroundResource(R.drawable.button_bg_dialog_ok);
				text.setTextColor(mContext.getResources().getColor(
						R.color.text_color_black));
			}
		}
		
		/**
		 * Gray key: the item is empty, so tapping asks to learn a code into it.
		 */
		public void grayButton(final int i, final int j) {
			TextView text = getKeyBoard(i, j);
			if (text != null) {
				text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						study(i,j);
					}
				});
				text.setBackgroundResource(R.drawable.button_bg_dialog_cancel);
				text.setTextColor(mContext.getResources().getColor(
						R.color.text_color_gray));
			}
		}
		
		/**
		 * Collapses a group's content from a background thread that posts heights to mHandler
		 * every 20 ms, then rebinds the bar's click to expandItem. getIsActive blocks a second
		 * animation for the same group.
		 */
		public void shrinkItem(final int i){
			if(getIsActive(i)==false){
				setActive(i,true);
				new   Thread(){
					public void run() {
						int viewHeight = (int) mContext.getResources().getDimension(R.dimen.defen_area_expand_view_height);
						// Steps of 10 pixels: with a height of 100, the thread posts 90, 80, ...
						// 0, ten messages over about 200 ms.
						while (viewHeight > 0) {
							viewHeight  = viewHeight - 10;
							Message msg = new Message();
							msg.what = EXPAND_OR_SHRINK;
							msg.arg1 = i;
							msg.arg2 = viewHeight;
							mHandler.sendMessage(msg);
							Utils.sleepThread(20L);
						}
						// Sent after the last step, so the handler can give the last group its
						// bottom background.
						Message msg = new Message();
						msg.what = END_EXPAND_OR_SHRINK;
						msg.arg1 = i;
						mHandler.sendMessage(msg);
						// Frees the group for the next animation; the listener set next makes the
						// following tap expand it.
						setActive(i,false);
						RelativeLayout bar = getBar(i);
						bar.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								expandItem(i);
							}
						});
					}
				}.start();
			}
		}
		
		/**
		 * Opens a group's content the same way, counting up from 0 in steps of 10. It then rebinds
		 * the bar's click to shrinkItem, so the bar alternates between the two.
		 */
		public void expandItem(final int i){
			if(getIsActive(i)==false){
				setActive(i,true);
				final RelativeLayout item = getBar(i);
				// Before opening, the last group's bar gets the center background;
				// END_EXPAND_OR_SHRINK restores the bottom one after a collapse.
				if(i==8){
					item.setBackgroundResource(R.drawable.tiao_bg_center);
				}
				new   Thread(){
					public void run() {
						int viewHeight = (int) mContext.getResources().getDimension(R.dimen.defen_area_expand_view_height);
						int viewMargin = 0;
						// The last posted height is the first multiple of 10 not below the
						// dimension; for 95, the steps are 10, 20, ... 100.
						while (viewMargin<viewHeight) {
							viewMargin  =viewMargin + 10;
							Message msg = new Message();
							msg.what = EXPAND_OR_SHRINK;
							msg.arg1 = i;
							msg.arg2 = viewMargin;
							mHandler.sendMessage(msg);
							Utils.sleepThread(20L);
						}
						setActive(i,false);
						item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								shrinkItem(i);
							}
						});
					}
				}.start();
			}
		}
		
		/**
		 * Called once the defence data has arrived. It hides the nine progress bars and gives each
		 * group bar a tap that expands it and a long press that offers to clear the whole group.
		 */
		public void showDefence_area1(){
			progressBar_defence_area1.setVisibility(View.GONE);
			progressBar_defence_area2.setVisibility(View.GONE);
			progressBar_defence_area3.setVisibility(View.GONE);
			progressBar_defence_area4.setVisibility(View.GONE);
			progressBar_defence_area5.setVisibility(View.GONE);
			progressBar_defence_area6.setVisibility(View.GONE);
			progressBar_defence_area7.setVisibility(View.GONE);
			progressBar_defence_area8.setVisibility(View.GONE);
			progressBar_defence_area9.setVisibility(View.GONE);
			
			for (int i = 0; i < 9; i++) {
				RelativeLayout text = getBar(i);
				// A final copy of i, because anonymous listeners can capture only final locals.
				final int group = i;
				text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						expandItem(group);
					}
				});
				
				text.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						NormalDialog dialog = new NormalDialog(mContext,
								mContext.getResources().getString(R.string.clear_code),
								mContext.getResources().getString(R.string.clear_code_prompt),
								mContext.getResources().getString(R.string.ensure),
								mContext.getResources().getString(R.string.cancel));
						dialog.setOnButtonOkListener(new OnButtonOkListener() {
							@Override
							public void onClick() {
								if(dialog_loading==null){
									dialog_loading = new NormalDialog(mContext, mContext.getResources().getString(R.string.clearing), "", "", "");
									dialog_loading.setStyle(2);
								}
								dialog_loading.showDialog();
								// Type 2 marks a group clear; the RET_CLEAR_DEFENCE_AREA reply
								// grays all eight keys of current_group.
								current_group = group;
								current_type1 = 2;
								P2PHandler.getInstance().clearDefenceAreaState(CameraFramgent.itemCamera.getMac(), CameraFramgent.itemCamera.getF2(), group);
							}
						});
						dialog.showNormalDialog();
						dialog.setCanceledOnTouchOutside(false);
						// Returning false leaves the long press unconsumed, so Android can also
						// run the bar's click listener when the press is released.
						return false;
					}
				});
			}
			
		}
		
		
		/**
		 * After confirmation, asks the device to learn a code into one item with state 0.
		 * current_type1 0 tells the RET_SET_DEFENCE_AREA reply to light the key.
		 */
		public void study(final int group,final int item){
			NormalDialog dialog = new NormalDialog(mContext,
					mContext.getResources().getString(R.string.learing_code),
					mContext.getResources().getString(R.string.learing_code_prompt),
					mContext.getResources().getString(R.string.ensure),
					mContext.getResources().getString(R.string.cancel));
			dialog.setOnButtonOkListener(new OnButtonOkListener() {
				@Override
				public void onClick() {
					if(dialog_loading==null){
						dialog_loading = new NormalDialog(mContext, mContext.getResources().getString(R.string.studying), "", "", "");
						dialog_loading.setStyle(2);
					}
					dialog_loading.showDialog();
					
					current_type1 = 0;
					current_group = group;
					current_item = item;
					P2PHandler.getInstance().setDefenceAreaState(CameraFramgent.itemCamera.getMac(), CameraFramgent.itemCamera.getF2(),group, item, 0);
				}
			});
			dialog.showNormalDialog();
			dialog.setCanceledOnTouchOutside(false);
		}
		
		/**
		 * Counterpart of study that sends state 1; current_type1 1 makes a successful reply gray
		 * the key.
		 */
		public void clear(final int group,final int item){
			NormalDialog dialog = new NormalDialog(mContext,
					mContext.getResources().getString(R.string.clear_code),
					mContext.getResources().getString(R.string.clear_code_prompt),
					mContext.getResources().getString(R.string.ensure),
					mContext.getResources().getString(R.string.cancel));
			dialog.setOnButtonOkListener(new OnButtonOkListener() {
				@Override
				public void onClick() {
					if(dialog_loading==null){
						dialog_loading = new NormalDialog(mContext, mContext.getResources().getString(R.string.clearing), "", "", "");
						dialog_loading.setStyle(2);
					}
					dialog_loading.showDialog();
					current_type1 = 1;
					current_group = group;
					current_item = item;
					P2PHandler.getInstance().setDefenceAreaState(CameraFramgent.itemCamera.getMac(), CameraFramgent.itemCamera.getF2(), group,item, 1);
				}
			});
			dialog.showNormalDialog();
			dialog.setCanceledOnTouchOutside(false);
		}
		
		/**
		 * Index 0 to 8 maps to the group bar; any other index returns null.
		 */
		public RelativeLayout getBar(int i){
			RelativeLayout bar = null;
			switch (i) {
			case 0:
				bar = change_defence_area1;
				break;
			case 1:
				bar = change_defence_area2;
				break;
			case 2:
				bar = change_defence_area3;
				break;
			case 3:
				bar = change_defence_area4;
				break;
			case 4:
				bar = change_defence_area5;
				break;
			case 5:
				bar = change_defence_area6;
				break;
			case 6:
				bar = change_defence_area7;
				break;
			case 7:
				bar = change_defence_area8;
				break;
			case 8:
				bar = change_defence_area9;
				break;
			default:
				break;
			}
			return bar;
		}
		
		/**
		 * Same mapping for the collapsible content layouts; any other index returns null.
		 */
		public LinearLayout getContent(int i){
			LinearLayout content = null;
			switch (i) {
			case 0:
				content = defence_area_content1;
				break;
			case 1:
				content = defence_area_content2;
				break;
			case 2:
				content = defence_area_content3;
				break;
			case 3:
				content = defence_area_content4;
				break;
			case 4:
				content = defence_area_content5;
				break;
			case 5:
				content = defence_area_content6;
				break;
			case 6:
				content = defence_area_content7;
				break;
			case 7:
				content = defence_area_content8;
				break;
			case 8:
				content = defence_area_content9;
				break;
			default:
				break;
			}
			return content;
		}
		
		
		/**
		 * Group i (0 to 8) and item j (0 to 7) select a key; for example, (3, 5) gives four6.
		 * Out-of-range indexes return null.
		 */
		public TextView getKeyBoard(int i,int j){
			TextView text = null;
			switch (i) {
			case 0:
				if(j==0){
					text = one1;
				}else if(j==1){
					text = one2;
				}else if(j==2){
					text = one3;
				}else if(j==3){
					text = one4;
				}else if(j==4){
					text = one5;
				}else if(j==5){
					text = one6;
				}else if(j==6){
					text = one7;
				}else if(j==7){
					text = one8;
				}
				break;
			case 1:
				if(j==0){
					text = two1;
				}else if(j==1){
					text = two2;
				}else if(j==2){
					text = two3;
				}else if(j==3){
					text = two4;
				}else if(j==4){
					text = two5;
				}else if(j==5){
					text = two6;
				}else if(j==6){
					text = two7;
				}else if(j==7){
					text = two8;
				}
				break;
			case 2:
				if(j==0){
					text = three1;
				}else if(j==1){
					text = three2;
				}else if(j==2){
					text = three3;
				}else if(j==3){
					text = three4;
				}else if(j==4){
					text = three5;
				}else if(j==5){
					text = three6;
				}else if(j==6){
					text = three7;
				}else if(j==7){
					text = three8;
				}
				break;
			case 3:
				if(j==0){
					text = four1;
				}else if(j==1){
					text = four2;
				}else if(j==2){
					text = four3;
				}else if(j==3){
					text = four4;
				}else if(j==4){
					text = four5;
				}else if(j==5){
					text = four6;
				}else if(j==6){
					text = four7;
				}else if(j==7){
					text = four8;
				}
				break;
			case 4:
				if(j==0){
					text = five1;
				}else if(j==1){
					text = five2;
				}else if(j==2){
					text = five3;
				}else if(j==3){
					text = five4;
				}else if(j==4){
					text = five5;
				}else if(j==5){
					text = five6;
				}else if(j==6){
					text = five7;
				}else if(j==7){
					text = five8;
				}
				break;
			case 5:
				if(j==0){
					text = six1;
				}else if(j==1){
					text = six2;
				}else if(j==2){
					text = six3;
				}else if(j==3){
					text = six4;
				}else if(j==4){
					text = six5;
				}else if(j==5){
					text = six6;
				}else if(j==6){
					text = six7;
				}else if(j==7){
					text = six8;
				}
				break;
			case 6:
				if(j==0){
					text = seven1;
				}else if(j==1){
					text = seven2;
				}else if(j==2){
					text = seven3;
				}else if(j==3){
					text = seven4;
				}else if(j==4){
					text = seven5;
				}else if(j==5){
					text = seven6;
				}else if(j==6){
					text = seven7;
				}else if(j==7){
					text = seven8;
				}
				break;
			case 7:
				if(j==0){
					text = eight1;
				}else if(j==1){
					text = eight2;
				}else if(j==2){
					text = eight3;
				}else if(j==3){
					text = eight4;
				}else if(j==4){
					text = eight5;
				}else if(j==5){
					text = eight6;
				}else if(j==6){
					text = eight7;
				}else if(j==7){
					text = eight8;
				}
				break;
			case 8:
				if(j==0){
					text = nine1;
				}else if(j==1){
					text = nine2;
				}else if(j==2){
					text = nine3;
				}else if(j==3){
					text = nine4;
				}else if(j==4){
					text = nine5;
				}else if(j==5){
					text = nine6;
				}else if(j==6){
					text = nine7;
				}else if(j==7){
					text = nine8;
				}
				break;
			default:
				break;
			}
			return text;
		}
		
		
		/**
		 * Out-of-range indexes report true (busy), so expandItem and shrinkItem do nothing for
		 * them.
		 */
		public boolean getIsActive(int i){
			boolean isActive = true;
			switch (i) {
			case 0:
				isActive = is_one_active;
				break;
			case 1:
				isActive = is_two_active;
				break;
			
			case 2:
				isActive = is_three_active;
				break;
			case 3:
				isActive = is_four_active;
				break;
			
			case 4:
				isActive = is_five_active;
				break;
			case 5:
				isActive = is_six_active;
				break;
			
			case 6:
				isActive = is_seven_active;
				break;
			case 7:
				isActive = is_eight_active;
				break;
			
			case 8:
				isActive = is_nine_active;
				break;
			}
			return isActive;
		}
		
		/**
		 * Indexes outside 0 to 8 are ignored.
		 */
		public void setActive(int i,boolean bool){
			switch (i) {
			case 0:
				is_one_active = bool;
				break;
			case 1:
				is_two_active = bool;
				break;
			
			case 2:
				is_three_active = bool;
				break;
			case 3:
				is_four_active = bool;
				break;
			
			case 4:
				is_five_active = bool;
				break;
			case 5:
				is_six_active = bool;
				break;
			
			case 6:
				is_seven_active = bool;
				break;
			case 7:
				is_eight_active = bool;
				break;
			
			case 8:
				is_nine_active = bool;
				break;
			}
		}
		
		
//更改管理员密码
		public void initMadminpwdCompent(CustomDialog cameraSettingDialog){
		    // Masks the three admin password fields; cameraSave reads their text when saveTag is
		    // 1.
		    old_pwd = (EditText) cameraSettingDialog.findViewById(R.id.old_pwd);
		    new_pwd = (EditText) cameraSettingDialog.findViewById(R.id.new_pwd);
		    re_new_pwd = (EditText) cameraSettingDialog.findViewById(R.id.re_new_pwd);	
		    old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    re_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
//更改访客密码
		public void initMvisitComponent(CustomDialog cameraSettingDialog){
			// Visitor password field, read by cameraSave when saveTag is 2.
			et_pwd = (EditText) cameraSettingDialog.findViewById(R.id.et_pwd);
		}
//更改报警邮箱
		public void initMAlarmEmailCompent(CustomDialog cameraSettingDialog){
			// Prefills the email editor with the shown address, unless email_text holds the
			// unbound label in English or Chinese. email_name must already be set, as the
			// change_email click does before calling this.
			mEmail = (EditText)cameraSettingDialog.findViewById(R.id.email);
			if(email_name.equals("Unbound")||email_name.equals("未绑定")){
				
			}else{
				mEmail.setText(email_name);
			}
		}
		
		public void setItemCamera(Device itemCamera){
			this.itemCamera = itemCamera;
		}
		
		public void setContext(Context context){
			this.mContext = context;
			
		}
		
		/**
		 * Single dispatcher for every clickable widget. Opening a panel sets setTag, hides the
		 * main panel, shows progress views and requests that panel's values; the replies reach
		 * receiver. Toggle rows send the opposite of the current state and keep the sent value for
		 * the reply and any resend.
		 */
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.add_alarm_item:
				// An empty list, or one holding only the "0" placeholder, means no account is
				// bound, so the push account screen is not opened.
				if(last_bind_data.length<=0||(last_bind_data[0].equals("0")&&last_bind_data.length==1)){
					T.showShort(mContext, R.string.no_alarm_account);
				}else{
					Intent it = new Intent(mContext, AlarmPushAccountActivity.class);
					it.putExtra("contactId", itemCamera.getMac());
					it.putExtra("contactPassword", itemCamera.getF2());
					// Started from the application's current activity rather than from mContext.
					SmartHomeApplication.getInstance().getCurrentActivity().startActivity(it);
				}
				break;
			// Requests both the device time and the full settings; the time arrives as
			// RET_GET_TIME.
			case R.id.time_control:
				setTag = 1;
				NewCamerManager.getInstance().cameraSettingTitle.setText("时间设置");
				P2PHandler.getInstance().getDeviceTime(itemCamera.getMac(), itemCamera.getF2());
				P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				cameraSettingDialog.findViewById(R.id.camera_timeset).setVisibility(View.VISIBLE);
				break;
			// Puts format, volume and image reverse into their progress state before requesting
			// settings, so the replies can restore them.
			case R.id.video_control:
				NewCamerManager.getInstance().cameraSettingTitle.setText("媒体设置");
				setTag = 2;
				showProgress_video_format();
				showProgress_volume();
				showProgress_image_reverse();
				P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				cameraSettingDialog.findViewById(R.id.camera_videoset).setVisibility(View.VISIBLE);
				break;
			case R.id.security_control:
				NewCamerManager.getInstance().cameraSettingTitle.setText("安全设置");
				setTag = 3;
				P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.VISIBLE);
				break;
			case R.id.net_control:
				NewCamerManager.getInstance().cameraSettingTitle.setText("网络设置");
				setTag =4;
				showProgress_net_type();
				P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				cameraSettingDialog.findViewById(R.id.camera_netset).setVisibility(View.VISIBLE);
				break;
			// The alarm panel needs three requests: the general settings, the bound alarm ids and
			// the alarm email.
			case R.id.alarm_control:
				NewCamerManager.getInstance().cameraSettingTitle.setText("报警设置");
				setTag = 5;
				NewCamerManager.getInstance().showProgress();
				NewCamerManager.getInstance().showProgress_motion();
				NewCamerManager.getInstance().showProgress_email();
				P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				P2PHandler.getInstance().getBindAlarmId(itemCamera.getMac(), itemCamera.getF2());
				P2PHandler.getInstance().getAlarmEmail(itemCamera.getMac(), itemCamera.getF2());
				cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				cameraSettingDialog.findViewById(R.id.camera_alarmset).setVisibility(View.VISIBLE);
				break;
			case R.id.record_control:
				NewCamerManager.getInstance().cameraSettingTitle.setText("录像设置");
				setTag = 6;
				showProgress_record_type();
				P2PHandler.getInstance().getNpcSettings(itemCamera.getMac(), itemCamera.getF2());
				cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				cameraSettingDialog.findViewById(R.id.camera_recordset).setVisibility(View.VISIBLE);
				break;
				
			// The defence data arrives as RET_GET_DEFENCE_AREA, which fills the key grid.
			case R.id.defenceArea_control:
				NewCamerManager.getInstance().cameraSettingTitle.setText("防区设置");
				setTag = 7;
				P2PHandler.getInstance().getDefenceArea(itemCamera.getMac(), itemCamera.getF2());
				cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
				cameraSettingDialog.findViewById(R.id.camera_defenceset).setVisibility(View.VISIBLE);
				break;
			// Opens the update screen, with the device passed as the "contact" extra.
			case R.id.check_device_update:
				Intent check_update = new Intent(mContext, DeviceUpdateActivity.class);
				check_update.putExtra("contact", itemCamera);
				mContext.startActivity(check_update);
				break;
			case R.id.cameraBack:
				// On the main panel, back closes the dialog. Inside a panel it returns to the main
				// panel; from an editor it returns to the editor's parent panel.
				if (setTag == 0) {
					if (cameraSettingDialog != null && cameraSettingDialog.isShowing()) {
						cameraSettingDialog.dismiss();
					}
				} else {
					NewCamerManager.getInstance().cameraSettingTitle.setText("摄像头设置");
					NewCamerManager.getInstance().setSave.setVisibility(View.GONE);
					cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.VISIBLE);
					switch (setTag) {
					case 1:
						cameraSettingDialog.findViewById(R.id.camera_timeset).setVisibility(View.GONE);
						break;
					case 2:
						cameraSettingDialog.findViewById(R.id.camera_videoset).setVisibility(View.GONE);
						break;
					case 3:
						cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.GONE);
						// From an editor, the parent panel is shown again and the main panel
						// hidden. With setTag 3 and saveTag 1, the title becomes the security
						// title, saveTag goes to 0 and setTag stays 3, so the next back reaches
						// the main panel.
						if(saveTag == 1){
							NewCamerManager.getInstance().cameraSettingTitle.setText("安全设置");
							cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.VISIBLE);
							cameraSettingDialog.findViewById(R.id.camera_Madminpwd).setVisibility(View.GONE);
							cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
							saveTag = 0 ;
						}else if(saveTag == 2){
							NewCamerManager.getInstance().cameraSettingTitle.setText("安全设置");
							cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.VISIBLE);
							cameraSettingDialog.findViewById(R.id.camera_Mvisitpwd).setVisibility(View.GONE);
							cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
							saveTag = 0 ;
						}
						break;
					case 4:
						cameraSettingDialog.findViewById(R.id.camera_netset).setVisibility(View.GONE);
						break;
					case 5:
						cameraSettingDialog.findViewById(R.id.camera_alarmset).setVisibility(View.GONE);
			        if(saveTag ==3){
						NewCamerManager.getInstance().cameraSettingTitle.setText("报警设置");
						cameraSettingDialog.findViewById(R.id.camera_alarmset).setVisibility(View.VISIBLE);
						cameraSettingDialog.findViewById(R.id.camera_MAlarmEmail).setVisibility(View.GONE);
						cameraSettingDialog.findViewById(R.id.camera_mainset).setVisibility(View.GONE);
						saveTag = 0;
					}
						break;
					case 6:
						cameraSettingDialog.findViewById(R.id.camera_recordset).setVisibility(View.GONE);
						break;
						
					case 7:
						cameraSettingDialog.findViewById(R.id.camera_defenceset).setVisibility(View.GONE);
						break;
						
					default:
						break;
					}
					// setTag is cleared only when the main panel ended up visible, so leaving an
					// editor keeps the panel tag for the next back.
					if (cameraSettingDialog.findViewById(R.id.camera_mainset).getVisibility() == View.VISIBLE) setTag = 0;

				}
				break;
			// Acts only while an editor is open: admin password (setTag 3, saveTag 1), visitor
			// password (3, 2) or alarm email (5, 3).
			case R.id.cameraSave:
				if ((setTag == 3)&&(saveTag == 1)) {
					password_old = old_pwd.getText().toString();
					password_new = new_pwd.getText().toString();
					password_re_new = re_new_pwd.getText().toString();
					// Checks, in order: the old password is present and at most 10 characters; the
					// new password is present, at most 10 characters, all digits and does not
					// start with '0'; the confirmation is present and equal. "0123" fails the
					// digit rule; "1234" passes.
					if ("".equals(password_old.trim())) {
						T.showShort(mContext, R.string.input_old_device_pwd);
					} else if (password_old.length() > 10) {
						T.showShort(mContext, R.string.old_pwd_too_long);
					} else if ("".equals(password_new.trim())) {
						T.showShort(mContext, R.string.input_new_device_pwd);
					} else if (password_new.length() > 10) {
						T.showShort(mContext, R.string.new_pwd_too_long);
					} else if (!(Utils.isNumeric(password_new)&&password_new.charAt(0) != '0')) {//首個字符不爲0
						T.showShort(mContext, R.string.contact_pwd_must_digit);
					} else if ("".equals(password_re_new.trim())) {
						T.showShort(mContext, R.string.input_re_new_device_pwd);
					}else if(!password_re_new.equals(password_new)){
						T.showShort(mContext, R.string.pwd_inconsistence);
					}else {
						if (dialog1 == null) {
							dialog1 = new NormalDialog(mContext, mContext.getResources().getString(R.string.verification), "", "", "");
							dialog1.setStyle(2);
						}
						dialog1.showDialog();
						// The old password typed here, not the stored one, authorises the change.
						// The RET_SET_DEVICE_PASSWORD reply then stores password_new in the
						// device.
						P2PHandler.getInstance().setDevicePassword(itemCamera.getMac(),password_old, password_new);
					}
				}else if((setTag == 3)&&(saveTag == 2)){
					String visitor_password = et_pwd.getText().toString();
					if ("".equals(visitor_password.trim())) {
						T.showShort(mContext, R.string.input_visitor_pwd);
					} else if (visitor_password.length() > 10) {
						T.showShort(mContext, R.string.visitor_pwd_to_long);
					} else if (!(Utils.isNumeric(visitor_password)&&visitor_password.charAt(0) != '0')) {
						T.showShort(mContext, R.string.visitor_pwd_must_digit);
					} else {
						if (dialog2 == null) {
							dialog2 = new NormalDialog(mContext, mContext.getResources().getString(R.string.verification), "", "", "");
							dialog2.setStyle(2);
						}
						dialog2.showDialog();
						P2PHandler.getInstance().setDeviceVisitorPassword(itemCamera.getMac(), itemCamera.getF2(), visitor_password);
					}
				}else if((setTag == 5)&&(saveTag == 3)){
					email = mEmail.getText().toString();
					// A blank address sends "0" to unbind, without a progress dialog.
					if ("".equals(email.trim())) {
						P2PHandler.getInstance().setAlarmEmail(itemCamera.getMac(), itemCamera.getF2(),"0");
					} else if (email.length() > 31||email.length() < 5) {
						T.showShort(mContext, R.string.email_too_long);
					} else {
						if (dialog3 == null) {
							dialog3 = new NormalDialog(mContext, mContext.getResources().getString(R.string.verification), "", "", "");
							dialog3.setStyle(2);
						}
						dialog3.showDialog();
						P2PHandler.getInstance().setAlarmEmail(itemCamera.getMac(), itemCamera.getF2(), email);
					}
				}
				break;
			// Adds or removes this app's account id in the device's alarm bind list, depending on
			// isReceiveAlarm.
			case R.id.layout_alarm_switch:
				showProgress_receive_alarm();
				if(isReceiveAlarm){
					// Adding is refused once the list already holds max_alarm_count ids.
					if(last_bind_data.length>=max_alarm_count){
						T.showShort(mContext, R.string.alarm_push_limit);
						showImageview_receive_alarm();
					}else{
						// Copies the list and appends NpcCommon.mThreeNum: {"A"} becomes {"A", own
						// id}, sent with count 2.
						new_data = new String[last_bind_data.length+1];
						for (int i = 0; i < last_bind_data.length; i++) {
							new_data[i] = last_bind_data[i];
						}
						new_data[new_data.length-1] = NpcCommon.mThreeNum;
						P2PHandler.getInstance().setBindAlarmId(itemCamera.getMac(), itemCamera.getF2(), new_data.length, new_data);
					}
				}else{
					// Copies every id except this account's into an array one shorter: {"A", own
					// id} becomes {"A"}.
					new_data = new String[last_bind_data.length-1];
					int count = 0;
					for (int i = 0; i < last_bind_data.length; i++) {
						if(!last_bind_data[i].equals(NpcCommon.mThreeNum)){
							new_data[count] = last_bind_data[i];
							count ++;
						}
					}
					// An emptied list is sent as the single placeholder "0", so {own id} becomes
					// {"0"}.
					if(new_data.length == 0){
						new_data = new String[1];
						new_data[0] = "0";
					}
					
					P2PHandler.getInstance().setBindAlarmId(itemCamera.getMac(), itemCamera.getF2(), new_data.length, new_data);
				}
				break;
			// Opens the email editor, reading the shown address first so initMAlarmEmailCompent
			// can prefill it.
			case R.id.change_email:
				saveTag = 3;
				NewCamerManager.getInstance().cameraSettingTitle.setText("修改报警邮箱");
				email_name = email_text.getText().toString();
				initMAlarmEmailCompent(cameraSettingDialog);
				NewCamerManager.getInstance().setSave.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.GONE);
				NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_alarmset).setVisibility(View.GONE);
				NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_MAlarmEmail).setVisibility(View.VISIBLE);
				break;
			// Sends 0 when motion detection is on (any nonzero state) and 1 when it is off. The
			// value is kept for the reply and a resend.
			case R.id.change_motion:
				NewCamerManager.getInstance().showProgress_motion();
				if(motion_switch != 0){
					cur_modify_motion_state = 0;
					P2PHandler.getInstance().setMotion(itemCamera.getMac(), itemCamera.getF2(), cur_modify_motion_state);
				}else{
					cur_modify_motion_state = 1;
					P2PHandler.getInstance().setMotion(itemCamera.getMac(), itemCamera.getF2(), cur_modify_motion_state);
				}
				break;
			// Any of the on states 1 to 3 turns the buzzer off; off turns it on with state 1.
			case R.id.change_buzzer:
				NewCamerManager.getInstance().showProgress();
				if(buzzer_switch!=0){
					cur_modify_buzzer_state = 0;
				}else{
					cur_modify_buzzer_state = 1;
				}
				P2PHandler.getInstance().setBuzzer(itemCamera.getMac(), itemCamera.getF2(), cur_modify_buzzer_state);
				break;
			// The duration radios send 1, 2 or 3 directly; updateBuzzer checks the matching radio
			// when the reply succeeds.
			case R.id.radio_one3:
				NewCamerManager.getInstance().showProgress();
				cur_modify_buzzer_state = 1;
				P2PHandler.getInstance().setBuzzer(itemCamera.getMac(), itemCamera.getF2(), cur_modify_buzzer_state);
				break;
			case R.id.radio_two3:
				NewCamerManager.getInstance().showProgress();
				cur_modify_buzzer_state = 2;
				P2PHandler.getInstance().setBuzzer(itemCamera.getMac(), itemCamera.getF2(), cur_modify_buzzer_state);
				break;
			case R.id.radio_three3:
				NewCamerManager.getInstance().showProgress();
				cur_modify_buzzer_state = 3;
				P2PHandler.getInstance().setBuzzer(itemCamera.getMac(), itemCamera.getF2(), cur_modify_buzzer_state);
				break;
			// Sends 1 when current_infrared_state is true, which means the device reported the
			// switch off.
			case R.id.change_pir:
				NewCamerManager.getInstance().showProgress_infrares_switch();
				if(NewCamerManager.getInstance().current_infrared_state){
					modify_infrared_state = 1;
					P2PHandler.getInstance().setInfraredSwitch(itemCamera.getMac(), itemCamera.getF2(), modify_infrared_state);
				}else{
					modify_infrared_state = 0;
					P2PHandler.getInstance().setInfraredSwitch(itemCamera.getMac(), itemCamera.getF2(), modify_infrared_state);
				}
				break;
			// Sends 1 when the flag says the input is off, 0 otherwise; the 9997 ack flips the
			// flag.
			case R.id.alarm_input_switch:
				NewCamerManager.getInstance().showProgress_wired_alarm_input();
				if(isOpenWriedAlarmInput){
					P2PHandler.getInstance().setWiredAlarmInput(itemCamera.getMac(), itemCamera.getF2(), 1);
				}else{
					P2PHandler.getInstance().setWiredAlarmInput(itemCamera.getMac(), itemCamera.getF2(), 0);
				}
			  break;
			case R.id.alarm_out_switch:
				NewCamerManager.getInstance().showProgress_wired_alarm_out();
				if(isOpenWriedAlarmOut){
					P2PHandler.getInstance().setWiredAlarmOut(itemCamera.getMac(), itemCamera.getF2(), 1);
				}else{
					P2PHandler.getInstance().setWiredAlarmOut(itemCamera.getMac(), itemCamera.getF2(), 0);
				}
			  break;
			// Both radios go through changeNetType's confirmation before anything is sent.
			case R.id.radio_one2:
				NewCamerManager.getInstance().changeNetType(0);
				break;
			case R.id.radio_two2:
				NewCamerManager.getInstance().changeNetType(1);
				break;
			// Each record type radio disables all three and shows the progress bar until
			// RET_SET_RECORD_TYPE calls showRecordType.
			case R.id.radio_one1:
				NewCamerManager.getInstance().progressBar_record_type.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().radio_one1.setEnabled(false);
				NewCamerManager.getInstance().radio_two1.setEnabled(false);
				NewCamerManager.getInstance().radio_three.setEnabled(false);
				NewCamerManager.getInstance().cur_modify_record_type = 0;
				P2PHandler.getInstance().setRecordType(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_record_type);
				break;
			case R.id.radio_two1:
				NewCamerManager.getInstance().progressBar_record_type.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().radio_one1.setEnabled(false);
				NewCamerManager.getInstance().radio_two1.setEnabled(false);
				NewCamerManager.getInstance().radio_three.setEnabled(false);
				NewCamerManager.getInstance().cur_modify_record_type = 1;
				P2PHandler.getInstance().setRecordType(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_record_type);
				break;
			case R.id.radio_three:
				NewCamerManager.getInstance().radio_one1.setEnabled(false);
				NewCamerManager.getInstance().radio_two1.setEnabled(false);
				NewCamerManager.getInstance().radio_three.setEnabled(false);
				NewCamerManager.getInstance().progressBar_record_type.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().cur_modify_record_type = 2;
				P2PHandler.getInstance().setRecordType(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_record_type);
				break;
			// Sends the opposite of last_record and keeps it in last_modify_record for a resend;
			// the reply leads to a full settings fetch.
			case R.id.change_record:
				NewCamerManager.getInstance().progressBar_record.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().record_img.setVisibility(View.GONE);
				if(NewCamerManager.getInstance().last_record == 1){
					NewCamerManager.getInstance().last_modify_record = 0;
					P2PHandler.getInstance().setRemoteRecord(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().last_modify_record);
				}else{
					NewCamerManager.getInstance().last_modify_record = 1;
					P2PHandler.getInstance().setRemoteRecord(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().last_modify_record);
				}
				break;
			// The record time radios send 0, 1 or 2 and stay disabled until the reply.
			case R.id.radio_one_time:
				NewCamerManager.getInstance().progressBar_record_time.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().radio_one_time.setEnabled(false);
				NewCamerManager.getInstance().radio_two_time.setEnabled(false);
				NewCamerManager.getInstance().radio_three_time.setEnabled(false);
				NewCamerManager.getInstance().cur_modify_record_time = 0;
				P2PHandler.getInstance().setRecordTime(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_record_time);
				break;
			case R.id.radio_two_time:
				NewCamerManager.getInstance().progressBar_record_time.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().radio_one_time.setEnabled(false);
				NewCamerManager.getInstance().radio_two_time.setEnabled(false);
				NewCamerManager.getInstance().radio_three_time.setEnabled(false);
				NewCamerManager.getInstance().cur_modify_record_time = 1;
				P2PHandler.getInstance().setRecordTime(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_record_time);
				break;
			case R.id.radio_three_time:
				NewCamerManager.getInstance().progressBar_record_time.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().radio_one_time.setEnabled(false);
				NewCamerManager.getInstance().radio_two_time.setEnabled(false);
				NewCamerManager.getInstance().radio_three_time.setEnabled(false);
				NewCamerManager.getInstance().cur_modify_record_time = 2;
				P2PHandler.getInstance().setRecordTime(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_record_time);
				break;
			// The wheel indexes are the hours and minutes themselves, because all four adapters
			// start at 0.
			case R.id.change_plan_time:
				NewCamerManager.getInstance().showProgress_plan_time();
				NewCamerManager.getInstance().cur_modify_plan_time = Utils.convertPlanTime(NewCamerManager.getInstance().hour_from.getCurrentItem(), NewCamerManager.getInstance().minute_from.getCurrentItem(), NewCamerManager.getInstance().hour_to.getCurrentItem(), NewCamerManager.getInstance().minute_to.getCurrentItem());
				P2PHandler.getInstance().setRecordPlanTime(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_plan_time);
				break;
			// Opens the admin password editor; saveTag 1 makes cameraSave and cameraBack treat it
			// as such.
			case R.id.change_password:		
				saveTag = 1;
				NewCamerManager.getInstance().cameraSettingTitle.setText("修改管理者密码");
				NewCamerManager.getInstance().setSave.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.GONE);
				NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_Madminpwd).setVisibility(View.VISIBLE);
				break;
				
			// Opens the visitor password editor with saveTag 2.
			case R.id.change_super_password:
				saveTag = 2;
				NewCamerManager.getInstance().cameraSettingTitle.setText("修改访客密码");
				NewCamerManager.getInstance().setSave.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_securityset).setVisibility(View.GONE);
				NewCamerManager.getInstance().cameraSettingDialog.findViewById(R.id.camera_Mvisitpwd).setVisibility(View.VISIBLE);
				break;	
			
			// Sends 1 when the flag says automatic upgrade is off, 0 otherwise; no progress bar is
			// shown for this row.
			case R.id.automatic_upgrade:
				if(isOpenAutomaticUpgrade){
					P2PHandler.getInstance().setAutomaticUpgrade(itemCamera.getMac(), itemCamera.getF2(), 1);
				}else{
					P2PHandler.getInstance().setAutomaticUpgrade(itemCamera.getMac(), itemCamera.getF2(), 0);
				}
				break;
			// Disables the row and shows progress until RET_SET_TIME, then builds and sends the
			// time on a DelayThread.
			case R.id.setting_time:
				progressBar.setVisibility(View.VISIBLE);
				time_text.setVisibility(View.GONE);
				setting_time.setEnabled(false);
				new DelayThread(0, new DelayThread.OnRunListener() {
					@Override
					public void run() {
						// The year is passed as the wheel index plus 10, which is the year minus
						// 2000: 2025 is index 15 and is sent as 25. Month and day indexes get 1
						// added; hour and minute indexes are used directly.
						cur_modify_time = Utils.convertDeviceTime((date_year.getCurrentItem()+10), date_month.getCurrentItem()+1, date_day.getCurrentItem()+1, date_hour.getCurrentItem(), date_minute.getCurrentItem());
						P2PHandler.getInstance().setDeviceTime(itemCamera.getMac(), itemCamera.getF2(), NewCamerManager.getInstance().cur_modify_time);
					}
				}).start();
				
				break;
			// Sends the wheel index, not the shown offset: index 19 shows 8 and is sent as 19.
			case R.id.bt_set_timezone:
				P2PHandler.getInstance().setTimeZone(itemCamera.getMac(), itemCamera.getF2(), w_urban.getCurrentItem());
				break;
			// radio_one sends format 1 and radio_two sends format 0. Both radios stay disabled
			// until RET_SET_VIDEO_FORMAT.
			case R.id.radio_one:
				progressBar_video_format.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().radio_one.setEnabled(false);
				NewCamerManager.getInstance().radio_two.setEnabled(false);
				NewCamerManager.getInstance().cur_modify_video_format = 1;
				NewCamerManager.getInstance().switchVideoFormat(NewCamerManager.getInstance().cur_modify_video_format);
				break;
			case R.id.radio_two:
				progressBar_video_format.setVisibility(View.VISIBLE);
				NewCamerManager.getInstance().radio_one.setEnabled(false);
				NewCamerManager.getInstance().radio_two.setEnabled(false);
				NewCamerManager.getInstance().cur_modify_video_format = 0;
				NewCamerManager.getInstance().switchVideoFormat(NewCamerManager.getInstance().cur_modify_video_format);
				break;
			// Sends 1 when isOpenReverse is true, which means the device reported reverse off.
			case R.id.change_image_reverse:
				showProgress_image_reverse();
				if(isOpenReverse){
					P2PHandler.getInstance().setImageReverse(itemCamera.getMac(), itemCamera.getF2(),1);
			    }else{
			    	P2PHandler.getInstance().setImageReverse(itemCamera.getMac(), itemCamera.getF2(),0);
			    }
				break;
			
			}
		}
}
