/*
 * Fragment that shows theme images in a grid. onCreate copies the static resIds array into the
 * imgs list. onCreateView inflates the skin_theme layout, wires up the grid and gives imgs to a
 * MyThemeAdapter. Grid clicks only act on the cell whose position equals imgs.size()-1, where they
 * show a toast.
 */
package io.xlink.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.adapter.MyThemeAdapter;
import io.xlink.home.util.ToastUtil;

import java.util.ArrayList;

public class SkinThemeSetting extends BaseFragment {

	MyThemeAdapter mtAdapter;
	private GridView mythemeGv;
	/**
	 * Public and static, so every instance shares it; its order sets the order of imgs and so the
	 * order of the grid.
	 */
	public static final int[] resIds=new int[]{
		R.drawable.emotion_aini, R.drawable.emotion_aoman,
		R.drawable.emotion_baiyan, R.drawable.emotion_bishi,
		R.drawable.emotion_bizui, 
		};
	private ArrayList<Integer> imgs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt on each onCreate, so the list always holds exactly resIds.length entries, five
		// here, in array order.
		imgs=new ArrayList<Integer>();
		for(int i=0;i<resIds.length;i++){
			imgs.add(resIds[i]);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.skin_theme, null);
		// Must come before setAdapter, because it assigns mythemeGv.
		initWidgets(view);
		//适配器
		mtAdapter=new MyThemeAdapter(imgs, getActivity());
		// The same list is given both to the constructor and to setData.
		mtAdapter.setData(imgs);
		mythemeGv.setAdapter(mtAdapter);
		return view;
	}
	private void initWidgets(View view) {
		mythemeGv = (GridView) view.findViewById(R.id.myTheme_gv);
		mythemeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Only the last cell reacts: the ic_launcher cell MyThemeAdapter appends after the
				// five resIds entries, pos 5. Clicks on the other cells are ignored.
				if(pos==imgs.size()-1){
					ToastUtil.make("------点击添加最后自定义主题-------");
				}
			}
		});
	}
	
	
}
