package io.xlink.home;

public final class R {

    public static final class menu {
        public static final int login = 0x7f0d0000;
        public static final int main = 0x7f0d0001;
    }

    public static final class id {
        public static final int userName = 0x7f09005f;
        public static final int time = 0x7f090062;
        public static final int week_text = 0x7f090100;
        public static final int timing_back = 0x7f0900f9;
        public static final int top_bg = 0x7f090083;
    	public static final int top_text = 0x7f090026;
        public static final int tvAppName = 0x7f0900d1;
    	public static final int tv_setting = 0x7f09001b;
    	public static final int tv_lin = 0x7f0900ea;
        public static final int tvbg_rl = 0x7f09011d;
        public static final int tv_onoff = 0x7f09011e;
        public static final int tv_but_ok = 0x7f090120;
        public static final int tv_but_left = 0x7f090121;
        public static final int tv_but_right = 0x7f090122;
        public static final int tv_but_top = 0x7f090123;
        public static final int tv_but_below = 0x7f090124;
        public static final int tv_study = 0x7f090125;
        public static final int tvbg_r2 = 0x7f090126;
        public static final int tv_header_rl = 0x7f09012b;
    	public static final int undercp_line = 0x7f090303;
    	public static final int underrw_line = 0x7f090306;
        public static final int tvbox_header_rl = 0x7f09012a;
        public static final int window_header_rl = 0x7f090180;
        public static final int window2_header_rl = 0x7f09017a;
    	public static final int wd = 0x7f090176;
    	public static final int wd_2 = 0x7f09017b;
        public static final int tips = 0x7f09018a;
        public static final int tv_remind = 0x7f090153;
        public static final int tv_connect_failed = 0x7f090158;
        public static final int tv_reason1 = 0x7f09015b;
        public static final int tv_reason = 0x7f09015a;
    	public static final int username_txt = 0x7f090171;
    	public static final int username_et = 0x7f0900ee;
        public static final int tv_wait = 0x7f09013d;
    	public static final int three7 = 0x7f0901ec;
    	public static final int three8 = 0x7f0901ed;
        public static final int vPager = 0x7f090299;
        public static final int ver_line = 0x7f09029a;
    	public static final int two1 = 0x7f0901db;
    	public static final int two2 = 0x7f0901dc;
    	public static final int two3 = 0x7f0901dd;
    	public static final int two4 = 0x7f0901de;
    	public static final int two5 = 0x7f0901df;
    	public static final int two6 = 0x7f0901e0;
    	public static final int two7 = 0x7f0901e1;
    	public static final int two8 = 0x7f0901e2;
        public static final int viewGroup = 0x7f09028d;
        public static final int wifi_type = 0x7f09029f;
        public static final int wifi_strength = 0x7f0902a2;
        public static final int umeng_update_content = 0x7f0903fd;
        public static final int turn_txt = 0x7f0900a8;
        public static final int wd_text = 0x7f0900c2;
        public static final int wendu_add = 0x7f0900c4;
        public static final int wendu_subtract = 0x7f0900c5;
        public static final int up_arrow = 0x7f0900a3;
        public static final int time_text_view = 0x7f0900b1;
        public static final int type_text_view = 0x7f0900b0;
        public static final int user_right_ll = 0x7f090011;
        public static final int vedioview = 0x7f090080;
        public static final int vedioview_standard = 0x7f090081;
        public static final int tv_setting_urban = 0x7f09025e;
        public static final int tv_utc = 0x7f09025f;
        public static final int version_code = 0x7f09000c;
        public static final int version_name = 0x7f09000d;
        public static final int title_text = 0x7f090023;
        public static final int viewfinder_view = 0x7f0900ac;
        public static final int time_picker = 0x7f09024c;
    	public static final int tv_input_wifi_pwd1 = 0x7f090155;
        public static final int tv_input_wifi_pwd2 = 0x7f090156;
    	public static final int wh = 0x7f090330;
    	public static final int voice = 0x7f090127;
        public static final int tv_insert_infrared = 0x7f090135;
        public static final int weekdate_lv = 0x7f09015f;
        public static final int video_mode_ld = 0x7f0902e8;
    	public static final int video_voleme_seek = 0x7f090271;
    	public static final int video_control = 0x7f090094;
        public static final int time_control = 0x7f090092;
        public static final int tim_on_off = 0x7f0903e4;
        public static final int time_text = 0x7f090268;
        public static final int time_text1 = 0x7f090253;
        public static final int title = 0x7f0902c5;
        public static final int top = 0x7f09014f;
        public static final int totalTime = 0x7f0902f4;
        public static final int tvReport = 0x7f090375;
        public static final int tv_alarm_input = 0x7f0901ba;
        public static final int tv_alarm_out = 0x7f0901be;
        public static final int tv_automatic_upgrade = 0x7f090259;
        public static final int tv_receive_alarm_text = 0x7f09019f;
        public static final int umeng_common_icon_view = 0x7f0903f3;
        public static final int umeng_common_notification = 0x7f0903f7;
        public static final int umeng_common_notification_controller = 0x7f0903f4;
        public static final int umeng_common_progress_bar = 0x7f0903fa;
        public static final int umeng_common_progress_text = 0x7f0903f9;
        public static final int umeng_common_rich_notification_cancel = 0x7f0903f6;
        public static final int umeng_common_rich_notification_continue = 0x7f0903f5;
        public static final int umeng_common_title = 0x7f0903f8;
        public static final int umeng_update_id_cancel = 0x7f090400;
        public static final int umeng_update_id_check = 0x7f0903fe;
        public static final int umeng_update_id_close = 0x7f0903fc;
        public static final int umeng_update_id_ignore = 0x7f090401;
        public static final int umeng_update_id_ok = 0x7f0903ff;
        public static final int umeng_update_wifi_indicator = 0x7f0903fb;
        public static final int update_device = 0x7f09019a;
        public static final int update_progress_text = 0x7f0900a2;
        public static final int user_ico = 0x7f090409;
        public static final int user_logut = 0x7f090417;
        public static final int user_rl = 0x7f090407;
        public static final int user_rl_line = 0x7f090408;
        public static final int user_txt = 0x7f09040a;
        public static final int video_format_radio = 0x7f09026c;
        public static final int video_lu_linear = 0x7f09030f;
        public static final int video_mode_hd = 0x7f0902e6;
        public static final int video_mode_sd = 0x7f0902e7;
        public static final int viewpagerll = 0x7f09028b;
        public static final int voice_state = 0x7f0902f0;
        public static final int w_address = 0x7f09027f;
        public static final int w_ico = 0x7f09027a;
        public static final int w_mid = 0x7f09027b;
        public static final int w_temp = 0x7f090282;
        public static final int w_temp1 = 0x7f090281;
        public static final int w_temp2 = 0x7f090283;
        public static final int w_urban = 0x7f090260;
        public static final int weather_rl = 0x7f090279;
    }

