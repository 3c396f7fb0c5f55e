/*
 * Keeps the in-memory set of security sensor devices, keyed by device id, plus a fixed catalogue
 * of seven sensor categories with ctype 1 to 7 for display. Devices enter through saveDevices or
 * upDateDevice, and both pass through getIcon, which attaches selected and unselected images by
 * ctype. getTotalState, getSecurityDes and getSecurityDevList read the map back, and delete also
 * lowers AlertManage's total. One shared instance is created lazily by getInstance; clear empties
 * the map and drops the instance, so the next getInstance builds a fresh one.
 */
package io.xlink.home.manage;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Secunrity;
import io.xlink.home.model.SmartHomeApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 安防管理类
 */
public class SecurityManage {
    /**
     * Lazily created shared instance; clear sets it back to null.
     */
    private static SecurityManage instance = null;
    private boolean isInitialize = false;//标识是否已经初始化
    /**
     * Security devices keyed by device id; a later save with the same id replaces the earlier
     * entry.
     */
    private HashMap<String, Device> devMap;
    /**
     * Built in the constructor with one entry per ctype 1 to 7, in that order.
     */
    private ArrayList<Secunrity> security;//安防设备列表
    public HashMap<String, Device> getDevMap() {
        return devMap;
    }
    public void clear() {
        isInitialize = false;
        // Only devMap is emptied here; the category list stays with the dropped instance and is
        // rebuilt by the next constructor call.
        devMap.clear();
        instance = null;
    }

    public static SecurityManage getInstance() {
        if (instance == null)
            instance = new SecurityManage();
        return instance;
    }

