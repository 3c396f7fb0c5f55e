/*
 * Keeps the ids of the devices shown on the home list as a comma-separated string and turns them
 * into device objects looked up through DeviceManage. setStrings stores the raw string and splits
 * it. getHomeDevice rebuilds the cached list only while the static isUpdate flag is set, and adds
 * a timer entry at the front when MainActivity.isPort is false. addHomeID and DeleteHomeID return
 * a new comma-separated string and set isUpdate, so the next getHomeDevice call rebuilds. clear
 * resets the fields and drops the instance, so the next getInstance starts empty.
 */
package io.xlink.home.manage;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.entity.Device;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HomeListManage {
    private static HomeListManage instance;
    private HomeListManage(){

    }
    public static HomeListManage getInstance() {
        if (instance == null) {
            instance = new HomeListManage();
        }
        return instance;
    }
    /**
     * Cached result of getHomeDevice; setStrings also fills it directly.
     */
    private ArrayList<Device> homeDevice = new ArrayList<>();
    private String[] strings;
    private String info;
    private boolean isData = false;
    public void setData(boolean isData){
        this.isData=isData;
    }
    public String getInfo() {
        return info;
    }
   public void clear(){
       isUpdate=true;
       strings = null;
       info=null;
       isData=false;
       homeDevice.clear();
       instance=null;
   }
    public void setInfo(String info) {
        this.info = info;
    }

    public String[] getStrings() {
        return strings;
    }
   public Device getTimerEntry(){
       Device d=new Device();
       d.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_TIMMER_MAC));
       d.setNotSelectImag(R.drawable.smarttiming);
       d.setSelectImag(R.drawable.smarttiming);
       d.setId("-1");
       d.setStatus("1");
       return d;
   }
    /**
     * Static, so it survives clear dropping the instance. Every method that changes the id string
     * sets it, which forces the next getHomeDevice call to rebuild.
     */
    public static boolean isUpdate = true;

    public ArrayList<Device> getHomeDevice() {

         // (!stored) == isPort is true exactly when the stored "isPort" preference differs from
         // the current orientation flag, so a change of that flag also forces a rebuild.
         if(!SharedPreferencesUtil.queryBooleanValue("isPort")==MainActivity.isPort){
             isUpdate=true;
         }
        if (isUpdate) {
            homeDevice.clear();
            isData=true;
            if (strings!=null){
                homeDevice.clear();
                // String.split on an empty string yields one empty element, so this branch is the
                // case with no listed devices, and the result then holds at most the timer entry.
                if (strings.length==1&&"".equals(strings[0])){
                    if (!MainActivity.isPort) {
                        homeDevice.add(getTimerEntry());
                    }else if(!SharedPreferencesUtil.queryBooleanValue("isPort")&&MainActivity.isPort){
                        homeDevice.remove(getTimerEntry());
                    }
                    return homeDevice;
                }
                for (int i=0 ;i<strings.length;i++){
                    if (strings[i]!=null) {
                        // Ids that DeviceManage no longer knows are skipped, so the list can be
                        // shorter than strings.
                        if (DeviceManage.getInstance().inquireIDgetDevice(strings[i]) != null) {
                            homeDevice.add(DeviceManage.getInstance().inquireIDgetDevice(strings[i]));
                        }
                    }
                }
        }
                if (!MainActivity.isPort){
                    // Reversing, appending and reversing again puts the timer entry first: [A,B]
                    // becomes [B,A], then [B,A,T], then [T,A,B].
                    Collections.reverse(homeDevice);
                    homeDevice.add(getTimerEntry());
                    Collections.reverse(homeDevice);
                }else
                {
                    homeDevice.remove(getTimerEntry());
                }
            isUpdate=false;
            }
        return homeDevice;
    }
    /**
     * Builds the string from strings, dropping null slots and the timer id "-1", then appends id.
     * For example, {"5","-1","7"} with id "9" gives "5,7,9". strings itself is not changed, and an
     * id already present is appended again.
     */
    public StringBuffer addHomeID(String id) {
        isUpdate = true;
        StringBuffer buffer;
        if (strings != null) {
            buffer = new StringBuffer();
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] != null && !strings[i].equals("-1")) {
                    buffer.append(strings[i]);
                    buffer.append(",");
                }
            }
            buffer.append(id);
            return buffer;
        } else {
            buffer = new StringBuffer(id);
        }

        return buffer;
    }
    /**
     * Requires setStrings to have run, because strings is read without a null check. Matching
     * entries are also set to null inside strings. Every kept id is followed by a comma, so
     * {"5","7","9"} minus "7" gives "5,9,".
     */
    public StringBuffer DeleteHomeID(String id){
        isUpdate=true;
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<strings.length;i++){
            if (strings[i]!=null) {
                if (strings[i].equals("-1")) {
                    continue;
                }
                if (strings[i].equals(id)) {
                    strings[i] = null;
                } else {
                    buffer.append(strings[i]);
                    buffer.append(",");
                }
            }
        }
            return buffer;
    }
    /**
     * Exact, case-sensitive match against the split ids; returns false before setStrings has run.
     */
    public boolean isHomeDe(String source){
        List<String> tempList;
        boolean istrue=false;
        if (strings!=null) {
            tempList=Arrays.asList(strings);
            if (tempList.contains(source))
                istrue=true;
        }
        return istrue;
    }
    public int getSize(){
       return strings==null?0:strings.length;
    }
    /**
     * Unlike getHomeDevice, this puts every lookup result into homeDevice, including null for
     * unknown ids. It also sets isUpdate, so the next getHomeDevice call replaces that list.
     */
    public void setStrings(String string) {
        isUpdate=true;
        isData=true;
        this.info=string;

        strings=string.split(",");
        homeDevice.clear();
        if (strings.length==1 && strings[0].equals(""))
        {
            return;
        }
        for (int i=0 ;i<strings.length;i++)
            homeDevice.add(DeviceManage.getInstance().inquireIDgetDevice(strings[i]));

        }
    public boolean isData(){
        return isData;
    }
}
