/*
 * Keeps one shared registry of devices by id. The devices are split into a visible map and a
 * hidden map of devices held back by permission. saveDevices rebuilds both maps from a full device
 * array. It sends ptype 65 to 68 to other managers and passes every other device through
 * addDevice, which fills in default endpoints, group, name and pictures before storing it.
 * cleanPermission then moves devices on the permission list into the hidden map for roles other
 * than "1", while status updates look in both maps. The query methods build new lists from the
 * visible map, so their order follows HashMap iteration and "first match" depends on it.
 */
package io.xlink.home.manage;

import io.xlink.home.R;
import io.xlink.home.adapter.DeviceManageAdapter;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.Room;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.icon.DeviceIcon;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeviceManage {
    /**
     * Created lazily by getInstance and set back to null by clear(), so the next getInstance after
     * a clear builds a new, empty manager.
     */
    private static DeviceManage instance;
    /**
     * Copies of the ptype 67 and 68 devices, made in saveDevices only for role "1" and given group
     * 0. They are never put in devMap, and onDevicetoNotDev appends them to its result.
     */
    public Device safetyDev, annulDev;
    ArrayList<Device> deAy;
    /**
     * Visible devices keyed by id; addDevice overwrites any existing entry with the same id.
     */
    private HashMap<String, Device> devMap = new HashMap<String, Device>();//设备集合
    private boolean isData = false;//是否有数据
    /**
     * Devices taken out of devMap by cleanPermission or addNotPermissionDev, kept so they can be
     * restored later and can still receive point status updates.
     */
    HashMap<String, Device> notPermissionDev = new HashMap<String, Device>();

    private DeviceManage() {
    }

    public boolean isData() {
        return isData;
    }

    /**
     * Drops the singleton reference as well, so any caller still holding the old object keeps a
     * cleared manager that getInstance will no longer return.
     */
    public void clear() {
        isData = false;
        devMap.clear();
        safetyDev = null;
        annulDev = null;
        deAy = null;
        instance = null;
        safetyDev = null;
    }

    public void setData(boolean isData) {
        this.isData = isData;
    }

    /**
     * Removes the id from the visible map only; a hidden entry with the same id stays in
     * notPermissionDev.
     */
    public void deleteDev(String id) {
        devMap.remove(id);
    }

    /**
     * 清除不允许权限的设备
     */
    public void cleanPermission() {
        String role = SharedPreferencesUtil.queryValue("user_role");
        // Role "1" skips filtering completely, so for that role every device stays in devMap.
        if (!role.equals("1")) {
            // All previously hidden devices are first put back, so each call starts from the full
            // set; an id dropped from the permission list becomes visible again.
            if (notPermissionDev.size() != 0) {
                devMap.putAll(notPermissionDev);
                notPermissionDev.clear();
            }
            // A listed id is hidden only if it is currently visible and its ptype is neither "4"
            // nor "5". Example: list {"a","b"} with a of ptype "3" and b of ptype "4" moves a into
            // notPermissionDev and leaves b in devMap.
            if (PermissionManage.getInstance().getStrings() != null) {
                for (String s : PermissionManage.getInstance().getStrings()) {
                    if (devMap.get(s) != null && !devMap.get(s).getPtype().equals("4") && !devMap.get(s).getPtype().equals("5")) {
                        notPermissionDev.put(s, devMap.get(s));
                        devMap.remove(s);
                    }
                }
            }

        }
    }

    /**
     * Moves the device into the hidden map. If the id is not visible, null is stored under it, and
     * removeNotPermissionDev later treats that entry as absent.
     */
    public void addNotPermissionDev(String id) {
        notPermissionDev.put(id, devMap.get(id));
        devMap.remove(id);
    }

    /**
     * Restores a device only when a non-null hidden entry exists; otherwise nothing changes.
     */
    public void removeNotPermissionDev(String id) {
        if (notPermissionDev.get(id) != null) {
            devMap.put(id, notPermissionDev.get(id));
            notPermissionDev.remove(id);
        }
    }


    /**
     * Searches visible devices first and then hidden ones, so hidden devices keep their point
     * states current for when they are restored. Ids found in neither map are ignored.
     */
    public void updateStatus(String status, String point, String id) {
        Device dev = devMap.get(id);
        if (dev == null) {
            dev = notPermissionDev.get(id);
        }
        if (dev != null) {
            dev.setDevicePointStatus(point, status);
        }
    }

    /**
     * Precondition: the id must be in devMap. A hidden or unknown id gives null here, and the call
     * then throws NullPointerException.
     */
    public void updateDevLogot(String id) {
        devMap.get(id).setStatus("0");
    }

    public static DeviceManage getInstance() {
        if (instance == null)
            instance = new DeviceManage();
        return instance;
    }

    /**
     * Searches only visible devices; hidden and unknown ids both give null.
     */
    public Device inquireIDgetDevice(String id) {
        return devMap.containsKey(id) ? devMap.get(id) : null;
    }

    /**
     * 更新单个设备
     */
    public void upDateDevice(Device dev) {
        // Swaps in the new object in whichever map already holds the id. A device found in neither
        // map is not added, so use addDevice for new devices.
        if (devMap.get(dev.getId()) == null) {
            if (notPermissionDev.get(dev.getId()) != null) {
                notPermissionDev.remove(dev.getId());
                notPermissionDev.put(dev.getId(), dev);
            }
        } else {
            devMap.remove(dev.getId());
            devMap.put(dev.getId(), dev);
        }

    }

    /**
     * 更新房间中的设备
     */
    public void uploginDevice(Device dev) {
        // Removing the entry and going through addDevice reapplies the defaults (endpoints, group,
        // name, pictures) to the new object before it is stored.
        devMap.remove(dev.getId());
        addDevice(dev);
        // Failures from the room adapter are caught and printed, so the registry update already
        // made above stands.
        try {
            DeviceManageAdapter.updateRoomDev(dev);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the live map, not a copy; changes made by callers change the registry directly.
     */
    public HashMap<String, Device> getDes() {
        return devMap;
    }


    /**
     * Builds a new list on each call, so callers may change the list freely, but the Device
     * objects in it are the stored ones.
     */
    public ArrayList<Device> getArrayDes() {
        ArrayList<Device> list = new ArrayList<Device>();
        Iterator<Map.Entry<String, Device>> iter = devMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Device> entry = iter.next();
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Same as getArrayDes but skips ptype "4" and "5", the same two types that cleanPermission
     * never hides.
     */
    public ArrayList<Device> getNotTranscoderArrayDes() {
        ArrayList<Device> list = new ArrayList<Device>();
        Iterator<Map.Entry<String, Device>> iter = devMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Device> entry = iter.next();
            if (!entry.getValue().getPtype().equals("4") && !entry.getValue().getPtype().equals("5"))
                list.add(entry.getValue());
        }
        return list;
    }

    /**
     * 添加设备
     */
    public void addDevice(Device d) {// 窗帘类设备补全默认端点
        // Curtain devices: ctype "1" gets one default endpoint "1", and only when it has none. Any
        // other ctype is forced to exactly two endpoints "1" and "2", so a list of 1 or 3
        // endpoints is replaced and its statuses are lost. Each default endpoint has status "0"
        // and copies the device's ctype and ptype.
        if (d.getPtype().equals("2")) {
            if (d.getCtype().equals("1")) {
                if (d.getEndpoints() == null || d.getEndpoints().isEmpty()) {
                    Endpoint endpoint = new Endpoint();
                    endpoint.setPoint("1");
                    endpoint.setStatus("0");
                    endpoint.setPointctype(d.getCtype());
                    endpoint.setPointptype(d.getPtype());
                    ArrayList<Endpoint> ens = new ArrayList<Endpoint>();
                    ens.add(endpoint);
                    d.setEndpoints(ens);
                }
            } else {
                if (d.getEndpoints() == null || d.getEndpoints().size() != 2) {
                    Endpoint endpoint1 = new Endpoint();
                    endpoint1.setPoint("1");
                    endpoint1.setStatus("0");
                    endpoint1.setPointctype(d.getCtype());
                    endpoint1.setPointptype(d.getPtype());
                    Endpoint endpoint2 = new Endpoint();
                    endpoint2.setPoint("2");
                    endpoint2.setStatus("0");
                    endpoint2.setPointctype(d.getCtype());
                    endpoint2.setPointptype(d.getPtype());
                    ArrayList<Endpoint> ens = new ArrayList<Endpoint>();
                    ens.add(endpoint1);
                    ens.add(endpoint2);
                    d.setEndpoints(ens);
                }
            }
        }
        // Transcoders get one default endpoint only when they have none; existing endpoints of any
        // count are kept.
        if (d.getPtype().equals("4")) {// 转码器添加默认值
            if (d.getEndpoints() == null || d.getEndpoints().isEmpty()) {
                Endpoint endpoint = new Endpoint();
                endpoint.setPoint("1");
                endpoint.setStatus("0");
                endpoint.setPointctype(d.getCtype());
                endpoint.setPointptype(d.getPtype());
                ArrayList<Endpoint> ens = new ArrayList<Endpoint>();
                ens.add(endpoint);
                d.setEndpoints(ens);
            }
        }
        // A groupid of -1 becomes 0, the same group that upDataRoom(int) gives devices whose room
        // is emptied, so room lookups match them under room 0.
        if (d.getGroupid() == -1)
            d.setGroupid(0);
        // defaultName changes d in place and returns the same object, and it only acts when the
        // name is empty.
        d = defaultName(d);// 设置默认名称
        // A null or empty icon selects built-in pictures by type; otherwise DeviceIcon decides.
        // Whatever either returns is what gets stored under d's id.
        if (d.getIcon() == null || d.getIcon().equals("")) {
            devMap.put(d.getId(), defaultIcon(d));
        } else
            devMap.put(d.getId(), DeviceIcon.getInstance().onIconSelectImage(d));
    }

    /**
     * Picks four drawable ids (selected and unselected, each in normal and small size) from ptype
     * and, for some types, ctype. Every variable starts with the switch pictures, so an unmatched
     * inner ctype keeps them. Example: ptype "64" with ctype "9" matches no inner branch and ends
     * with switch pictures.
     */
    public Device defaultIcon(Device d) {// 设置默认图片
        String ptype = d.getPtype();// 获取设备信息
        String ctype = d.getCtype();
        int SelectImag = R.drawable.switch_on;
        int NotSelectImag = R.drawable.switch_off;
        int SelectImag_small = R.drawable.switch_on_small;
        int NotSelectImag_small = R.drawable.switch_off_small;
        // 设置图片
        if (ptype.equals("1")) {// 开关类型
            SelectImag = R.drawable.switch_on;
            NotSelectImag = R.drawable.switch_off;
            SelectImag_small = R.drawable.switch_on_small;
            NotSelectImag_small = R.drawable.switch_off_small;
        } else if (ptype.equals("4")) {// 转码器
            SelectImag = R.drawable.transcoder_on;
            NotSelectImag = R.drawable.transcoder_off;
            SelectImag_small = R.drawable.transcoder_on_small;
            NotSelectImag_small = R.drawable.transcoder_off_small;

        } else if (ptype.equals("64")) {// 红外设备
            if (ctype.equals("1")) {// 电视机
                SelectImag = R.drawable.add_dev_tv_c;
                NotSelectImag = R.drawable.add_dev_tv_u;
                SelectImag_small = R.drawable.add_dev_tv_c_small;
                NotSelectImag_small = R.drawable.add_dev_tv_u_small;
            } else if (ctype.equals("2")) {// 空调
                SelectImag = R.drawable.ac_on;
                NotSelectImag = R.drawable.ac_off;
                SelectImag_small = R.drawable.ac_on_small;
                NotSelectImag_small = R.drawable.ac_off_small;
            } else if (ctype.equals("3")) {// 高清机顶盒
                SelectImag = R.drawable.add_dev_tvhz_c;
                NotSelectImag = R.drawable.add_dev_tvhz_u;
                SelectImag_small = R.drawable.add_dev_tvhz_c_small;
                NotSelectImag_small = R.drawable.add_dev_tvhz_u_small;
            }
        } else if (ptype.equals("2")) {// Curtain，窗帘
            if (ctype.equals("2")) {// 双窗帘
                SelectImag = R.drawable.curtain2_on;
                NotSelectImag = R.drawable.curtain2_off;
                SelectImag_small = R.drawable.curtain2_on_small;
                NotSelectImag_small = R.drawable.curtain2_off_small;
            } else {// 其他窗帘
                SelectImag = R.drawable.curtain_on;
                NotSelectImag = R.drawable.curtain_off;
                SelectImag_small = R.drawable.curtain_on_small;
                NotSelectImag_small = R.drawable.curtain_off_small;
            }
        } else if (ptype.equals("3")) {// 灯光类型
            SelectImag = R.drawable.light_on;
            NotSelectImag = R.drawable.light_off;
            SelectImag_small = R.drawable.light_on_small;
            NotSelectImag_small = R.drawable.light_off_small;

        } else if (ptype.equals("67")) {// 智能设防
            SelectImag = R.drawable.device_safety_u;
            NotSelectImag = R.drawable.device_safety_c;
        } else if (ptype.equals("68")) {// 智能撤防
            SelectImag = R.drawable.device_safety_annul_u;
            NotSelectImag = R.drawable.device_safety_annul_c;
        } else if (ptype.equals("5")) {// 采集器
            SelectImag = R.drawable.collector_u_217;
            NotSelectImag = R.drawable.collector_c_217;
        } else if (ptype.equals("69")) {
            if (ctype.equals("1")) {
                SelectImag = R.drawable.rf_on;
                NotSelectImag = R.drawable.rf_off;
                SelectImag_small = R.drawable.rf_on_small;
                NotSelectImag_small = R.drawable.rf_off_small;
            } else if (ctype.equals("2")) {
                SelectImag = R.drawable.music_on;
                NotSelectImag = R.drawable.music_off;
                SelectImag_small = R.drawable.music_on_small;
                NotSelectImag_small = R.drawable.music_off_small;
            } else {
                SelectImag = R.drawable.rf_on;
                NotSelectImag = R.drawable.rf_off;
                SelectImag_small = R.drawable.rf_on_small;
                NotSelectImag_small = R.drawable.rf_off_small;
            }
        } else if (ptype.equals("65")) {
            // Security devices get their pictures from SecurityManage, and its result is returned
            // without any of the setters below running.
            return SecurityManage.getInstance().getIcon(d);
        } else if (ptype.equals("8")) {
            SelectImag = R.drawable.outlet_c;
            NotSelectImag = R.drawable.outlet_u;
            SelectImag_small = R.drawable.outlet_c_small;
            NotSelectImag_small = R.drawable.outlet_u_small;
        } else if (ptype.equals("9")) {
            SelectImag = R.drawable.suo_on;
            NotSelectImag = R.drawable.suo_off;
            SelectImag_small = R.drawable.suo_on_small;
            NotSelectImag_small = R.drawable.suo_off_small;
        } else {// 默认为开关
            SelectImag = R.drawable.switch_on;
            NotSelectImag = R.drawable.switch_off;
            SelectImag_small = R.drawable.switch_on_small;
            NotSelectImag_small = R.drawable.switch_off_small;
        }
        d.setSelectImag(SelectImag);
        d.setSelectImag_small(SelectImag_small);
        d.setNotSelectImag(NotSelectImag);
        d.setNotSelectImag_small(NotSelectImag_small);
        return d;
    }

    /**
     * 获取默认设备名称
     */
    public Device defaultName(Device d) {
        // Precondition: name must be non-null, because only an empty name is replaced. Names come
        // from string resources of the current activity, which must exist when this runs.
        String name = d.getName();
        String ptype = d.getPtype();// 获取设备信息
        String ctype = d.getCtype();
        if (name.equals("")) {
            if (ptype.equals("1")) // 开关类型
                d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_SWITCH));
            else if (ptype.equals("4")) {// 转码器
                if (ctype.equals("1"))
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_INFRARED_TRANSCODER));
                else if (ctype.equals("2"))
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_RF_TRANSCODER));
                else if (ctype.equals("3"))
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_AC_TRANSCODER));
                else
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_UNKNOW_TRANSCODER));
            } else if (ptype.equals("64"))// 红外设备
                d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_INFRARED_DEVICES));
            else if (ptype.equals("2"))// Curtain，窗帘类机型
            {
                if (d.getCtype().equals("1"))
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_SINGLE_CURTAIN));
                else if (d.getCtype().equals("2"))
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_DUAL_CURTAIN));
                else
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_CURTAIN));
            } else if (ptype.equals("3"))// 调光开关
                d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_DIMMER_SWITCH));
            else if (ptype.equals("5")) {// 采集器
                // Collectors are named by ctype in getColleDe.
                d = getColleDe(d);
            } else if (ptype.equals("69")) {// RF开关/音乐主机
                if (ctype.equals("1")) {
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_RF_SWITCH));
                } else if (ctype.equals("2")) {
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_MUSIC_HOST));
                } else {
                    d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_RF_DEVICE));
                }
            } else if (ptype.equals("8")) {// 插座
                d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_SOCKET));
            } else if (ptype.equals("9")) {
                d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_LOCK));
            } else
                d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_UNKNOW_TYPE) + ptype);
        }
        return d;

    }

    /**
     * Names a collector from ctype "1" to "6", uses the general collector text for any other
     * ctype, and returns the same object.
     */
    private Device getColleDe(Device d) {
        if (d.getCtype().equals("1"))
            d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_TEMP_COL));
        else if (d.getCtype().equals("2"))
            d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_HUMIDITY_COL));
        else if (d.getCtype().equals("3"))
            d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_LIGHT_COL));
        else if (d.getCtype().equals("4"))
            d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_GAS_COL));
        else if (d.getCtype().equals("5"))
            d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_INFRARED_COL));
        else if (d.getCtype().equals("6"))
            d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_POWER_COL));
        else
            d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DM_COL));
        return d;
    }

    /**
     * 保存设备列表
     *
     * @param dete   设备列表
     */
    public void saveDevices(Device[] dete) {
        // A null array only shows a toast and leaves the current maps as they were. A non-null
        // array replaces both maps completely and marks data as present before any device is
        // processed.
        if (dete != null) {
            devMap.clear();
            notPermissionDev.clear();
            isData = true;
            for (Device d : dete) {                        // 遍历设备的信息集合
                // ptype 65 goes to SecurityManage and 66 to CameraDevManage; neither enters
                // devMap.
                if (d.getPtype().equals("65"))
                    SecurityManage.getInstance().saveDevices(d);
                else if (d.getPtype().equals("66")) {
                    CameraDevManage.getInstance().addDevice(d);
                } else if (d.getPtype().equals("67") || d.getPtype().equals("68")) {
                    // ptypes 67 and 68 are kept only for role "1". For other roles they are
                    // skipped here, and safetyDev and annulDev keep whatever value they already
                    // had.
                    String role = SharedPreferencesUtil.queryValue("user_role");
                    if (role.equals("1")) {
                        if (d.getPtype().equals("67")) {
                            d.setSelectImag(R.drawable.device_safety_u);
                            d.setNotSelectImag(R.drawable.device_safety_c);
                            // The copy is taken after the pictures are set, so it carries them.
                            try {
                                safetyDev = (Device) d.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            safetyDev.setGroupid(0);
                        }
                        if (d.getPtype().equals("68")) {
                            d.setSelectImag(R.drawable.device_safety_annul_u);
                            d.setNotSelectImag(R.drawable.device_safety_annul_c);
                            try {
                                annulDev = (Device) d.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            annulDev.setGroupid(0);
                        }
                        // The status is set after copying, so the copies keep the device's
                        // original status; only the object given to SecurityManage gets "1".
                        d.setStatus("1");
                        SecurityManage.getInstance().saveDevices(d);
                    }
                } else {
                    addDevice(d);
                }
            }
            // Filtering runs only once PermissionManage has data; until then every device stays
            // visible.
            if (PermissionManage.getInstance().isData()) {
                cleanPermission();
            }
        } else {
            ToastUtil.make("设备列表有误！！");
        }
    }

    public void upDataRoom(int rid, String did) {
        // Precondition: did must be a visible device id, otherwise setGroupid is invoked on null.
        devMap.get(did).setGroupid(rid);
    }

    public void upDataRoom(HashMap<Integer, Device> roomDevMap) {
        // Each key is a room id, which is applied to the id of its mapped device through
        // upDataRoom(int, String).
        Iterator<Map.Entry<Integer, Device>> iter = roomDevMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Device> entry = iter.next();
            upDataRoom(entry.getKey(), entry.getValue().getId());
        }
    }

    public void upDataRoom(int groupId) {
        // Moves every visible device of the given room to group 0. getArrayDes returns a separate
        // list, so changing devices while looping is allowed.
        for (Device dev : getArrayDes()) {
            if (dev.getGroupid() == groupId) {
                dev.setGroupid(0);
                upDateDevice(dev);
            }
        }
    }

    public ArrayList<Device> getShortcutDev(ArrayList<Device> devices) {
        // Keeps devices whose f2 is "1". A null input gives an empty list.
        ArrayList<Device> shortcutDev = new ArrayList<Device>();
        if (devices != null)
            for (Device dev : devices) {
                if (dev.getF2() != null && dev.getF2().equals("1")) {
                    shortcutDev.add(dev);
                }
            }
        return shortcutDev;
    }

    public ArrayList<Device> getNotShortcutDev(ArrayList<Device> devices) {
        ArrayList<Device> shortcutDev = new ArrayList<Device>();
        // Devices with f2 "1" and devices with f2 null are both left out. Example: f2 values "1",
        // null and "0" return only the "0" device. Unlike getShortcutDev, a null list is not
        // checked here.
        for (Device dev : devices) {
            if (dev.getF2() != null && dev.getF2().equals("1")) {
            } else if (dev.getF2() == null) {
            } else
                shortcutDev.add(dev);
        }
        return shortcutDev;
    }

    public Device getRFdevice() {
        Device d = null;
        // Returns the first visible ptype "4", ctype "2" device with status "1" in HashMap order,
        // or null if there is none.
        for (Device dev : getArrayDes()) {
            if (dev.getPtype().equals("4") && dev.getCtype().equals("2") && dev.getStatus().equals("1")) {
                d = dev;
                break;
            }
        }
        return d;
    }

    public ArrayList<Device> getRFdevices(int roomId) {
        ArrayList<Device> ds = new ArrayList<Device>();
        // Matches by room and type only, whatever the status.
        for (Device dev : getArrayDes()) {
            if (dev.getGroupid() == roomId && dev.getPtype().equals("4") && dev.getCtype().equals("2")) {
                ds.add(dev);
            }
        }
        return ds;
    }

    public Device getNotOnlineRFdevice() {
        Device d = null;
        // Without a break this keeps the last matching device with status "1".
        for (Device dev : getArrayDes()) {
            if (dev.getPtype().equals("4") && dev.getCtype().equals("2") && dev.getStatus().equals("1")) {
                d = dev;
            }
        }
        // If no device has status "1", the last matching device of any status is used; the result
        // is null only when there are no such devices.
        if (d == null) {
            for (Device dev : getArrayDes()) {
                if (dev.getPtype().equals("4") && dev.getCtype().equals("2")) {
                    d = dev;
                }
            }
        }
        return d;
    }

    public Device getWeatherDevice() {
        Device d = null;
        // First visible ptype "5" device with status "1", in map order.
        for (Device dev : getArrayDes()) {
            if (dev.getPtype().equals("5") && dev.getStatus().equals("1")) {
                d = dev;
                break;
            }
        }
        return d;
    }

    public Device getHumidityDevice() {
        Device d = null;
        for (Device dev : getArrayDes()) {
            // Requires ptype "5", status "2" and ctype "1"; the first match in map order, or null.
            if (dev.getPtype().equals("5") && dev.getStatus().equals("2") && dev.getCtype().equals("1")) {
                d = dev;
                break;
            }
        }
        return d;
    }

    public void onMacUpdateDevs(String mac, String status) {
        // Every visible device with this mac is updated and gets its own toast: the online text
        // when status is "1", the offline text otherwise. Hidden devices are not touched.
        for (Device d : getArrayDes()) {
            if (d.getMac().equals(mac)) {
                d.setStatus(status);
                upDateDevice(d);
                if (status.equals("1"))
                    ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_DEVICE_ONLINE) + d.getName());
                else
                    ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RSP_DEVICE_OFFLINE) + d.getName());
            }
        }
    }

    public ArrayList<Device> getPtypeDev(String ptype) {
        ArrayList<Device> devs = new ArrayList<Device>();
        for (Device de : getArrayDes()) {
            // Exact string match on ptype over visible devices only.
            if (de.getPtype().equals(ptype)) {
                devs.add(de);
            }
        }
        return devs;
    }

    public ArrayList<Device> onDevicetoNotDev(ArrayList<SceneDevice> arrayList) {
        ArrayList<Device> oldDevice = new ArrayList<Device>();
        ArrayList<Device> newDevice = new ArrayList<Device>();
        boolean pd_safety = true, pd_safety_annul = true;
        // Scene ids map to visible devices. An id that is not visible adds null, which matches
        // nothing in the contains check below; contains compares with Device.equals.
        for (SceneDevice sd : arrayList) {
            oldDevice.add(inquireIDgetDevice(sd.getId()));
            if (sd.getPtype().equals("67"))
                pd_safety = false;
            if (sd.getPtype().equals("68"))
                pd_safety_annul = false;
        }
        for (Device d : getArrayDes()) {
            if (!oldDevice.contains(d))
                newDevice.add(d);
        }
        // safetyDev and annulDev are offered only when the scene has no entry of ptype 67 or 68
        // respectively, and only when the copy exists.
        if (pd_safety) {
            if (safetyDev != null)
                newDevice.add(safetyDev);
        }
        if (pd_safety_annul) {
            if (annulDev != null)
                newDevice.add(annulDev);
        }
        return newDevice;
    }

    public ArrayList<Room> getSceneDeviceRoom(ArrayList<Device> devList) {
        // The rooms list from RoomManage has its rooms changed in place and is then returned.
        ArrayList<Room> rooms = RoomManage.getInstance().getListRooms();
        for (Room room : rooms) {
            if (room.getId() == 0) {
                System.out.println();
            }
            // Each room gets a new list of the devices whose groupid equals its id. A device whose
            // group matches no room appears in no list.
            ArrayList<Device> devs = new ArrayList<Device>();
            for (Device devie : devList) {
                if (room.getId() == devie.getGroupid()) {
                    if (room.getId() == 0) {
                        System.out.println();
                    }
                    devs.add(devie);
                }
            }
            room.setArrayList(devs);
        }
        return rooms;
    }

}
