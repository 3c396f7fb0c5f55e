/*
 * Runs the home screen: a paged grid of the devices on the home list, an outdoor-weather or
 * indoor-thermometer panel, and a scene list with dialogs to add, rename, delete and edit scenes
 * and the devices in them. Clicks record the chosen scene (itemScene, scene_id) or device
 * (onClickDevice) in fields that later dialog buttons and network callbacks read, so a selection
 * must happen before its actions. Each change goes out as a SendTask through XlinkAgent, and on
 * ret 0 the reply updates ScenesManage before the adapters reload. A broadcast receiver refreshes
 * the grid, weather and scenes. When it fires while the fragment is not running, it sets
 * isUpdataUI so that onResume rebuilds instead.
 */
package io.xlink.home.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.adapter.DeviceGrideviewAdapter;
import io.xlink.home.adapter.DeviceViewPagerAdapter;
import io.xlink.home.adapter.PopuserListAdapter;
import io.xlink.home.adapter.RoomDeviceListAdapter;
import io.xlink.home.adapter.RoomListViewAdapter;
import io.xlink.home.adapter.SceneAddDevAdapter;
import io.xlink.home.adapter.SceneAddDevAdapter.GridViewOnItemClickListener;
import io.xlink.home.adapter.SceneDeviceAdapter;
import io.xlink.home.adapter.SceneDeviceAdapter.onDelayItemClickListener;
import io.xlink.home.adapter.SceneListViewAdapter;
import io.xlink.home.control.AddNewDevice;
import io.xlink.home.control.Control;
import io.xlink.home.control.RFSwitchControl;
import io.xlink.home.control.SceneSelect;
import io.xlink.home.control.TimingControl;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.Room;
import io.xlink.home.entity.Scene;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.icon.DeviceIcon;
import io.xlink.home.icon.SceneIcon;
import io.xlink.home.listener.IBtnCallListener;
import io.xlink.home.listener.SceneListener;
import io.xlink.home.listener.WeatherListener;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.HomeListManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.PermissionManage;
import io.xlink.home.manage.RoomManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JSONScene;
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

import org.json.JSONException;

/**
 * The fragment is itself the click listener for its own buttons and for the buttons in the dialogs
 * and popups it builds, and onClick tells them apart by view id. getWeather, getPM and transfermsg
 * have empty bodies, so the weather panel is driven only by the receiver and by onClick.
 */
public class HomeFramgent extends BaseFragment implements OnClickListener, WeatherListener, IBtnCallListener, SceneListener, OnItemClickListener {

    /**
     * Device long-press popup. initPopupWindow builds it again on every long-press, so it always
     * carries the edit and remove buttons wired to this fragment.
     */
    private PopupWindow mPopupWindow;
    /**
     * Scene long-press popup. It is created once, when first null, and then reused, so its size is
     * fixed at the popw1 x poph measured at that moment.
     */
    PopupWindow popupWindow;
    private View view;

    ImageView icon;
    private ImageView roomsign;
    /**
     * Indoor humidity text. It is made visible only while roomsigntag is false, that is, in
     * thermometer mode.
     */
    public static TextView humi;//湿度

    private Typeface mFace;
    private EditText addSceneName_edit;
    private EditText et_add_scenename;
    private String addSceneName;
    private RoomDeviceListAdapter roomDeviceListAdapter;
    private TextView edit_scene_title;
    private TextView add_scene_title;

    TextView add_scenedev_title;
    /**
     * Popup sizes recorded by the onPreDraw listeners in onCreateView. They stay 0 until the
     * layout has been drawn, and the long-press handlers use them to place popups above the
     * pressed item.
     */
    public static int popw1, poph, popw2, arrowh;
    /**
     * true shows the cached outdoor weather, false shows the indoor thermometer. setWeather acts
     * only when it is true and getWeatherInfo only when it is false, so at most one of them draws
     * at a time.
     */
    public static boolean roomsigntag = true;//天气显示标志


    /**
     * Rooms and scenes are looked up by list position through valueAt, so a position lines up with
     * an adapter row only while the adapter holds this same SparseArray.
     */
    private SparseArray<Room> rooms;
    private SparseArray<Scene> scenes;


    /**
     * Static adapter for the device list in the edit-scene dialog. EditScene replaces it each
     * time, and the receiver, sceneListener, deleteSceneDev and UpdateSceneDevice all reload it.
     */
    private static SceneDeviceAdapter scenedeAdapter;
    private static ListView scenelv;
    private SceneListViewAdapter adapter;
    private CustomDialog dialog_editScene, dialog_add_scene;
    private static CustomDialog addSceme_dev;
    private CustomDialog addDeviceDialog;


    private static TextView w_temp1;
    private static TextView w_temp2;
    private static TextView w_address;
    private static TextView pmtv;
    private static ImageView w_ico;
    private static ImageView shirt_sign;
    private static TextView shirt_signtv;

    public static TextView ptemp;

    private LinearLayout mViewPoints;
    private ImageView[] imgViews;

    /**
     * Scene currently selected by click, long-press or creation. add_but sets it to null, and the
     * scene dialogs and requests read it without checking.
     */
    public static Scene itemScene;
    /**
     * Scene id sent by the rename and delete requests. It stays -1 until a scene is clicked,
     * long-pressed or added.
     */
    private int scene_id = -1;
    private static ListView scenedevice_listview;
    /**
     * Static context. Only sceneListener fills it, lazily, when it must build devadapter before
     * addScemeDeviceDialog has run.
     */
    private static Context context;
    private SceneDevice itemSd;

    GridView appPage;
    DeviceGrideviewAdapter itemad;
    private ImageView imageView;
    private ViewPager viewPager;
    private ArrayList<GridView> gridArray;

    private CustomDialog editDevice;
    private EditText edit_device_name;
    private Device onClickDevice;

    /**
     * Reused span holder for the large temperature text. It is rebuilt on each draw.
     */
    private SpannableString msp = null;// 设置字符串格式
    private TextView scene_add;


    ImageView fill_dialog_back;
    public static TextView dialog_title;
    private TextView fill_dialog_title;
    TextView fill_dialog_title2;
    private TextView fill_dialog_title1;
    public static TextView num;
    /**
     * Delay choices shown by showDelayPop. The list is built once, and each label is mapped back
     * to milliseconds by its text.
     */
    ArrayList<String> delayLabels;//延时选项集合

    /**
     * Snapshot of HomeListManage's home devices taken by setGridViewData. Every page adapter
     * receives this whole list.
     */
    ArrayList<Device> homeDes;
    PopupWindow selectPop;
    /**
     * Devices not yet in itemScene, recomputed from the scene's device list whenever the
     * add-device dialog opens or a device is added.
     */
    public static ArrayList<Device> notDev;
    /**
     * Pending-refresh flag. It is set by onCreate, by a broadcast that arrives while the fragment
     * is not running, or by an orientation-flag mismatch, and onResume clears it after updateUI.
     */
    private boolean isUpdataUI;

    TextView back;
    TextView no_sdtxt;

    HorizontalListView hsceneListView;

