/*
 * Handles a tap on a scene entry. An existing scene device opens an edit dialog, and a device not
 * yet in the scene is first converted to a scene device and then opens an add dialog. diaLog picks
 * the dialog from the ptype and ctype strings. Curtains, air conditioners and colored or LED
 * lights go to other controllers with SCENE_ADD_TYPE or SCENE_UPDATE_TYPE, plain lights get the
 * on/off dialog here, and some types are sent directly. The confirm button and the static network
 * methods build a request map and send it through XlinkAgent. When the reply's ret is 0 they
 * update the in-memory scene through ScenesManage and notify a new HomeFramgent. sd, context,
 * isUpdate and status are set by sceneListener and read later by diaLog and the click listener, so
 * sceneListener must run first.
 */
package io.xlink.home.control;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import io.xlink.home.R;
import io.xlink.home.activity.HomeFramgent;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Endpoint;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.listener.SceneListener;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JSONScene;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.DeviceToScene;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

import org.json.JSONException;

public class SceneSelect implements SceneListener{
	private SceneDevice sd;
	private Context context;
	private CustomDialog dialog;
	/**
	 * True when the tapped object was already a SceneDevice (edit); false when it came from the
	 * device list (add). It decides which type constant is passed on and which network method the
	 * confirm button calls.
	 */
	private boolean isUpdate;
	/**
	 * On/off value chosen in the light dialog, kept as 0 or 1.
	 */
	private int status=0;
	public static final int SCENE_ADD_TYPE= 2;
	public static final int SCENE_UPDATE_TYPE= 3;
	public SceneSelect(){

	}

