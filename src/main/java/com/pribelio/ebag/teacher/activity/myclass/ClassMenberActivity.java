/*
 * Lists a class's members in up to three grids, for teachers, parents and everyone else, built
 * from the list in the "list" extra. initDatas splits that list by role code once. It then reveals
 * each group's header, divider and grid only when the group has members, and gives each grid its
 * own adapter. Tapping a cell opens the profile screen with that member's id as a string plus a
 * "class" marker. The tapped member is found by the same position in the group list the grid
 * displays.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.more.MyInfoActivity;
import com.pribelio.ebag.teacher.bean.CtList;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.util.ArrayList;

public class ClassMenberActivity extends BaseActivity {

    private TextView mTv_teacher;
    private View mLine_teacher;
    private GridView mGv_teacher;
    private TextView mTv_parents;
    private View mLine_parents;
    private GridView mGv_parents;
    private TextView mTv_student;
    private View mLine_student;
    private GridView mGv_student;
    /**
     * The group lists are filled only in initDatas and shared by the grid adapters and the click
     * handlers, so a grid position indexes directly into its own list.
     */
    private ArrayList<CtList> mTeacherList = new ArrayList<>();
    private ArrayList<CtList> mParentsList = new ArrayList<>();
    private ArrayList<CtList> mStudentList = new ArrayList<>();

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_class_menber;
    }

    @Override
    protected void initViews() {
        TextView mTv_title= (TextView) findViewById(R.id.title_text);
        mTv_title.setText("班级成员");

        mTv_teacher = (TextView) findViewById(R.id.tv_teacher);
        mLine_teacher = findViewById(R.id.teacher_line);
        mGv_teacher = (GridView) findViewById(R.id.gv_teacher);
        mTv_parents = (TextView) findViewById(R.id.tv_parents);
        mLine_parents = findViewById(R.id.parents_line);
        mGv_parents = (GridView) findViewById(R.id.gv_parents);
        mTv_student = (TextView) findViewById(R.id.tv_student);
        mLine_student = findViewById(R.id.student_line);
        mGv_student = (GridView) findViewById(R.id.gv_student);
    }

    /**
     * Holds the avatar and name views of one grid cell; it is stored as the cell's tag so a
     * recycled cell skips the lookups.
     */
    class ViewHolder{
        CircleImageView iv;
        TextView tv;
    }

    @Override
    protected void bindEvents() {
        mGv_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MyInfoActivity.class);
                // The empty-string concatenation turns the id into a String extra, whatever type
                // getId returns.
                intent.putExtra("id",""+mTeacherList.get(position).getId());
                intent.putExtra("class", "class");
                startActivity(intent);
            }
        });

        mGv_parents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MyInfoActivity.class);
                intent.putExtra("id",""+mParentsList.get(position).getId());
                intent.putExtra("class", "class");
                startActivity(intent);
            }
        });

        mGv_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MyInfoActivity.class);
                intent.putExtra("id",""+mStudentList.get(position).getId());
                intent.putExtra("class","class");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDatas() {
        // The dialog is closed right after the split, which runs on this same thread with no
        // waiting in between.
        DialogTools.showWaittingDialog(mContext);
        Intent intent = getIntent();
        ArrayList<CtList> list = (ArrayList<CtList>) intent.getExtras().get("list");

        // Role codes "teacher" and "parent" pick those groups, and any other code, including null,
        // counts as a student. Example: codes teacher, parent, student and null give groups of 1,
        // 1 and 2.
        for (CtList c : list) {
            String roleCode = c.getRoleCode();
            if ("teacher".equals(roleCode)) {
                mTeacherList.add(c);
            } else if ("parent".equals(roleCode)) {
                mParentsList.add(c);
            } else {
                mStudentList.add(c);
            }
        }

        DialogTools.closeWaittingDialog();

        // A group with no members gets no visibility change and no adapter, so its section stays
        // as the layout defines it.
        if (mTeacherList.size() > 0) {
            mTv_teacher.setVisibility(View.VISIBLE);
            mLine_teacher.setVisibility(View.VISIBLE);
            mGv_teacher.setVisibility(View.VISIBLE);
            mGv_teacher.setAdapter(new Adapter(mTeacherList));
        }

        if (mParentsList.size() > 0) {
            mTv_parents.setVisibility(View.VISIBLE);
            mLine_parents.setVisibility(View.VISIBLE);
            mGv_parents.setVisibility(View.VISIBLE);
            mGv_parents.setAdapter(new Adapter(mParentsList));
        }

        if (mStudentList.size() > 0) {
            mTv_student.setVisibility(View.VISIBLE);
            mLine_student.setVisibility(View.VISIBLE);
            mGv_student.setVisibility(View.VISIBLE);
            mGv_student.setAdapter(new Adapter(mStudentList));
        }
    }

    private class Adapter extends BaseAdapter {

        private ArrayList<CtList> list;

        public Adapter(ArrayList<CtList> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // This equals list.size(); an empty list gives 0.
            return list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // An empty list gives null instead of indexing.
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated and tagged only when no recycled view is offered; otherwise the
            // holder is read back from the tag. Both paths rebind the image and name below, so a
            // reused cell never keeps old data.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=View.inflate(mContext, R.layout.item_class_menber, null);
                holder.iv= (CircleImageView) convertView.findViewById(R.id.iv_usericon_item_class_member);
                holder.tv= (TextView) convertView.findViewById(R.id.tv_username_item_class_menber);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }

            CtList ctList = list.get(position);
            ImageLoadingUtil.loadingImg(holder.iv,ctList.getHeadUrl());
            holder.tv.setText(ctList.getNickname());
            return convertView;
        }
    }

    /**
     * Returns false for the base activity's immersion setting, as the info screen does.
     */
    @Override
    protected boolean setImmersionType() {
        return false;
    }

}