    /**
     * Receives the three actions registered in registerBoradcastReceiver and routes each one to
     * the matching refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getIsRun comes from BaseFragment. When it is false, nothing is drawn now and the
            // grid is rebuilt on the next onResume instead; a weather or scene update is then
            // dropped, but the flag still causes a grid rebuild.
            if (!getIsRun()) {
                isUpdataUI = true;
                return;
            }
            String action = intent.getAction();

            // A device change rebuilds every grid page, because the home list may have changed
            // size.
            if (action.equals("io.xlink.home.receiver.device")) {
                updateUI();

            } else if (action.equals("io.xlink.home.receiver.weather")) {
                // w_ico is assigned in onCreateView, so a null here means the view is not built
                // yet and the weather update is skipped.
                if (w_ico != null) {
                    String type = intent.getStringExtra("type");
                    // The "outdoor" type redraws the cached forecast. Any other type reads the
                    // thermometer device. Each call returns at once unless its mode is the one on
                    // screen, per roomsigntag.
                    if (type.equals("outdoor")) {
                        setWeather();
                    } else {
                        getWeatherInfo(false);
                    }
                }

            } else if (action.equals("io.xlink.home.receiver.scene")) {
                String type = intent.getStringExtra("type");
                // A "scene." type reloads the whole scene list. A "scenedevice." type carries the
                // scene id in "content" and reloads the edit dialog only for that scene while the
                // dialog is open. For example, content 7 with itemScene id 7 and the dialog
                // showing reloads the list, and content 8 is ignored.
                if (type.startsWith("scene.")) {
                    scenes = ScenesManage.getInstance().getScenes();
                    if (adapter != null) {
                        adapter.setData(scenes);
                        adapter.notifyDataSetChanged();
                    }
                } else if (type.startsWith("scenedevice.")) {
                    // A missing "content" extra reads as 0.
                    int id = intent.getIntExtra("content", 0);
                    if (itemScene != null && itemScene.getId() == id) {
                        if (dialog_editScene != null && dialog_editScene.isShowing()) {
                            if (scenedeAdapter != null) {
                                scenedeAdapter.setData(ScenesManage.getInstance().getSceneDevs(itemScene.getId()));
                                scenedeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Registered on the host activity in onCreateView and unregistered in onDestroyView, so each
     * created view holds exactly one registration.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter("io.xlink.home.receiver.device");
        myIntentFilter.addAction("io.xlink.home.receiver.weather");
        myIntentFilter.addAction("io.xlink.home.receiver.scene");
        getActivity().registerReceiver(receiver, myIntentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The test is true when MainActivity.isPort and the stored "isPort" preference differ. For
        // example, isPort true with the preference false gives !true == false, which is true, so
        // the grid is rebuilt for the current orientation.
        if (!MainActivity.isPort == SharedPreferencesUtil.queryBooleanValue("isPort")) {
            isUpdataUI = true;
        }
        // Consumes the deferred refresh once, then clears it so the next resume without changes
        // does nothing.
        if (isUpdataUI) {
            updateUI();
            isUpdataUI = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView clears the isUpdataUI set here, because it builds the grid itself. The flag
        // matters only if the view is not created before onResume.
        MoreFramgment.isMoreFg = false;
        isUpdataUI = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log("onCreateView");
        view = inflater.inflate(R.layout.test_home_fragment, container, false);
        view.findViewById(R.id.add_device).setOnClickListener(this);
        view.findViewById(R.id.weather_rl).setOnClickListener(this);
        roomsign = (ImageView) view.findViewById(R.id.room_signId);
        humi = (TextView) view.findViewById(R.id.humidityId);

        viewPager = (ViewPager) view.findViewById(R.id.myviewpager);
        // setUpView runs first because the scene list widget it looks up depends on
        // MainActivity.isPort, and the listeners attached there read the scenes it loads.
        setUpView(view);
        mFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Helvetica.ttf");
        pmtv = (TextView) view.findViewById(R.id.pmtv);
        w_address = (TextView) view.findViewById(R.id.w_address);
        w_temp1 = (TextView) view.findViewById(R.id.w_temp1);
        w_temp2 = (TextView) view.findViewById(R.id.w_temp2);
        ptemp = (TextView) view.findViewById(R.id.temp_num);
        shirt_sign = (ImageView) view.findViewById(R.id.shirt_sign);
        shirt_signtv = (TextView) view.findViewById(R.id.shirt_signtv);
        w_ico = (ImageView) view.findViewById(R.id.w_ico);
        // Both calls are made. Only the one matching roomsigntag draws, so the panel opens in
        // whichever mode was last chosen, since the flag is static.
        setWeather();
        getWeatherInfo(false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Captures the width and height of poplayout1 once, when both are nonzero. The listener
        // stays attached, but after hasMeasured1 it only returns true, which lets drawing proceed.
        view.findViewById(R.id.poplayout1).getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured1) {
                    popw1 = view.findViewById(R.id.poplayout1).getWidth();
                    poph = view.findViewById(R.id.poplayout1).getHeight();
                    if (popw1 != 0 && poph != 0) hasMeasured1 = true;

                }
                return true;
            }
        });
        // Only the width of poplayout2 is needed. It centers the device popup horizontally over a
        // tile.
        view.findViewById(R.id.poplayout2).getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured2) {
                    popw2 = view.findViewById(R.id.poplayout2).getWidth();
                    if (popw2 != 0) hasMeasured2 = true;
                }
                return true;
            }
        });

        registerBoradcastReceiver();
        // Fills gridArray, which the ViewPager adapter below needs, and builds the page dots.
        setGridViewData();

        // The adapter is static. updateUI reuses it through setDate when it exists and creates it
        // only when it is null.
        myadapterPA = new DeviceViewPagerAdapter(getActivity(), gridArray);
        viewPager.setAdapter(myadapterPA);
        viewPager.setOnPageChangeListener(new myPageChangeListener());

        // The grid was just built, so onResume does not rebuild it unless a broadcast or an
        // orientation mismatch sets the flag again.
        isUpdataUI = false;
        return view;
    }


    private static DeviceViewPagerAdapter myadapterPA;

    boolean hasMeasured1 = false;
    boolean hasMeasured2 = false;

    /**
     * Portrait uses a HorizontalListView with its own add_but and timing row. Landscape uses a
     * ListView whose footer holds add_but, and the footer's position equals scenes.size(), which
     * the click listener treats as "add".
     */
    private void setUpView(View view) {
        TextView txt = (TextView) view.findViewById(R.id.home_secenmode);
        txt.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_SCENE_MODEL));
        if (MainActivity.isPort) {
            hsceneListView = (HorizontalListView) view.findViewById(R.id.home_listview_model_horiz);
            port_smarttime_rl = (RelativeLayout) view.findViewById(R.id.port_smattime_rl);
            port_smarttime_rl.setOnClickListener(this);
            view.findViewById(R.id.add_but).setOnClickListener(this);
            hsceneListView.setOnItemClickListener(sceneClickListener);
            hsceneListView.setOnItemLongClickListener(scaneItemcLonglickListener);
            scenes = ScenesManage.getInstance().getScenes();
            adapter = new SceneListViewAdapter(getActivity(), scenes);
            adapter.setData(scenes);
            hsceneListView.setAdapter(adapter);
        } else {
            sceneListView = (ListView) view.findViewById(R.id.home_listview_model);
            View footerView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, sceneListView, false);
            footerView.findViewById(R.id.add_but).setOnClickListener(this);
            sceneListView.addFooterView(footerView);
            sceneListView.setOnItemClickListener(sceneClickListener);
            sceneListView.setOnItemLongClickListener(scaneItemcLonglickListener);
            // A transparent selector keeps the list from drawing its own press highlight. The
            // selected row is shown through adapter.setSelectedPosition instead.
            sceneListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            scenes = ScenesManage.getInstance().getScenes();
            adapter = new SceneListViewAdapter(getActivity(), scenes);
            adapter.setData(scenes);
            sceneListView.setAdapter(adapter);
        }


    }

    /**
     * Draws only in outdoor mode, from values cached in shared preferences, with defaults such as
     * "0" for the temperature and "----" for the city. The icon checks run in order, so a later
     * match overrides an earlier one; text with both rain and sunny ends on the cloud-and-sun
     * icon. Text that matches none keeps the previous icon.
     */
    private void setWeather() {
        if (roomsigntag) {
            roomsign.setVisibility(View.GONE);
            humi.setVisibility(View.GONE);
            String lasttemp1 = SmartHomeApplication.sharedPreferences.getString("lasttemp1", "0°");
            String lasttemp2 = SmartHomeApplication.sharedPreferences.getString("lasttemp2", "0°");
            String lasttemp = SmartHomeApplication.sharedPreferences.getString("lasttemp", "0");
            String lastcity = SmartHomeApplication.sharedPreferences.getString("lastcity", "----");
            String ws = SmartHomeApplication.sharedPreferences.getString("lastweather", "");
            String p = SmartHomeApplication.sharedPreferences.getString("pm25", "");

            if (ws.contains("雷阵雨")) {
                w_ico.setBackgroundResource(R.drawable.weather_cloudandrain6);
            }
            if (ws.equals("晴")) {
                w_ico.setBackgroundResource(R.drawable.weather_sun);
            }
            if (ws.contains("雨") && ws.contains("晴")) {
                w_ico.setBackgroundResource(R.drawable.weather_cloudandsun);
            }
            // Picks clothing advice by the cached temperature: above 20 gives short sleeves, below
            // 5 a padded coat, and 5 to 20 long sleeves. For example, 12 gives long sleeves, and
            // the default "0" gives the coat.
            if (Integer.parseInt(lasttemp) > 20) {
                shirt_sign.setBackgroundResource(R.drawable.shirt_sign);
                shirt_signtv.setText("短袖");
            } else if (Integer.parseInt(lasttemp) < 5) {
                shirt_sign.setBackgroundResource(R.drawable.shirt_warm);
                shirt_signtv.setText("棉袄");
            } else if (Integer.parseInt(lasttemp) >= 5 && Integer.parseInt(lasttemp) <= 20) {
                shirt_sign.setBackgroundResource(R.drawable.shirt_long);
                shirt_signtv.setText("长袖");
            }

            // The span covers the number and the degree sign. For "23", the length is 2, so
            // characters 0 to 3 ("23°") are drawn 3.5 times larger and white.
            msp = new SpannableString(lasttemp + "°");
            msp.setSpan(new RelativeSizeSpan(3.5f), 0, lasttemp.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, lasttemp.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            w_temp1.setText(lasttemp1);
            w_temp2.setText(lasttemp2);
            ptemp.setText(msp);
            ptemp.setTypeface(mFace);
            w_address.setText(lastcity);
            pmtv.setText(p);
        }
    }

    /**
     * Hides this fragment's root view while the fragment's menu is hidden, so a fragment switched
     * away from does not stay visible underneath.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The inflated view has not been laid out, so its getWidth and getHeight are 0.
     * setWindowLayoutMode with WRAP_CONTENT is what gives the popup its real size. The
     * "movetofirst" button is hidden, and the "move" button is relabelled as remove.
     */
    private void initPopupWindow() {
        View myview = LayoutInflater.from(getActivity()).inflate(R.layout.roompop2, null);
        ImageView imageView = (ImageView) myview.findViewById(R.id.arrowimg);
        arrowh = imageView.getMeasuredHeight();
        myview.findViewById(R.id.edit).setOnClickListener(this);
        Button move = (Button) myview.findViewById(R.id.movetofirst);
        move.setVisibility(View.GONE);
        move = (Button) myview.findViewById(R.id.move);
        move.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.REMOVE));
        move.setOnClickListener(this);
        mPopupWindow = new PopupWindow(myview, myview.getWidth(), myview.getHeight());
        mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so the focusable popup can be dismissed by touches outside
        // it on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);
    }

    /**
     * Room chosen in the edit-device dialog. It starts as the device's group id, where 0 means
     * none, and is written back on confirm.
     */
    int seleroomid;


    /**
     * Requires onClickDevice, set by the long-press handler. The dialog shows its icon, name and
     * room grid, and the confirm and icon buttons route to onClick.
     */
    private void editDevice() {
        editDevice = DialogManage.editDevice(getActivity());
        GridView gridView = (GridView) editDevice.findViewById(R.id.room_gridview);
        icon = (ImageView) editDevice.findViewById(R.id.dev_edit_ico);
        icon.setOnClickListener(this);
        icon.setImageDrawable(onClickDevice.getSelectImag());
        editDevice.findViewById(R.id.dialog_edit_device_qd).setOnClickListener(this);
        edit_device_name = (EditText) editDevice.findViewById(R.id.edit_device_name);
        edit_device_name.setText(onClickDevice.getName());
        rooms = RoomManage.getInstance().getRooms();
        final RoomListViewAdapter adapter = new RoomListViewAdapter(getActivity(), rooms, 1);
        seleroomid = onClickDevice.getGroupid();

        // Group id 0 highlights no room. Otherwise the room is highlighted at its key's index.
        // indexOfKey returns a negative number for an id that is not in rooms, which also
        // highlights nothing.
        if (seleroomid == 0) {
            adapter.setSelectedPosition(-1);
        } else {
            adapter.setSelectedPosition(rooms.indexOfKey(seleroomid));
        }

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped grid position back to a room id through valueAt, matching the
                // order the adapter was given.
                seleroomid = rooms.valueAt(position).getId();
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetInvalidated();
            }
        });
    }


    /**
     * Lists every room's devices and marks the ones on the home list. Confirming sends the new
     * selection. The count label shows the home list size in portrait and one less in landscape;
     * for example, 9 entries show "9" or "8".
     */
    private void addDevice() {
        rooms = RoomManage.getInstance().getRooms();
        addDeviceDialog = DialogManage.addDevice(getActivity());

        if (MainActivity.isPort) {
            fill_dialog_back = (ImageView) addDeviceDialog.findViewById(R.id.fill_dialog_back);
            dialog_title = (TextView) addDeviceDialog.findViewById(R.id.fill_dialog_title);
            num = (TextView) addDeviceDialog.findViewById(R.id.fill_dialog_num);
            num.setVisibility(View.VISIBLE);
            fill_dialog_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addDeviceDialog.dismiss();
                }
            });
            num.setText("" + HomeListManage.getInstance().getHomeDevice().size());
        } else {
            dialog_title = (TextView) addDeviceDialog.findViewById(R.id.add_device_title_tv);
            fl = (FrameLayout) addDeviceDialog.findViewById(R.id.fl);
            num = (TextView) addDeviceDialog.findViewById(R.id.num);
            addDeviceDialog.findViewById(R.id.add_device_inclu).setVisibility(View.GONE);
            fl.setVisibility(View.VISIBLE);
            num.setVisibility(View.VISIBLE);
            num.setText("" + (HomeListManage.getInstance().getHomeDevice().size() - 1));
        }
        dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.MOVE_TO_HOME));
        addDeviceDialog.findViewById(R.id.dialog_add_device_qd).setOnClickListener(this);
        addDeviceDialog.findViewById(R.id.add_newDevice).setOnClickListener(this);
        add_device_lstview = (ListView) addDeviceDialog.findViewById(R.id.add_device_listview);
        roomDeviceListAdapter = new RoomDeviceListAdapter(1, getActivity(), rooms);
        // The current home devices are passed in as the starting selection. On confirm, getNotHome
        // is read back to build the new id list.
        roomDeviceListAdapter.setNotHome(HomeListManage.getInstance().getHomeDevice());
        add_device_lstview.setAdapter(roomDeviceListAdapter);
    }

    ListView add_device_lstview;
    private FrameLayout fl;

    /**
     * Pairs with the registration in onCreateView. Without it, the activity would keep delivering
     * broadcasts to a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Sized from the measured poplayout1 size. The two buttons route to onClick, where remove_erid
     * opens the scene editor and remove_delete asks before deleting.
     */
    private void popupEditScene() {
        View myview = LayoutInflater.from(getActivity()).inflate(R.layout.roompop1, null);
        myview.findViewById(R.id.remove_erid).setOnClickListener(this);
        myview.findViewById(R.id.remove_delete).setOnClickListener(this);
        popupWindow = new PopupWindow(myview, popw1, poph);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
    }

    /**
     * Splits the home devices into pages of 8 (4 columns) in portrait or 10 (5 columns) in
     * landscape, rounding up. For example, 17 devices in portrait give 17/8 = 2, plus 1 for the
     * remainder, so 3 pages. 0 devices give no pages and hidden dots.
     */
    private void setGridViewData() {
        Log.i("HomeFragment", "setGridViewData");
        gridArray = new ArrayList<GridView>();
        homeDes = HomeListManage.getInstance().getHomeDevice();
        Log.i("HomeFragment", "homeDes.size()=" + homeDes.size());
        if (MainActivity.isPort) {
            if (homeDes.size() % 8 == 0) {
                page = homeDes.size() / 8;
            } else {
                page = homeDes.size() / 8 + 1;
            }
        } else {
            if (homeDes.size() % 10 == 0) {
                page = homeDes.size() / 10;
            } else {
                page = homeDes.size() / 10 + 1;
            }
        }

        // Each page gets its own GridView and adapter. Every adapter receives the full list with
        // its page index s and page size, which lets it pick its own slice.
        for (int s = 0; s < page; s++) {
            appPage = new GridView(getActivity());
            appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            appPage.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap is handled only when its position differs from p.
                    if (p != position) {
                        AdapterView<DeviceGrideviewAdapter> adlist = (AdapterView<DeviceGrideviewAdapter>) parent;
                        itemad = adlist.getAdapter();
                        onClickDevice = itemad.getmList().get(position);
                        // The entry with id "-1" opens the timing control instead of a device.
                        // Devices for which PermissionManage.isPeDe is true show a no-authority
                        // toast, and all others go to Control.
                        if (onClickDevice.getId().equals("-1")) {
                            TimingControl.getInstance().show(getActivity());
                        } else if (PermissionManage.getInstance().isPeDe(onClickDevice.getId())) {
                            ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_AUTHORITY));
                        } else {
                            Control.onClickListener(getActivity(), onClickDevice,0);
                        }

                    }
                }
            });
            appPage.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long-press also treats id "-1" as the timing entry. Any other device gets
                    // the edit/remove popup.
                    AdapterView<DeviceGrideviewAdapter> adlist = (AdapterView<DeviceGrideviewAdapter>) parent;
                    itemad = adlist.getAdapter();
                    onClickDevice = itemad.getmList().get(position);
                    if (onClickDevice.getId().equals("-1")) {
                        TimingControl.getInstance().show(getActivity());
                    } else {
                        initPopupWindow();
                        int location[] = new int[2];
                        view.getLocationInWindow(location);
                        // Centers the popup over the tile and places it poph above the tile. For
                        // example, a tile at x 100 with width 80 and popw2 120 gives x = 100 + 40
                        // - 60 = 80.
                        mPopupWindow.showAtLocation(HomeFramgent.this.view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - popw2 / 2, location[1] - poph);
                    }
                    return true;
                }
            });
            if (MainActivity.isPort) {
                appPage.setAdapter(new DeviceGrideviewAdapter(getActivity(), homeDes, s, 8));
                appPage.setNumColumns(4);
            } else {
                appPage.setAdapter(new DeviceGrideviewAdapter(getActivity(), homeDes, s, 10));
                appPage.setNumColumns(5);
            }
            gridArray.add(appPage);
            appPage.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Dots appear only for 2 or more pages. The dot at posit, the last selected page, is drawn
        // dark, so a rebuild keeps the highlight. If the page count shrinks below posit, no dot is
        // dark.
        imgViews = new ImageView[page];
        mViewPoints = (LinearLayout) view.findViewById(R.id.viewGroup);
        if (page >= 2) {
            mViewPoints.setVisibility(View.VISIBLE);
            mViewPoints.removeAllViews();
            for (int i = 0; i < page; i++) {

                imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(

                        LinearLayout.LayoutParams.WRAP_CONTENT,

                        LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(5, 0, 5, 0);

                imageView.setLayoutParams(layoutParams);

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

    /**
     * Keeps the dots and posit in step with the visible page. The other two callbacks have empty
     * bodies.
     */
    private class myPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Darkens the selected dot and lightens every other one, and records the page in posit
            // for the next setGridViewData. Any exception inside the loop is caught and ignored.
            for (int i = 0; i < imgViews.length; i++) {
                try {
                    posit = position;
                    imgViews[position].setBackgroundResource(R.drawable.dot_deep);

                    if (position != i) {
                        imgViews[i].setBackgroundResource(R.drawable.dot_tint);
                    }
                } catch (Exception e) {

                }

            }
        }

    }

    private int posit = 0;

    /**
     * Requires itemScene with a non-null device list, because notDev is computed from it. The
     * dialog groups the remaining devices by room, and tapping one hands it to SceneSelect. When
     * the grouping is empty, the list is replaced by the "no devices" text.
     */
    private void addScemeDeviceDialog() {
        notDev = DeviceManage.getInstance().onDevicetoNotDev(itemScene.getDevice());
        addSceme_dev = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.add_scene_dev, R.style.Theme_dialogw);
        back = (TextView) addSceme_dev.findViewById(R.id.back);
        no_sdtxt = (TextView) addSceme_dev.findViewById(R.id.no_sdtxt);
        if (MainActivity.isPort) {
            back.setVisibility(View.GONE);
            addSceme_dev.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addSceme_dev.dismiss();
                }
            });
            fill_dialog_title2 = (TextView) addSceme_dev.findViewById(R.id.fill_dialog_title);
            fill_dialog_title2.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCENE_DEVICES));
        } else {
            addSceme_dev.findViewById(R.id.add_scenedev_inclu).setVisibility(View.GONE);
            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addSceme_dev.dismiss();
                }
            });
            add_scenedev_title = (TextView) addSceme_dev.findViewById(R.id.add_scenedev_title);
            add_scenedev_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCENE_DEVICES));
        }
        scenedevice_listview = (ListView) addSceme_dev.findViewById(R.id.scenedevice_listview);
        devadapter = new SceneAddDevAdapter(getActivity(), DeviceManage.getInstance().getSceneDeviceRoom(notDev));
        scenedevice_listview.setAdapter(devadapter);
        devadapter.setGridViewOnItemClickListener(new GridViewOnItemClickListener() {

            @Override
            public void onGridViewOnItemClickListener(View v, int position, Device device) {
                SceneListener listener = new SceneSelect();
                listener.sceneListener(device, getActivity());
            }
        });
        // Groups notDev by room a second time to decide whether there is anything to show.
        if (DeviceManage.getInstance().getSceneDeviceRoom(notDev).size() == 0) {
            no_sdtxt.setVisibility(View.VISIBLE);
            scenedevice_listview.setVisibility(View.GONE);
        }

        addSceme_dev.show();
    }

    /**
     * Static so that sceneListener can reload this dialog's list after a device is added, removing
     * that device from the choices.
     */
    private static SceneAddDevAdapter devadapter;

    /**
     * Used when the selected scene has no device list yet. On ret 0 the parsed list is stored on
     * itemScene and in ScenesManage, and then EditScene opens. A timeout shows a toast, and any
     * other ret opens nothing.
     */
    private void NetWorkgetSceneDev() {
        HashMap<String, Object> getSdMap = new HashMap<String, Object>();
        getSdMap.put("type", "scenedevice.get");
        getSdMap.put("sceneid", itemScene.getId());
        ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.WAIT_SCENE_DEVICES));
        XlinkAgent.sendTask(new SendTask(getSdMap, new XlinkPacketListener() {

            @Override
            public void onTimeout() {
                ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.GET_SCENE_DEVICES_OVERTIME));
            }

            @Override
            public void onReceive(String str) {
                try {
                    PacketParse parse = new PacketParse(str);
                    System.out.println(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.GET_SCENE_DEVICES) + parse.getInfo());
                    if (parse.getRet() == 0) {   //命令发送成功
                        try {
                            // JSONScene.getScenDevs is called twice, once for the scene object and
                            // once for ScenesManage. A parse failure opens no dialog.
                            itemScene.setDevice(JSONScene.getScenDevs(parse.getValue()));
                            ScenesManage.getInstance().addSceneDevs(itemScene, JSONScene.getScenDevs(parse.getValue()));
                            EditScene();
                        } catch (JSONException e) {
                            Log.d("HomeActivity", "获取情景设备JSON 异常：" + parse.getInfo());
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Dismissing both popups first means any button tap, including the popup's own buttons,
        // closes whichever popup is open before the action runs.
        if (mPopupWindow != null) mPopupWindow.dismiss();
        if (popupWindow != null) popupWindow.dismiss();
        switch (v.getId()) {
            case R.id.dialog_add_scene_next:      //修改添加情景
                // An empty name after trimming shows a toast and leaves the dialog open. Otherwise
                // the dialog closes before the request is sent.
                String name = et_add_scenename.getText().toString().trim();
                if (name != null && !name.equals("")) {
                    dialog_add_scene.dismiss();
                    NetWorkAddScene(name);
                } else {
                    ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.SCENE_NAME_EMPTY));
                }
                break;
            case R.id.add_scene_icon:
                SceneIcon.getInstance().showadd(v, getActivity());
                break;
            case R.id.add_but:
                // Clearing the selection means no earlier scene is carried into the new one until
                // the add reply sets itemScene.
                itemScene = null;
                addScene();
                break;
            case R.id.add_newDevice:
                if (addDeviceDialog != null) {
                    addDeviceDialog.dismiss();
                }
                // Only user_role "1" may add new devices. Other roles get a tip, and the method
                // returns after the dialog has already closed.
                if (!SharedPreferencesUtil.queryValue("user_role").equals("1")) {
                    ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.BYPASS_CANT_ADD));
                    return;
                }
                AddNewDevice.getInstance().showAddNewsDevice(getActivity());
                break;
            case R.id.dialog_add_device_qd:
                addDeviceDialog.dismiss();
                // Builds a comma-separated list of the chosen ids, skipping the "-1" timing entry,
                // then drops the trailing comma. For example, A and B give "A,B". The request is
                // sent only when this differs from HomeListManage's current info string.
                ArrayList<Device> des = roomDeviceListAdapter.getNotHome();
                StringBuffer ss = new StringBuffer();
                if (des != null) {
                    for (int i = 0; i < des.size(); i++) {
                        if (!des.get(i).getId().equals("-1")) {
                            ss.append(des.get(i).getId());
                            ss.append(",");
                        }
                    }
                    // The adapter's static selection is cleared here, so the next time the dialog
                    // opens it starts from the home list again.
                    RoomDeviceListAdapter.notHome=null;
                    if (ss.length() != 0) {
                        ss.delete(ss.length() - 1, ss.length());
                    }
                    if (!ss.toString().equals(HomeListManage.getInstance().getInfo())) {
                        NetWorkManage.NetWorksetHomeDevice(addDeviceDialog, ss);
                    }
                }
                break;
            case R.id.dialog_edit_device_qd:
                // The new name and room are written into the local device object before the
                // request. The handler is passed along, and its message 2 rebuilds the grid.
                onClickDevice.setName(edit_device_name.getText().toString().trim());
                onClickDevice.setGroupid(seleroomid);
                NetWorkManage.NetWorkUpdataDevice(editDevice, onClickDevice, handler, 0,null);
                editDevice.dismiss();
                break;
            case R.id.dev_edit_ico:
                DeviceIcon.getInstance().show(v, onClickDevice, getActivity());
                break;
            case R.id.scene_add:
                addScemeDeviceDialog();//情景添加设备
                break;
            case R.id.edit_scana_qd:
                dialog_editScene.dismiss();
                // The rename request is sent only when the text differs from the scene's current
                // name. NetWorkEditScene reads addSceneName when the reply arrives.
                addSceneName = addSceneName_edit.getText().toString();
                if (!addSceneName.equals(itemScene.getName())) {
                    NetWorkEditScene();
                }
                break;
            case R.id.scene_edit_ico:
                SceneIcon.getInstance().show(v, itemScene, getActivity());
                break;
            case R.id.weather_rl:
                // Toggles between modes. Switching to indoor passes true, so a missing thermometer
                // shows an offline tip instead of zeros.
                if (roomsigntag) {
                    roomsigntag = false;
                    getWeatherInfo(true);//显示室温湿度更新
                    roomsign.setVisibility(View.VISIBLE);
                    humi.setVisibility(View.VISIBLE);
                } else {
                    roomsigntag = true;
                    setWeather();
                    roomsign.setVisibility(View.GONE);
                    humi.setVisibility(View.GONE);
                }
                break;
            case R.id.add_device:
                // Ignores the tap while the add-device dialog is already on screen, so a second
                // dialog is not stacked.
                if (addDeviceDialog != null && addDeviceDialog.isShowing()) {
                    return;
                }
                addDevice();
                break;

            case R.id.remove_erid:
                // A scene whose devices have not been fetched loads them first, and the fetch then
                // opens the editor itself.
                if (itemScene.getDevice() == null) {
                    NetWorkgetSceneDev();
                } else {
                    EditScene();
                }

                break;
            case R.id.remove_delete:

                // Deletion is confirmed first. OK sends the delete for scene_id.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.CONFIRM_DELETE_SCENE));
                builder.setTitle(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TIPS));
                builder.setPositiveButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NetWorkDeleteScene();
                    }
                });
                builder.setNegativeButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.edit:
                // Editing also requires user_role "1". Devices of ptype "69" with ctype "1" (RF
                // switches) open RFSwitchControl's study view instead of the name/room editor.
                if (!SharedPreferencesUtil.queryValue("user_role").equals("1")) {
                    ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.BYPASS_CANT_EDIT));
                    return;
                }
                if (onClickDevice.getPtype().equals("69") && onClickDevice.getCtype().equals("1")) {
                    RFSwitchControl.getInstance().showStudy(onClickDevice, getActivity());
                } else {
                    editDevice();
                }
                break;
            case R.id.move:
                // DeleteHomeID returns the home id list without this device, and that list is sent
                // as the new home list with no dialog to close.
                NetWorkManage.NetWorksetHomeDevice(null, HomeListManage.getInstance().DeleteHomeID(onClickDevice.getId()));


                break;
            case R.id.port_smattime_rl:
                TimingControl.getInstance().show(getActivity());
                break;
        }
    }

    /**
     * Acts only in indoor mode. Endpoint ctype "1" feeds the temperature text and ctype "2" the
     * humidity text. From each status, the first ":"-separated field is read as hex. For example,
     * "1A:..." gives 26, so "26°" is shown. A missing endpoint or a bad field leaves that text
     * empty.
     */
    public void getWeatherInfo(boolean IfClick) {
        if (!roomsigntag) {
            roomsign.setVisibility(View.VISIBLE);
            humi.setVisibility(View.VISIBLE);
            Device d = DeviceManage.getInstance().getWeatherDevice();
            if (d != null) {
                String wd = null;
                String sd = null;
                for (Endpoint e : d.getEndpoints()) {
                    if (e.getPointctype().equals("1")) {
                        wd = e.getStatus();

                    }
                    if (e.getPointctype().equals("2")) {
                        sd = e.getStatus();

                    }
                }
                String findwd = "";
                String findsd = "";
                if (wd != null) {
                    String[] wds = wd.split(":");
                    if (wds.length != 0) {
                        try {
                            // A parse failure is ignored and findwd stays "". The same holds for
                            // humidity.
                            findwd = Integer.parseInt(wds[0], 16) + "";
                        } catch (Exception e) {
                        }

                    }
                }
                if (sd != null) {
                    String[] sds = sd.split(":");
                    if (sds.length != 0) {
                        try {
                            findsd = Integer.parseInt(sds[0], 16) + "";
                        } catch (Exception e) {
                        }

                    }
                }

                humi.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.HUMIDITY) + ":" + findsd + "%");
                // If building the temperature span fails, the raw status is shown in a tip
                // instead.
                try {
                    msp = new SpannableString(findwd + "°");
                    msp.setSpan(new RelativeSizeSpan(3.5f), 0, findwd.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, findwd.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Helvetica.ttf");
                    ptemp.setText(msp);
                    ptemp.setTypeface(mFace);
                } catch (Exception e) {
                    ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TEMP_DATA_ERROR) + wd);
                }
            } else {
                // Without a thermometer device, a tap shows an offline tip, while a broadcast or
                // startup draws 0% and 0°.
                if (IfClick) {
                    ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.THERMOMETER_OFFLINE));
                } else {
                    humi.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.HUMIDITY) + ": 0%");
                    String ling = "0";
                    msp = new SpannableString(ling + "°");
                    msp.setSpan(new RelativeSizeSpan(3.5f), 0, ling.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, ling.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Helvetica.ttf");
                    ptemp.setText(msp);
                    ptemp.setTypeface(mFace);
                }

            }
        }


    }


    /**
     * Rebuilds the pages, then pushes them into the existing static adapter. A new adapter is
     * created only when none exists and the fragment is still attached.
     */
    private void updateUI() {
        setGridViewData();
        if (myadapterPA != null) {
            myadapterPA.setDate(gridArray);
            myadapterPA.notifyDataSetChanged();
        } else {
            if (getActivity() != null) {
                myadapterPA = new DeviceViewPagerAdapter(getActivity(), gridArray);
                viewPager.setAdapter(myadapterPA);
                viewPager.setOnPageChangeListener(new myPageChangeListener());

            }
        }
    }


    /**
     * Page count computed by setGridViewData and used for the dots.
     */
    int page;

    boolean pd = false;

    /**
     * Message 2 rebuilds the grid pages. Message 1 does nothing. The handler is given to
     * NetWorkUpdataDevice when a device is edited.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    setGridViewData();
                    break;
            }
        }

    };

    ListView sceneListView;

    RelativeLayout port_smarttime_rl;


    @Override
    public void transfermsg(String msg, Object object) {

    }

    int p = -1;

    public void getWeather(Object oj) {

    }

    @Override
    public void getPM(Object object) {

    }

    /**
     * When sd is a SceneDevice, the edit dialog's list and the add-device list are refreshed from
     * itemScene, and notDev is recomputed so the new device leaves the choices. A null sd reloads
     * the scene list, and any other object is ignored.
     */
    @Override
    public void sceneListener(Object sd, Context con) {
        if (sd != null && sd instanceof SceneDevice) {
            scenes = ScenesManage.getInstance().getScenes();
            if (scenedeAdapter == null) {
                // This path needs scenelv, which only EditScene assigns, so the edit dialog must
                // have been opened before a device arrives with no adapter.
                scenedeAdapter = new SceneDeviceAdapter(getActivity(), itemScene.getDevice());
                scenelv.setAdapter(scenedeAdapter);
            } else {
                scenedeAdapter.setData(itemScene.getDevice());
                scenedeAdapter.notifyDataSetChanged();
            }
            ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.set_wifi_success));
            notDev = DeviceManage.getInstance().onDevicetoNotDev(itemScene.getDevice());
            if (devadapter == null) {
                if (context == null)
                    context = SmartHomeApplication.getInstance().getCurrentActivity();
                devadapter = new SceneAddDevAdapter(context, DeviceManage.getInstance().getSceneDeviceRoom(notDev));
                if (scenedevice_listview != null)
                    scenedevice_listview.setAdapter(devadapter);
            }
            if (devadapter != null && scenedevice_listview != null) {
                devadapter.setData(DeviceManage.getInstance().getSceneDeviceRoom(notDev));
                devadapter.notifyDataSetChanged();
            }
        } else if (sd == null) {
            onlistview();
        }

    }

    /**
     * Same rule as sceneClickListener. A position at or beyond the scene count opens the add
     * dialog. Otherwise the scene is selected, highlighted and triggered, but only when the
     * adapter exists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= scenes.size()) {
            addScene();
        } else {
            itemScene = scenes.valueAt(position);
            scene_id = itemScene.getId();
            if (adapter != null) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                NetWorkManage.NetWorkSceneKz(itemScene);
            }
        }
    }

    /**
     * The positive button, labelled cancel, only closes the dialog. The negative button, labelled
     * OK, removes itemSd from the scene.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.CONFIRM_DELETE_SCENE));
        builder.setTitle(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TIPS));
        builder.setPositiveButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteSceneDev();
            }
        });
        builder.create().show();
    }

    /**
     * Requires itemSd, set by the long-press in EditScene. On ret 0 the device is removed from
     * ScenesManage, and the dialog reloads from itemScene's device list.
     */
    private void deleteSceneDev() {
        HashMap<String, Object> deleteMap = new HashMap<String, Object>();
        deleteMap.put("type", "scenedevice.del");
        deleteMap.put("sceneid", itemScene.getId());
        deleteMap.put("deviceid", itemSd.getId());
        XlinkAgent.sendTask(new SendTask(deleteMap, new XlinkPacketListener() {

            @Override
            public void onTimeout() {
                ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEL_SCEDCVICE_OVERTIME));
            }

            @Override
            public void onReceive(String str) {
                try {
                    PacketParse parse = new PacketParse(str);
                    Log.d("SceneDevice", "删除情景成功！+" + parse.getInfo());
                    if (parse.getRet() == 0) {
                        ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEL_SCEDCVICE_SUCCESSFULLY));
                        ScenesManage.getInstance().deleSceneDev(itemScene.getId(), itemSd);
                        scenes = ScenesManage.getInstance().getScenes();
                        if (scenedeAdapter != null) {
                            scenedeAdapter.setData(itemScene.getDevice());
                            scenedeAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * In landscape the footer sits at position scenes.size(). For example, with 3 scenes,
     * positions 0 to 2 select and trigger a scene and position 3 opens the add dialog.
     */
    AdapterView.OnItemClickListener sceneClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= scenes.size()) {
                addScene();
            } else {
                itemScene = scenes.valueAt(position);
                scene_id = itemScene.getId();
                if (adapter != null) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    NetWorkManage.NetWorkSceneKz(itemScene);
                }
            }
        }
    };

    AdapterView.OnItemLongClickListener scaneItemcLonglickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer position is ignored. A scene long-press records the scene and shows the
            // edit/delete popup centered over the row and poph above it.
            if (position < scenes.size()) {
                itemScene = scenes.valueAt(position);
                scene_id = itemScene.getId();
                int[] location = new int[2];
                view.getLocationInWindow(location);
                if (popupWindow == null) {
                    popupEditScene();
                }
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - popw1 / 2, location[1] - poph);
            }
            return true;
        }
    };

    /**
     * Clears SceneIcon's shared icon so a choice from an earlier dialog is not sent.
     * NetWorkAddScene includes the icon only when one was picked in this dialog.
     */
    private void addScene() {
        SceneIcon.getInstance().icon = null;
        if (MainActivity.isPort) {
            dialog_add_scene = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.add_scene, R.style.Theme_dialogw);
            dialog_add_scene.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_add_scene.dismiss();
                }
            });
            fill_dialog_title = (TextView) dialog_add_scene.findViewById(R.id.fill_dialog_title);
            fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCENE));
        } else {
            dialog_add_scene = new CustomDialog(getActivity(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, R.layout.add_scene, R.style.Theme_dialog);
            add_scene_title = (TextView) dialog_add_scene.findViewById(R.id.add_scene_title);
            add_scene_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCENE));
            dialog_add_scene.findViewById(R.id.add_scene_inclu).setVisibility(View.GONE);
        }
        dialog_add_scene.show();
        dialog_add_scene.findViewById(R.id.add_scene_icon).setOnClickListener(this);
        et_add_scenename = (EditText) dialog_add_scene.findViewById(R.id.edit_scene_name);
        et_add_scenename.clearFocus();
        // Clears focus and hides the soft keyboard so it does not cover the dialog when it opens.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_add_scenename.getWindowToken(), 0);
        dialog_add_scene.findViewById(R.id.dialog_add_scene_next).setOnClickListener(this);

    }

    /**
     * Builds a new edit dialog each time. It requires itemScene and its device list to be
     * non-null, because the list adapter and the row handlers index into it. Tapping a row reopens
     * SceneSelect for that device, long-pressing asks to delete it, and the delay icon opens
     * showDelayPop.
     */
    private void EditScene() {
        dialog_editScene = new CustomDialog(getActivity(), Constant.sw1, Constant.sh1, R.layout.edit_scene,
                R.style.Theme_dialog);
        if (MainActivity.isPort) {
            dialog_editScene.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_editScene.dismiss();
                }
            });
            fill_dialog_title1 = (TextView) dialog_editScene.findViewById(R.id.fill_dialog_title);
            fill_dialog_title1.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.EDIT_SCENE));
        } else {
            dialog_editScene.findViewById(R.id.edit_scene_inclu).setVisibility(View.GONE);
            edit_scene_title = (TextView) dialog_editScene.findViewById(R.id.edit_scene_title);
            edit_scene_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.EDIT_SCENE));
        }
        scenelv = (ListView) dialog_editScene.findViewById(R.id.scene_lv);
        scenelv.setFocusable(true);
        scenelv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SceneListener listener = new SceneSelect();
                listener.sceneListener(itemScene.getDevice().get(position), getActivity());
            }
        });
        scenelv.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemSd = itemScene.getDevice().get(position);
                showDialog();
                return true;
            }
        });
        addSceneName_edit = (EditText) dialog_editScene.findViewById(R.id.edit_scene_name);
        dialog_editScene.findViewById(R.id.edit_scana_qd).setOnClickListener(this);
        scene_add = (TextView) dialog_editScene.findViewById(R.id.scene_add);
        dialog_editScene.show();
        scene_add.setOnClickListener(this);
        ImageView icon = (ImageView) dialog_editScene.findViewById(R.id.scene_edit_ico);
        icon.setOnClickListener(this);
        icon.setImageResource(itemScene.getNotSelectedImage());
        addSceneName_edit.setText(itemScene.getName() + "");
        scenelv.setVisibility(View.VISIBLE);
        scene_add.setVisibility(View.VISIBLE);
        // Replacing the static adapter points the receiver and the network callbacks at the list
        // in this new dialog.
        scenedeAdapter = new SceneDeviceAdapter(getActivity(), itemScene.getDevice());
        scenelv.setAdapter(scenedeAdapter);
        scenedeAdapter.setOnDelayClickListener(new onDelayItemClickListener() {

            @Override
            public void onImageItemClick(View v, int position) {
                showDelayPop(v, itemScene.getDevice().get(position));
            }
        });
    }

    private void showDelayPop(View v, final SceneDevice scened) {
        if (delayLabels == null) {
            delayLabels = new ArrayList<String>();
            delayLabels.add("0.5秒");
            delayLabels.add("1.0秒");
            delayLabels.add("2.0秒");
            delayLabels.add("3.0秒");
            delayLabels.add("5.0秒");
        }
        View userpop_view = LayoutInflater.from(getActivity()).inflate(R.layout.userlist_popwindow, null);
        // The popup is 60 px wider than the pressed icon and is centered on whatever view has
        // focus in the edit dialog.
        selectPop = new PopupWindow(userpop_view, v.getWidth() + 60, LayoutParams.WRAP_CONTENT);
        ListView delayListView = (ListView) userpop_view.findViewById(R.id.pop_userlist);
        PopuserListAdapter listAdapter = new PopuserListAdapter(delayLabels, getActivity());
        listAdapter.setPD();
        delayListView.setAdapter(listAdapter);
        selectPop.setAnimationStyle(R.style.AnimationPreview);
        selectPop.setFocusable(true);
        selectPop.setOutsideTouchable(true);
        selectPop.setBackgroundDrawable(new BitmapDrawable());
        selectPop.setTouchable(true);
        selectPop.showAtLocation(dialog_editScene.getCurrentFocus(), Gravity.CENTER, 0, 0);
        delayListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPop.dismiss();
                // Maps the label back to milliseconds by substring, checked in order. For example,
                // "2.0秒" matches "2" and gives 2000. A label that matches nothing keeps 500.
                int delay = 500;
                if (delayLabels.get(position).contains("0.5")) {
                    delay = 500;
                } else if (delayLabels.get(position).contains("1")) {
                    delay = 1000;
                } else if (delayLabels.get(position).contains("2")) {
                    delay = 2000;
                } else if (delayLabels.get(position).contains("3")) {
                    delay = 3000;
                } else if (delayLabels.get(position).contains("5.0")) {
                    delay = 5000;
                }
                UpdateSceneDevice(scened, delay);
            }
        });
    }

    // 修改情景设备延时
    private void UpdateSceneDevice(final SceneDevice sd, final int delay) {
        // Sends nothing when the delay is unchanged. On ret 0 the local device, ScenesManage and
        // the dialog list are all updated.
        if (delay != sd.getDelay()) {
            HashMap<String, Object> addSd = new HashMap<String, Object>();
            HashMap<String, Object> valueMap = new HashMap<String, Object>();
            addSd.put("type", "scenedevice.update");
            addSd.put("sceneid", itemScene.getId());
            addSd.put("deviceid", sd.getId());
            valueMap.put("delay", delay);
            addSd.put("value", JsonPut.getObject(valueMap));
            XlinkAgent.sendTask(new SendTask(addSd, new XlinkPacketListener() {
                @Override
                public void onTimeout() {
                    ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.UPDATA_SCEDEVICE_OVERLOAD));
                }

                @Override
                public void onReceive(String info) {
                    try {
                        PacketParse parse = new PacketParse(info);
                        if (parse.getRet() == 0) {
                            sd.setDelay(delay);
                            ScenesManage.getInstance().updateSceneDev(itemScene.getId(), sd);
                            scenedeAdapter.setData(ScenesManage.getInstance().getSceneDevs(itemScene.getId()));
                            scenedeAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }));
        }
    }

    // 添加情景
    private void NetWorkAddScene(final String name) {
        // On ret 0 the returned id becomes a new Scene, which is stored, shown in the list and
        // made the selection. The editor then opens at once so devices can be added. Any other ret
        // shows the server's description.
        HashMap<String, Object> addSceneMap = new HashMap<String, Object>();
        addSceneMap.put("type", "scene.add");
        addSceneMap.put("name", name);
        if (SceneIcon.getInstance().icon != null)
            addSceneMap.put("icon", SceneIcon.getInstance().icon);
        addSceneMap.put("uid", SmartHomeApplication.uid);
        ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADDING_SCENE));
        XlinkAgent.sendTask(new SendTask(addSceneMap, new XlinkPacketListener() {
            @Override
            public void onTimeout() {
                ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCEDEVICE_OVERLOAD));
            }

            @Override
            public void onReceive(String str) {
                try {
                    PacketParse parse = new PacketParse(str);
                    if (parse.getRet() == 0) {
                        Scene scene = new Scene();
                        scene.setId(parse.getIntId());
                        scene.setName(name);
                        if (SceneIcon.getInstance().icon != null)
                            scene.setIcon(SceneIcon.getInstance().icon);
                        ScenesManage.getInstance().addScene(scene);
                        ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCENE_SUCCESSED));
                        onlistview();
                        itemScene = scene;
                        scene_id = scene.getId();
                        // An empty device list is set first because EditScene indexes into
                        // itemScene.getDevice().
                        itemScene.setDevice(new ArrayList<SceneDevice>());
                        EditScene();
                        ScenesManage.getInstance().addSceneDevs(itemScene, new ArrayList<SceneDevice>());
                    } else {
                        ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCENE_FAILED) + parse.getDesc());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    // 修改情景名称
    private void NetWorkEditScene() {
        HashMap<String, Object> editSceneMap = new HashMap<String, Object>();
        HashMap<String, Object> valueMap = new HashMap<String, Object>();
        editSceneMap.put("type", "scene.update");
        // The request uses scene_id, which is set when a scene is clicked, long-pressed or added.
        editSceneMap.put("id", scene_id);
        // The new name goes inside a nested "value" object built by JsonPut. On ret 0 it is
        // applied locally, saved to ScenesManage, and the list is reloaded.
        valueMap.put("name", addSceneName);
        editSceneMap.put("value", JsonPut.getObject(valueMap));
        XlinkAgent.sendTask(new SendTask(editSceneMap, new XlinkPacketListener() {
            @Override
            public void onTimeout() {
                ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.EDIT_SCENE_OVERLOAD));
            }

            @Override
            public void onReceive(String str) {
                try {
                    PacketParse parse = new PacketParse(str);
                    if (parse.getRet() == 0) {
                        ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.EDIT_SCENE_SUCCESSED));
                        itemScene.setName(addSceneName);
                        ScenesManage.getInstance().updateScene(itemScene);
                        onlistview();
                        dialog_editScene.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Reloads the scene list from ScenesManage into the shared adapter, whichever orientation's
     * list is showing.
     */
    private void onlistview() {
        scenes = ScenesManage.getInstance().getScenes();
        if (adapter != null) {
            adapter.setData(scenes);
            adapter.notifyDataSetChanged();
        }
    }

    // 删除情景
    private void NetWorkDeleteScene() {
        HashMap<String, Object> deleteSMap = new HashMap<String, Object>();
        deleteSMap.put("type", "scene.del");
        // The "uid" field carries the stored "user_name" value. On ret 0 the scene is removed
        // locally by scene_id and the list is reloaded.
        deleteSMap.put("uid", SharedPreferencesUtil.queryValue("user_name"));
        deleteSMap.put("id", scene_id);
        XlinkAgent.sendTask(new SendTask(deleteSMap, new XlinkPacketListener() {
            @Override
            public void onTimeout() {
                ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEL_SCENE_OVERLOAD));
            }

            @Override
            public void onReceive(String str) {
                try {
                    PacketParse parse = new PacketParse(str);
                    if (parse.getRet() == 0) {
                        ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEL_SCENE_SUCCESSED));
                        ScenesManage.getInstance().delectScene(scene_id);
                        onlistview();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }
}
