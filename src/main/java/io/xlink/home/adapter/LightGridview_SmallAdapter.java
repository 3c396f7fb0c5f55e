/*
 * Small-icon version of the paged device grid. The page size is fixed at APP_PAGE_SIZE, icons come
 * from resource ids rather than drawables, and the name colour uses the same type and status test.
 * The constructor and setDev copy only this page's slice of the list they are given.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class LightGridview_SmallAdapter extends BaseAdapter{
	
	/**一页最大显示数量**/
	public static final int APP_PAGE_SIZE = 5;
    private Context mContext;
    private ArrayList<Device> mList;
    /**页索引值**/
    int pageIndex;
    /**
     * 数据源
     */
    public ArrayList<Device> getmList() {
		return mList;
	}
	int end;
    public LightGridview_SmallAdapter(Context context, List<Device> list,int pageIndex) {
        mContext = context;
        mList = new ArrayList<Device>();
        this.pageIndex = pageIndex;
        
        
        // With 5 per page, pageIndex 1 over 7 devices copies indices 5 and 6; end is capped at the
        // list size, so the last page may be short.
        int sart =  pageIndex * APP_PAGE_SIZE ;
        end = (pageIndex + 1) * APP_PAGE_SIZE ;
        if(end > list.size()){
        	end = list.size();
        }
        for(int i=sart;i<end ;i++){
        	mList.add(list.get(i));
        }
    }

    /**
     * Keeps the pageIndex given at construction; the grid redraws only after notifyDataSetChanged.
     */
    public void setDev(List<Device> list){
    	mList.clear();
    	int sart =  pageIndex * APP_PAGE_SIZE ;
        int end = (pageIndex + 1) * APP_PAGE_SIZE ;
        if(end > list.size()){
        	end = list.size();
        }
        for(int i=sart;i<end ;i++){
        	mList.add(list.get(i));
        }
    }
    
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		
		if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.light_small_item,parent, false);

            vh = new ViewHolder();
            vh.name=(TextView)convertView.findViewById(R.id.tvAppName);
            vh.icon = (ImageView)convertView.findViewById(R.id.ivAppIcon);
            
            
            convertView.setTag(vh);
        } else {
        	vh = (ViewHolder)convertView.getTag();
        }
		
		
		
		
		
		final Device dev= mList.get(position);
		
		// Anything thrown while binding, such as a ptype that is not hex, is caught and logged so
		// one device does not stop the grid. Fields not reached before the throw keep the reused
		// view's values.
		try{
		
		vh.name.setText(""+dev.getName());
		if(dev.isChecked()){
			vh.icon.setImageResource(dev.getSelectImag_small());
		}else{
			vh.icon.setImageResource(dev.getNotSelectImag_small());
		}
		if (Integer.parseInt(dev.getPtype(), 16) < 100 && !dev.getStatus().equals("1")) {
			vh.name.setTextColor(mContext.getResources().getColor(R.color.notlinetxt));
		} else {
			vh.name.setTextColor(Color.WHITE);
		}
		}catch(Exception e){
			e.printStackTrace();
			
			System.out.println(dev.getName());
		}
		
		return convertView;
	}
	class ViewHolder{
		ImageView icon;
		TextView   name;
	}

}
