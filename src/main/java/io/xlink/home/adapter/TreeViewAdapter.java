/*
 * Feeds an ExpandableListView with groups of type Secunrity, each holding a list of Device rows,
 * taken from a list of TreeNode objects that callers set with updateTreeNode or read and change
 * through getTreeNode. The framework asks for counts through getGroupCount and getChildrenCount,
 * then binds each row through getGroupView or getChildView. Both reuse inflated layouts by keeping
 * a view holder in the view's tag. Group rows get their status icon from SecurityManage.getState
 * over the group's devices, and child rows show a per-device badge count from AlertManage.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Secunrity;
import io.xlink.home.manage.AlertManage;
import io.xlink.home.manage.SecurityManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形分组Adpater
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Backing data, one TreeNode per group and indexed by group position; every accessor calls get
	 * on it directly, so positions outside its size throw.
	 */
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	Context parentContext;
	public static final int ItemHeight = 48;

	public TreeViewAdapter(Context view) {
		parentContext = view;
	}

	public List<TreeNode> getTreeNode() {
		return treeNodes;
	}

	/**
	 * Takes the caller's list by reference without copying, so later changes to that list show up
	 * here; the list view redraws only after notifyDataSetChanged.
	 */
	public void updateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	/**
	 * Clears the current list in place, which also empties the list object a caller passed to
	 * updateTreeNode.
	 */
	public void removeAll() {
		treeNodes.clear();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	/**
	 * Ids are the positions themselves, so a child id is unique only within its own group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CViewHolder cholder;
		// Only a fresh row is inflated and has its three widgets looked up; a recycled row already
		// carries its CViewHolder in the unkeyed tag.
		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) parentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.security_child_item,
					null);
			cholder = new CViewHolder();
			cholder.child_title = (TextView) convertView
					.findViewById(R.id.csecurity_txt);
			cholder.child_signal = (ImageView) convertView
					.findViewById(R.id.csecurity_signal);
			cholder.security_tip  = (TextView)convertView
					.findViewById(R.id.security_tip);
			convertView.setTag(cholder);
		} else {
			cholder = (CViewHolder) convertView.getTag();
		}
		// Keyed tags record the row's position, with the group index under csecurity_txt and the
		// child index under csecurity_signal; group rows store -1 in the second slot, so code
		// reading the tags can tell the two kinds apart.
		convertView.setTag(R.id.csecurity_txt, groupPosition);
		convertView.setTag(R.id.csecurity_signal, childPosition);

		Device c = (Device) getChild(groupPosition, childPosition);
		// Status "1" picks the right-mark icon; any other status string picks the wrong-mark icon.
		if(c.getStatus().equals("1"))
		{
			cholder.child_signal.setImageResource(R.drawable.security_cgreen_right);
		}else{
			cholder.child_signal.setImageResource(R.drawable.security_cred_wrong);
		}
		// The padding is in pixels, not dp, so its visual size changes with screen density.
		cholder.child_signal.setPadding(80, 0, 0, 0);
		cholder.child_title.setText(c.getName());
		
		int count = AlertManage.getInstance().getDevCount(c.getId());
		
		// The badge shows only for a positive alert count, so a count of 3 displays "3". Zero sets
		// GONE, so the badge takes no space and a recycled row drops any old number.
		if(count>0)
		{
			cholder.security_tip.setVisibility(View.VISIBLE);
			cholder.security_tip.setText(""+count);
		}else{
			cholder.security_tip.setVisibility(View.GONE);
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	public Secunrity getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	public int getGroupCount() {
		return treeNodes.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GViewHolder gholder;

		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) parentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.security_group_item,
					null);
			gholder = new GViewHolder();
			gholder.group_title = (TextView) convertView
					.findViewById(R.id.gsecurity_txt);
			gholder.garrow_signal = (ImageView) convertView
					.findViewById(R.id.garrow_signal);
			gholder.group_signal = (ImageView) convertView
					.findViewById(R.id.gsecurity_signal);
			gholder.se_group_item_rl = (RelativeLayout) convertView.findViewById(R.id.se_group_item_rl);
			convertView.setTag(gholder);
		} else {

			gholder = (GViewHolder) convertView.getTag();
		}
		convertView.setTag(R.id.csecurity_txt, groupPosition);
		convertView.setTag(R.id.csecurity_signal, -1);
		
		ArrayList<Device> devs = treeNodes.get(groupPosition).childs;
		
		// State is recomputed over all devices of this group on every bind. 1 maps to a ggreen
		// drawable and 2 to a gyellow one, while 0 and any other value share the same gred
		// drawable.
		int state = SecurityManage.getInstance().getState(devs);
		
		// Position picks the background and the icon shape. With 3 groups, 0 gets the first-item
		// style, 2 the last-item style and 1 the middle style. With a single group, position 0
		// matches this first branch, so it never gets the last-item style.
		if(groupPosition==0)
		{
			gholder.se_group_item_rl.setBackgroundResource(R.drawable.security_first_item_bg);
			
			if(state==0)
			{
				gholder.group_signal.setBackgroundResource(R.drawable.security_gred_tright);
			}else if(state ==1){
				gholder.group_signal.setBackgroundResource(R.drawable.security_ggreen_tright);
			}else if(state ==2){
				gholder.group_signal.setBackgroundResource(R.drawable.security_gyellow_tright);
			}else{
				gholder.group_signal.setBackgroundResource(R.drawable.security_gred_tright);
			}
			
		}else if(groupPosition == treeNodes.size()-1)
		{
			gholder.se_group_item_rl.setBackgroundResource(R.drawable.security_last_item_bg);
			
			if(state==0)
			{
				gholder.group_signal.setBackgroundResource(R.drawable.security_gred_bwrong);
			}else if(state ==1){
				gholder.group_signal.setBackgroundResource(R.drawable.security_ggreen_bwrong);
			}else if(state ==2){
				gholder.group_signal.setBackgroundResource(R.drawable.security_gyellow_bwrong);
			}else{
				gholder.group_signal.setBackgroundResource(R.drawable.security_gred_bwrong);
			}
		}else{
			gholder.se_group_item_rl.setBackgroundResource(R.drawable.security_middle_item2);
			
			if(state==0)
			{
				gholder.group_signal.setBackgroundResource(R.drawable.security_gred_mright);
			}else if(state ==1){
				gholder.group_signal.setBackgroundResource(R.drawable.security_ggreen_mright);
			}else if(state ==2){
				gholder.group_signal.setBackgroundResource(R.drawable.security_gyellow_mright);
			}else{
				gholder.group_signal.setBackgroundResource(R.drawable.security_gred_mright);
			}
		}

		// A group with no devices always shows right_arrow1, whatever isExpanded says; otherwise
		// the arrow follows the expanded state.
		if (getChildrenCount(groupPosition) > 0) {
			if (isExpanded) {

				gholder.garrow_signal.setBackgroundResource(R.drawable.security_below_arrow);
			} else {
				gholder.garrow_signal.setBackgroundResource(R.drawable.security_right_arrow);
			}
		} else {
			gholder.garrow_signal.setBackgroundResource(R.drawable.security_right_arrow1);
		}

		Secunrity b = getGroup(groupPosition);
		gholder.group_title.setText(b.getName());
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * One group: a Secunrity header plus its devices. childs starts empty, so getChildrenCount
	 * returns 0 for a node with no devices added instead of throwing.
	 */
	public static class TreeNode {
		public Secunrity parent;
		public ArrayList<Device> childs = new ArrayList<Device>();
	}

	public class CViewHolder {
		public ImageView child_signal;
		public TextView child_title;
		public TextView security_tip;
	}

	public class GViewHolder {
		public TextView group_title;
		public RelativeLayout se_group_item_rl;
		public ImageView garrow_signal;
		public ImageView group_signal;
	}
}
