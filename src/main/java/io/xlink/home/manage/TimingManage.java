/*
 * Caches timer entries in a SparseArray keyed by tid, through one lazily created shared instance
 * that clear empties and discards. saveTiming loads a batch and marks the data as present, while
 * addTiming, updateTiming and deleteTiming edit single entries. getDate turns a timer's
 * comma-separated day list into display text.
 */
package io.xlink.home.manage;

import android.util.SparseArray;

import io.xlink.home.entity.TimingInfo;

public class TimingManage {
    private static TimingManage instance = null;
    /**
     * Only saveTiming sets this; addTiming does not. clear resets it.
     */
    private boolean ifData = false;
    private SparseArray<TimingInfo> hashMap;
    public boolean isIfData() {
        return ifData;
    }
    public void clear(){
        hashMap.clear();
        ifData=false;
        instance = null;
    }
    public static TimingManage getInstance() {
        if (instance == null) {
            instance = new TimingManage();
        }
        return instance;
        }
    private TimingManage(){
       hashMap =new SparseArray<TimingInfo>();
    }
    public SparseArray<TimingInfo> getHashMap(){
        return hashMap;
    }
    /**
     * Maps each token 1 to 6 to the labels for Monday to Saturday and 0 to Sunday, joined with
     * "、"; any other token is skipped. Example: "1,3,0" gives "周一、周三、周日". Null or empty input
     * gives "".
     */
    public String getDate(String d){
        if(d==null||d.equals("")){return "";}
        StringBuffer sb = new StringBuffer();
        String [] ss =d.split(",");
        for(String s :ss){
            if(s.equals("1")){
                sb.append("周一、");
            }else if(s.equals("2")){
                sb.append("周二、");
            }else if(s.equals("3")){
                sb.append("周三、");
            }else if(s.equals("4")){
                sb.append("周四、");
            }else if(s.equals("5")){
                sb.append("周五、");
            }else if(s.equals("6")){
                sb.append("周六、");
            }else if(s.equals("0")){
                sb.append("周日、");
            }
        }
        if(sb.length()!=0){
            // Drops the separator left after the last label.
            sb.delete(sb.length()-1,sb.length());
        }
        return sb.toString();
    }
    public void saveTiming(TimingInfo[] timings){
            for (TimingInfo i : timings) {
                hashMap.put(i.getTid(), i);
            }
        ifData =true;
        }
    public void addTiming(TimingInfo timings){
            hashMap.put(timings.getTid(), timings);
            }
            public void deleteTiming(int tid){
            hashMap.remove(tid);
            }
            /**
             * Has the same effect as put alone, since put already replaces an existing key.
             */
            public void updateTiming(TimingInfo timings){
            hashMap.remove(timings.getTid());
            hashMap.put(timings.getTid(),timings);
            }
            }
