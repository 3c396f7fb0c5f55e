/*
 * Shows the rooms of a smart-home account and the devices of the selected room, and lets the user
 * add, rename and delete rooms and add, edit, move or toggle devices. onCreateView builds the room
 * list and registers a broadcast receiver. The list is a horizontal strip in portrait and a
 * vertical list with an add footer in landscape. onResume then selects the first room and fills
 * both the device grid and the shortcut pager. Selecting another room goes through setRoomData,
 * which reloads the room's devices, splits them with updateDes and rebuilds both views. Long
 * presses open popup menus whose buttons, like the dialogs' confirm buttons, are handled in
 * onClick. Changes go to the server through XlinkAgent or NetWorkManage and come back as room or
 * device broadcasts.
 */
package io.xlink.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.adapter.DeviceListAdapter;
import io.xlink.home.adapter.DeviceViewPagerAdapter;
import io.xlink.home.adapter.LightGridviewAdapter;
import io.xlink.home.adapter.RoomDeviceListAdapter;
import io.xlink.home.adapter.RoomListViewAdapter;
import io.xlink.home.control.AddNewDevice;
import io.xlink.home.control.Control;
import io.xlink.home.control.RFSwitchControl;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.icon.DeviceIcon;
import io.xlink.home.icon.RoomIcon;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.HomeListManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.PermissionManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.HorizontalListView;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.home.view.dialog.DialogManage;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own click listener: setUpView, the dialogs and the popups register this, so one
 * switch in onClick dispatches on the clicked view's id.
 */
public class RoomFramgent extends BaseFragment implements OnClickListener {
    private View vieww;
    public CustomDialog addRoomDialog;
    private CustomDialog editRoom_dialog;
    /**
     * Index in rooms of the highlighted room, static so it is shared across instances. It is -1
     * until a room is picked, so the first click on any room counts as a change. A click on the
     * index already held skips the reload.
     */
    public static int conut = -1;
    /**
     * The room whose devices are on screen, static so later instances see it. deleteRoomNetWork
     * sets it to null when the last room is removed.
     */
    public static Room onClickRoom;
    /**
     * Rooms from RoomManage; positions are read with valueAt and room ids are turned into
     * positions with indexOfKey, so the keys are treated as room ids.
     */
    private SparseArray<Room> rooms;
    /**
     * Non-shortcut devices of the current room; positions in room_grid index this list.
     */
    private ArrayList<Device> gridDevices;
    /**
     * Shortcut devices of the current room, shown page by page in viewPager and driven by all-on
     * and all-off.
     */
    private ArrayList<Device> shortcutDevices;
    /**
     * Every device of the current room, reloaded from RoomManage by setRoomData and onResume. The
     * add-device confirmation compares against it to tell which devices move in or out.
     */
    private ArrayList<Device> devices;
    private HorizontalListView hroomlistView;
    private ListView roomlistView;
    private GridView room_grid;
    private EditText et;
    private PopupWindow mPopupWindow;
    private ImageView imageView;
    private ViewPager viewPager;
    private TextView alloff;
    private TextView allon;
    private ImageView[] imgViews;
    Button add_shortcut;
    private LinearLayout mViewPoints;
    private PopupWindow popupWindow;
    private Button edit;
    private Button movetofirst;
    private Button move;
    private FrameLayout fl;
    private RelativeLayout select_user_rl;
    private CustomDialog editDevice;
    ImageView ivIcon;
    private EditText edit_device_name;
    private ListView add_room_lst;
    private EditText add_room_edit;
    private static String add_room_name;
    private CustomDialog addDeviceDialog;
    /**
     * One GridView page per group of shortcut devices, rebuilt by setGridViewData and handed to
     * the pager adapter.
     */
    private static ArrayList<GridView> gridArray;
    private RoomListViewAdapter adapter;
    private int longPosition;
    private Device onClickDevice;
    private int numcount = 0;
    boolean hasMeasured = false;
    boolean hasMeasuredb = false;
    private long lastClickTime;
    /**
     * Room id the device had when editDevice opened, passed as the last argument of the device
     * update call.
     */
    private int lastroomid;
    /**
     * Room id picked in the edit-device grid; 0 means no room.
     */
    int seleroomid;
    /**
     * Which list opened the device popup: 1 for a shortcut page, 2 for room_grid. initPopupWindow
     * picks the popup width from it.
     */
    public int poptag = 0;
    /**
     * Number of device updates sent by the last add-device confirmation.
     */
    private int count;

