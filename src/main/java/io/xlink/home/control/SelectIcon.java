/*
 * Shows a grid dialog of fixed emotion drawables and passes the chosen drawable id to a caller's
 * callback. A single shared instance is used; showSelect stores the context and listener, then
 * builds and shows the dialog. Tapping a grid item sends that item's drawable id to the listener
 * and dismisses the dialog.
 */
package io.xlink.home.control;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.adapter.MyThemeAdapter;
import io.xlink.home.listener.IBtnCallListener;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.view.dialog.CustomDialog;

import java.util.ArrayList;

public class SelectIcon implements AdapterView.OnItemClickListener{
	private static SelectIcon instance;
	private CustomDialog dialog;
	public static final int SCENE_TYPE=1,DEVICE_TYPE=2,ROOM_TYPE=2;
	private Context context;
	private IBtnCallListener listener;
	MyThemeAdapter mtAdapter;
	private GridView lv;
	private ArrayList<Integer> imgs;
	public static final int [] resIds ={R.drawable.emotion_aini,R.drawable.emotion_aoman,
        R.drawable.emotion_baiyan,R.drawable.emotion_bishi,R.drawable.emotion_bizui};

	/**
	 * Created on the first call and reused afterwards, so each showSelect overwrites the context
	 * and listener left by the previous one.
	 */
	public static SelectIcon getInstance(){
		if(instance==null){
			instance=new SelectIcon();
		}
		return instance;
	}
	private SelectIcon(){
		
	}
	public void showSelect(int type,Context context,IBtnCallListener listener){
		// A type of 0 or a null context or listener returns without a dialog; any other type value
		// is not used further.
		if( type==0 || context==null ||listener==null ){
			return;
		}
		this.context=context;
		this.listener=listener;
		dialog();
	}
	private void dialog(){
		// The list is rebuilt in resIds order on each show, so grid position 2 maps to
		// emotion_baiyan.
		imgs=new ArrayList<Integer>();
		for(int i=0;i<resIds.length;i++){
			imgs.add(resIds[i]);
		}
		dialog=new CustomDialog(context, Constant.sw1, Constant.sh1, R.layout.skin_theme, R.style.Theme_dialog);
		dialog.show();
		mtAdapter=new MyThemeAdapter(imgs, context);		
		TextView tv=(TextView) dialog.findViewById(R.id.skin_title_tv);
		TextView tv1=(TextView) dialog.findViewById(R.id.my_titile_tv);
		lv=(GridView)dialog.findViewById(R.id.myTheme_gv);
		tv.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_PIC));
		tv1.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_DEFAULT_PIC));
		lv.setOnItemClickListener(this);
		lv.setAdapter(mtAdapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first argument is always null; the second is the drawable resource id at the tapped
		// position.
		listener.transfermsg(null , imgs.get(position));
		dialog.dismiss();
	}
}
