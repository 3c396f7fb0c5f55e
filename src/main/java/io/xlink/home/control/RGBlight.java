/*
 * Shows one shared dialog for setting an RGB light's colour and brightness. In mode 0 it sends
 * each change straight to the device; in other modes it only edits the values held for a scene
 * device. show() reads the endpoint status into the shared colour and brightness fields, builds
 * the dialog, and wires the colour picker, preset circles, history circles, switch and seek bar to
 * those fields. In mode 0, changes go out through netWorkCtrl as "dev.universal.ctrl" tasks; in
 * scene modes the confirm button writes formatRGBW() into the scene device and passes it to
 * SceneSelect. The picker and the preset circles add their colour to the front of three history
 * slots kept in shared preferences under hrgb1..hrgb3. The instance is reused, so fields set by
 * one show() call remain until a later call overwrites them.
 */
package io.xlink.home.control;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.ColorPickerView_1;
import io.xlink.home.view.RGBMyHistoryCircle;
import io.xlink.home.view.RGBMySelectCircle;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Serves as the click listener for the switch, the three preset circles and the three history
 * circles; the scene header buttons use sceneclicklistener instead.
 */
public class RGBlight implements View.OnClickListener {
    private static RGBlight instance = null;
    /**
     * Colour put aside when the switch turns the light off in a scene mode; switching on restores
     * it if any channel is non-zero.
     */
    int savedRed, savedGreen, savedBlue;
    /**
     * Channel values 0..255 of the colour being shown and sent. They survive between show() calls
     * and change only when a status parses or the user picks a colour.
     */
    int currentRed, currentBlue, currentGreen;
    private SeekBar seekBar;
    private RGBMySelectCircle riv;
    private ColorPickerView_1 cpv;
    private Device dev;
    private RGBMyHistoryCircle historyView1, historyView2, historyView3;
    Context con;
    CustomDialog dialog;
    private SceneDevice sd;
    TextView degree;
    private int changeNum = 0;
    /**
     * In-memory copy of the history colours. Index 0 must equal hrgb1 for the insert-based
     * shifting in the callbacks to work.
     */
    private ArrayList<Integer> lastColors = new ArrayList<Integer>();
    /**
     * Brightness 0..255, kept equal to the seek bar by its change listener and sent as the fourth
     * status field.
     */
    private int progre;
    /**
     * 0 sends every change to the device; any other value edits a scene device and shows the scene
     * header. show() uses 1 to require the device to be online and 3 to load the scene's stored
     * status; confirm acts only for 2 (add) and 3 (update).
     */
    private int mode = 0;

    /**
     * Private, so every caller goes through getInstance(); the colour starts as black.
     */
    private RGBlight() {
        currentRed = 0;
        currentBlue = 0;
        currentGreen = 0;
    }

    /**
     * Creates the single instance on first use; the dialog, device and colour fields therefore
     * carry over from one show() call to the next.
     */
    public static RGBlight getInstance() {
        if (instance == null) {
            instance = new RGBlight();
        }
        return instance;
    }

    // Status values are hex fields in the order red:blue:green:brightness
    private void parseRGBW(String status) {
        // A status with fewer than four fields leaves all four values unchanged. For example,
        // "ff:0:80:7f" sets red 255, blue 0, green 128 and brightness 127; a field that is not hex
        // throws NumberFormatException.
        String strs[] = status.split(":");
        if (strs.length > 3) {
            currentRed = Integer.parseInt(strs[0], 16);
            currentBlue = Integer.parseInt(strs[1], 16);
            currentGreen = Integer.parseInt(strs[2], 16);
            progre = Integer.parseInt(strs[3], 16);
        }
    }