    public static final class integer {

        public static final int dlg_scale_fade_time=0x7f0a0002;
        public static final int fade_ani_time=0x7f0a0001;

        public static final int slide_ani_time=0x7f0a0000;
    }
    public static final class layout {
        public static final int about=0x7f030000;

        public static final int ac_study_dialog1=0x7f030001;

        public static final int activity_alarm_push_msg=0x7f030002;

        public static final int activity_call=0x7f030003;

        public static final int activity_device_update=0x7f030004;

        public static final int activity_main=0x7f030005;

        public static final int add_device_ctype=0x7f030006;

        public static final int add_device_ctype_item=0x7f030007;

        public static final int add_device_item=0x7f030008;

        public static final int add_new_device=0x7f030009;

        public static final int add_new_room=0x7f03000a;

        public static final int add_scene=0x7f03000b;

        public static final int add_scene_dev=0x7f03000c;

        public static final int add_scenedevice_item=0x7f03000d;

        public static final int add_security=0x7f03000e;

        public static final int addpushuser_item=0x7f03000f;

        public static final int alert_item=0x7f030010;

        public static final int alert_setting=0x7f030011;

        public static final int alertuser_dialog=0x7f030012;

        public static final int brightprogress=0x7f030013;

        public static final int camera_item=0x7f030014;