    /**
     * While false, group.add broadcasts refresh the room data but leave the room list adapter
     * alone.
     */
    private boolean isUIadapter = true;
    /**
     * Popup widths for the two device lists, computed on each long press. They are separate from
     * HomeFramgent.popw1 and popw2, which they are derived from.
     */
    int popw1;
    int popw2;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Static, so the pager adapter outlives a single view. setRoomData reuses it when present and
     * only creates one when it is null.
     */
    private static DeviceViewPagerAdapter myadapterAD;
    private AdapterView.OnItemLongClickListener roomLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {

            // Only an account whose stored user_role is "1" may edit rooms. For others no popup
            // opens and returning false leaves the press unconsumed.
            if (!SharedPreferencesUtil.queryValue("user_role")
                    .equals("1")) {
                return false;
            }
            // A position past the last room is the add entry, which has no edit menu.
            if (position >= rooms.size()) {
                return true;
            } else {
                onClickRoom = rooms.valueAt(position);
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The room popup is built once and reused; it holds no per-room state because its
            // buttons act on onClickRoom.
            if (popupWindow == null) {
                PopeditRoom();
            }
            // The popup is centred over the item and sits one popup height above it. For an item
            // at x=100 with width 200 and HomeFramgent.popw1=160, popx = 100 + 100 - 80 = 120.
            int popx = location[0] + view.getWidth() / 2 - HomeFramgent.popw1 / 2;
            int popy = location[1] - HomeFramgent.poph;
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, popx, popy);
            // A long press also selects the room, so edit or delete acts on the room that is
            // shown.
            if (conut != position) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                setRoomData(onClickRoom);
                conut = position;
            }
            return true;
        }

    };
    private AdapterView.OnItemClickListener roomItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // Positions from rooms.size() upward lie past the rooms, as the landscape footer does.
            if (position >= rooms.size()) {// click add
                addRoom();
            } else {
                // Tapping the selected room again does nothing, which avoids rebuilding the grid
                // and pager.
                if (conut != position) {
                    onClickRoom = rooms.valueAt(position);
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    setRoomData(onClickRoom);
                    conut = position;
                }
            }
        }
    };
    private AdapterView.OnItemClickListener deviceItemclick = new AdapterView.OnItemClickListener() {// device
                                                                                                     // click

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // The grid adapter is built from gridDevices, so position indexes that list.
                    onClickDevice = gridDevices.get(position);

                    // Control.onClickListener handles the tap with the device and the current room
                    // id. onClickRoom must be set, which onResume does before room_grid gets any
                    // data.
                    Control.onClickListener(getActivity(), onClickDevice,
                            onClickRoom.getId());

                    p = position;

                }
            };
    private AdapterView.OnItemLongClickListener deviceLongitemClick = new AdapterView.OnItemLongClickListener() {// device
                                                                                                                 // long

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View itemView,
                        int position, long id) {

                    final TextView view = (TextView) itemView
                            .findViewById(R.id.tvAppName);

                    onClickDevice = gridDevices.get(position);
                    // When PermissionManage.isPeDe is true for this device, only the no-authority
                    // toast appears and no popup opens.
                    if (PermissionManage.getInstance().isPeDe(
                            onClickDevice.getId())) {
                        ToastUtil.make(getString(R.string.NO_AUTHORITY));
                        return true;
                    }
                    poptag = 2;
                    // Types "1" and "8" get a wider popup because initPopupWindow shows the extra
                    // add_shortcut button only for them. The width is 2·popw2 − popw1, so with
                    // HomeFramgent.popw2=300 and popw1=160 it is 440.
                    if (onClickDevice.getPtype().equals("1")
                            || onClickDevice.getPtype().equals("8")) {
                        popw2 = HomeFramgent.popw2 * 2 - HomeFramgent.popw1;
                    } else {
                        popw2 = HomeFramgent.popw2;
                    }
                    // A fresh popup is built for each press, so its buttons match this device's
                    // type and f2.
                    mPopupWindow = initPopupWindow();
                    int[] location = new int[2];
                    itemView.getLocationOnScreen(location);
                    int popx = location[0] + itemView.getWidth() / 2 - popw2 / 2;
                    int popy = location[1] - HomeFramgent.poph;
                    mPopupWindow
                            .showAtLocation(itemView, Gravity.NO_GRAVITY, popx, popy);
                    return true;
                }
            };
    private int posit = 0;
    int p = -1;
    boolean isUpdataUI = false;
    private static boolean isAllowOffOn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears MoreFramgment.isMoreFg whenever this fragment is created.
        MoreFramgment.isMoreFg = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        vieww = inflater.inflate(R.layout.room_fragment, container, false);
        // Takes the room collection from RoomManage before setUpView builds adapters on it.
        rooms = RoomManage.getInstance().getRooms();
        // Makes the next onResume select the first room and build the device views for this new
        // view.
        isUpdataUI = true;
        setUpView(vieww);

        // Paired with the unregister in onDestroyView.
        registerBoradcastReceiver();
        return vieww;

    }

    /**
     * Splits the current room's devices into two lists. gridDevices holds the non-shortcut devices
     * and feeds room_grid. shortcutDevices holds the shortcut devices and feeds the ViewPager pages
     * and all-on/all-off. Whatever devices holds at this moment decides both lists.
     */
    private void updateDes() {
        gridDevices = DeviceManage.getInstance().getNotShortcutDev(devices);
        shortcutDevices = DeviceManage.getInstance().getShortcutDev(devices);
    }

    private void setUpView(View view) {
        // In both layouts the add-room control only appears when SmartHomeApplication.isRole() is
        // true. Portrait places it as a separate button and landscape as a list footer.
        if (MainActivity.isPort) {
            hroomlistView = (HorizontalListView) view
                    .findViewById(R.id.room_listview_model_horiz);
            if (SmartHomeApplication.isRole()) {
                view.findViewById(R.id.room_add_but).setVisibility(View.VISIBLE);
                view.findViewById(R.id.room_add_but).setOnClickListener(this);
            }
            adapter = new RoomListViewAdapter(getActivity(), rooms);
            hroomlistView.setAdapter(adapter);
            hroomlistView.setOnItemClickListener(roomItemClick);
            hroomlistView.setOnItemLongClickListener(roomLongClick);
        } else {

            roomlistView = (ListView) view
                    .findViewById(R.id.room_listview_model);
            // A transparent selector leaves the adapter's own selected position as the only mark
            // on the chosen room.
            roomlistView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            if (SmartHomeApplication.isRole()) {
                View addRoom = getActivity().getLayoutInflater().inflate(
                        R.layout.listview_footer, roomlistView, false);
                addRoom.findViewById(R.id.add_but).setOnClickListener(this);
                roomlistView.addFooterView(addRoom);
            }
            adapter = new RoomListViewAdapter(getActivity(), rooms);
            roomlistView.setAdapter(adapter);
            roomlistView.setOnItemClickListener(roomItemClick);
            roomlistView.setOnItemLongClickListener(roomLongClick);
        }
        viewPager = (ViewPager) view.findViewById(R.id.myviewpager);
        mViewPoints = (LinearLayout) view.findViewById(R.id.viewGroup);

        room_grid = (GridView) view.findViewById(R.id.room_grid);
        room_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        room_grid.setOnItemClickListener(deviceItemclick);
        room_grid.setOnItemLongClickListener(deviceLongitemClick);
        allon = (TextView) view.findViewById(R.id.on_ico);// all_on
        alloff = (TextView) view.findViewById(R.id.off_ico);// all_off
        allon.setOnClickListener(this);
        alloff.setOnClickListener(this);

        addicon = (ImageButton) view.findViewById(R.id.room_addDevice);
        addicon.setOnClickListener(this);

    }

    ImageButton addicon;
    TextView fill_dialog_title;
    TextView fill_dialog_title1;
    ImageView fill_dialog_back;

    private void addRoom() {

        // The icon picked for an earlier room must not carry over to this one.
        RoomIcon.getInstance().icon = null;
        // Portrait uses a fixed-size dialog with its own title bar and back button. Landscape
        // wraps its content, hides the included bar and titles the dialog through
        // add_newroom_title instead.
        if (MainActivity.isPort) {
            addRoomDialog = new CustomDialog(getActivity(), Constant.sw1,
                    Constant.sh1, R.layout.add_new_room, R.style.Theme_dialogw);
            fill_dialog_title = (TextView) addRoomDialog
                    .findViewById(R.id.fill_dialog_title);
            fill_dialog_title.setText(getString(R.string.ADD_ROOM));
            addRoomDialog.findViewById(R.id.fill_dialog_back)
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            addRoomDialog.dismiss();
                        }
                    });
        } else {
            addRoomDialog = new CustomDialog(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    R.layout.add_new_room, R.style.Theme_dialog);
            addRoomDialog.findViewById(R.id.add_newroom_inclu).setVisibility(
                    View.GONE);
            add_newroom_title = (TextView) addRoomDialog
                    .findViewById(R.id.add_newroom_title);
            add_newroom_title.setText(getString(R.string.ADD_ROOM));
        }
        addRoomDialog.findViewById(R.id.add_room_icon).setOnClickListener(this);
        add_room_lst = (ListView) addRoomDialog.findViewById(R.id.adddevice_lv);
        // The device list and its row are hidden, so this dialog only asks for a name and an icon.
        add_room_lst.setVisibility(View.GONE);
        addRoomDialog.findViewById(R.id.addnewroom_rl).setVisibility(View.GONE);
        RoomDeviceListAdapter room = new RoomDeviceListAdapter(1, getActivity(), RoomManage.getInstance()
                .getRooms());
        room.setNotHome(new ArrayList<Device>());
        add_room_lst.setAdapter(room);

        addRoomDialog.show();
        // The confirm button is wired after show(); its handler reads add_room_edit.
        addRoomDialog.findViewById(R.id.aaadd_newRoom_qd).setOnClickListener(
                this);
        add_room_edit = (EditText) addRoomDialog
                .findViewById(R.id.add_newdev_name_edit);
        rooms = RoomManage.getInstance().getRooms();
        RoomListViewAdapter roomA = new RoomListViewAdapter(getActivity(), rooms);
        roomA.setSelectedPosition(-1);

    }

    /**
     * Re-reads rooms and gives each room its own device list from RoomManage, so adapters that
     * show rooms see the current devices.
     */
    private void upDateRoomDes() {
        rooms = RoomManage.getInstance().getRooms();
        for (int i = 0; i < rooms.size(); i++) {
            rooms.valueAt(i).setArrayList(
                    RoomManage.getInstance().getRoomDevice(
                            rooms.valueAt(i).getId()));
        }
    }

    private void addRoomNetWork() {
        HashMap<String, Object> mapAddRoom = new HashMap<String, Object>();
        // Sends a group.add request with add_room_name and, if one was picked, the icon held by
        // RoomIcon.
        mapAddRoom.put("type", "group.add");
        // add_room_name is static and is read again in onReceive, so the local room gets whatever
        // name the field holds when the reply arrives.
        mapAddRoom.put("name", add_room_name);
        if (RoomIcon.getInstance().icon != null) {
            mapAddRoom.put("icon", RoomIcon.getInstance().icon);
        }

        XlinkAgent.sendTask(new SendTask(mapAddRoom, new XlinkPacketListener() {

            @Override
            public void onTimeout() {
                // On timeout the dialog closes and a toast appears; no local room is created.
                addRoomDialog.dismiss();
                ToastUtil.make(getString(R.string.ADD_ROOM_OVERTIME));
            }

            @Override
            public void onReceive(String data) {

                try {
                    PacketParse packetParse = new PacketParse(data);
                    addRoomDialog.dismiss();
                    // ret 0 means the room was added: the reply's id becomes the new room's id,
                    // and the room is stored in RoomManage before the list refreshes. ret -2 means
                    // the name already exists, and any other value is a failure.
                    if (packetParse.getRet() == 0) {
                        Room room = new Room();
                        room.setId(packetParse.getIntId());
                        room.setName(add_room_name);
                        if (RoomIcon.getInstance().icon != null) {
                            room.setIcon(RoomIcon.getInstance().icon);
                        }
                        RoomManage.getInstance().addRoom(room);
                        upDateRoomDes();
                        adapter.setData(rooms);
                        adapter.notifyDataSetChanged();
                        // setRoomData fills the grid and the pager but leaves conut and the list
                        // highlight unchanged.
                        if (rooms.size() == 1) {// if room only 1,it will
                                                // autoselect
                            setRoomData(room);
                        }

                    } else if (packetParse.getRet() == -2) {
                        ToastUtil.make(getString(R.string.ROOM_EXISTED));
                    } else {
                        ToastUtil.make(getString(R.string.ADD_ROOM_FAILED));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }));
    }

    TextView add_newroom_title;

    /**
     * Needs onClickRoom, which the room long press sets before its popup can call this.
     */
    private void editRooms() {
        if (MainActivity.isPort) {
            editRoom_dialog = new CustomDialog(getActivity(), Constant.sw1,
                    Constant.sh1, R.layout.edit_room, R.style.Theme_dialogw);
            fill_dialog_title1 = (TextView) editRoom_dialog
                    .findViewById(R.id.fill_dialog_title);
            fill_dialog_title1.setText(getString(R.string.edit_room));
            editRoom_dialog.findViewById(R.id.fill_dialog_back)
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            editRoom_dialog.dismiss();
                        }
                    });
        } else {
            editRoom_dialog = new CustomDialog(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    R.layout.edit_room, R.style.Theme_dialog);
            editRoom_dialog.findViewById(R.id.edit_room_inclu).setVisibility(
                    View.GONE);
            edit_room_title = (TextView) editRoom_dialog
                    .findViewById(R.id.edit_room_title);
            edit_room_title.setText(getString(R.string.edit_room));
        }

        editRoom_dialog.show();

        icon_img = (ImageView) editRoom_dialog.findViewById(R.id.room_edit_ico);
        editRoom_dialog.findViewById(R.id.dialog_edit_room_qd)
                .setOnClickListener(this);
        // Shows the room's current icon; tapping it opens the RoomIcon picker for onClickRoom.
        icon_img.setImageResource(onClickRoom.getSelectedImage());// image
        icon_img.setOnClickListener(this);

        et = (EditText) editRoom_dialog.findViewById(R.id.edit_room_name);// edittext
        et.setText(onClickRoom.getName() + "");

    }

    TextView edit_room_title;
    ImageView icon_img;

    /**
     * Deletes onClickRoom on the server with a group.del request carrying its id.
     */
    private void deleteRoomNetWork() {

        HashMap<String, Object> deRoNw = new HashMap<String, Object>();
        deRoNw.put("type", "group.del");
        deRoNw.put("id", onClickRoom.getId());
        XlinkAgent.sendTask(new SendTask(deRoNw, new XlinkPacketListener() {

            @Override
            public void onTimeout() {
                ToastUtil.make(getString(R.string.DEL_ROOM_OVERTIME));
            }

            @Override
            public void onReceive(String data) {

                try {
                    PacketParse pe = new PacketParse(data);
                    if (pe.getRet() == 0) {
                        ToastUtil.make(getString(R.string.DEL_ROOM_SUCCESSED));
                        // On success DeviceManage first updates the devices tied to the room's id.
                        // Then the room leaves RoomManage and the list reloads.
                        DeviceManage.getInstance().upDataRoom(
                                onClickRoom.getId());
                        RoomManage.getInstance().removeRoom(onClickRoom.getId());
                        upDateRoomDes();
                        adapter.setData(rooms);
                        adapter.notifyDataSetChanged();
                        // The first remaining room becomes the selection, and conut and the
                        // highlight are set to 0 to match.
                        if (rooms.size() > 0) {
                            onClickRoom = rooms.valueAt(0);
                            setRoomData(onClickRoom);
                            adapter.setSelectedPosition(0);
                            adapter.notifyDataSetChanged();
                            conut = 0;
                        } else {
                            new Room().setId(-1);
                            setRoomData(onClickRoom);
                            onClickRoom = null;
                        }
                        // Once local state is updated, a device.update event with null content
                        // goes to NetWorkManage.DeviceReceiver.
                        NetWorkManage.DeviceReceiver("device.update",
                                null);
                    } else {
                        ToastUtil.make(getString(R.string.DEL_ROOM_FAILED)
                                + pe.getDesc());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }));
    }

    GridView appPage;
    int page;

    /**
     * Builds the edit and delete popup for rooms. Both buttons route to onClick, which dismisses
     * the popup before acting.
     */
    private void PopeditRoom() {
        View myview = LayoutInflater.from(getActivity()).inflate(
                R.layout.roompop1, null);
        myview.findViewById(R.id.remove_erid).setOnClickListener(this);
        myview.findViewById(R.id.remove_delete).setOnClickListener(this);

        popupWindow = new PopupWindow(myview, HomeFramgent.popw1, HomeFramgent.poph);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With a background drawable, outside touches enabled and focus on, a touch outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);

    }

    LightGridviewAdapter ad;

    private void setGridViewData() {

        // Each call rebuilds every page from scratch; the caller hands the new list to the pager
        // adapter.
        gridArray = null;
        gridArray = new ArrayList<>();
        // Recomputes the shortcuts from devices, so callers must set devices first.
        shortcutDevices = DeviceManage.getInstance().getShortcutDev(devices);// refrash
                                                                         // data
        if (shortcutDevices.size() == 0) {
            Log.i("RoomFragment", "homeDes.size()=0");
        }
        // The page count is the ceiling of count / page size, 4 in portrait and 5 in landscape as
        // the page adapters below take them. For example, 9 shortcut devices in portrait give
        // 9 / 4 = 2 with a remainder, so 3 pages. No devices gives 0 pages, so the pager stays
        // empty.
        int pageSize = MainActivity.isPort ? 4 : 5;
        if (shortcutDevices.size() % pageSize == 0) {
            page = shortcutDevices.size() / pageSize;
        } else {
            page = shortcutDevices.size() / pageSize + 1;

        }
        for (int i = 0; i < page; i++) {
            appPage = new GridView(getActivity());
            appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            appPage.setScrollBarStyle(8);
            appPage.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // The device comes from the tapped page's own adapter list, so position
                    // indexes that page, not shortcutDevices as a whole.
                    AdapterView<LightGridviewAdapter> adlist = (AdapterView<LightGridviewAdapter>) parent;
                    ad = adlist.getAdapter();
                    onClickDevice = ad.getmList().get(position);

                    if (PermissionManage.getInstance().isPeDe(
                            onClickDevice.getId())) {
                        ToastUtil.make(getString(R.string.NO_AUTHORITY));
                        return;
                    }

                    Control.onClickListener(getActivity(), onClickDevice,
                            onClickRoom.getId());

                }
            });
            // Opens the same popup as room_grid, but with poptag 1 and the width kept in popw1.
            // The device comes from the pressed page's own adapter list.
            appPage.setOnItemLongClickListener(new OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    AdapterView<LightGridviewAdapter> adlist = (AdapterView<LightGridviewAdapter>) parent;
                    ad = adlist.getAdapter();
                    onClickDevice = ad.getmList().get(position);

                    poptag = 1;
                    if (onClickDevice.getPtype().equals("1")
                            || onClickDevice.getPtype().equals("8")) {
                        popw1 = HomeFramgent.popw2 * 2 - HomeFramgent.popw1;
                    } else {
                        popw1 = HomeFramgent.popw2;
                    }
                    mPopupWindow = initPopupWindow();

                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int popx = location[0] + view.getWidth() / 2 - popw1 / 2;
                    int popy = location[1] - HomeFramgent.poph;
                    mPopupWindow
                            .showAtLocation(view, Gravity.NO_GRAVITY, popx, popy);
                    return true;
                }
            });
            // Each page adapter gets the full shortcut list, the page index i and the page size,
            // matching the pageSize used in the count above.
            if (MainActivity.isPort) {
                appPage.setAdapter(new LightGridviewAdapter(getActivity(),
                        shortcutDevices, i, 4));
                appPage.setNumColumns(4);
            } else {
                appPage.setAdapter(new LightGridviewAdapter(getActivity(),
                        shortcutDevices, i, 5));
                appPage.setNumColumns(5);
            }
            gridArray.add(appPage);
            appPage.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // There is one dot per page, and dots only show with two or more pages. The dot at posit,
        // the last page selected, is drawn deep; if posit lies past the new last page, every dot
        // is tint.
        imgViews = new ImageView[page];
        if (page >= 2) {
            mViewPoints.setVisibility(View.VISIBLE);
            // Old dots are removed first so a rebuild does not add to them.
            mViewPoints.removeAllViews();
            for (int i = 0; i < imgViews.length; i++) {

                imageView = new ImageView(getActivity());
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(lp);

                imgViews[i] = imageView;

                if (i == posit) {
                    imgViews[i].setBackgroundResource(R.drawable.dot_deep);
                } else {
                    imgViews[i].setBackgroundResource(R.drawable.dot_tint);
                }

                mViewPoints.addView(imgViews[i]);
            }
        } else {
            mViewPoints.setVisibility(View.GONE);
        }

    }

    RoomDeviceListAdapter roomDeviceListAdapter;
    ListView adddevicelv;
    public static TextView num;
    public static TextView dialog_title;

    private void addDevice() {

        // devices may still be null if no room was ever loaded; an empty list lets the counter
        // read 0.
        if (devices == null) {
            devices = new ArrayList<Device>();
        }
        // Devices can only be added into a room, so with no rooms the dialog does not open.
        if (rooms.size() == 0) {
            ToastUtil.make(getString(R.string.NO_ROOM));
            return;
        } else {


            addDeviceDialog = DialogManage.addDevice(getActivity());

            addDeviceDialog.findViewById(R.id.dialog_add_device_qd)
                    .setOnClickListener(this);
            addDeviceDialog.findViewById(R.id.add_newDevice).setOnClickListener(
                    this);

            // Portrait takes the title, counter and back button from the dialog's title bar.
            // Landscape hides that bar and shows the frame with its own title and counter.
            if (MainActivity.isPort) {
                fill_dialog_back = (ImageView) addDeviceDialog
                        .findViewById(R.id.fill_dialog_back);
                dialog_title = (TextView) addDeviceDialog
                        .findViewById(R.id.fill_dialog_title);
                num = (TextView) addDeviceDialog
                        .findViewById(R.id.fill_dialog_num);

                num.setVisibility(View.VISIBLE);

                fill_dialog_back.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        addDeviceDialog.dismiss();
                    }

                });
            } else {
                dialog_title = (TextView) addDeviceDialog
                        .findViewById(R.id.add_device_title_tv);
                fl = (FrameLayout) addDeviceDialog.findViewById(R.id.fl);
                num = (TextView) addDeviceDialog.findViewById(R.id.num);

                addDeviceDialog.findViewById(R.id.add_device_inclu)
                        .setVisibility(View.GONE);
                fl.setVisibility(View.VISIBLE);
                num.setVisibility(View.VISIBLE);
            }

            // The counter starts at the number of devices already in the room.
            num.setText("" + devices.size());
            // Falls back to the first room when none is selected, so the title and room id below
            // have a value.
            if (onClickRoom == null) {
                onClickRoom = rooms.valueAt(0);
            }

            dialog_title.setText(getString(R.string.ADD_DEVIECS_TO)
                    + onClickRoom.getName());

            ListView add_device_lstview = (ListView) addDeviceDialog
                    .findViewById(R.id.add_device_listview);
            // A mode 2 adapter over all rooms, seeded with this room's devices and its id. The
            // confirm handler later reads the adapter's getNotHome list and its static once map.
            roomDeviceListAdapter = new RoomDeviceListAdapter(2,getActivity(),
                    RoomManage.getInstance().getRooms());
            roomDeviceListAdapter.setNotHome(devices);
            roomDeviceListAdapter.setRoomId(onClickRoom.getId());
            add_device_lstview.setAdapter(roomDeviceListAdapter);

        }

    }

    private void editDevice() {

        editDevice = DialogManage.editDevice(getActivity());

        ivIcon = (ImageView) editDevice.findViewById(R.id.dev_edit_ico);
        ivIcon.setOnClickListener(this);
        ivIcon.setImageDrawable(onClickDevice.getSelectImag());
        select_user_rl = (RelativeLayout) editDevice
                .findViewById(R.id.select_user_rl);
        editDevice.findViewById(R.id.dialog_edit_device_qd).setOnClickListener(
                this);
        edit_device_name = (EditText) editDevice
                .findViewById(R.id.edit_device_name);
        edit_device_name.setText(onClickDevice.getName());
        GridView gridView = (GridView) editDevice
                .findViewById(R.id.room_gridview);
        // The local rooms and adapter hide the fields, so picking a room here leaves the main room
        // list's highlight alone.
        final SparseArray<Room> rooms = RoomManage.getInstance().getRooms();
        final RoomListViewAdapter adapter = new RoomListViewAdapter(
                getActivity(), rooms, 1);
        // Both ids start as the device's current room. seleroomid changes as rooms are tapped,
        // while lastroomid keeps the original for the update call.
        lastroomid = onClickDevice.getGroupid();
        seleroomid = onClickDevice.getGroupid();
        // Group id 0 means the device has no room, so no entry is highlighted; otherwise
        // indexOfKey turns the id into a grid position.
        if (seleroomid == 0) {
            adapter.setSelectedPosition(-1);
        } else {
            adapter.setSelectedPosition(rooms.indexOfKey(seleroomid));
        }
        gridView.setAdapter(adapter);
        // Tapping a room only records its id; nothing is sent until the confirm button is pressed.
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                seleroomid = rooms.valueAt(position).getId();
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetInvalidated();

            }
        });

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(final View v) {
        // Every click handled here first closes both popups, so the popup buttons need no
        // dismissal of their own.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        switch (v.getId()) {
        case R.id.aaadd_newRoom_qd:

            // The name is trimmed, so a name made only of spaces counts as empty and the dialog
            // stays open.
            add_room_name = add_room_edit.getText().toString().trim();
            if (add_room_name == null || add_room_name.equals("")) {
                ToastUtil.make(getString(R.string.ROOM_NAME_EMPTY));
                return;
            } else {
                // The dialog is dismissed before the request, and addRoomNetWork dismisses it
                // again on reply or timeout.
                addRoomDialog.dismiss();
                addRoomNetWork();
            }

            break;
        case R.id.add_room_icon:

            RoomIcon.getInstance().showAdd(v, getActivity());

            break;
        case R.id.add_but:
            addRoom();
            break;

        case R.id.add_newDevice:// add_new_devices
            // The add-device dialog closes before the role check, so a sub account is left with
            // only the toast.
            addDeviceDialog.dismiss();
            if (!SharedPreferencesUtil.queryValue("user_role").equals(
                    "1")) {// is main account?
                ToastUtil.tips(getString(R.string.SUBACCOUNT_CANT_ADD));
                return;
            }
            AddNewDevice.getInstance().showAddNewsDevice(getActivity());

            break;
        case R.id.dialog_add_device_qd:
            addDeviceDialog.dismiss();
            // Builds upde, the devices whose room changes. Devices in the adapter's notHome list
            // that are not yet in this room move into it. Devices in the static once map that are
            // in this room move to group 0. With devices {A, B}, notHome {A, C} and once {B}, upde
            // is C moving in and B moving to 0.
            ArrayList<Device> upde = new ArrayList<Device>();
            ArrayList<Device> notHDes = roomDeviceListAdapter.getNotHome();

            if (notHDes != null) {
                for (int i = 0; i < notHDes.size(); i++) {
                    Device device = notHDes.get(i);
                    if (!devices.contains(device)) {
                        device.setGroupid(onClickRoom.getId());
                        upde.add(device);

                    }
                }
                HashMap<String, Device> oncemap = RoomDeviceListAdapter.once;
                Iterator<Map.Entry<String, Device>> iter1 = oncemap
                        .entrySet().iterator();
                while (iter1.hasNext()) {
                    Map.Entry<String, Device> entry = iter1.next();

                    Device device = entry.getValue();
                    if (devices.contains(device)) {
                        device.setGroupid(0);
                        upde.add(device);

                    }
                }

                // When nothing changed, and also after sending, the adapter's static notHome and
                // once are cleared so the next dialog starts empty.
                if (upde.size() == 0) {
                    addDeviceDialog.dismiss();
                    RoomDeviceListAdapter.notHome = null;
                    RoomDeviceListAdapter.once = null;
                    break;
                }

                // Each changed device goes out as its own update with mode 3, and count records
                // how many were sent.
                count = upde.size();
                for (int i = 0; i < upde.size(); i++) {
                    NetWorkManage.NetWorkUpdataDevice(null, upde.get(i), null,
                            3, null);
                }


                RoomDeviceListAdapter.notHome = null;
                RoomDeviceListAdapter.once = null;
            }
            break;
        case R.id.room_edit_ico:
            RoomIcon.getInstance().show(v, onClickRoom, getActivity());

            break;
        case R.id.dialog_edit_device_qd:

            String name = edit_device_name.getText().toString().trim();
            if (name == null || name.equals("")) {
                ToastUtil.make(getString(R.string.DEVICES_NAME_EMPTY));
                return;
            }

            // If neither the name nor the room changed, the dialog closes and no request is sent.
            if (seleroomid == onClickDevice.getGroupid()
                    && name.equals(onClickDevice.getName())) {
                editDevice.dismiss();
                return;
            }
            // The device is changed in memory before the request. NetWorkManage receives the
            // dialog, the device, mode 0 and lastroomid.
            onClickDevice.setName(name);
            onClickDevice.setGroupid(seleroomid);

            NetWorkManage.NetWorkUpdataDevice(editDevice, onClickDevice, null,
                    0, lastroomid);

            break;
        case R.id.dev_edit_ico:

            DeviceIcon.getInstance().show(v, onClickDevice, getActivity());
            break;
        case R.id.dialog_edit_room_qd:
            editRoom_dialog.dismiss();
            String roomname = et.getText().toString().trim();
            // Only a changed name is stored and sent through netWorkUpdateRoom; the dialog was
            // already closed above.
            if (!roomname.equals(onClickRoom.getName())) {
                onClickRoom.setName(roomname);
                NetWorkManage.netWorkUpdateRoom(onClickRoom);
                break;
            }
            break;
        case R.id.remove_erid:// edit_room
            editRooms();
            break;
        case R.id.remove_delete:// delete_room
            deleteRoomNetWork();
            break;
        case R.id.room_addDevice:// addDevices
            if (!SharedPreferencesUtil.queryValue("user_role").equals(
                    "1")) {
                ToastUtil.tips(getString(R.string.SUBACCOUNT_CANT_ADD));
                return;
            }
            // Does nothing while an add-device dialog is already showing, so a double tap opens a
            // single dialog.
            if (addDeviceDialog != null && addDeviceDialog.isShowing()) {
            } else {
                addDevice();
            }
            break;
        case R.id.off_ico:// all_off
            off_on(0);
            break;
        case R.id.on_ico:// all_on
            off_on(1);
            break;
        case R.id.room_add_but:
            addRoom();
            break;
        case R.id.edit:// edit
            if (!SharedPreferencesUtil.queryValue("user_role").equals(
                    "1")) {
                ToastUtil.tips(getString(R.string.SUBACCOUNT_CANT_EDIT));
                return;
            }
            // An RF switch (ptype "69", ctype "1") gets RFSwitchControl's study flow instead of
            // the edit dialog.
            if (onClickDevice.getPtype().equals("69")
                    && onClickDevice.getCtype().equals("1")) {
                RFSwitchControl.getInstance().showStudy(onClickDevice,
                        getActivity());

            } else {
                editDevice();
            }

            break;
        case R.id.movetofirst:// movetofirst
            // A device already in HomeListManage's list is not added twice; otherwise the id list
            // returned by addHomeID is sent.
            if (HomeListManage.getInstance().isHomeDe(onClickDevice.getId())) {
                ToastUtil.make(getString(R.string.DEVICES_ALREADY_HOME));
                return;
            }
            NetWorkManage.NetWorksetHomeDevice(
                    null,
                    HomeListManage.getInstance().addHomeID(
                            onClickDevice.getId()));
            break;

        case R.id.add_shortcut:// add to SHORTCUT
            // Toggles f2: "1" becomes "0" and any other value becomes "1". The request is a
            // device.update whose value is the JSON form of {"f2": shortcut}.
            shortcut = "";
            HashMap<String, Object> upDeMap = new HashMap<String, Object>();
            HashMap<String, Object> deviceMap = new HashMap<String, Object>();
            upDeMap.put("type", "device.update");
            upDeMap.put("id", onClickDevice.getId());
            if (!onClickDevice.getF2().equals("1")) {
                shortcut = "1";
            } else {
                shortcut = "0";
            }

            deviceMap.put("f2", shortcut);
            upDeMap.put("value", JsonPut.getObject(deviceMap));
            XlinkAgent.sendTask(new SendTask(upDeMap, new XlinkPacketListener() {

                @Override
                public void onTimeout() {
                }

                @Override
                public void onReceive(String data) {

                    // Any reply, whatever it holds, applies the new f2 locally and rebuilds the
                    // room views. shortcut is a field, so its value is read when the reply comes.
                    // A timeout leaves everything unchanged.
                    onClickDevice.setF2(shortcut);
                    DeviceManage.getInstance().upDateDevice(onClickDevice);
                    setRoomData(onClickRoom);

                }
            }));

            break;
        case R.id.move:// remove

            if (!SharedPreferencesUtil.queryValue("user_role").equals(
                    "1")) {
                ToastUtil.tips(getString(R.string.SUBACCOUNT_CANT_DEL));
                return;
            }
            // Group 0 takes the device out of its room; the update carries mode 0 and no last room
            // id.
            onClickDevice.setGroupid(0);
            NetWorkManage.NetWorkUpdataDevice(null, onClickDevice, null, 0, null);
            break;

        }

    }

    /**
     * Switches every shortcut device of the current room off (0) or on (1).
     */
    private void off_on(int stringstatus) {
        if (isAllowOffOn) {
            if (shortcutDevices != null) {
                // isAllowOffOn is static and blocks a second all-on or all-off while a run is in
                // progress.
                isAllowOffOn = false;
                for (Device d : shortcutDevices) {
                    // Each device gets the status as text, "0" or "1". A 200 ms pause follows each
                    // send, so five devices take about one second on the calling thread.
                    NetWorkManage.NetWorkControldevice(d, null, stringstatus
                            + "");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The success toast follows the sends without waiting for replies; an empty list
                // still shows it.
                ToastUtil.tips(getString(R.string.EXCUTE_SUCCESSED));
                isAllowOffOn = true;
            } else {
                // shortcutDevices is null until a room has been loaded; in that case a toast
                // chosen by the requested status appears.
                if (stringstatus == 0) {
                    ToastUtil.tips(getString(R.string.ALL_OFF_FAILED));
                } else {
                    ToastUtil.tips(getString(R.string.ALL_OFF_ON));
                }
            }
        }
    }

    String shortcut;

    /**
     * Reports whether fewer than times milliseconds have passed since the previous call, and
     * records this call either way. With times 500, calls at 0, 300 and 900 ms give false
     * (lastClickTime starts at 0), then true, then false.
     */
    public boolean isFastClick(int times) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < times) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onResume() {

        super.onResume();

        Log.e("RoomFragment", "onResume");
        rooms = RoomManage.getInstance().getRooms();
        // The full build runs only when isUpdataUI is set, which happens after a new view or after
        // a broadcast that arrived while the fragment was not running. It selects the first room
        // and sets conut to 0. With no rooms nothing is built, but the flag is still cleared.
        if (isUpdataUI) {
            if (rooms.size() != 0) {
                conut = 0;
                onClickRoom = rooms.valueAt(0);

                devices = RoomManage.getInstance().getRoomDevice(
                        onClickRoom.getId());
                updateDes();

                deviceListAdapter = new DeviceListAdapter(getActivity(),
                        gridDevices);
                room_grid.setAdapter(deviceListAdapter);

                setGridViewData();
                myadapterAD = new DeviceViewPagerAdapter(getActivity(),
                        gridArray);
                viewPager.setAdapter(myadapterAD);
                viewPager.setOnPageChangeListener(new myPageChangeListener());
            }
            isUpdataUI = false;
        }

    }

    /**
     * Builds the device popup anew for onClickDevice, with poptag choosing popw1 or popw2 as its
     * width. The long-press handler must set poptag and that width first.
     */
    private PopupWindow initPopupWindow() {
        View myview = LayoutInflater.from(getActivity()).inflate(
                R.layout.roompop2, null);

        edit = (Button) myview.findViewById(R.id.edit);
        movetofirst = (Button) myview.findViewById(R.id.movetofirst);
        move = (Button) myview.findViewById(R.id.move);
        add_shortcut = (Button) myview.findViewById(R.id.add_shortcut);
        if (poptag == 1) {
            mPopupWindow = new PopupWindow(myview, popw1, HomeFramgent.poph);
        }
        if (poptag == 2) {
            mPopupWindow = new PopupWindow(myview, popw2, HomeFramgent.poph);
        }

        mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The shortcut button shows only for types "1" and "8". It reads remove when f2 is "1" and
        // add otherwise.
        if (onClickDevice.getPtype().equals("1")
                || onClickDevice.getPtype().equals("8")) {
            add_shortcut.setVisibility(View.VISIBLE);
        } else {
            add_shortcut.setVisibility(View.GONE);
        }
        if (onClickDevice.getF2().equals("1")) {
            add_shortcut.setText(getString(R.string.REMOVE_SHORT));
        } else {
            add_shortcut.setText(getString(R.string.ADD_SHORT));
        }

        add_shortcut.setOnClickListener(this);
        mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);
        edit.setOnClickListener(this);
        movetofirst.setOnClickListener(this);
        move.setOnClickListener(this);
        return mPopupWindow;

    }

    private class myPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Records the page in posit, so a later setGridViewData highlights the same dot, and marks
         * only that dot deep. Exceptions are swallowed, for instance when imgViews has fewer
         * entries than the page index.
         */
        @Override
        public void onPageSelected(int position) {

            try {
                for (int i = 0; i < imgViews.length; i++) {
                    posit = position;
                    imgViews[position].setBackgroundResource(R.drawable.dot_deep);
                    if (position != i) {
                        imgViews[i].setBackgroundResource(R.drawable.dot_tint);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("RoomFragment", "onPause");
    }

    /**
     * The root view's visibility follows the menu visibility, hiding this fragment when its host
     * marks it as not visible. Before the view exists nothing changes.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {

        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {

            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows rm's devices: reloads devices, splits them, then refreshes room_grid and rebuilds the
     * shortcut pages.
     */
    private void setRoomData(Room rm) {
        // A null room leaves the views as they are.
        if (rm == null) {
            return;
        }
        devices = RoomManage.getInstance().getRoomDevice(rm.getId());
        updateDes();

        // The grid adapter is created on first use and is otherwise given the new list.
        if (deviceListAdapter != null) {
            deviceListAdapter.setData(gridDevices);
            deviceListAdapter.notifyDataSetChanged();
        } else {
            deviceListAdapter = new DeviceListAdapter(getActivity(), gridDevices);
            room_grid.setAdapter(deviceListAdapter);
        }
        // Pages must be rebuilt after updateDes, because setGridViewData reads devices.
        setGridViewData();

        // The static pager adapter is reused when it exists; creating a new one also attaches the
        // page listener.
        if (myadapterAD != null) {
            myadapterAD.setDate(gridArray);
            myadapterAD.notifyDataSetChanged();
        } else {
            myadapterAD = new DeviceViewPagerAdapter(getActivity(), gridArray);
            viewPager.setAdapter(myadapterAD);
            viewPager.setOnPageChangeListener(new myPageChangeListener());

        }
    }

    /**
     * Applies room and device broadcasts to the list and the current room.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While getIsRun() is false the broadcast is not applied; isUpdataUI makes the next
            // onResume rebuild from RoomManage instead.
            if (!RoomFramgent.this.getIsRun()) {
                isUpdataUI = true;
            } else {
                String actionR = intent.getAction();
                if (actionR.equals("io.xlink.home.receiver.room")) {
                    String RGtype = intent.getStringExtra("type");
                    String contentInfo = intent.getStringExtra("content");
                    // Room broadcasts need a type and a content holding a room id. If either is
                    // missing, or the content is not a number such as "abc", the broadcast is
                    // ignored.
                    if (RGtype == null || contentInfo == null) {
                        return;
                    }
                    int contentRgid;
                    try {
                        contentRgid = Integer.parseInt(contentInfo.trim());// roomid
                    } catch (NumberFormatException e) {
                        return;
                    }
                    int roomcontent;
                    // group.update only re-reads rooms and redraws the list, keeping the
                    // selection.
                    if (RGtype.equals("group.update")) {// updata
                        rooms = RoomManage.getInstance().getRooms();
                        adapter.notifyDataSetChanged();

                    } else if (RGtype.equals("group.add")) {// add
                        upDateRoomDes();
                        if (isUIadapter) {
                            adapter.setData(rooms);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (RGtype.equals("group.del")) {// delete
                        rooms = RoomManage.getInstance().getRooms();
                        if (onClickRoom != null) {
                            roomcontent = onClickRoom.getId();
                            // If the deleted room is the one on screen, the view switches to the
                            // first remaining room. The highlight and conut follow the selected
                            // room's new place.
                            if (roomcontent == contentRgid) {
                                if (rooms.size() > 0) {
                                    onClickRoom = rooms.valueAt(0);
                                    setRoomData(onClickRoom);
                                }
                            }
                            // conut becomes the selected room's current position by id. Removing
                            // another room can shift it, for example from 2 to 1.
                            conut = rooms.indexOfKey(onClickRoom.getId());
                            adapter.setSelectedPosition(conut);
                        }
                        adapter.setData(rooms);
                        adapter.notifyDataSetChanged();
                    }
                } else if (actionR.equals("io.xlink.home.receiver.device")) {
                    // A device change reloads the current room; with no room selected it is
                    // ignored.
                    if (onClickRoom == null) {
                        return;
                    }
                    setRoomData(onClickRoom);
                }
            }
        }
    };

    /**
     * Listens for the two app actions on the host activity, so both room and device changes reach
     * this fragment.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();

        myIntentFilter.addAction("io.xlink.home.receiver.room");
        myIntentFilter.addAction("io.xlink.home.receiver.device");
        getActivity().registerReceiver(receiver, myIntentFilter);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Unregister failures are ignored; Android throws IllegalArgumentException for a receiver
        // that is not registered.
        if (receiver != null) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

}
