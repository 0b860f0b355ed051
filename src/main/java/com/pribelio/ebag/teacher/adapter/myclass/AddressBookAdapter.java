/*
 * Feeds an expandable list whose groups are AddressBookType entries and whose children are each
 * group's addressBooks. Group rows show the type's name and image. Child rows show an entry's name
 * and carry a position string as tag for the shared click listener. hideGroup lets the caller make
 * one group header invisible; the change applies only on the next getGroupView call, so the caller
 * has to trigger a redraw.
 */
package com.pribelio.ebag.teacher.adapter.myclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.AddressBookType;

import java.util.ArrayList;

/**
 * 通讯录适配器
 */
public class AddressBookAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private ArrayList<AddressBookType> addressBookTypes;
    /**
     * Position of the single group header to hide; -1 matches no group, so every header is shown.
     */
    private int mHideGroupPos=-1;//要隐藏的group

    public AddressBookAdapter(Context mContext, ArrayList<AddressBookType> addressBookTypes, View.OnClickListener mOnClickListener) {
        this.mContext = mContext;
        this.addressBookTypes = addressBookTypes;
        this.mOnClickListener=mOnClickListener;
    }

    @Override
    public int getGroupCount() {
        return addressBookTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose addressBooks list is null counts as having no children.
        return addressBookTypes.get(groupPosition).addressBooks==null?0:addressBookTypes.get(groupPosition).addressBooks.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return addressBookTypes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return addressBookTypes.get(groupPosition).addressBooks.get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.address_book_type_item, null);
        }
        TextView address_book_type_text= (TextView) convertView.findViewById(R.id.address_book_type_text);
        ImageView address_book_type_image= (ImageView) convertView.findViewById(R.id.address_book_type_image);
        address_book_type_text.setText(addressBookTypes.get(groupPosition).name);
        address_book_type_image.setBackgroundResource(addressBookTypes.get(groupPosition).img_id);
        // INVISIBLE keeps the header's space in the list, unlike GONE. The else branch restores
        // visibility on a recycled view that was previously the hidden one.
        if (mHideGroupPos == groupPosition){
            convertView.setVisibility(View.INVISIBLE);
        }else{
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.address_book_item, null);
        }
        TextView address_book_text= (TextView) convertView.findViewById(R.id.address_book_text);
        address_book_text.setText(addressBookTypes.get(groupPosition).addressBooks.get(childPosition).name);
        // The tag encodes both positions: group 1, child 0 becomes the string 1,0, which the
        // listener has to split to find the entry.
        convertView.setTag(groupPosition+","+childPosition);
        convertView.setOnClickListener(mOnClickListener);
        return convertView;
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only the child at position 2 in each group reports itself selectable. Other rows are
        // handled only through the click listener set in getChildView.
        if(childPosition==2){
            return true;
        }else{
            return false;
        }
    }

    public void hideGroup(int groupPos){

        // Only one group can be hidden at a time; passing -1 shows all of them again once the
        // groups are redrawn.
        mHideGroupPos = groupPos;
    }
}