        public static final int camera_layout=0x7f030015;
        public static final int camera_mainsetting=0x7f030016;

        public static final int camera_pop=0x7f030017;

        public static final int capture=0x7f030018;

        public static final int company_particular=0x7f030019;

        public static final int content=0x7f03001a;

        public static final int control_aircondition=0x7f03001b;

        public static final int defaultheme_item=0x7f03001c;

        public static final int device_item=0x7f03001d;

        public static final int device_manage_item=0x7f03001e;

        public static final int dialog_about=0x7f03001f;

        public static final int dialog_add_camera=0x7f030020;

        public static final int dialog_add_device=0x7f030021;

        public static final int dialog_add_user=0x7f030022;

        public static final int dialog_addpushuser=0x7f030023;

        public static final int dialog_addsmarttime=0x7f030024;

        public static final int dialog_airconditioning_port=0x7f030025;

        public static final int dialog_camerasetting=0x7f030026;

        public static final int dialog_control_light=0x7f030027;

        public static final int dialog_control_light_port=0x7f030028;

        public static final int dialog_controltv=0x7f030029;

        public static final int dialog_controltv_box=0x7f03002a;

        public static final int dialog_controltv_box_port=0x7f03002b;

        public static final int dialog_controltv_port=0x7f03002c;

        public static final int dialog_device_info=0x7f03002d;

        public static final int dialog_help=0x7f03002e;

        public static final int dialog_input=0x7f03002f;

        public static final int dialog_insert_infrared=0x7f030030;

        public static final int dialog_light=0x7f030031;

        public static final int dialog_listen=0x7f030032;

        public static final int dialog_loading=0x7f030033;

        public static final int dialog_loading2=0x7f030034;

        public static final int dialog_login2ucamera=0x7f030035;

        public static final int dialog_normal=0x7f030036;

        public static final int dialog_play_dev_control=0x7f030037;

        public static final int dialog_port_head=0x7f030038;

        public static final int dialog_promopt_box2=0x7f030039;

        public static final int dialog_prompt=0x7f03003a;

        public static final int dialog_prompt_box1=0x7f03003b;

        public static final int dialog_repeatdate=0x7f03003c;

        public static final int dialog_rgb_light1=0x7f03003d;

        public static final int dialog_rgb_light1_port=0x7f03003e;

        public static final int dialog_smarttime=0x7f03003f;

        public static final int dialog_success=0x7f030040;

        public static final int dialog_userchpwd=0x7f030041;

        public static final int dialog_wait_connection=0x7f030042;

        public static final int dialog_window=0x7f030043;

        public static final int dialog_window2_port=0x7f030044;

        public static final int dialog_window_2=0x7f030045;

        public static final int dialog_window_port=0x7f030046;

        public static final int edit_device=0x7f030047;

        public static final int edit_room=0x7f030048;

        public static final int edit_scene=0x7f030049;

        public static final int encode=0x7f03004a;

        public static final int equipment_manage=0x7f03004b;

        public static final int fragment_alarm_control=0x7f03004c;

        public static final int fragment_camera=0x7f03004d;

        public static final int fragment_defence_area_control=0x7f03004e;

        public static final int fragment_net_control=0x7f03004f;

        public static final int fragment_record_control=0x7f030050;

        public static final int fragment_security_control=0x7f030051;

        public static final int fragment_time_control=0x7f030052;

        public static final int fragment_video_control=0x7f030053;

        public static final int history_host=0x7f030054;

        public static final int home_fragment=0x7f030055;

        public static final int host_item=0x7f030056;

        public static final int host_list_item=0x7f030057;

        public static final int icon_item=0x7f030058;

        public static final int ip_video_activity=0x7f030059;

        public static final int light_item=0x7f03005a;

        public static final int light_small_item=0x7f03005b;

        public static final int list_add_bar_item=0x7f03005c;

        public static final int list_wheel_date_item=0x7f03005d;

        public static final int list_wifi_item=0x7f03005e;

        public static final int listview_footer=0x7f03005f;

        public static final int local_item=0x7f030060;

