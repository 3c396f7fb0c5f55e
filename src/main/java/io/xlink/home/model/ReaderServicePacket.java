/*
 * Receives push packets from the Xlink server and applies them to the app's in-memory managers and
 * screens. A single instance registers one XlinkServerPacketListener with XlinkAgent through
 * init(). Each packet string is parsed by PacketParse and dispatched on its type string to room,
 * scene, device, user, alert and timer handling. Handlers first update the matching manager
 * singleton (RoomManage, ScenesManage, DeviceManage, SecurityManage, CameraDevManage, UserManage
 * and others) and then call NetWorkManage receiver methods so open screens can refresh. Some types
 * end the session instead: they clear stored credentials, finish the current activity and open
 * NewLoginActivity.
 */
package io.xlink.home.model;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.NewLoginActivity;
import io.xlink.home.control.CurtainControl;
import io.xlink.home.control.CurtainControl_2;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.entity.Scene;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.entity.UserInfo;
import io.xlink.home.fragment.PersonnelMsg;
import io.xlink.home.fragment.PurviewSetting;
import io.xlink.home.fragment.SecurityFragment;
import io.xlink.home.manage.AlertManage;
import io.xlink.home.manage.CameraDevManage;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.GetpropsUtil;
import io.xlink.home.manage.HomeListManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.PermissionManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.manage.SecurityManage;
import io.xlink.home.manage.TimingManage;
import io.xlink.home.manage.UserManage;
import io.xlink.home.parse.JSONScene;
import io.xlink.home.parse.JsonDeviceParse;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.net.MyLog;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkServerPacketListener;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no data of its own apart from the listener; every change a packet causes is written into
 * the manager singletons, and screens learn of it only through the NetWorkManage calls.
 */
public class ReaderServicePacket {

    public static String LOG_TAG = "ReaderSevicePacket";
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    public static ReaderServicePacket instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private ReaderServicePacket() {
    }

    /**
     * Starting point for receiving packets; removeListener on the same instance stops delivery
     * again.
     */
    public static void init() {
        getInstance().addListener();
    }

    public static ReaderServicePacket getInstance() {
        if (instance == null)
            instance = new ReaderServicePacket();
        return instance;
    }

    /**
     * Passes the same listener object that removeListener passes, so the two calls undo each
     * other.
     */
    public void addListener() {
        XlinkAgent.addXlinkServerListener(listener);
    }

    public void removeListener() {
        XlinkAgent.removeXlinkServerListener(listener);
    }

