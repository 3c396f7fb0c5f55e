/*
 * Lazily created singleton that maps device icon names "d1" to "d12" to pairs of drawables, fills
 * a Device's images from them, and shows a dialog for picking a new icon. The constructor fills
 * the large map, the small map, and the number-keyed list that the picker grid shows. show
 * remembers the target view and device, builds the dialog, and sends a grid click or the init_icon
 * button to netWorkUpdateDev. netWorkUpdateDev sends a "device.update" request and, when ret is
 * zero, writes the icon and images into the device and refreshes the managers and the room
 * adapter. Names not in the map fall back to DeviceManage.defaultIcon.
 */
package io.xlink.home.icon;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.adapter.DeviceManageAdapter;
import io.xlink.home.adapter.IconImageAdapter;
import io.xlink.home.entity.Device;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

import org.json.JSONException;

/**
 * @ClassName: DeviceIcon
 * @Description: 设备图标管理
 * 
 */
public class DeviceIcon {
    /**
     * Created on the first getInstance call and kept in a static field from then on.
     */
    private static DeviceIcon  instance;

    /**
     * This field, and also v and device, are overwritten by each call to show.
     */
    CustomDialog               dialog;

    TextView                   fill_dialog_title;

    GridView                   gridView;
    TextView                   select_ico_title;
    ImageView                  v;
    Device                     device;

    /**
     * 存放大图标的资源信息，key 是图标名， int[0]:off int[1]:on
     */
    private HashMap<String, int[]> map         = new HashMap<String, int[]>();

    /**
     * 存放图标序号对应的on图标资源
     */
    private SparseIntArray         list        = new SparseIntArray();
    /**
     * 存放小图标的资源信息，key 是图标名， int[0]:off int[1]:on
     */
    private HashMap<String, int[]> map_small   = new HashMap<String, int[]>();

    /**
     * Every caller shares the one instance, so the tables are built only once.
     */
    public static DeviceIcon getInstance() {
        if (instance == null) {
            instance = new DeviceIcon();
        }
        return instance;
    }

    private DeviceIcon() {
        saveImage();
    }

    /**
     * List key n holds the on image of map key "d"+n, which show depends on when it turns grid
     * position p into "d"+(p+1).
     */
    private void saveImage() {
        map.put("d1", new int[] { R.drawable.switch_off, R.drawable.switch_on });
        list.put(1, R.drawable.switch_on);
        map.put("d2", new int[] { R.drawable.light_off, R.drawable.light_on });
        list.put(2, R.drawable.light_on);
        map.put("d3", new int[] { R.drawable.curtain_off, R.drawable.curtain_on });
        list.put(3, R.drawable.curtain_on);
        map.put("d4", new int[] { R.drawable.ac_off, R.drawable.ac_on });
        list.put(4, R.drawable.ac_on);
        map.put("d5", new int[] { R.drawable.tl_off, R.drawable.tl_on });
        list.put(5, R.drawable.tl_on);
        map.put("d6", new int[] { R.drawable.transcoder_off, R.drawable.transcoder_on });
        list.put(6, R.drawable.transcoder_on);
        map.put("d7", new int[] { R.drawable.tv_box_off, R.drawable.tv_box_on });
        list.put(7, R.drawable.tv_box_on);
        map.put("d8", new int[] { R.drawable.rf_off, R.drawable.rf_on });
        list.put(8, R.drawable.rf_on);
        // Index 0 of the pair is still the off-state image and index 1 the on-state image,
        // although these drawables use different suffixes.
        map.put("d9", new int[] { R.drawable.outlet_u, R.drawable.outlet_c });
        list.put(9, R.drawable.outlet_c);

        map.put("d10", new int[] { R.drawable.curtain2_off, R.drawable.curtain2_on });
        list.put(10, R.drawable.curtain2_on);
        map.put("d11", new int[] { R.drawable.suo_off, R.drawable.suo_on });
        list.put(11, R.drawable.suo_on);
        map.put("d12", new int[] { R.drawable.add_dev_tv_u, R.drawable.add_dev_tv_c });
        list.put(12, R.drawable.add_dev_tv_c);

        // Filled during construction, so both tables are complete before any lookup can happen.
        save_smal();
    }

    /**
     * Every key in map also appears here, so the small-image lookups succeed whenever the
     * large-image lookup does; calling this again only replaces the same entries.
     */
    public void save_smal() {
        map_small.put("d1", new int[] { R.drawable.switch_off_small, R.drawable.switch_on_small });
        map_small.put("d2", new int[] { R.drawable.light_off_small, R.drawable.light_on_small });
        map_small.put("d3", new int[] { R.drawable.curtain_off_small, R.drawable.curtain_on_small });
        map_small.put("d10", new int[] { R.drawable.curtain2_off_small, R.drawable.curtain2_on_small });
        map_small.put("d4", new int[] { R.drawable.ac_off_small, R.drawable.ac_on_small });
        map_small.put("d5", new int[] { R.drawable.tl_off_small, R.drawable.tl_on_small });
        map_small.put("d6", new int[] { R.drawable.transcoder_off_small, R.drawable.transcoder_on_small });
        map_small.put("d7", new int[] { R.drawable.tv_box_off_small, R.drawable.tv_box_on_small });
        map_small.put("d8", new int[] { R.drawable.rf_off_small, R.drawable.rf_on_small });
        map_small.put("d9", new int[] { R.drawable.outlet_u_small, R.drawable.outlet_c_small });
        map_small.put("d11", new int[] { R.drawable.suo_off_small, R.drawable.suo_on_small });
        map_small.put("d12", new int[] { R.drawable.add_dev_tv_u_small, R.drawable.add_dev_tv_c_small });
    }