    /**
     * Builds the status in the same red:blue:green:brightness order parseRGBW reads, as unpadded
     * lowercase hex: red 255, blue 0, green 128, brightness 127 gives "ff:0:80:7f".
     */
    private String formatRGBW() {
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toHexString(currentRed));
        sb.append(":");
        sb.append(Integer.toHexString(currentBlue));
        sb.append(":");
        sb.append(Integer.toHexString(currentGreen));
        sb.append(":");
        sb.append(Integer.toHexString(progre));
        return sb.toString();
    }

    /**
     * Opens the dialog for dev2, which the first cast requires to be a Device. Returns early
     * without a dialog when the endpoint is missing or, in mode 1, when the device is offline.
     */
    public void show(int type, Context c, Object dev2) {
        dev = (Device) dev2;
        if (dev.getDeviceEndpoint() == null) {
            ToastUtil.tips(SmartHomeApplication.getInstance()
                    .getCurrentActivity().getString(R.string.NO_CURTAIN_POINT));
            return;
        }
        // Reloads the history from preferences so index 0 matches hrgb1, as the shifting in the
        // callbacks expects.
        lastColors.clear();
        lastColors.add(0, SharedPreferencesUtil.queryIntValue("hrgb1"));
        lastColors.add(1, SharedPreferencesUtil.queryIntValue("hrgb2"));
        lastColors.add(2, SharedPreferencesUtil.queryIntValue("hrgb3"));
        con = c;
        mode = type;
        // A null or empty status keeps the colour left by the previous call.
        if (!(dev.getDeviceEndpoint().getStatus() == null || dev
                .getDeviceEndpoint().getStatus().equals(""))) {
            parseRGBW(dev.getDeviceEndpoint().getStatus());
        }
        // The parse above has already run, so the shared fields change even when this returns.
        if (type == 1 && dev.isOnline() == false) {
            ToastUtil.make(SmartHomeApplication.getInstance()
                    .getCurrentActivity().getString(R.string.RGB_OFFLINE));
            return;
        }

        // sd is reassigned only for a SceneDevice; otherwise it keeps whatever an earlier call
        // set, and the mode 3 and header code below read it.
        if (dev2 instanceof SceneDevice) { // 情景设备
            sd = (SceneDevice) dev2;
        } else if (dev2 instanceof Device) {
            dev = (Device) dev2;
        }
        // The scene's point status has the form point=value, and only the piece after the first
        // '=' is parsed. For example, "3=ff:0:80:7f" loads red 255, green 128 and brightness 127.
        if (type == 3 && sd.getPointstatus().split("=").length > 1) {
            parseRGBW(sd.getPointstatus().split("=")[1]);
        }
        // Portrait uses a fixed-size layout with its own back button; landscape sets only the
        // width and wraps the height.
        if (MainActivity.isPort) {
            dialog = new CustomDialog(con, Constant.sw1, Constant.sh1,
                    R.layout.dialog_rgb_light1_port, R.style.Theme_dialog);
            dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
        }else{
            dialog = new CustomDialog(con, Constant.sw2, ViewGroup.LayoutParams.WRAP_CONTENT,
                    R.layout.dialog_rgb_light1, R.style.Theme_dialog);
        }
        historyView1 = (RGBMyHistoryCircle) dialog.findViewById(R.id.history1);
        historyView2 = (RGBMyHistoryCircle) dialog.findViewById(R.id.history2);
        historyView3 = (RGBMyHistoryCircle) dialog.findViewById(R.id.history3);
        historyView1.setOnClickListener(this);
        historyView2.setOnClickListener(this);
        historyView3.setOnClickListener(this);
        // Color.rgb always sets full alpha, so a stored 0 cannot be a picked colour; it marks an
        // empty slot and is drawn white.
        if (lastColors.get(0) == 0) {
            historyView1.setColor(Color.WHITE);
        } else {
            historyView1.setColor(SharedPreferencesUtil.queryIntValue("hrgb1"));
        }
        if (lastColors.get(1) == 0) {
            historyView2.setColor(Color.WHITE);
        } else {
            historyView2.setColor(SharedPreferencesUtil.queryIntValue("hrgb2"));
        }
        if (lastColors.get(2) == 0) {
            historyView3.setColor(Color.WHITE);
        } else {
            historyView3.setColor(SharedPreferencesUtil.queryIntValue("hrgb3"));
        }
        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.scene_head);
        // The header with confirm, cancel and the degree text exists only in scene modes. degree
        // is assigned only here, which is why later code updates it only when mode is not 0.
        if (mode == 0) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            ll.findViewById(R.id.add_scene_dev_qd).setOnClickListener(
                    sceneclicklistener);
            ll.findViewById(R.id.cancel).setOnClickListener(sceneclicklistener);
            ll.findViewById(R.id.clean).setVisibility(View.GONE);
            degree = (TextView) ll.findViewById(R.id.degree);
            // A scene device without a description starts by showing the closed text.
            if (sd.getDescribe() == null) {
                degree.setText(SmartHomeApplication.getInstance()
                        .getCurrentActivity().getString(R.string.T_CLOSE));
            } else {
                degree.setText("" + sd.getDescribe());
            }

        }

        cpv = (ColorPickerView_1) dialog.findViewById(R.id.color_pv);

        cpv.setOnColorChangedListenner(new ColorPickerView_1.OnColorChangedListener() {
            @Override
            public void onColorChanged(int red, int green, int blue) {
                // Picker changes are dropped entirely while the device disallows sending, so
                // neither the state nor the history changes.
                if (dev.isAllowSendPackage() == false) {
                    return;
                }

                if (mode != 0) {
                    degree.setText("r:"
                            + red
                            + ",g:"
                            + green
                            + ",b:"
                            + blue
                            + ","
                            + SmartHomeApplication.getInstance()
                            .getCurrentActivity()
                            .getString(R.string.T_BRIGHTNESS) + "：" + progre);
                }

                currentRed = red;
                currentGreen = green;
                currentBlue = blue;
                // These indexed inserts shift the history. Starting from [h1,h2,h3] the list
                // becomes [h1,h2,h2,h3], then [h1,h2,h3,h2,h3], then [new,h1,h2,h3,h2,h3], so
                // hrgb1..3 become new, h1 and h2. The list grows by three on each change and only
                // its first three entries are read.
                lastColors.add(1, SharedPreferencesUtil.queryIntValue("hrgb2"));
                lastColors.add(2, SharedPreferencesUtil.queryIntValue("hrgb3"));
                lastColors.add(0, Color.rgb(red, green, blue));
                SharedPreferencesUtil.keepShared("hrgb1", lastColors.get(0));
                SharedPreferencesUtil.keepShared("hrgb2", lastColors.get(1));
                SharedPreferencesUtil.keepShared("hrgb3", lastColors.get(2));

                // Redrawn from preferences with the same rule as show(): 0 is drawn white.
                if (SharedPreferencesUtil.queryIntValue("hrgb1") == 0) {
                    historyView1.setColor(Color.WHITE);
                } else {
                    historyView1.setColor(SharedPreferencesUtil.queryIntValue("hrgb1"));
                }

                if (SharedPreferencesUtil.queryIntValue("hrgb2") == 0) {
                    historyView2.setColor(Color.WHITE);
                } else {
                    historyView2.setColor(SharedPreferencesUtil.queryIntValue("hrgb2"));
                }

                if (SharedPreferencesUtil.queryIntValue("hrgb3") == 0) {
                    historyView3.setColor(Color.WHITE);
                } else {
                    historyView3.setColor(SharedPreferencesUtil.queryIntValue("hrgb3"));
                }

                riv.setColor(Color.rgb(red, green, blue));
                // If brightness is 0 when a colour is picked, it is first raised to 127 so the
                // colour is visible; setProgress also updates progre through the seek bar
                // listener.
                if (seekBar.getProgress() == 0) {
                    seekBar.setProgress(127);
                }

                // Arguments follow the red, blue, green order of the status string, not the
                // picker's red, green, blue.
                netWorkCtrl(red, blue, green, seekBar.getProgress());
            }
        });
        riv = (RGBMySelectCircle) dialog.findViewById(R.id.riv);
        dialog.findViewById(R.id.redCircle).setOnClickListener(this);
        dialog.findViewById(R.id.greenCircle).setOnClickListener(this);
        dialog.findViewById(R.id.blueCircle).setOnClickListener(this);
        // Color.rgb takes red, green, blue, unlike the red:blue:green order of the status.
        riv.setColor(Color.rgb(currentRed, currentGreen, currentBlue));

        dialog.findViewById(R.id.light_switch).setOnClickListener(this);

        seekBar = (SeekBar) dialog.findViewById(R.id.light_seekBar);
        // The range 0..255 matches the single hex byte sent as brightness.
        seekBar.setMax(255);
        dialog.show();
        // Reading the progress back stores the value the seek bar accepted, clamped to 0..255,
        // rather than the raw parsed brightness.
        seekBar.setProgress(progre);
        progre = seekBar.getProgress();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only when the finger lifts, so a drag does not send one packet per step;
                // the degree text is refreshed for modes 2 and 3 but not mode 1.
                progre = seekBar.getProgress();
                if (mode == 2 || mode == 3) {
                    degree.setText("r:"
                            + currentRed
                            + ",g:"
                            + currentGreen
                            + ",b:"
                            + currentBlue
                            + ","
                            + SmartHomeApplication.getInstance()
                            .getCurrentActivity()
                            .getString(R.string.T_BRIGHTNESS) + "：" + progre);
                }
                netWorkCtrl(currentRed, currentBlue, currentGreen, progre);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Keeps progre in step during drags and after every setProgress call made
                // elsewhere in this class.
                progre = seekBar.getProgress();
            }
        });
    }

    /**
     * Sends only in mode 0; scene modes keep the values locally until confirm. The value string
     * uses formatRGBW's layout, so (255, 0, 0, 140) gives "ff:0:0:8c".
     */
    private void netWorkCtrl(int r, int b, int g, int brightness) {
        System.out.println("发送R" + r);
        System.out.println("发送G" + g);
        System.out.println("发送G" + b);
        if (mode == 0) {
            if (dev.isOnline() == false) {
                ToastUtil.tips("该调光灯不在线！");
                return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append(Integer.toHexString(r));
            sb.append(":");
            sb.append(Integer.toHexString(b));
            sb.append(":");
            sb.append(Integer.toHexString(g));
            sb.append(":");
            sb.append(Integer.toHexString(brightness));
            // The device id and its endpoint point select the target; the two type fields are sent
            // empty.
            HashMap<String, Object> ctrl = new HashMap<String, Object>();
            ctrl.put("type", "dev.universal.ctrl");
            ctrl.put("id", dev.getId());
            ctrl.put("point", dev.getDeviceEndpoint().getPoint());
            ctrl.put("dptype", "");
            ctrl.put("dctype", "");
            ctrl.put("value", sb.toString());
            XlinkAgent
                    .sendTask(new SendTask(ctrl, new XlinkPacketListener() {
                        // A timeout is ignored, so the dialog keeps showing the values it already
                        // has.
                        @Override
                        public void onTimeout() {
                        }

                        @Override
                        public void onReceive(String s) {
                            Log.e("RGB", s);

                            try {
                                PacketParse pp = new PacketParse(s);
                                // ret 0 means the control was accepted: the value returned in the
                                // reply is stored for the point in DeviceManage and on the device,
                                // and then NetWorkManage is notified. Any other ret shows the
                                // reply's description.
                                if (pp.getRet() == 0) {
                                    dev.setStatus("1");

                                    DeviceManage.getInstance().updateStatus(pp.getValue(), dev.getDeviceEndpoint().getPoint(), dev.getId());
                                    dev.setDevicePointStatus(dev.getDeviceEndpoint().getPoint(), pp.getValue());
                                    NetWorkManage.DeviceReceiver("dev.universal.ctrl", dev.getId());
                                } else {
                                    ToastUtil.tips(pp.getDesc());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        }

    }


    /**
     * 情景模式设备添加
     */
    private View.OnClickListener sceneclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dialog.dismiss();
                    break;
                case R.id.add_scene_dev_qd:
                    dialog.dismiss();
                    // Writes the current colour and brightness as the scene endpoint's status,
                    // then adds (mode 2) or updates (mode 3) the scene device with all its
                    // endpoints joined by getEndpoint. Mode 1 only sets the status locally.
                    String s = formatRGBW();
                    sd.getDeviceEndpoint().setStatus(s);
                    if (mode == 2) {
                        SceneSelect.NetWorkAddSceneDev(sd, getEndpoint(sd));
                    } else if (mode == 3) {
                        SceneSelect.NetWorkUpdateSd(sd, getEndpoint(sd));
                    }

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Joins each endpoint as point=status with commas and drops the trailing comma; for example,
     * points 1 and 2 with "ff:0:0:8c" and "0" give "1=ff:0:0:8c,2=0". Returns null when there are
     * no endpoints or nothing was appended. An exception from one endpoint ends that endpoint's
     * part and the loop goes on.
     */
    public static String getEndpoint(SceneDevice sd) {
        if (sd.getEndpoints() != null && sd.getEndpoints().size() > 0) {
            StringBuffer status = new StringBuffer();
            for (Endpoint enp : sd.getEndpoints()) {
                try {
                    status.append(enp.getPoint());
                    status.append("=");
                    status.append(enp.getStatus());
                    status.append(",");
                } catch (Exception e) {
                }
            }
            if (status.length() > 0) {
                status.delete(status.length() - 1, status.length());
                return status.toString();
            }
        }
        return null;
    }

    boolean sendPending = false;

    @Override
    public void onClick(View v) {
        // Every case except the switch returns at once while the device disallows sending.
        switch (v.getId()) {
            case R.id.light_switch:
                // Brightness 0 counts as off, so switching on sets 155.
                if (seekBar.getProgress() == 0) {
                    seekBar.setProgress(155);
                    progre = 155;
                    if (mode != 0) {
                        // Scene modes restore the saved colour only when it is not black, and
                        // nothing is sent.
                        if (savedRed != 0 || savedGreen != 0 || savedBlue != 0) {
                            currentRed = savedRed;
                            currentGreen = savedGreen;
                            currentBlue = savedBlue;
                        }
                        degree.setText("r:"
                                + currentRed
                                + ",g:"
                                + currentGreen
                                + ",b:"
                                + currentBlue
                                + ","
                                + SmartHomeApplication.getInstance()
                                .getCurrentActivity()
                                .getString(R.string.T_BRIGHTNESS) + "：" + progre);
                    } else {
                        // Mode 0 does not clear the current colour when switching off, so the same
                        // colour is sent again at 155.
                        netWorkCtrl(currentRed, currentBlue, currentGreen, progre);

                    }
                } else {
                    seekBar.setProgress(0);
                    progre = 0;

                    // When switching off, the preview keeps showing the current colour.
                    riv.setColor(Color.rgb(currentRed, currentGreen, currentBlue));
                    if (mode != 0) {
                        // Scene modes save and then zero the colour, so formatRGBW records the off
                        // state as 0:0:0:0.
                        savedRed = currentRed;
                        savedGreen = currentGreen;
                        savedBlue = currentBlue;
                        currentRed = 0;
                        currentGreen = 0;
                        currentBlue = 0;
                        degree.setText(SmartHomeApplication.getInstance()
                                .getCurrentActivity().getString(R.string.T_CLOSE));
                    } else {
                        // Mode 0 sends all zeros but keeps the current colour for the next
                        // switch-on.
                        netWorkCtrl(0, 0, 0, 0);
                    }
                }
                break;
            case R.id.redCircle:
                if (dev.isAllowSendPackage() == false) {
                    return;
                }
                currentRed = 255;
                currentGreen = 0;
                currentBlue = 0;
                riv.setColor(Color.RED);
                // Same history shift as the picker callback. A preset colour is never 0, so the
                // views are set without the white check.
                lastColors.add(1, SharedPreferencesUtil.queryIntValue("hrgb2"));
                lastColors.add(2, SharedPreferencesUtil.queryIntValue("hrgb3"));
                lastColors.add(0, Color.rgb(currentRed, currentGreen, currentBlue));
                SharedPreferencesUtil.keepShared("hrgb1", lastColors.get(0));
                SharedPreferencesUtil.keepShared("hrgb2", lastColors.get(1));
                SharedPreferencesUtil.keepShared("hrgb3", lastColors.get(2));
                historyView1.setColor(SharedPreferencesUtil.queryIntValue("hrgb1"));
                historyView2.setColor(SharedPreferencesUtil.queryIntValue("hrgb2"));
                historyView3.setColor(SharedPreferencesUtil.queryIntValue("hrgb3"));
                // A brightness of 0 is raised to 140 so the preset colour shows.
                if (progre == 0 || seekBar.getProgress() == 0) {
                    progre = 140;
                    seekBar.setProgress(140);
                }
                netWorkCtrl(currentRed, currentBlue, currentGreen, progre);
                break;
            case R.id.greenCircle:
                if (dev.isAllowSendPackage() == false) {
                    return;
                }
                currentRed = 0;
                currentGreen = 255;
                currentBlue = 0;
                riv.setColor(Color.GREEN);
                lastColors.add(1, SharedPreferencesUtil.queryIntValue("hrgb2"));
                lastColors.add(2, SharedPreferencesUtil.queryIntValue("hrgb3"));
                lastColors.add(0, Color.rgb(currentRed, currentGreen, currentBlue));
                SharedPreferencesUtil.keepShared("hrgb1", lastColors.get(0));
                SharedPreferencesUtil.keepShared("hrgb2", lastColors.get(1));
                SharedPreferencesUtil.keepShared("hrgb3", lastColors.get(2));
                historyView1.setColor(SharedPreferencesUtil.queryIntValue("hrgb1"));
                historyView2.setColor(SharedPreferencesUtil.queryIntValue("hrgb2"));
                historyView3.setColor(SharedPreferencesUtil.queryIntValue("hrgb3"));
                if (progre == 0 || seekBar.getProgress() == 0) {
                    progre = 140;
                    seekBar.setProgress(140);
                }
                netWorkCtrl(currentRed, currentBlue, currentGreen, progre);

                break;
            case R.id.blueCircle:
                if (dev.isAllowSendPackage() == false) {
                    return;
                }
                currentRed = 0;
                currentGreen = 0;
                currentBlue = 255;
                riv.setColor(Color.BLUE);
                lastColors.add(1, SharedPreferencesUtil.queryIntValue("hrgb2"));
                lastColors.add(2, SharedPreferencesUtil.queryIntValue("hrgb3"));
                lastColors.add(0, Color.rgb(currentRed, currentGreen, currentBlue));
                SharedPreferencesUtil.keepShared("hrgb1", lastColors.get(0));
                SharedPreferencesUtil.keepShared("hrgb2", lastColors.get(1));
                SharedPreferencesUtil.keepShared("hrgb3", lastColors.get(2));
                historyView1.setColor(SharedPreferencesUtil.queryIntValue("hrgb1"));
                historyView2.setColor(SharedPreferencesUtil.queryIntValue("hrgb2"));
                historyView3.setColor(SharedPreferencesUtil.queryIntValue("hrgb3"));
                if (progre == 0 || seekBar.getProgress() == 0) {
                    progre = 140;
                    seekBar.setProgress(140);
                }
                netWorkCtrl(currentRed, currentBlue, currentGreen, progre);
                break;
            case R.id.history1:
                if (dev.isAllowSendPackage() == false) {
                    return;
                }
                // A history click splits the stored ARGB into channels and does not reorder the
                // history. It sends the seek bar progress, which equals progre after the raise to
                // 140 below.
                int history1 = SharedPreferencesUtil.queryIntValue("hrgb1");
                currentRed = Color.red(history1);
                currentGreen = Color.green(history1);
                currentBlue = Color.blue(history1);
                riv.setColor(history1);
                if (progre == 0 || seekBar.getProgress() == 0) {
                    progre = 140;
                    seekBar.setProgress(140);
                }
                netWorkCtrl(currentRed, currentBlue, currentGreen,
                        seekBar.getProgress());
                break;
            case R.id.history2:
                if (dev.isAllowSendPackage() == false) {
                    return;
                }
                // Same as the first slot, but reads hrgb2.
                int history2 = SharedPreferencesUtil.queryIntValue("hrgb2");
                currentRed = Color.red(history2);
                currentGreen = Color.green(history2);
                currentBlue = Color.blue(history2);
                riv.setColor(history2);
                if (progre == 0 || seekBar.getProgress() == 0) {
                    progre = 140;
                    seekBar.setProgress(140);
                }
                netWorkCtrl(currentRed, currentBlue, currentGreen,
                        seekBar.getProgress());
                break;
            case R.id.history3:
                if (dev.isAllowSendPackage() == false) {
                    return;
                }
                // Same as the first slot, but reads hrgb3.
                int history3 = SharedPreferencesUtil.queryIntValue("hrgb3");
                currentRed = Color.red(history3);
                currentGreen = Color.green(history3);
                currentBlue = Color.blue(history3);
                riv.setColor(history3);
                if (progre == 0 || seekBar.getProgress() == 0) {
                    progre = 140;
                    seekBar.setProgress(140);
                }
                netWorkCtrl(currentRed, currentBlue, currentGreen,
                        seekBar.getProgress());
                break;
            default:
                break;
        }

    }
}