	@Override
	public void sceneListener(Object obj, Context context) {
		// Both obj and context must be non-null, and the SceneDevice case is checked before the
		// Device case.
		if(obj!=null&&context!=null&&obj instanceof SceneDevice){//点击已经存在的场景设备
			this.sd=(SceneDevice)obj;
			this.context=context;
			isUpdate=true;
			diaLog();
		}else if(obj!=null&&context!=null&&obj instanceof Device){//点击未添加的设备
			this.context=context;
			isUpdate=false;
			Device des=(Device)obj;//设备列表进来的device
			sd=DeviceToScene.devToSc(des);//转成scenedevice
			// A device that cannot be converted gets a toast instead of a dialog.
			if(sd==null){
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEVICE_EMPTY));
			}else{
				diaLog();
			}
		}else{
			// Fallback toast; it appends obj and context to the message, so a null shows up as the
			// text "null".
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEVICE_EMPTY)+obj+context);
		}
	}

	//根据设备类型显示对话框
	private void diaLog(){
		// Only ptypes "1" and "8" use the on/off dialog built in this class.
		if(sd.getPtype().equals("1")||sd.getPtype().equals("8")){//灯
			showLight();
		}else if(sd.getPtype().equals("2")){
			// ctype "1" uses CurtainControl, and every other ctype uses CurtainControl_2.
			if(sd.getCtype().equals("1")){
				if(isUpdate){
					CurtainControl.getInstance().show(context,sd, SCENE_UPDATE_TYPE);
				}else{
					CurtainControl.getInstance().show(context,sd, SCENE_ADD_TYPE);
				}
			}else{
				if(isUpdate){
					CurtainControl_2.getInstance().show(context, sd, SCENE_UPDATE_TYPE);
				}else{
					CurtainControl_2.getInstance().show(context, sd, SCENE_ADD_TYPE);
				}
			}
		}else if(sd.getPtype().equals("64")){
			// Only ctype "2" opens the air conditioner dialog; ctypes "1" and "3" get an
			// unsupported toast, and any other ctype does nothing.
			if(sd.getCtype().equals("2")){
				if(isUpdate){
					AcDevControl.getInstance().showAcControl(SCENE_UPDATE_TYPE,context,sd);
				}else{
					AcDevControl.getInstance().showAcControl(SCENE_ADD_TYPE,context,sd);
				}
			}else if(sd.getCtype().equals("1")||sd.getCtype().equals("3")){
				ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NOT_SUPPORT_TEMP));
			}
		}else if(sd.getPtype().equals("4")){
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TRANS_CANT_ADD));	
		}else if(sd.getPtype().equals("3")){
			if(sd.getCtype().equals("4")){
				if(isUpdate){
					 RGBlight.getInstance().show(SCENE_UPDATE_TYPE, context, sd);
				}else{
					RGBlight.getInstance().show(SCENE_ADD_TYPE, context, sd);
				}
			}else{
				if(isUpdate){
					LedControl.getInstance().show(SCENE_UPDATE_TYPE, context, sd);
				}else{
					LedControl.getInstance().show(SCENE_ADD_TYPE, context, sd);
				}
			}
		}else if(sd.getPtype().equals("67")||sd.getPtype().equals("68")){
			// These types have no dialog: adding sends at once with an empty point string, and
			// editing only tells the user to long-press to delete.
			if(!isUpdate){
				NetWorkAddSceneDev(sd,"");
			}else{
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.LONGCLICK_DEL));
			}
		}else if(sd.getPtype().equals("69")){
			if(!isUpdate){
				// A type "69" device can be added only after its mac and f2 have been learned. The
				// mac is then looked up as a device whose ("4","2") endpoint supplies the point,
				// so point "3" with f2 "1" is sent as "3=1".
				if(sd.getMac()==null||sd.getMac().equals("")||sd.getF2()==null||sd.getF2().equals("")){
					ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NOT_LEARNED_CANT_ADD));
				}else{
					Device infDev=DeviceManage.getInstance().inquireIDgetDevice(sd.getMac());
					if(infDev==null){
						ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.RFTRANSFER_MISS));
					}else{
						String point=null;
						Endpoint endpoint=infDev.getDevicePoint("4", "2");
						if(endpoint!=null){
							point=endpoint.getPoint();
						}
						if(point==null){
							ToastUtil.tips(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_CURTAIN_POINT));
						}else{
							NetWorkAddSceneDev(sd, point+"="+sd.getF2());
						}
					}
				}
			}else{
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.LONGCLICK_DEL));
			}
		}else{
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEV_TYPE_NOT_FOUND)+sd.getPtype());
		} 
	}

	/**
	 * Builds the "point=status" string from the device endpoint and the temporary status; for
	 * example, point "2" with status "1" gives "2=1". It returns null when there is no device
	 * endpoint, and both network methods answer a null with a toast instead of sending.
	 */
	public static String getEndpoint(SceneDevice sd){
		String endpoint=null;
		if(sd.getDeviceEndpoint()!=null){
			StringBuffer points=new StringBuffer();
			points.append(sd.getDeviceEndpoint().getPoint());
			points.append("=");
			points.append(sd.getTemporaryStatus());
			if(points.toString().length()!=0){
				endpoint=points.toString();
			}
		}
		return endpoint;
	}

	/**
	 * Sends an update for a device already in the current scene, with the new settings nested
	 * under "value". Any non-zero ret leaves sd unchanged and shows nothing.
	 */
	public static void NetWorkUpdateSd(final SceneDevice sd, final String updatepoints){
		if(updatepoints==null){
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.GET_POINT_FAILED));
		}else{
			HashMap<String,Object> addSd=new HashMap<String,Object>();
			HashMap<String,Object> valueMap=new HashMap<String,Object>();
			addSd.put("type", "scenedevice.update");
			// Both network methods read the scene id from HomeFramgent.itemScene, so a scene must
			// be selected on the home page before they are called.
			addSd.put("sceneid",HomeFramgent.itemScene.getId());
			addSd.put("deviceid",sd.getId());		
			valueMap.put("runtime","");
			valueMap.put("total",sd.getCount());
			valueMap.put("delay", sd.getDelay());
			valueMap.put("trigger",sd.getTrigger());
			valueMap.put("pointstatus",updatepoints);
			valueMap.put("f1","");
			addSd.put("value",JsonPut.getObject(valueMap));
			XlinkAgent.sendTask(new SendTask(addSd, new XlinkPacketListener() {
				@Override
				public void onTimeout() {
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.UPDATA_SCEDEVICE_OVERLOAD));
				}
				@Override
				public void onReceive(String response) {
					try {
						PacketParse packetParse=new PacketParse(response);
						if(packetParse.getRet()==0){
							// The point status is stored only after the server accepts it, so the
							// description regenerated from sd matches what was saved.
							sd.setPointStatus(updatepoints);
							sd.setDescribe(JSONScene.getInstance().getDevDescribe(sd).getDescribe());
							ScenesManage.getInstance().updateSceneDev(HomeFramgent.itemScene.getId(), sd);
							// A new HomeFramgent with a null context serves as the notification
							// path, and it takes the SceneDevice branch of its own sceneListener.
							SceneListener listener=new HomeFramgent();
							listener.sceneListener(sd, null);//scenedev更改后，通知场景主页更新UI
						}
					} catch (JSONException e) {e.printStackTrace();}
				}
			}));
		}
	}
	/**
	 * Adds a device to the current scene with fields at the top level of the request, total fixed
	 * at 1 and delay at 500. A rejected request shows the server's desc.
	 */
	public static void NetWorkAddSceneDev(final SceneDevice sd, final String point){
		if(point==null){
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.DEVICE_NOT_FOUND));
		}else{
			final HashMap<String,Object> addSd=new HashMap<String,Object>();
			addSd.put("type", "scenedevice.add");
			addSd.put("sceneid",HomeFramgent.itemScene.getId());
			addSd.put("deviceid",sd.getId());
			addSd.put("total",1);
			addSd.put("delay", 500);
			addSd.put("trigger","");	
			addSd.put("runtime","");
			addSd.put("pointstatus",point);
			XlinkAgent.sendTask(new SendTask(addSd, new XlinkPacketListener() {		
				@Override
				public void onTimeout() {
					ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCEDEVICE_OVERLOAD));
				}
				@Override
				public void onReceive(String response) {
					try {
						PacketParse parse=new PacketParse(response);
						if(parse.getRet()==0){
							sd.setPointStatus(point);
							// These must stay equal to the total and delay sent in the request, so
							// the stored copy matches the server.
							sd.setCount(1);
							sd.setDelay(500);
							sd.setDescribe(JSONScene.getInstance().getDevDescribe(sd).getDescribe());
							ScenesManage.getInstance().addSceneDevs(HomeFramgent.itemScene, sd);//存到内存
							SceneListener listener=new HomeFramgent();
							listener.sceneListener(sd, null);
						}else{
							ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.ADD_SCENE_FAILED)+parse.getDesc());
						}		
					} catch (JSONException e) {e.printStackTrace();}
				}
			}));
		}
	}

	static String updatepoints;
	
	/**
	 * Shared by the light dialog's buttons. Confirm sends the request and dismisses the dialog at
	 * once, without waiting for the reply.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.add_scene_dev_qd:
				// status must be copied into the temporary status before getEndpoint runs, because
				// getEndpoint reads it to build the point string.
				sd.setTemporaryStatus(String.valueOf(status));
				if(isUpdate){
					NetWorkUpdateSd(sd,getEndpoint(sd));
				}else{
					NetWorkAddSceneDev(sd,getEndpoint(sd));
				}
				if(dialog!=null){dialog.dismiss();}
				break;
			case R.id.cancel:
				if(dialog!=null){dialog.dismiss();}
				break;
			}
		}
	};

	//灯
	private void showLight(){
		if(sd.getDeviceEndpoint()!=null){
			float bri=sd.getDeviceEndpoint().getIntStatus();
		}
		// Size uses integer division before the multiply, so sw1 = 1000 gives 1000/3*2 = 666. In
		// portrait the dialog is replaced by one sized from sw2 and the full sh2.
		dialog=new CustomDialog(context, Constant.sw1/3*2, Constant.sh1/2, R.layout.dialog_light, R.style.Theme_dialog);
		if(MainActivity.isPort){
			dialog= new CustomDialog(context,Constant.sw2/3*2,Constant.sh2,R.layout.dialog_light,R.style.Theme_dialog);
		}
		dialog.show();
		// Only on/off is offered, so the degree row is hidden.
		dialog.findViewById(R.id.degree_re).setVisibility(View.GONE);
		dialog.findViewById(R.id.cancel).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.add_scene_dev_qd).setOnClickListener(onClickListener);
		Switch s=(Switch) dialog.findViewById(R.id.switch_light);
		if(sd.getPointstatus()!=null&&sd.getPointstatus().length()>0){
			// The last character of the stored point status sets the switch: "2=1" turns it on
			// with status 1, and any other ending, or an empty or null status, turns it off.
			if(sd.getPointstatus().substring(sd.getPointstatus().length()-1, sd.getPointstatus().length()).equals("1")){
				status=1;
				s.setChecked(true);
			}else{
				status=0;
				s.setChecked(false);
			}
		}else{
			status=0;
			s.setChecked(false);
		}
		// Keeps status in step with the switch, so confirm sends what is shown.
		s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					status=1;
				}else{
					status=0;
				}
			}
		});
	}
}