        public static final int localhost_msg=0x7f030061;

        public static final int lockpwd=0x7f030062;

        public static final int main_framgment=0x7f030063;

        public static final int main_home_left_item=0x7f030064;

        public static final int mobilephone_number_item=0x7f030065;

        public static final int model_item=0x7f030066;

        public static final int model_item1=0x7f030067;

        public static final int modify_npc_bound_email=0x7f030068;

        public static final int modify_npc_pwd=0x7f030069;

        public static final int modify_npc_visitor_pwd=0x7f03006a;

        public static final int more_middle=0x7f03006b;

        public static final int notification_layout=0x7f03006c;

        public static final int p2p_monitor=0x7f03006d;

        public static final int p2p_playback=0x7f03006e;

        public static final int p2p_video=0x7f03006f;

        public static final int personnel_msg=0x7f030070;

        public static final int play=0x7f030071;

        public static final int playsport=0x7f030072;

        public static final int pop_deletebtn=0x7f030073;

        public static final int popup_alerm=0x7f030074;

        public static final int popup_b=0x7f030075;

        public static final int popup_d=0x7f030076;

        public static final int popup_i=0x7f030077;

        public static final int popup_playmore=0x7f030078;

        public static final int popup_r=0x7f030079;

        public static final int popup_s=0x7f03007a;

        public static final int popup_title=0x7f03007b;

        public static final int popupplay=0x7f03007c;

        public static final int popuppre=0x7f03007d;

        public static final int ptz_resolution_h264=0x7f03007e;

        public static final int ptz_resolution_jpeg=0x7f03007f;

        public static final int purview_setting=0x7f030080;

        public static final int remove_home=0x7f030081;

        public static final int report=0x7f030082;

        public static final int rework_password=0x7f030083;

        public static final int room_fragment=0x7f030084;

        public static final int roompop1=0x7f030085;

        public static final int roompop2=0x7f030086;

        public static final int roompop3=0x7f030087;

        public static final int scan_setting=0x7f030088;

        public static final int scene_listview_item=0x7f030089;

        public static final int scene_top=0x7f03008a;

        public static final int search_list_item=0x7f03008b;

        public static final int security_child_item=0x7f03008c;

        public static final int security_details=0x7f03008d;

        public static final int security_edit1=0x7f03008e;

        public static final int security_group_item=0x7f03008f;

        public static final int security_main=0x7f030090;

        public static final int security_type_item=0x7f030091;

        public static final int select_device_item=0x7f030092;

        public static final int select_host=0x7f030093;

        public static final int select_icon=0x7f030094;

        public static final int select_scene_item=0x7f030095;

        public static final int select_transcoder=0x7f030096;

        public static final int setting_ip=0x7f030097;

        public static final int show_infrared_device=0x7f030098;

        public static final int show_infrared_device1=0x7f030099;

        public static final int skin_myselftheme_item=0x7f03009a;

        public static final int skin_theme=0x7f03009b;

        public static final int smarthome_item=0x7f03009c;

        public static final int sort_device_item=0x7f03009d;

        public static final int tabhost=0x7f03009e;

        public static final int test_home_fragment=0x7f03009f;

        public static final int umeng_common_download_notification=0x7f0300a0;

        public static final int umeng_update_dialog=0x7f0300a1;

        public static final int user_aty=0x7f0300a2;

        public static final int userlist_popwindow=0x7f0300a3;
        public static final int userlist_popwindow_item=0x7f0300a4;

    }
    public static final class raw {
        public static final int beep=0x7f060000;

        public static final int message=0x7f060001;
        public static final int pull_event=0x7f060002;

        public static final int refreshing_sound=0x7f060003;

        public static final int reset_sound=0x7f060004;
    }
    public static final class string {

        public static final int ACCOUNT_EMPTY = 0x7f0b000b;
        public static final int ADD_CAMERA = 0x7f0b0013;

        public static final int ADD_CAMERA_FAILED = 0x7f0b0012;

        public static final int ADD_CAMERA_OVERTIME = 0x7f0b0011;

        public static final int ADD_DEVIECS_TO = 0x7f0b004f;

