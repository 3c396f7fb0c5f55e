/*
 * Keeps a set of device ids, split from a comma-separated string, that isPeDe checks a device
 * against. A stored "user_role" of "1" makes isPeDe return false for every id. setStrings and
 * updatePermission replace the ids and ask DeviceManage to apply them again. updatePermission also
 * sends a "user.dev.permission" event with a null payload through NetWorkManage. addPeID and
 * deletePeID only build a new comma-separated string from the current ids and leave strings
 * unchanged.
 */
package io.xlink.home.manage;

import io.xlink.home.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the ids of devices the user may not use, split from a comma-separated string.
 */
public class PermissionManage {
    public static PermissionManage instance;
   private String[]strings;
    private boolean isData=false;
    public void setData(boolean isData){
        this.isData=isData;
    }
    public static PermissionManage getInstance(){
        if (instance==null){
            instance=new PermissionManage();
        }
        return instance;
    }
    /**
     * Drops the instance, so the next getInstance builds a fresh, empty one, while callers holding
     * the old reference keep the old state.
     */
    public void clear(){
        strings=null;
        isData=false;
        instance=null;
    }
    private PermissionManage(){}
    /**
     * Needs setStrings to have run first. For example, ids {"3","8"} with id "5" give "3,8,5".
     * Duplicates are not checked.
     */
    public StringBuffer addPeID(String id){
        StringBuffer buffer= new StringBuffer();
       for (int i=0;i<strings.length;i++) {
           buffer.append(strings[i]);
           buffer.append(",");
       }
            buffer.append(id);
        return buffer;
    }
  /**
   * Returns null when isPeDe reports the id as absent, which includes every call while the user
   * role is "1". Otherwise it drops every copy of id and trims the final comma, so {"3","8","5"}
   * minus "8" gives "3,5".
   */
  public StringBuffer deletePeID(String id){
      StringBuffer buffer= new StringBuffer();
     if (isPeDe(id)){
         ArrayList<String> tempList = new ArrayList<String>(Arrays.asList(strings));
          for (int i=0;i<tempList.size();i++){
              if (id.equals(tempList.get(i)))
                  continue;
              buffer.append(tempList.get(i));
              buffer.append(",");
          }
      if (buffer.length() > 0)
          buffer.delete(buffer.length()-1,buffer.length());
         return buffer;

        }
        return null;
  }

 public boolean isPeDe(String source){
     boolean istrue=false;
     if (SharedPreferencesUtil.queryValue("user_role").equals("1"))
         return istrue;
     if (strings!=null&&strings.length>0) {
       for (String s:strings){
            if (s.equals(source))
                return true;
       }

     }
     return istrue;
 }
    public void setStrings(String string){
        isData=true;
        this.strings=string.split(",");
        // DeviceManage is asked to apply the new ids again only once it already holds its data.
        if (DeviceManage.getInstance().isData()){
            DeviceManage.getInstance().cleanPermission();
        }
    }
    public void updatePermission(String info){
        String[]temp= info.split(",");
        // Whenever strings is replaced with the new split here, the "user.dev.permission" event is
        // sent afterwards.
        if (strings!=null&&strings.length> 0) {
            if (temp==null||temp.length<=0){
                for (String s:strings){
                   DeviceManage.getInstance().removeNotPermissionDev(s);
                }
                strings=temp;
                NetWorkManage.DeviceReceiver("user.dev.permission",null);
                return;
            }
            strings=temp;
            DeviceManage.getInstance().cleanPermission();
            NetWorkManage.DeviceReceiver("user.dev.permission",null);
        }else{
            if (temp!=null&&temp.length> 0) {
                strings=temp;
                DeviceManage.getInstance().cleanPermission();
                NetWorkManage.DeviceReceiver("user.dev.permission",null);
            }
        }
    }
    public String[] getStrings() {
        return strings;
    }
    public boolean isData(){
        return isData;
    }
}
