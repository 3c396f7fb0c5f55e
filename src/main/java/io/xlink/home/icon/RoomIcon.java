/*
 * Lazily created singleton that maps room icon names "r1" to "r10" to pairs of drawables and
 * offers two icon-picker dialogs. getRoomIcon fills a Room's images and uses the r1 pair for
 * unknown names. show edits an existing room: a grid click sets the icon, updates the image and
 * calls NetWorkManage.netWorkUpdateRoom, but only when the name has changed. showAdd, for a room
 * that does not exist yet, only updates the image and leaves the chosen name in the public icon
 * field for the caller to read.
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
import io.xlink.home.adapter.IconImageAdapter;
import io.xlink.home.entity.Room;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.view.dialog.CustomDialog;

import java.util.HashMap;

/**
 * @ClassName RoomIcon.java
 * @Description 房间图标管理器
 */
public class RoomIcon {
    private static RoomIcon          instance;

    private CustomDialog             dialog;
    TextView                         fill_dialog_title;
    private Room                     room;
    ImageView                        iv;

    private GridView                 gridView;
    TextView                         select_ico_title;

    /**
     * Index 0 of each pair is the unselected image and index 1 the selected one.
     */
    private HashMap<String, int[]>   map  = new HashMap<String, int[]>();
    /**
     * Key n holds the selected image for "r"+n; the table is given to IconImageAdapter and exposed
     * through getImagelist.
     */
    private SparseIntArray           list = new SparseIntArray();

    /**
     * Stays null until a grid click in the showAdd dialog, and each showAdd call resets it to
     * null.
     */
    public String                    icon = null;

    public static RoomIcon getInstance() {
        if (instance == null) {
            instance = new RoomIcon();
        }
        return instance;
    }

    private RoomIcon() {
        savaImage();
    }

    private void savaImage() {
        // This pair is also the fallback in getRoomIcon, so unknown names look the same as "r1".
        map.put("r1", new int[] { R.drawable.scene_default_unchoosed, R.drawable.scene_default_choosed });
        list.put(1, R.drawable.scene_default_choosed);
        map.put("r2", new int[] { R.drawable.room_2_u, R.drawable.room_2_c });
        list.put(2, R.drawable.room_2_c);
        map.put("r3", new int[] { R.drawable.room_3_u, R.drawable.room_3_c });
        list.put(3, R.drawable.room_3_c);
        map.put("r4", new int[] { R.drawable.room_4_u, R.drawable.room_4_c });
        list.put(4, R.drawable.room_4_c);
        map.put("r5", new int[] { R.drawable.r_5_u, R.drawable.r_5_c });
        list.put(5, R.drawable.r_5_c);
        map.put("r6", new int[] { R.drawable.r_6_u, R.drawable.r_6_c });
        list.put(6, R.drawable.r_6_c);
        map.put("r7", new int[] { R.drawable.r_7_u, R.drawable.r_7_c });
        list.put(7, R.drawable.r_7_c);
        map.put("r8", new int[] { R.drawable.r_8_u, R.drawable.r_8_c });
        list.put(8, R.drawable.r_8_c);
        map.put("r9", new int[] { R.drawable.r_9_u, R.drawable.r_9_c });
        list.put(9, R.drawable.r_9_c);
        map.put("r10", new int[] { R.drawable.r_10_u, R.drawable.r_10_c });
        list.put(10, R.drawable.r_10_c);
    }

    /**
     * A null icon also takes the default path, because HashMap.get(null) finds no entry here.
     */
    public Room getRoomIcon(Room rm) {
        if (map.get(rm.getIcon()) == null) {
            rm.setNotSelectedImage(R.drawable.scene_default_unchoosed);
            rm.setSelectedImage(R.drawable.scene_default_choosed);
        } else {
            rm.setNotSelectedImage((map.get(rm.getIcon()))[0]);
            rm.setSelectedImage((map.get(rm.getIcon()))[1]);
        }
        return rm;
    }

    /**
     * Returns the live table rather than a copy.
     */
    public SparseIntArray getImagelist() {
        return list;
    }

    /**
     * @Title show
     * @Description 弹出选择图标dialog
     * @param v 被修改的imageview
     * @param rm 房间
     * @param context context
     */
    public void show(View v, Room rm, Context context) {
        // The click listener reads iv and room when the click happens, so they belong to whichever
        // call to show or showAdd ran last.
        iv = (ImageView) v;
        room = rm;
        dialog = new CustomDialog(context, Constant.sw1, Constant.sh1, R.layout.select_icon, R.style.Theme_dialog);
        dialog.show();
        if (MainActivity.isPort) {
            fill_dialog_title = (TextView) this.dialog.findViewById(R.id.fill_dialog_title);
            fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
            dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.findViewById(R.id.select_ico_inclu).setVisibility(View.GONE);
            select_ico_title = (TextView) dialog.findViewById(R.id.select_ico_title);
            select_ico_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
        }
        IconImageAdapter adapter = new IconImageAdapter(list, context);
        gridView = (GridView) dialog.findViewById(R.id.gridview_icon);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                dialog.dismiss();
                // Position 0 gives "r1" and position 9 gives "r10".
                final String i = "r" + (position + 1);
                // Choosing the current icon does nothing; a room with a null icon always counts as
                // changed, because equals(null) is false.
                if (!i.equals(room.getIcon())) {
                    // The room and the view change before the request is sent, and this method
                    // does not check the request's result.
                    room.setIcon(i);
                    iv.setImageResource((map.get(i))[1]);
                    NetWorkManage.netWorkUpdateRoom(room);
                }

            }
        });
    }

    /**
     * @Title: showAdd
     * @Description: 新增房间时弹出选择图标dialog
     * @param v 被修改的imageview
     * @param context context
     */
    public void showAdd(View v, Context context) {
        // Reset here, so if the dialog is dismissed without a choice the field stays null.
        icon = null;
        iv = (ImageView) v;
        dialog = new CustomDialog(context, Constant.sw1, Constant.sh1, R.layout.select_icon, R.style.Theme_dialog);
        dialog.show();
        if (MainActivity.isPort) {
            fill_dialog_title = (TextView) this.dialog.findViewById(R.id.fill_dialog_title);
            fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
            dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.findViewById(R.id.select_ico_inclu).setVisibility(View.GONE);
            select_ico_title = (TextView) dialog.findViewById(R.id.select_ico_title);
            select_ico_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
        }
        IconImageAdapter adapter = new IconImageAdapter(list, context);
        gridView = (GridView) dialog.findViewById(R.id.gridview_icon);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                dialog.dismiss();
                final String i = "r" + (position + 1);
                // No request is sent here; only the preview image and the icon field change.
                iv.setImageResource((map.get(i))[1]);
                icon = i;

            }
        });
    }

}
