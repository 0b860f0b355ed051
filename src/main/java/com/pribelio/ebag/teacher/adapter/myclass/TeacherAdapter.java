/*
 * Lists teachers in rows that alternate between two layouts held in the same item view. Both
 * layouts are filled with the same name, subject and school, and only visibility decides which one
 * shows, so a recycled row can switch layout without extra binding. Each row's two buttons carry
 * the row position as tag and share the listener from the constructor, so that listener can index
 * the teacher list with it. setTeArrayList only swaps the reference; the caller refreshes the
 * list.
 */
package com.pribelio.ebag.teacher.adapter.myclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Teacher;

import java.util.ArrayList;

/**
 * 教师
 */
public class TeacherAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Teacher> teArrayList;
    private View.OnClickListener mClickListener;

    public void setTeArrayList(ArrayList<Teacher> teArrayList) {
        this.teArrayList = teArrayList;
    }

    public TeacherAdapter(Context mContext, ArrayList<Teacher> teArrayList, View.OnClickListener mClickListener) {
        this.mContext = mContext;
        this.teArrayList = teArrayList;
        this.mClickListener = mClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return teArrayList == null ? 0 : teArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return teArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherAdapter.Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_item_layout, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TeacherAdapter.Holder) convertView.getTag();
        }

        if (teArrayList != null && teArrayList.size() > 0) {
            // Even positions use the first layout and odd positions the second. Position 0 gives
            // (0+1)%2 = 1 and shows teacher_ll_1; position 1 gives 0 and shows teacher_ll_2.
            if((position+1)%2==0){
                holder.teacher_ll_1.setVisibility(View.GONE);
                holder.teacher_ll_2.setVisibility(View.VISIBLE);
            }else{
                holder.teacher_ll_1.setVisibility(View.VISIBLE);
                holder.teacher_ll_2.setVisibility(View.GONE);
            }
            // Both layouts get the same values, since either may become visible when the row is
            // recycled at another position.
            holder.teacher_name_tv.setText(teArrayList.get(position).getName());
            // The subject code is shown exactly as stored, with no mapping to a display name.
            holder.teacher_subject_tv.setText(teArrayList.get(position).getSubjectType());
            holder.teacher_school_tv.setText(teArrayList.get(position).getSchool());

            holder.teacher_name_tv2.setText(teArrayList.get(position).getName());
            holder.teacher_subject_tv2.setText(teArrayList.get(position).getSubjectType());
            holder.teacher_school_tv2.setText(teArrayList.get(position).getSchool());
        }
        // Both buttons are retagged on every bind, so a recycled row reports its current position.
        // The tag is an Integer the listener can use as an index into teArrayList.
        holder.teacher_data_but.setTag(position);
        holder.teacher_data_but.setOnClickListener(mClickListener);
        holder.teacher_data_but2.setTag(position);
        holder.teacher_data_but2.setOnClickListener(mClickListener);
        return convertView;
    }

    class Holder {
        LinearLayout teacher_ll_1,teacher_ll_2;
        TextView teacher_name_tv,teacher_subject_tv,teacher_school_tv;
        TextView teacher_name_tv2,teacher_subject_tv2,teacher_school_tv2;
        ImageView imageView,imageView2;
        Button teacher_data_but,teacher_data_but2;
        private Holder(View v) {
            teacher_ll_1 = (LinearLayout) v.findViewById(R.id.teacher_ll_1);
            teacher_ll_2 = (LinearLayout) v.findViewById(R.id.teacher_ll_2);
            imageView = (ImageView) v.findViewById(R.id.teacher_imageView);
            imageView2 = (ImageView) v.findViewById(R.id.teacher_imageView2);
            teacher_name_tv = (TextView) v.findViewById(R.id.teacher_name_tv);
            teacher_name_tv2 = (TextView) v.findViewById(R.id.teacher_name_tv2);
            teacher_subject_tv = (TextView) v.findViewById(R.id.teacher_subject_tv);
            teacher_subject_tv2 = (TextView) v.findViewById(R.id.teacher_subject_tv2);
            teacher_school_tv = (TextView) v.findViewById(R.id.teacher_school_tv);
            teacher_school_tv2 = (TextView) v.findViewById(R.id.teacher_school_tv2);
            teacher_data_but = (Button) v.findViewById(R.id.teacher_data_but);
            teacher_data_but2 = (Button) v.findViewById(R.id.teacher_data_but2);
        }
    }
}