        public static final int ADD_ROOM = 0x7f0b0047;

        public static final int ADD_ROOM_FAILED = 0x7f0b004a;

        public static final int ADD_SCENE = 0x7f0b002f;

        public static final int ADD_SCENE_DEVICES = 0x7f0b001c;

        public static final int ADD_SCENE_FAILED = 0x7f0b003a;

        public static final int ADD_SHORT = 0x7f0b005a;

        public static final int ALIAS_EMPTY = 0x7f0b0178;

        public static final int ALL_OFF_FAILED = 0x7f0b0056;

        public static final int ALL_OFF_ON = 0x7f0b0057;

        public static final int AS_WAITING = 0x7f0b00ad;
        public static final int About            = 0x7f0b01e2;
        public static final int AlertSetting     = 0x7f0b01db;
        public static final int Allarm_mute = 0x7f0b0322;
        public static final int Allarm_vibrate = 0x7f0b032a;
        public static final int Anonymous_login= 0x7f0b051e;

        public static final int CANT_BE_EMPTY    = 0x7f0b01d8;
        public static final int CHOOSE_CURTAIN_STATUS     = 0x7f0b0083;
        public static final int CHOOSE_CLOSE_OPEN = 0x7f0b0087;
        public static final int CLOSE_CURTIAN = 0x7f0b0086;
        public static final int CNumber = 0x7f0b035f;
        public static final int CONFIRM_WATCH         = 0x7f0b0016;
        public static final int CONFIG_IP_ID = 0x7f0b0046;
        public static final int CURTAIN_POINT_NOTFOUND = 0x7f0b0082;

        public static final int ControlPurview   = 0x7f0b01de;

        public static final int DEVICES_ALREADY_HOME = 0x7f0b0054;
        public static final int DEVICE_POINT_FAILED = 0x7f0b0079;
    	public static final int DEVICE_EMPTY = 0x7f0b0180;
    	public static final int DEV_CANT_NULL = 0x7f0b018a;
        public static final int DISCONNET_SUCCESSFULLY = 0x7f0b01d6;
        public static final int DSM_INFRARED_ELE = 0x7f0b01ac;

        public static final int DSM_AC = 0x7f0b01ae;
    	public static final int DSM_TV = 0x7f0b01af;

        public static final int DSM_RF_ELE = 0x7f0b01ad;
    	public static final int DELETE_CAMERA_FAILED = 0x7f0b000d;
    	public static final int DELETE_CAMERA_SUCCESSED = 0x7f0b000e;
        public static final int DEVICES_NAME_EMPTY = 0x7f0b0053;

        public static final int AS_SET_PUSHUSER_SUCCEED = 0x7f0b00ab;

        public static final int AS_HAS_DELETED = 0x7f0b00ac;

        public static final int BYPASS_CANT_ADD = 0x7f0b0027;
        public static final int BYPASS_CANT_EDIT = 0x7f0b0026;
        public static final int CANT_FIND_HOST = 0x7f0b017b;
    	public static final int CONFIRM_DELETE_SCENE = 0x7f0b0024;
        public static final int CONFIRM_DEL_DEVICE = 0x7f0b005d;
        public static final int CONFIRM_DEL_SCEDCVICE = 0x7f0b002c;
        public static final int CONNETING = 0x7f0b0045;
        public static final int CONTROL_FAILED = 0x7f0b0084;
        public static final int CURRENT_USER_CHANGEPW = 0x7f0b0043;

        public static final int CURRENT_USER_DELETED = 0x7f0b0042;
        public static final int CURRENT_USER_LOGOHTER = 0x7f0b0044;
        public static final int   CURTAIN_INFRARED = 0x7f0b01bb;
        public static final int DEFENCE_SUCCESSED = 0x7f0b005f;

        public static final int DEL_ROOM_FAILED = 0x7f0b004d;
        public static final int DEL_ROOM_OVERTIME = 0x7f0b004b;
        public static final int DEL_ROOM_SUCCESSED = 0x7f0b004c;
        public static final int DEL_SCEDCVICE_OVERTIME = 0x7f0b002d;
        public static final int DEL_SCEDCVICE_SUCCESSFULLY = 0x7f0b002e;
        public static final int DEL_SCENE_OVERLOAD = 0x7f0b003d;
        public static final int DEL_SCENE_SUCCESSED = 0x7f0b003e;

