/*
 * Holds users in two maps keyed by uid: saveUserInfo fills one with role-0 users only and the
 * other with every user. It also keeps a list of user names chosen for push. saveUserInfo loads
 * the users and then asks NetWorkManage for the attributes of each entry in userInfos, and
 * updateUserDev later stores a device list on the entries in both maps. savePush filters its input
 * against the uids in allUserInfos, so if users are not loaded first, only a name equal to the
 * stored user_name is kept. One lazily created instance is shared; clear resets everything and
 * discards it.
 */
package io.xlink.home.manage;

import io.xlink.home.entity.UserInfo;
import io.xlink.home.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * userInfos holds only role-0 users. allUserInfos holds every user.
 */
public class UserManage {
    private static UserManage instance = null;
    private HashMap<String, UserInfo> userInfos;
    private HashMap<String, UserInfo> allUserInfos;
    /**
     * Set by saveUserInfo or setData, and reset by clear.
     */
    public boolean isData = false;

    private ArrayList<String> pushList;
    /**
     * Set once savePush has parsed a non-null string.
     */
    public boolean ispushdata = false;
    public String isallAlert;
    private UserManage() {
        userInfos = new HashMap<String, UserInfo>();
        pushList = new ArrayList<String>();
        allUserInfos=new HashMap<String, UserInfo>();
        isallAlert="";
    }

    public void clear() {
        userInfos.clear();
        pushList.clear();
        isData = false;
        allUserInfos.clear();
        ispushdata = false;
        isallAlert="";
        instance = null;
    }

    /**
     * Replaces pushList with the comma-separated names that are a uid in allUserInfos or equal the
     * user_name preference. Other names are dropped and duplicates are kept. A null info leaves
     * both the list and the flag as they were. Example: "a,x" with only uid "a" known and a
     * user_name of "b" gives [a].
     */
    public void savePush(String info) {
        if (info != null) {
            pushList.clear();
            String[] ss = info.split(",");
            for (String s : ss) {
                if (getArrayUserName().contains(s)) {
                    pushList.add(s);
                } else {
                    if (s.equals(SharedPreferencesUtil.queryValue("user_name"))) {
                        pushList.add(s);
                    }
                }
            }
            ispushdata = true;
        }
    }

    /**
     * Joins pushList with commas and no trailing comma; an empty list gives "".
     */
    public String getPush() {
        StringBuffer sb = new StringBuffer();
        for (String s : pushList) {
            sb.append(s);
            sb.append(",");
        }
        if(sb.length()>0){
            sb.delete(sb.length()-1,sb.length());
        }
        return sb.toString();
    }
    public String listToString(ArrayList<String> ss){
        StringBuffer sb = new StringBuffer();
        for (String s : ss) {
            sb.append(s);
            sb.append(",");
        }
        if(sb.length()>0){
            sb.delete(sb.length()-1,sb.length());
        }
        return sb.toString();
    }
    public boolean isPush(String userName) {
        return pushList.contains(userName);
    }

    public ArrayList<String> getPushList(){
        return pushList;
    }

    public boolean isData() {
        return isData;
    }

    public void setData(boolean isData) {
        this.isData = isData;
    }

    public static UserManage getInstance() {
        if (instance == null) {
            instance = new UserManage();
        }
        return instance;
    }


    /**
     * uid must be in both maps, or get returns null and setDev throws NullPointerException. Both
     * entries receive the same list object. An empty buffer yields a list holding one empty
     * string, because "".split(",") returns [""].
     */
    public void updateUserDev(String uid, StringBuffer buffer) {
        String[] ss = buffer.toString().split(",");
        ArrayList<String> devList = new ArrayList<String>();
        for (int i = 0; i < ss.length; i++) {
            devList.add(ss[i]);
        }
        userInfos.get(uid).setDev(devList);
        allUserInfos.get(uid).setDev(devList);
    }

    /**
     * Puts the user into both maps without checking its role.
     */
    public void addUserInfo(UserInfo Info) {
        userInfos.put(Info.getUid(), Info);
        allUserInfos.put(Info.getUid(), Info);
    }

    public void deleteUserInfo(String uid) {
        userInfos.remove(uid);
        allUserInfos.remove(uid);
    }

    /**
     * Merges into the existing maps without clearing them. It then requests attributes for every
     * uid in userInfos, including uids added by earlier calls.
     */
    public void saveUserInfo(UserInfo[] userInfos) {
        isData = true;
        for (int i = 0; i < userInfos.length; i++) {
            if (userInfos[i].getRole() == 0){
                this.userInfos.put(userInfos[i].getUid(), userInfos[i]);
                }
            allUserInfos.put(userInfos[i].getUid(), userInfos[i]);
        }
        updataDev();
    }

    public void updataDev() {
        Iterator<Map.Entry<String, UserInfo>> iter = userInfos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, UserInfo> entry = iter.next();
            String id = entry.getKey();
            NetWorkManage.NetWorkGetUserAttribute(id);
        }
    }
    /**
     * The list follows HashMap iteration order, not insertion order.
     */
    public ArrayList<UserInfo> getArrayUser() {
        Iterator<Map.Entry<String, UserInfo>> iter = userInfos.entrySet().iterator();
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        while (iter.hasNext()) {
            Map.Entry<String, UserInfo> entry = iter.next();
            users.add(entry.getValue());
        }
        return users;
    }

    public ArrayList<UserInfo> getAllArrayUser() {
        Iterator<Map.Entry<String, UserInfo>> iter = allUserInfos.entrySet().iterator();
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        while (iter.hasNext()) {
            Map.Entry<String, UserInfo> entry = iter.next();
            users.add(entry.getValue());
        }
        return users;
    }
    /**
     * Returns the uid of every user in allUserInfos, not only role-0 users.
     */
    public ArrayList<String> getArrayUserName() {
        ArrayList<String> Names = new ArrayList<String>();
      for(UserInfo u:getAllArrayUser()){
          Names.add(u.getUid());
      }
        return Names;
    }
    public HashMap<String,UserInfo> getUserInfos(){
        return userInfos;
}
}