    /**
     * Created once per instance; all packet handling starts in its onReceive.
     */
    XlinkServerPacketListener listener = new XlinkServerPacketListener() {
        @Override
        public void onReceive(String packet) {
            // Every raw packet is logged, including those dropped by the login check below.
            MyLog.e(LOG_TAG, "read:" + packet);
            // Packets that arrive while XlinkAgent reports no login are ignored, so no manager is
            // touched after logout.
            if (!XlinkAgent.isLogin()) {
                return;
            }
            // Any exception from parsing or from a handler is caught at the end and printed, so
            // one bad packet does not stop delivery of later ones.
            try {
                PacketParse param = new PacketParse(packet);
                String type = param.getType();
                if (type.equals("user.loginother")) {
                    // Logs out only when the packet's ssid matches the current session SSID; other
                    // sessions' notices are ignored.
                    if (param.getSsid() == XlinkAgent.getSSID()) {
                        SmartHomeApplication.outLogin = false;
                        log_out();
                    }
                } else if (type.equals("dev.key.ctrl")
                        || type.equals("dev.universal.ctrl")) {
                    // Key control and universal control packets share one handler, which reads the
                    // device id, point and value.
                    devUniversalCtrl(param);
                } else if (type.equals("alert.get")) {
                    alert_get(param);
                } else if (type.equals("dev.login")) {
                    dev_login(param);
                } else if (type.equals("dev.logout")) {
                    dev_logout(param.getMac());
                } else if (type.equals("dev.add")) {
                    dev_add(param);
                } else if (type.equals("group.add")) {
                    // Builds the new room from the packet's id, name and icon; concatenating the
                    // icon with "" turns whatever getIcon returns into the String that setIcon
                    // takes.
                    Room room = new Room();
                    room.setId(param.getIntId());
                    room.setName(param.getName());
                    room.setIcon(param.getIcon() + "");
                    RoomManage.getInstance().addRoom(room);
                    NetWorkManage.RoomReceiver(type, param.getIntId() + "");
                } else if (type.equals("group.update")) {
                    parseRoom(param);
                } else if (type.equals("group.del")) {
                    // DeviceManage is told about the room id before RoomManage drops the room, so
                    // the devices are handled while the room still exists.
                    DeviceManage.getInstance().upDataRoom(param.getIntId());
                    RoomManage.getInstance().removeRoom(param.getIntId());
                    NetWorkManage.RoomReceiver(type, param.getIntId() + "");
                } else if (type.equals("device.del")) {
                    // The device id is removed from DeviceManage and CameraDevManage in every
                    // case, but from SecurityManage only while SecurityFragment.isReceiver is
                    // false; both device and room receivers then get the id.
                    DeviceManage.getInstance().deleteDev(param.getDid());
                    if (!SecurityFragment.isReceiver) {
                        SecurityManage.getInstance().delete(param.getDid());
                    }
                    CameraDevManage.getInstance().deleteDev(param.getDid());
                    NetWorkManage.DeviceReceiver(type, param.getDid());
                    NetWorkManage.RoomReceiver(type, param.getDid());
                } else if (type.equals("device.update")) {
                    parseDevice(param);
                } else if (type.equals("scene.add")) {
                    // This branch builds a new Scene from the packet's id, name and icon and adds
                    // it without first looking for an existing scene with that id.
                    Scene scene = new Scene();
                    scene.setId(param.getIntId());
                    scene.setName(param.getName());
                    scene.setIcon(param.getIcon() + "");
                    ScenesManage.getInstance().addScene(scene);
                    NetWorkManage.SceneReceiver(type, param.getIntId());
                } else if (type.equals("scene.del")) {
                    ScenesManage.getInstance().delectScene(param.getIntId());
                    NetWorkManage.SceneReceiver(type, param.getIntId());
                } else if (type.equals("device.add")) {
                    new Message();
                    // device.add is handled exactly like dev.add.
                    dev_add(param);
                } else if (type.equals("user.del")) {
                    // Two paths chosen by the stored user_role. For a role other than "1", only a
                    // delete aimed at the stored user_name logs this user out; for role "1", the
                    // deleted user is removed from UserManage instead.
                    if (!SharedPreferencesUtil.queryValue("user_role").equals("1")) {
                        if (SharedPreferencesUtil.queryValue("user_name").equals(param.getUid())) {
                            PersonnelMsg.Logout(SmartHomeApplication.getInstance().getCurrentActivity());
                            SharedPreferencesUtil.deleteValue("user_name");
                            SharedPreferencesUtil.deleteValue("user_role");
                            SharedPreferencesUtil.deleteValue("user_pw");
                            // Strings are read from the current activity; if getCurrentActivity
                            // returns null, the exception lands in the outer catch and the
                            // remaining logout steps are skipped.
                            ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_USER_ALREADY));
                            NewLoginActivity.isRepeatConnect = false;
                            PersonnelMsg.delete();
                            Activity act = SmartHomeApplication.getInstance().getCurrentActivity();
                            // The login screen is not opened again when it is already the current
                            // activity.
                            if (!act.getClass().getName().equals(NewLoginActivity.class.getName())) {
                                NewLoginActivity.isAutomaticLogin = false;
                                // The type value tells NewLoginActivity why it was opened, here a
                                // user deletion, and automatic login is turned off so the removed
                                // account is not signed in again.
                                NewLoginActivity.type = NewLoginActivity.User_delete;
                                act.finish();
                                act.startActivity(new Intent(act, NewLoginActivity.class));
                            }
                        }
                    } else {

                        // Only this user-management path updates UserManage.
                        UserManage.getInstance().deleteUserInfo(param.getUid());

                        // Device receivers are notified of the deletion only while
                        // PurviewSetting.isReceiver is true.
                        if (PurviewSetting.isReceiver) {
                            NetWorkManage.DeviceReceiver(type, null);
                            return;
                        }
                    }
                } else if (type.equals("user.chpwd")) {

                    // Acts only when the changed password belongs to the stored user_name;
                    // user_name is kept while role and password are removed, so the login screen
                    // must ask for the new password.
                    if (SharedPreferencesUtil.queryValue("user_name").equals(param.getUid())) {
                        SharedPreferencesUtil.deleteValue("user_role");
                        SharedPreferencesUtil.deleteValue("user_pw");
                        PersonnelMsg.delete();
                        Activity act = SmartHomeApplication.getInstance().getCurrentActivity();
                        if (!act.getClass().getName().equals(NewLoginActivity.class.getName())) {
                            act.finish();
                            NewLoginActivity.isAutomaticLogin = false;
                            // pw_updata tells NewLoginActivity that it was opened after a password
                            // change.
                            NewLoginActivity.type = NewLoginActivity.pw_updata;
                            act.startActivity(new Intent(act, NewLoginActivity.class));

                        }
                        // The toast runs after the login activity has been started, and it reads
                        // its string from whatever getCurrentActivity returns at that moment.
                        ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_PW_CHANGED_LOGIN));
                    }

                } else if (type.equals("scene.add")) {
                    if (SharedPreferencesUtil.queryValue("user_name").equals(param.getUid())) {
                        Scene scene = ScenesManage.getInstance().getScene(param.getIntId());
                        if (scene == null) {
                            scene = new Scene();
                            scene.setId(param.getIntId());
                            scene.setIcon(param.getIcon() + "");
                            scene.setName(param.getName());
                            ScenesManage.getInstance().addScene(scene);
                            NetWorkManage.SceneReceiver(type, param.getIntId());
                        }
                    }
                } else if (type.equals("scene.del")) {
                    ScenesManage.getInstance().delectScene(param.getIntId());
                    NetWorkManage.SceneReceiver(type, param.getIntId());
                } else if (type.equals("scene.update")) {
                    // A scene update carries a JSON value with icon and/or name, applied by
                    // parseScene.
                    parseScene(param);
                } else if (type.equals("scenedevice.add")) {
                    // A scene device is appended only when the scene is known and its device list
                    // is non-null; a parse failure logs the raw info and sends no notification.
                    Scene sc = ScenesManage.getInstance().getScene(param.getSceneid());
                    if (sc != null) {
                        if (sc.getDevice() != null) {
                            try {
                                SceneDevice sd = JSONScene.getSceneDev(param.getInfo());
                                sc.getDevice().add(sd);
                                NetWorkManage.SceneReceiver(type, sc.getId());
                            } catch (JSONException e) {
                                Log.e(LOG_TAG, "解析情景添加设备数据异常!" + param.getInfo());
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (type.equals("scenedevice.del")) {
                    // Removal goes through ScenesManage by scene id and device id, with the same
                    // checks for a known scene and a non-null device list as the add case.
                    Scene sc = ScenesManage.getInstance().getScene(param.getSceneid());
                    if (sc != null) {
                        if (sc.getDevice() != null) {
                            ScenesManage.getInstance().deleSceneDev(param.getSceneid(), param.getDeviceid());
                            NetWorkManage.SceneReceiver(type, sc.getId());
                        }
                    }
                } else if (type.equals("scenedevice.update")) {
                    // Field changes are applied by parseSceneDevice, only for a known scene whose
                    // device list is loaded.
                    Scene sc = ScenesManage.getInstance().getScene(param.getSceneid());
                    if (sc != null) {
                        if (sc.getDevice() != null) {
                            parseSceneDevice(sc, param);
                        }
                    }
                } else if (type.equals("app.props.set")) {
                    // Properties set for the stored user: dev.home.list replaces the home list,
                    // and user.dev.permission updates this user's own permissions unless the
                    // stored role is "1".
                    if (SharedPreferencesUtil.queryValue("user_name").equals(param.getUid())) {
                        if (param.getKey() != null && param.getKey().equals("dev.home.list")) {
                            HomeListManage.getInstance().setStrings(param.getValue());
                            NetWorkManage.DeviceReceiver(type, null);
                        } else if (param.getKey() != null && param.getKey().equals("user.dev.permission")) {
                            if (!SharedPreferencesUtil.queryValue("user_role").equals("1")) {
                                if (param.getUid().equals(SharedPreferencesUtil.queryValue("user_name"))) {
                                    PermissionManage.getInstance().updatePermission(param.getValue());
                                }
                            }

                        }
                    } else if (SharedPreferencesUtil.queryValue("user_role").equals("1") && param.getKey() != null && param.getKey().equals("user.dev.permission")) {
                        UserInfo user = UserManage.getInstance().getUserInfos().get(param.getUid());
                        if (user != null) {
                            user.setDev(GetpropsUtil.getDev(param.getValue()));
                            NetWorkManage.DeviceReceiver(type, null);
                        }
                    }
                } else if (type.equals("timer.update")) {
                        if (!TimingManage.getInstance().isIfData()) {
                        }
                    } else if (type.equals("timer.add")) {
                        if (!TimingManage.getInstance().isIfData()) {
                        }
                    } else if (type.equals("timer.del")) {
                        // timer.del removes the timer and notifies receivers only when
                        // TimingManage.isIfData returns true.
                        if (TimingManage.getInstance().isIfData()) {
                            TimingManage.getInstance().deleteTiming(param.getIntId());
                            NetWorkManage.TimingReceiver(type, param.getIntId());
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs only when the packet's ret is 0. The device is marked with status "1" and the point
     * value is stored before the ptype branch. For ptype "5" with an empty value, e.g. ret 0 and
     * value "", the point is set to "" and the method returns, so no receiver is notified. For
     * ptype "1", "8" and any ptype not listed, only the two receiver calls at the end run.
     */
    private void devUniversalCtrl(PacketParse param) {
        if (param.getRet() == 0) {
            Device de = DeviceManage.getInstance().inquireIDgetDevice(param.getDid());
            if (de != null) {
                de.setStatus("1");
                de.setDevicePointStatus(param.getPoint(), param.getValue());
                if (de.getPtype().equals("1") || de.getPtype().equals("8")) {
                } else if (de.getPtype().equals("2")) {
                    // Curtain devices (ptype "2") forward the point change to both curtain
                    // controllers.
                    CurtainControl.getInstance().updataState(de.getId(), param.getPoint(), param.getValue());
                    CurtainControl_2.getInstance().updataState(de.getId(), param.getPoint(), param.getValue());
                } else if (de.getPtype().equals("5")) {
                    String value = param.getValue();
                    if (value == null || value.length() == 0) {
                        return;
                    }
                    de.setDevicePointStatus(param.getPoint(), value);
                    // Ptype "5" devices are also written back through upDateDevice, and the
                    // weather receiver is told with "indoor".
                    DeviceManage.getInstance().upDateDevice(de);
                    NetWorkManage.WeatherReceiver("indoor");
                }
                NetWorkManage.DeviceReceiver("dev.universal.ctrl", de.getId());
                NetWorkManage.RoomReceiver("dev.universal.ctrl", de.getId());
            }
        }

    }

    /**
     * Updates a known room from the JSON in the packet value. Icon and name are each read in their
     * own try, so a missing key leaves that field as it was; e.g. {"name":"Kitchen"} changes only
     * the name. If the value is not JSON, the unchanged room is still saved and the room receivers
     * are notified with the packet's did.
     */
    private void parseRoom(PacketParse param) {
        Room room = RoomManage.getInstance().getRoom(param.getIntId());
        if (room != null) {
            try {
                JSONObject jo = new JSONObject(param.getValue());
                try {
                    room.setIcon(jo.getString("icon"));
                } catch (Exception e) {
                }
                try {
                    room.setName(jo.getString("name"));
                } catch (Exception e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RoomManage.getInstance().updateRoom(room);
            NetWorkManage.RoomReceiver(param.getType(), param.getDid());
        }
    }

    /**
     * Same pattern as parseRoom for scenes: icon and name are read separately, and the scene is
     * saved and its id sent to the scene receivers even when the value does not parse.
     */
    private void parseScene(PacketParse param) {
        Scene scene = ScenesManage.getInstance().getScene(param.getIntId());
        if (scene != null) {
            try {
                JSONObject jo = new JSONObject(param.getValue());
                try {
                    scene.setIcon(jo.getString("icon"));
                } catch (Exception e) {
                }
                try {
                    scene.setName(jo.getString("name"));
                } catch (Exception e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ScenesManage.getInstance().updateScene(scene);
            NetWorkManage.SceneReceiver(param.getType(), scene.getId());
        }
    }

    /**
     * Looks the device up in DeviceManage, then SecurityManage, then CameraDevManage, and uses the
     * first match. Only the keys icon, f1, f2, f3, name, mac, status and groupid are copied; other
     * keys are skipped, e.g. {"name":"Lamp","x":1} changes only the name. A JSON error mid-loop
     * keeps the fields already set, and the device is still saved.
     */
    private void parseDevice(PacketParse param) {
        Device dev = DeviceManage.getInstance().inquireIDgetDevice(param.getDid());
        if (dev == null)
            dev = SecurityManage.getInstance()
                    .inquireIDgetDevice(param.getDid());
        if (dev == null) {
            dev = CameraDevManage.getInstance().inquireIDgetDevice(
                    param.getDid());
        }
        if (dev != null) {
            try {
                JSONObject jo = new JSONObject(param.getValue());
                Iterator<String> itr = jo.keys();
                while (itr.hasNext()) {
                    String mkey = itr.next();
                    if (mkey.equals("icon")) {
                        dev.setIcon(jo.getString("icon"));
                    } else if (mkey.equals("f1")) {
                        dev.setF1(jo.getString("f1"));
                    } else if (mkey.equals("f2")) {
                        dev.setF2(jo.getString("f2"));
                    } else if (mkey.equals("f3")) {
                        dev.setF3(jo.getString("f3"));
                    } else if (mkey.equals("name")) {
                        dev.setName(jo.getString("name"));
                    } else if (mkey.equals("mac")) {
                        dev.setMac(jo.getString("mac"));
                    } else if (mkey.equals("status")) {
                        dev.setStatus(jo.getString("status"));
                    } else if (mkey.equals("groupid")) {
                        dev.setGroupid(jo.getInt("groupid"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The manager that saves the device is chosen by ptype: "65" goes to SecurityManage,
            // "66" to CameraDevManage, and every other value to DeviceManage.uploginDevice.
            if (dev.getPtype().equals("65")) {
                SecurityManage.getInstance().upDateDevice(dev);
            } else if (dev.getPtype().equals("66")) {
                CameraDevManage.getInstance().upDateDevice(dev);
            } else {
                DeviceManage.getInstance().uploginDevice(dev);
            }
            NetWorkManage.DeviceReceiver(param.getType(), param.getDid());
            NetWorkManage.RoomReceiver(param.getType(), param.getDid());
        }
    }

    /**
     * Finds the scene device by a linear scan of the scene's list; when ids repeat, the last match
     * wins. Listed keys are copied into that object, getDevDescribe returns the object that is
     * then saved through updateSceneDev, and receivers are notified. On a JSON error nothing is
     * saved or notified, but fields set before the error stay on the list entry.
     */
    private void parseSceneDevice(Scene sc, PacketParse param) {
        SceneDevice sd = null;
        for (SceneDevice s : sc.getDevice()) {
            if (s.getId().equals(param.getDeviceid())) {
                sd = s;
            }
        }
        if (sd != null) {
            try {
                JSONObject jo = new JSONObject(param.getValue());
                Iterator<String> itr = jo.keys();
                while (itr.hasNext()) {
                    String mkey = itr.next();
                    if (mkey.equals("total")) {
                        sd.setTotal(jo.getInt("total"));
                    } else if (mkey.equals("delay")) {
                        sd.setDelay(jo.getInt("delay"));
                    } else if (mkey.equals("trigger")) {
                        sd.setTrigger(jo.getString("trigger"));
                    } else if (mkey.equals("runtime")) {
                        sd.setRuntime(jo.getString("runtime"));
                    } else if (mkey.equals("pointstatus")) {
                        sd.setPointstatus(jo.getString("pointstatus"));
                    }
                }
                sd = JSONScene.getInstance().getDevDescribe(sd);
                ScenesManage.getInstance().updateSceneDev(sc.getId(), sd);
                NetWorkManage.SceneReceiver(param.getType(), sc.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Alerts the user to an alarm from a device: vibrates for 1000 ms, plays the default
     * notification sound, and posts a notification titled with the device name and detailed with
     * its f2 field. It reads strings from the current activity and the class name from
     * MainActivity.This, so both must be non-null when it runs.
     */
    public void notficat(Device dev) {
        Vibrator vibrator = (Vibrator) SmartHomeApplication.getInstance()
                .getSystemService(SmartHomeApplication.getInstance().VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
        MediaPlayer mp = new MediaPlayer();
        // The player releases itself when playback completes; the catch below releases it when
        // setup fails, so both paths free it.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        try {
            mp.setDataSource(SmartHomeApplication.getInstance(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            mp.release();
            e.printStackTrace();
        }
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) SmartHomeApplication.getInstance().getSystemService(ns);

        int icon = R.drawable.kjd_main_ico_57;
        CharSequence tickerText = SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_RECIVE_ALERT_INFO);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);

        CharSequence contentTitle = SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.allarm_type) + dev.getName();
        CharSequence contentText = SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.alarm_detail) + dev.getF2();
        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The tap target is built from the package name plus MainActivity's local class name,
        // combined with the launcher action and category.
        appIntent.setComponent(new ComponentName(SmartHomeApplication.getInstance().getPackageName(), SmartHomeApplication.getInstance().getPackageName() + "."
                + MainActivity.This.getLocalClassName())); // 可以写你的点击通知跳转的activity
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 and flags 0 are used for the tap intent.
        PendingIntent contentIntent = PendingIntent.getActivity(SmartHomeApplication.getInstance(), 0, appIntent, 0);
        notification = new Notification.Builder(SmartHomeApplication.getInstance()).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

        // Plain assignment replaces any flags the builder set; auto-cancel removes the
        // notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Every alert uses notification id 1, so a newer alert replaces the previous one instead
        // of adding another.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Handles an alert packet for a device id. The alert count is updated first. The toast and the
     * system notification happen only when the id is a SecurityManage device. Each later UI step
     * runs in its own try, so an open details dialog or a missing fragment cannot stop addOneAlert
     * from recording the alert value.
     */
    private void alert_get(PacketParse param) {
        String deviceid = param.getDeviceid();
        AlertManage.getInstance().UpdateAlertConut(deviceid);
        Device d = SecurityManage.getInstance().inquireIDgetDevice(deviceid);
        if (d != null) {
            ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_RECIVE_ALERT_INFO) + ":" + d.getF2());
        }
        if (SmartHomeApplication.getInstance() != null && d != null) {
            notficat(d);
        }
        try {
            // The details dialog is refreshed only while it exists and is showing.
            if (SecurityFragment.detailsDialog != null) {
                if (SecurityFragment.detailsDialog.isShowing()) {
                    SecurityFragment.aadapter.notifyDataSetChanged();
                    SecurityFragment.NetWorkalertUpdate(SecurityManage.getInstance().inquireIDgetDevice(deviceid));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AlertManage.getInstance().addOneAlert(deviceid, param.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Security counts are refreshed only when SecurityFragment.adapter has been created.
            if (SecurityFragment.adapter != null) {
                SecurityFragment.upDateDevConut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty mac marks every device with that mac as "1" and sends no receiver notices.
     * Without a mac, a non-empty value is parsed into devices, each saved through uploginDevice
     * with a toast, and receivers are notified once at the end. If neither field is set, nothing
     * happens.
     */
    private void dev_login(PacketParse parselogin) {
        if (parselogin.getMac() != null && !parselogin.getMac().equals("")) {
            DeviceManage.getInstance().onMacUpdateDevs(parselogin.getMac(), "1");
        } else if (parselogin.getValue() != null && !parselogin.getValue().equals("")) {
            try {
                Device[] devices = JsonDeviceParse.getDevices(parselogin
                        .getValue());
                for (Device d : devices) {
                    DeviceManage.getInstance().uploginDevice(d);
                    ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_DEVICE_ONLINE) + d.getName());
                }
                NetWorkManage.RoomReceiver("device_login", null);
                NetWorkManage.DeviceReceiver("device_login", null);
            } catch (Exception e) {
                Log.e(LOG_TAG, "设备上线异常:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks every device with this mac as "0", then notifies device and room receivers with
     * "device_logout".
     */
    private void dev_logout(String mac) {
        DeviceManage.getInstance().onMacUpdateDevs(mac, "0");
        NetWorkManage.DeviceReceiver("device_logout", null);
        NetWorkManage.RoomReceiver("device_logout", null);

    }

    /**
     * Parses the value into devices and routes each by ptype: "65" to SecurityManage, "66" to
     * CameraDevManage, others to DeviceManage with the room receiver given the device's group id.
     * Camera devices notify no room receiver. An exception for one device stops the loop, so later
     * devices in the same packet are not added.
     */
    private void dev_add(PacketParse parse) {
        if (parse.getValue() != null && !parse.getValue().equals("")) {
            try {
                Device[] devices = JsonDeviceParse.getDevices(parse.getValue());
                for (Device d : devices) {
                    if (d.getPtype().equals("65")) {
                        SecurityManage.getInstance().saveDevices(d);
                        NetWorkManage.RoomReceiver("device.add", "1111111");
                        NetWorkManage.DeviceReceiver("device.add", d.getId());
                    } else if (d.getPtype().equals("66")) {
                        CameraDevManage.getInstance().addDevice(d);
                        NetWorkManage.DeviceReceiver("device.add", d.getId());
                    } else {
                        DeviceManage.getInstance().addDevice(d);
                        NetWorkManage.RoomReceiver("device.add", d.getGroupid() + "");
                        NetWorkManage.DeviceReceiver("device.add", d.getId());
                    }
                    // The toast names the device only when it has a name.
                    if (d.getName() != null)
                        ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_NEW_DEVICE_JOIN) + d.getName());
                    else {
                        ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_NEW_DEVICE_JOIN));
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "新设备加入:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the session after a login from elsewhere. Flags are cleared and the XlinkAgent service
     * is shut down before any UI change, so that part still happens when there is no current
     * activity, e.g. when the app is in the background.
     */
    private void log_out() {
        SmartHomeApplication.isStartService = false;
        SmartHomeApplication.outLogin = false;
        ToastUtil.tips(SmartHomeApplication.getInstance().getString(R.string.RSP_LOGIN_SOMEWHERE));
        NewLoginActivity.isRepeatConnect = false;
        XlinkAgent.shutdownService();
        Activity act = SmartHomeApplication.getInstance().getCurrentActivity();
        if (act != null) {
            act.finish();
            // logins tells NewLoginActivity that it was opened after a login elsewhere, and
            // automatic login is turned off.
            NewLoginActivity.type = NewLoginActivity.logins;
            NewLoginActivity.isAutomaticLogin = false;
            act.startActivity(new Intent(act, NewLoginActivity.class));
        }
    }
}