        public static final int DEVICE_NOT_FOUND = 0x7f0b007b;

        public static final int DEV_TYPE_NOT_FOUND = 0x7f0b0186;

        public static final int DOOR_MAGNET = 0x7f0b01b7;
    	public static final int DSM_MUSIC_PLAYER =0x7f0b01b2;
        public static final int DSM_TVBOX = 0x7f0b01b0;
        public static final int EDIT_CAMERA = 0x7f0b0014;
        public static final int EDIT_CAMERA_FAILED = 0x7f0b000f;

        public static final int EDIT_SCENE = 0x7f0b0030;

        public static final int AC_AUTO = 0x7f0b006b;
        public static final int AC_BRAND = 0x7f0b0077;
        public static final int AC_CHOOSE_FIRST = 0x7f0b0073;
        public static final int AC_COOL = 0x7f0b006c;
        public static final int AC_DRY = 0x7f0b006d;
        public static final int AC_HOT = 0x7f0b006e;
        public static final int AC_NONEXT = 0x7f0b0078;
        public static final int AC_NO_POINT_VALUE = 0x7f0b0074;
        public static final int AC_NO_POINT_VALUE2 = 0x7f0b0075;
        public static final int AC_NO_TRANSFER = 0x7f0b007e;
        public static final int AC_TEMP = 0x7f0b0072;
        public static final int AC_TRANSCODER_ERROR = 0x7f0b0071;
        public static final int AC_TRANSCODER_OFFLINE = 0x7f0b0070;
        public static final int ADDING_SCENE = 0x7f0b0034;
        public static final int ADD_ROOM_OVERTIME = 0x7f0b0048;
        public static final int ADD_SCEDEVICE_OVERLOAD = 0x7f0b0033;
        public static final int ADD_SCENE_OVERLOAD = 0x7f0b0039;
        public static final int ADD_SCENE_SUCCESSED = 0x7f0b0035;
        public static final int DEVICE_OFFLINE = 0x7f0b0081;
        public static final int DM_AC_TRANSCODER = 0x7f0b01c1;
        public static final int DM_COL = 0x7f0b01d4;
        public static final int DM_CURTAIN = 0x7f0b01c6;
        public static final int DM_DIMMER_SWITCH = 0x7f0b01c7;
        public static final int DM_DUAL_CURTAIN = 0x7f0b01c5;
        public static final int DM_GAS_COL = 0x7f0b01d1;
        public static final int DM_HUMIDITY_COL = 0x7f0b01cf;
        public static final int DM_INFRARED_COL = 0x7f0b01d2;
        public static final int DM_INFRARED_DEVICES = 0x7f0b01c3;
        public static final int DM_INFRARED_TRANSCODER = 0x7f0b01bf;
        public static final int DM_LIGHT_COL = 0x7f0b01d0;
        public static final int DM_LOCK = 0x7f0b01cc;
        public static final int DM_MUSIC_HOST = 0x7f0b01c9;
        public static final int DM_POWER_COL = 0x7f0b01d3;
        public static final int DM_RF_DEVICE = 0x7f0b01ca;
        public static final int DM_RF_SWITCH = 0x7f0b01c8;
        public static final int DM_RF_TRANSCODER = 0x7f0b01c0;
        public static final int DM_SINGLE_CURTAIN = 0x7f0b01c4;
        public static final int DM_SOCKET = 0x7f0b01cb;
        public static final int DM_SWITCH = 0x7f0b01be;
        public static final int DM_TEMP_COL = 0x7f0b01ce;
        public static final int DM_UNKNOW_TRANSCODER = 0x7f0b01c2;
        public static final int DM_UNKNOW_TYPE = 0x7f0b01cd;
        public static final int DSM_RF_SWITCH = 0x7f0b01b1;
        public static final int EDIT_CAMERA_SUCCESSED = 0x7f0b0010;

    }

}
