/*
 * Builds and holds one shared list of device categories. Each category has a zone id and a list of
 * sub-types, and each sub-type has an id, a selected drawable, an unselected drawable and a
 * localized name. The list is filled once, when getInstance first creates the instance. After
 * that, callers read, append to or remove from that same list in place. Building it reads strings
 * through the application's current activity, so that activity must be set on the first
 * getInstance call.
 */
package io.xlink.home.manage;

import io.xlink.home.R;
import io.xlink.home.entity.Classify;
import io.xlink.home.entity.DeviceSort;
import io.xlink.home.model.SmartHomeApplication;

import java.util.ArrayList;

public class DeviceSortManage {

    /**
     * Shared, mutable list that getDeviceSortList returns directly, so changes made through
     * addSort, delectSort or the returned reference are seen by every caller.
     */
    private ArrayList<DeviceSort> sorts = new ArrayList<>();

    private DeviceSortManage() {
        initData();
    }

    private static DeviceSortManage instance;

    /**
     * Lazily creates the instance without synchronization, and the first call runs initData.
     */
    public static DeviceSortManage getInstance() {
        if (instance == null) {
            instance = new DeviceSortManage();
        }
        return instance;
    }

    /**
     * Adds two categories in this order: zone "64" with sub-types "2", "1", "3", then zone "69"
     * with sub-types "1" and "2". Sub-type ids are unique only within their own category.
     */
    private void initData() {
        DeviceSort s1 = new DeviceSort();
        s1.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DSM_INFRARED_ELE));
        s1.setZid("64");
        ArrayList<Classify> irCla = new ArrayList<>();
        Classify c2 = new Classify();
        c2.setId("2");
        c2.setSelectlectimage(R.drawable.ac_on);
        c2.setNotImage(R.drawable.ac_off);
        c2.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DSM_AC));
        irCla.add(c2);

        Classify c = new Classify();
        c.setId("1");
        c.setSelectlectimage(R.drawable.add_dev_tv_c);
        c.setNotImage(R.drawable.add_dev_tv_u);
        c.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DSM_TV));
        irCla.add(c);

        Classify c3 = new Classify();
        c3.setId("3");
        c3.setSelectlectimage(R.drawable.add_dev_tvhz_c);
        c3.setNotImage(R.drawable.add_dev_tvhz_u);
        c3.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DSM_TVBOX));
        irCla.add(c3);
        s1.setArrayList(irCla);

        s1.setArrayList(irCla);
        sorts.add(s1);


        DeviceSort rfdev = new DeviceSort();
        rfdev.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DSM_RF_ELE));
        rfdev.setZid("69");
        ArrayList<Classify> rfcla = new ArrayList<>();
        Classify switchCl = new Classify();
        switchCl.setId("1");
        switchCl.setSelectlectimage(R.drawable.rf_on);
        switchCl.setNotImage(R.drawable.rf_off);
        switchCl.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DSM_RF_SWITCH));

        Classify music = new Classify();
        music.setId("2");
        music.setSelectlectimage(R.drawable.music_on);
        music.setNotImage(R.drawable.music_off);
        music.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DSM_MUSIC_PLAYER));
        rfcla.add(switchCl);
        rfcla.add(music);
        rfdev.setArrayList(rfcla);
        sorts.add(rfdev);
    }

    public ArrayList<DeviceSort> getDeviceSortList() {
        return sorts;
    }

    public void addSort(DeviceSort sort) {
        sorts.add(sort);
    }

    /**
     * Removes by list position, not by zone id. List.remove(int) throws IndexOutOfBoundsException
     * for an index outside 0..size-1, for example 2 on the initial two-element list.
     */
    public void delectSort(int id) {
        sorts.remove(id);
    }
}
