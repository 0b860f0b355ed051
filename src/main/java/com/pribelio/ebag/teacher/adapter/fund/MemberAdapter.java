/*
 * Shows fund members grouped by position in an animated expandable list. Each group is a
 * FundMenber showing its position name, headcount and an arrow that reflects whether it is
 * expanded. Each child is one member's name with a fixed prompt to view the introduction. Children
 * are supplied through getRealChildView and getRealChildrenCount of the
 * AnimatedExpandableListAdapter base. Group and child rows both inflate item_fundmember_layout
 * anew on every call and ignore convertView.
 */
package com.pribelio.ebag.teacher.adapter.fund;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.FundMemberVoList;
import com.pribelio.ebag.teacher.bean.FundMenber;
import com.pribelio.ebag.teacher.widget.AnimatedExpandableListView;

import java.util.List;

public class MemberAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private Context mContext;
	private List<FundMenber> mList;

	public MemberAdapter(Context context, List<FundMenber> list) {
		mContext = context;
		mList = list;
	}
	
	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_fundmember_layout,
				null);
		FundMemberVoList fundMemberVoList = mList.get(groupPosition)
				.getFundMemberVoList().get(childPosition);
		TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
		TextView tv_ps=(TextView) view.findViewById(R.id.tv_ps);
		// The child row reuses the group layout, so the name label gets new layout params: a
		// 20-pixel left margin and vertical centering. These replace whatever params the layout
		// file gave it.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin=20;
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_name.setLayoutParams(params);
		tv_name.setText(fundMemberVoList.getName());
		tv_ps.setText("查看介绍");
		// Tagging the row with its member entry lets a child click handler read the member from
		// the clicked view.
		view.setTag(fundMemberVoList);
		return view;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A group whose member list is null has no children.
		return mList.get(groupPosition).getFundMemberVoList() == null ? 0
				: mList.get(groupPosition).getFundMemberVoList().size();
	}

	@Override
	public int getGroupCount() {
		// A null list is reported as zero groups.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.size() > 0 ? mList.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getFundMemberVoList().size() > 0 ? mList
				.get(groupPosition).getFundMemberVoList().get(childPosition)
				: null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_fundmember_layout,
				null);
		TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
		TextView tv_ps=(TextView) view.findViewById(R.id.tv_ps);
		ImageView iv_arrows=(ImageView) view.findViewById(R.id.iv_arrows);
		FundMenber fundMenber = mList.get(groupPosition);
		tv_name.setText(fundMenber.getPositionName());
		// Concatenation gives text such as "8人" for a count of 8.
		tv_ps.setText(fundMenber.getCount()+"人");
		// The arrow is chosen from isExpanded each time the group row is built, so it follows the
		// group as it opens and closes.
		if (isExpanded) {
			iv_arrows.setImageResource(R.drawable.icon_isexpanded);
		} else {
			iv_arrows.setImageResource(R.drawable.icon_noexpanded);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