    /**
     * Index 1 becomes the selected image and index 0 the unselected one. A known name updates and
     * returns the same Device; an unknown or null name returns whatever DeviceManage.defaultIcon
     * returns.
     */
    public Device onIconSelectImage(Device de) {
        if (map.get(de.getIcon()) != null) {
            de.setSelectImag((map.get(de.getIcon()))[1]);
            de.setNotSelectImag((map.get(de.getIcon()))[0]);
            de.setSelectImag_small((map_small.get(de.getIcon()))[1]);
            de.setNotSelectImag_small((map_small.get(de.getIcon()))[0]);
        } else {
            de = DeviceManage.getInstance().defaultIcon(de);
        }
        return de;
    }

    /**
     * Returns {off, on}; for example, "d3" gives curtain_off and curtain_on. For a known name this
     * is the map's own array, so callers must not change it. For other names, a temporary Device
     * built from ptype and ctype supplies the default pair.
     */
    public int[] onIconSelectImage(String icon, String ptype, String ctype) {
        int[] i;
        if (map.get(icon) != null) {
            i = map.get(icon);
        } else {
            Device de = new Device();
            de.setPtype(ptype);
            de.setCtype(ctype);
            de = DeviceManage.getInstance().defaultIcon(de);
            i = new int[] { de.getIntNotSelectImag(), de.getIntSelectImag() };
        }
        return i;
    }

    /**
     * @Title: show
     * @Description: 显示选择图标的对话框
     * @param v 被修改的imageview
     * @param dev 设备
     * @param context context
     */
    public void show(View v, Device dev, final Context context) {
        // Each update request keeps the view and device that were current when it was sent, so a
        // reply that arrives after show is called again still updates its own view and device.
        this.v = (ImageView) v;

        this.device = dev;
        // A new dialog, sized by Constant.sw1 and sh1, is built on every call.
        dialog = new CustomDialog(context, Constant.sw1, Constant.sh1, R.layout.select_icon, R.style.Theme_dialog);
        // Portrait mode uses the fill_dialog title bar and its back button; otherwise that bar is
        // hidden and select_ico_title carries the title.
        if (MainActivity.isPort) {
            fill_dialog_title = (TextView) this.dialog.findViewById(R.id.fill_dialog_title);
            fill_dialog_title
                    .setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
            dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.findViewById(R.id.select_ico_inclu).setVisibility(View.GONE);
            select_ico_title = (TextView) dialog.findViewById(R.id.select_ico_title);
            select_ico_title
                    .setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
        }

        // The reset button is made visible here, and its click sends an empty name, which
        // netWorkUpdateDev treats as a request to restore the default icon.
        dialog.findViewById(R.id.init_icon).setVisibility(View.VISIBLE);
        dialog.show();
        dialog.findViewById(R.id.init_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                netWorkUpdateDev("");
                dialog.dismiss();
            }
        });
        IconImageAdapter adapter = new IconImageAdapter(list, context);
        gridView = (GridView) dialog.findViewById(R.id.gridview_icon);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Position 0 sends "d1" and position 11 sends "d12".
                netWorkUpdateDev("d" + (position + 1));
            }
        });
    }

    /**
     * @Title: netWorkUpdateDev
     * @Description: 网络更新设备图标
     * @param icon 图标名，空字符串表示恢复默认图标
     */
    private void netWorkUpdateDev(final String icon) {
        // The request is {type: "device.update", id, value}, where value is the JSON form of
        // {icon: name}.
        HashMap<String, Object> upDeMap = new HashMap<String, Object>();
        HashMap<String, Object> deviceMap = new HashMap<String, Object>();
        deviceMap.put("icon", icon);
        upDeMap.put("type", "device.update");
        upDeMap.put("id", device.getId());
        upDeMap.put("value", JsonPut.getObject(deviceMap));
        final Device target = device;
        final ImageView targetView = v;
        XlinkAgent.sendTask(new SendTask(upDeMap, new XlinkPacketListener() {

            // On a timeout the device and the view keep their old icon.
            @Override
            public void onTimeout() {
            }

            @Override
            public void onReceive(String info) {
                try {
                    PacketParse parse = new PacketParse(info);
                    // Any nonzero ret leaves the device and the view unchanged.
                    if (parse.getRet() == 0) {
                        Device device = target;
                        ImageView v = targetView;
                        device.setIcon(icon);
                        // An empty name lets defaultIcon choose the images, and its returned
                        // Device is the one used for the rest of this method.
                        if (icon.equals("")) {
                            device = DeviceManage.getInstance().defaultIcon(device);
                            v.setImageResource(device.getIntSelectImag());
                        } else {

                            // A non-empty name here always comes from a grid position in the range
                            // "d1" to "d12", so both maps contain it.
                            v.setImageResource((map.get(icon))[1]);
                            device.setSelectImag((map.get(icon))[1]);
                            device.setNotSelectImag((map.get(icon))[0]);
                            device.setSelectImag_small((map_small.get(icon))[1]);
                            device.setNotSelectImag_small((map_small.get(icon))[0]);
                        }
                        // The local manager is updated first, and only then are the device and
                        // room receivers told and the room adapter refreshed.
                        DeviceManage.getInstance().upDateDevice(device);
                        NetWorkManage.DeviceReceiver("device.update", device.getId());
                        NetWorkManage.RoomReceiver("device.update", device.getId());
                        try {
                            // A failure in the adapter refresh is caught and printed, so the
                            // updates made above still stand.
                            DeviceManageAdapter.updateRoomDev(device);
                        } catch (Exception e) {
                            System.out.println(e);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

}