    /**
     * Names are read from the current activity's string resources, so the first getInstance call
     * needs a current activity to exist. Each ctype set here has a matching case in getIcon.
     */
    private SecurityManage() {
        devMap = new HashMap<String, Device>();
        security = new ArrayList<Secunrity>();
        Secunrity s = new Secunrity();
        s.setCtype(1);
        s.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DOOR_MAGNET));
        s.setImg(R.drawable.selector_menchitance);
        security.add(s);
        Secunrity s1 = new Secunrity();
        s1.setCtype(2);
        s1.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TEMP_SENSOR));
        s1.setImg(R.drawable.selector_wenduchuangan);
        security.add(s1);
        Secunrity s2 = new Secunrity();
        s2.setCtype(3);
        s2.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SMOKE_SENSOR));
        s2.setImg(R.drawable.selector_yanwuganying);
        security.add(s2);
        Secunrity s3 = new Secunrity();
        s3.setCtype(4);
        s3.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.GAS_SENSOR));
        s3.setImg(R.drawable.selector_qitiganying);
        security.add(s3);
        Secunrity s4 = new Secunrity();
        s4.setCtype(5);
        s4.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.CURTAIN_INFRARED));
        s4.setImg(R.drawable.selector_chuanglianhongwai);
        security.add(s4);
        Secunrity s5 = new Secunrity();
        s5.setCtype(6);
        s5.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.WIDE_INFRARED));
        s5.setImg(R.drawable.selector_guangjiaohongwai);
        security.add(s5);
        Secunrity s6 = new Secunrity();
        s6.setCtype(7);
        s6.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.EMERGENCY_BTN));
        s6.setImg(R.drawable.selector_jinjibtn);
        security.add(s6);
    }


    public boolean isInitialize() {
        return isInitialize;
    }


    /**
     * Returns null both when ID is unknown and when it maps to null.
     */
    public Device inquireIDgetDevice(String ID) {
        if (devMap.containsKey(ID)) {
            return devMap.get(ID);
        } else {
            return null;
        }
    }

    /**
     * First checks rfcode against the F2 field of every device DeviceManage returns for ptype
     * "69", then against the F3 field of every security device held here. It returns true at the
     * first match, and false when neither list has it, including when both lists are empty.
     */
    public boolean getRFCodeIsExist(String rfcode) {
        ArrayList<Device> rfDev = DeviceManage.getInstance().getPtypeDev("69");
        for (Device dev : rfDev) {
            if (dev.getF2().equals(rfcode)) {
                return true;
            }
        }
        ArrayList<Device> SecurityDev = getSecurityDevList();
        for (Device dev : SecurityDev) {
            if (dev.getF3().equals(rfcode)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Secunrity> getSecurity() {
        return security;
    }
    /**
     * Returns the same list object as getSecurity, so a change made through either getter is seen
     * by both.
     */
    public ArrayList<Secunrity> getPsecur() {
        return security;
    }

    /**
     * Replaces any entry with the same id after refreshing the device's images through getIcon.
     */
    public void upDateDevice(Device dev) {
        devMap.remove(dev.getId());
        devMap.put(dev.getId(), getIcon(dev));
    }

    /**
     * The name check needs a non-null name, because equals is called on it. The device is then
     * stored by id after getIcon, replacing any earlier device with that id.
     */
    public void saveDevices(Device de) {
        String dev_name = de.getName();
        //布防/撤防名称替换为本地化文字
        if (dev_name.equals("布防")) {
            de.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_PROTECT));
        } else if (dev_name.equals("撤防")) {
            de.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_UNPROTECT));
        }

        devMap.put(de.getId(), getIcon(de));
    }

    /**
     * Sets the images on de in place and returns the same object. A null or empty ctype leaves de
     * unchanged, and so does any number outside 1 to 7. A non-numeric ctype makes Integer.parseInt
     * throw NumberFormatException. Example: ctype "3" picks yanwu_ganying1 as the selected image
     * and yanwu_ganying as the unselected one.
     */
    public Device getIcon(Device de) {
        if(de.getCtype()!=null&&!de.getCtype().equals("")){
        switch (Integer.parseInt(de.getCtype())) {
            case 1:
                de.setSelectImag(R.drawable.menchi_tance1);
                de.setNotSelectImag(R.drawable.menchi_tance);
                break;
            case 2:
                de.setSelectImag(R.drawable.wendu_chuangan1);
                de.setNotSelectImag(R.drawable.wendu_chuangan);
                break;
            case 3:
                de.setSelectImag(R.drawable.yanwu_ganying1);
                de.setNotSelectImag(R.drawable.yanwu_ganying);
                break;
            case 4:
                de.setSelectImag(R.drawable.qiti_ganying1);
                de.setNotSelectImag(R.drawable.qiti_ganying);
                break;
            case 5:
                de.setSelectImag(R.drawable.chuanlian_hongwai1);
                de.setNotSelectImag(R.drawable.mulian_hongwai);
                break;
            case 6:
                de.setSelectImag(R.drawable.guangjiao_hongwai1);
                de.setNotSelectImag(R.drawable.guangjiao_hongwai);
                break;
            case 7:
                de.setSelectImag(R.drawable.jinji_btn1);
                de.setNotSelectImag(R.drawable.jinji_btn);
                break;
        }
        }
        return de;
    }

    /**
     * The device's alert count is subtracted from AlertManage's total before its alert entry is
     * removed, and then the device leaves devMap. Example: a total of 10 and getDevCount(id) of 3
     * leave 7.
     */
    public void delete(String id) {
        AlertManage.getInstance().setAll(AlertManage.getInstance().getAll() - AlertManage.getInstance().getDevCount(id));
        AlertManage.getInstance().deletealertMap(id);
        devMap.remove(id);
    }

    /**
     * Counts the devices whose status is exactly "1" and sums them up as 0 when there are none (an
     * empty map also gives 0), 1 when all match and 2 for a mix. Example: three devices, two of
     * them with status "1", give i = 2, which is neither 0 nor 3, so the state is 2.
     */
    public int getTotalState() {
        Iterator<Map.Entry<String, Device>> iter = devMap.entrySet().iterator();
        int i = 0;
        while (iter.hasNext()) {
            Map.Entry<String, Device> entry = iter.next();
            if (entry.getValue().getStatus() != null && entry.getValue().getStatus().equals("1")) {
                i++;
            }
        }
        int state;
        if (i == 0) {
            state = 0;
        } else if (i == devMap.size()) {
            state = 1;
        } else {
            state = 2;
        }
        return state;
    }

    /**
     * Matches on text: ctype 3 becomes "3" and is compared with each device's ctype string, so a
     * device with a null ctype never matches. The result follows HashMap iteration order.
     */
    public ArrayList<Device> getSecurityDes(int ctype) {
        ArrayList<Device> des = new ArrayList<Device>();
        Iterator<Map.Entry<String, Device>> iter = devMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Device> entry = iter.next();
            if ((ctype + "").equals(entry.getValue().getCtype())) {
                des.add(entry.getValue());
            }
        }
        return des;
    }

    /**
     * 获取安防设备的列表
     */
    public ArrayList<Device> getSecurityDevList() {
        // Copies the values into a new list, so adding to or removing from the result does not
        // change devMap, though the Device objects themselves are shared.
        ArrayList<Device> des = new ArrayList<Device>();
        Iterator<Map.Entry<String, Device>> iter = devMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Device> entry = iter.next();
            des.add(entry.getValue());
        }
        return des;
    }

    /**
     * Applies the same 0/1/2 rule as getTotalState to the given list, except that a null or empty
     * list gives -1 instead of 0. Example: one device with status "1" and one with a null status
     * give 2.
     */
    public int getState(ArrayList<Device> devs) {
        if (devs == null || devs.size() == 0) {
            return -1;
        }
        int i = 0;
        for (Device d : devs) {
            if (d.getStatus() != null && d.getStatus().equals("1")) {
                i++;
            }
        }
        return i == 0 ? 0 : (i == devs.size() ? 1 : 2);
    }


}
