/*
 * Feeds an ExpandableListView with one group per class and one child per student in that class,
 * both read straight from classList by position. Group rows show the class name with an arrow and
 * a text colour that follow the expanded state. Child rows show a student's name and a head image
 * loaded through ImageLoadingUtil. hideGroup marks at most one group index whose row is drawn
 * invisible, and the change shows only when the list next rebinds its group views.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;

public class ClassStudentAdapter extends BaseExpandableListAdapter {

    /**
     * Index of the single group row to draw invisible, or -1 for none, so only one group can be
     * hidden at a time.
     */
    private int mHideGroupPos = -1;
    private Context mContext;
    private ArrayList<com.pribelio.ebag.teacher.bean.Class> classList;
    private View.OnClickListener mOnClickListener;

    /**
     * Replaces the backing list without notifying the list view, so the caller has to trigger a
     * refresh for the new data to appear.
     */
    public void setClassList(ArrayList<com.pribelio.ebag.teacher.bean.Class> classList) {
        this.classList = classList;
    }

    public ClassStudentAdapter(Context context, ArrayList<com.pribelio.ebag.teacher.bean.Class> classList) {
        this.mContext = context;
        this.classList = classList;
    }

    public ClassStudentAdapter(Context context, ArrayList<com.pribelio.ebag.teacher.bean.Class> classList, View.OnClickListener l) {
        this.mContext = context;
        this.classList = classList;
        this.mOnClickListener = l;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return classList.get(groupPosition).getStuList()
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just child positions, and hasStableIds returns false, so the list does not rely
        // on them across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled child view is reused as it is, with its text and image overwritten below;
        // inflating with a null parent means the layout root's layout params are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.child_item, null);
        }
        ImageView image = (ImageView) convertView
                .findViewById(R.id.child_image);
        TextView student = (TextView) convertView.findViewById(R.id.child_text);

        student.setText(classList.get(groupPosition).getStuList()
                .get(childPosition).getName());
        ImageLoadingUtil.loadingImg(image, classList.get(groupPosition).getStuList()
                .get(childPosition).getHeadImage());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A class whose student list is null counts as having no children, so it still appears as
        // an empty group.
        return classList.get(groupPosition).getStuList() == null ? 0 : classList.get(groupPosition).getStuList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return classList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.group_item, null);
        }
        ImageView arrow_img = (ImageView) convertView
                .findViewById(R.id.tubiao);
        TextView class_text = (TextView) convertView.findViewById(R.id.group_text);
        class_text.setText(classList.get(groupPosition).getName());
        // Expanded groups get the down arrow and title_bg text colour, collapsed ones the right
        // arrow and black, so the header follows every expand or collapse.
        if (isExpanded) {
            arrow_img.setImageResource(R.drawable.icon_down);
            class_text.setTextColor(mContext.getResources().getColor(R.color.title_bg));
        } else {
            arrow_img.setImageResource(R.drawable.icon_right);
            class_text.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // INVISIBLE keeps the row's space in the list; the else branch is needed because
        // convertView may be a recycled view that was the hidden group.
        if (mHideGroupPos == groupPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Only stores the index; the row changes when getGroupView next runs, for example after
     * notifyDataSetChanged.
     */
    public void hideGroup(int groupPos) {
        mHideGroupPos = groupPos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
