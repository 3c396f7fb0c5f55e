package io.xlink.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pages of device grids for a ViewPager: page i is the i-th GridView. Every refresh hands in new
 * GridView objects, so each page is reported as changed and rebuilt.
 */
public class DeviceViewPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<GridView> pages;

	public DeviceViewPagerAdapter(Context context, ArrayList<GridView> pages) {
		this.context = context;
		this.pages = pages;
	}

	public void setDate(ArrayList<GridView> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView page = pages.get(position);
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
