/*
 * Holds the shared string keys and codes for the home app. These include dotted command names such
 * as "user.add" and "group.get", intent extra keys, broadcast action names, and device type codes
 * written as numeric strings. Everything is static, so other classes read the values straight from
 * the class. A few int fields are not final, so every class that touches them shares one copy of
 * that state.
 */
package io.xlink.home.model;

/**
 * Only static members are declared, so no instance is ever needed.
 */
public class Constant {

	public static final String SERVER_STRING1 = "SVTDEHAYLOSQTBHYPAARPCPFLKLQSTPNPDTAEIHUPLASEEPIPKAOSUPESXLXPHLUSQLVLSPALNLTLRLKLOLMLP-$$";

	public static final String SERVER_STRING2 = "EBGAEOBOKHJMHMJMENGKFIEEHBMDHNNEGNEBBCCCBIIHLHLOCIACCJOFHHLLJEKHBFMPLMCHPHMHAGDHJNNHIFBAMC";
	/**
	 * user call back info
	 */
	public  static final String USER_NAME = "user_name";
	public  static final String USER_PW = "user_pw";
	public  static final String USER_Role = "user_role";
	//user
	public  static final String user_login = "user.login";
	/**
	 * This sits in the user group, but its value starts with "alert." rather than "user.", so a
	 * search by the "user." prefix will not find it.
	 */
	public  static final String user_all_alert = "alert.status";
	public  static final String user_add = "user.add";
	public  static final String user_del = "user.del";
	public  static final String user_chpwd = "user.chpwd";
	public  static final String user_getalluser = "user.getalluser";
	public  static final String user_dev_permission = "user.dev.permission";
	public  static final String user_isPush = "user.ispush";


	/**
	 * Unlike the command names, these two values are plain camel-case words with no dots.
	 */
	public static final String channelId = "channelId";
	public static final String isBackstage = "isBackstage";
	public static final String user_getprops = "app.props.get";//获取用户配置
	public static final String user_setprops = "app.props.set";//设置用户配置

	//home
	public  static final String home_update = "home_update";
	//device
	public static final String device_add = "device.add";
	/**
	 * Both values must be kept apart. "dev.add" here and "device.add" above are different strings
	 * and are matched exactly.
	 */
	public static final String device_check = "dev.add";//添加之前询问服务器有无此用户
	public static final String device_del = "device.del";
	/**
	 * These two values, like home_update, use underscores instead of dots. Any string match has to
	 * follow that spelling.
	 */
	public static final String device_login = "device_login";
	public static final String device_logout = "device_logout";
	public static final String device_update = "device.update";
	//device state
	public static final String dev_home_list = "dev.home.list";
	/**
	 * The value "1" is also the value of device_sw below. A bare "1" can only be read by the
	 * context it is compared in.
	 */
	public static final String dev_stat_ok = "1";
	public static final String device_get = "device.get";

	//device auth
	public static final String dev_inf_ctrl = "dev.inf.ctrl";
	public static final String dev_universal_ctrl = "dev.universal.ctrl";
	//device setting
	public static final String dev_inf_up = "dev.inf.up";
	public static final String dev_inf_sty = "dev.inf.sty";


	//room
	public  static final String group_get = "group.get";            //房间
	public  static final String group_add = "group.add";            //房间
	public  static final String group_del = "group.del";            //房间
	public  static final String group_update = "group.update";            //房间

	//scene
	public  static final String scene_get = "scene.get";            //情景模式
	public  static final String scene_add = "scene.add";            //情景模式
	public  static final String scene_del = "scene.del";            //情景模式
	public  static final String scene_update = "scene.update";            //情景模式

	//scene device
	public  static final String scenedevice_get = "scenedevice.get";    //情景联动
	public  static final String scenedevice_add = "scenedevice.add";    //情景联动
	public  static final String scenedevice_del = "scenedevice.del";    //情景联动
	public  static final String scenedevice_update = "scenedevice.update";    //情景联动

	//TIMER
	public  static final String timer_get = "timer.get";        //TIMER
	public  static final String timer_add = "timer.add";        //TIMER
	public  static final String timer_del = "timer.del";        //TIMER
	public  static final String timer_update = "timer.update";        //TIMER

	/**
	 * These four type codes are distinct ints from 1 to 4, so each one can serve as a switch case.
	 */
	public static final int SCENE_TYPE = 1;
	public static final int ROOM_TYPE = 2;
	public static final int CAMERA_TYPE = 3;
	public static final int USER_TYPE = 4;

	/**
	 * All three keys share the "io.xlink.home" prefix. A sender and a receiver must use the same
	 * constant for an extra to be found.
	 */
	public  static final String INTENT_KEY = "io.xlink.home.key";
	public  static final String INTENT_INT = "io.xlink.home.key_int";
	public  static final String INTENT_ID = "io.xlink.home.id";


	public static final String TYPE = "type";
	public static final String CONTENT = "content";


	public  static final String Equipment = "Equipment";
	//自定义
	public  static final String device_sw = "1";
	public  static final String device_sw_window = "2";
	public  static final String device_light_dimmer = "3";
	public  static final String device_transcoder = "4";
	public  static final String device_security = "65";
	public  static final String device_camera = "66";
	public  static final String device_safety = "67";
	public  static final String device_safety_annul = "68";
	public  static final String device_rf_switch = "69";
/**
 * push action
 */
public  static final String TIMING_RECEIVER  = "io.xlink.home.receiver.timing";
	/**
	 * Each action string has to be the same on the broadcasting side and the registering side. A
	 * receiver only gets intents whose action equals one of these values exactly.
	 */
	public  static final String Weather_RECEIVER  = "io.xlink.home.receiver.weather";
	public  static final String SCENE_RECEIVER = "io.xlink.home.receiver.scene";
	public  static final String ROOM_RECEIVER  = "io.xlink.home.receiver.room";
	public  static final String DEVICE_RECEIVER  = "io.xlink.home.receiver.device";
	public  static final String Disconnected_RECEIVER  = "io.xlink.home.receiver.disconnected";
	public  static final String ACTION_finish = "io.xlink.home.receiver.finish";

	/**
	 * These fields are not final and start at 0 until some code assigns them. One write is then
	 * seen by every reader.
	 */
	public  static int screenWidth;
	public  static int screenheight;

	/**zhikong**/

	public  static final String btn_1  = "btn_1";
	public  static final String btn_2  = "btn_2";
	public  static final String btn_3  = "btn_3";
	public  static final String btn_4  = "btn_4";
	public  static final String btn_5  = "btn_5";
	public  static final String btn_6  = "but_6";
	public  static final String btn_7  = "but_7";
	public  static final String btn_8  = "but_8";
	public  static final String btn_9  = "but_9";
	/**
	 * These four fields are also mutable shared ints and start at 0. Any class may overwrite them.
	 */
	public static int  sw1 = 0;
	public static int  sw2 = 0;
	public static int  sh1 = 0;
	public static int  sh2 = 0;
	/**
	 * TAG_FAILURE has the value "FAILURE", while TAG_CONNECTFAILURE's value repeats its own name.
	 */
	public static final String TAG_FAILURE = "FAILURE";
	public static final String TAG_CONNECTFAILURE = "TAG_CONNECTFAILURE";
	public  static final String IS_CRASH = "IS_CRASH";
	public  static final String IP = "ip";
	
	
}
