/*
 * Shows one card per class with a coloured corner badge, a grade picture, up to four student and
 * three teacher head images, the class name, the student count and the head teacher's name. A
 * ViewHolder kept in each row's tag holds the looked-up views so that recycled rows skip
 * findViewById. The adapter is also the click listener for every row's add-teacher button and
 * grade picture. Each of these views gets its row position as a tag, and onClick uses it to find
 * the class id, either for the add-teacher dialog or for opening the class space screen.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.myclass.ClassSpaceActivity;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.CtList;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.view.AddTeacherDialog;

import java.util.ArrayList;
import java.util.List;

public class MyClassAdapter extends BaseAdapter implements
        android.view.View.OnClickListener {
    /**
     * Rows to show; it must not be null, since getCount calls size on it directly.
     */
    private ArrayList<ClazzList> mList;
    private Context mContext;
    //角标颜色按蓝、黄、绿轮流显示
    private int bluePosition = 0;
    /**
     * With bluePosition, these counters only grow in steps of 3, so modulo 3 they stay at 0, 1 and
     * 2.
     */
    private int yellowPosition = 1;
    private int greenPosition = 2;

    public MyClassAdapter(Context context, ArrayList<ClazzList> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // Same as mList.size(), since a size is never negative.
        return mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null instead of an IndexOutOfBoundsException; on a non-empty list
        // an out-of-range position still throws.
        return mList.size() > 0 ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates the card layout and looks up all its views once; the holder is then
        // kept as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_my_class_detail, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_grade_name_img = (TextView) convertView
                    .findViewById(R.id.tv_grade_name_img);
            viewHolder.tv_grade_number = (TextView) convertView
                    .findViewById(R.id.tv_grade_number);
            viewHolder.tv_grade_teacher_name = (TextView) convertView
                    .findViewById(R.id.tv_grade_teacher_name);
            viewHolder.tv_omit = (TextView) convertView
                    .findViewById(R.id.tv_omit);
            viewHolder.iv_stu_icon_1 = (ImageView) convertView
                    .findViewById(R.id.iv_stu_icon_1);
            viewHolder.iv_stu_icon_2 = (ImageView) convertView
                    .findViewById(R.id.iv_stu_icon_2);
            viewHolder.iv_stu_icon_3 = (ImageView) convertView
                    .findViewById(R.id.iv_stu_icon_3);
            viewHolder.iv_stu_icon_4 = (ImageView) convertView
                    .findViewById(R.id.iv_stu_icon_4);
            viewHolder.iv_teach_icon_1 = (ImageView) convertView
                    .findViewById(R.id.iv_teach_icon_1);
            viewHolder.iv_teach_icon_2 = (ImageView) convertView
                    .findViewById(R.id.iv_teach_icon_2);
            viewHolder.iv_teach_icon_3 = (ImageView) convertView
                    .findViewById(R.id.iv_teach_icon_3);
            viewHolder.btn_add_teacher = (Button) convertView
                    .findViewById(R.id.btn_add_teacher);
            viewHolder.iv_corner = (ImageView) convertView
                    .findViewById(R.id.iv_corner);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses its holder, so each field set below must be set again for
            // every position, or it keeps the previous row's content.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each counter advances by 3 when it matches and positions are compared modulo 3, so rows
        // 0, 1, 2, 3, 4 get blue, yellow, green, blue, yellow in whatever order they are bound.
        if (position % 3 == bluePosition % 3) {
            // A position % 3 of 0 picks blue, 1 yellow and 2 green; since the three counters cover
            // all three residues, exactly one branch matches for any non-negative position.
            viewHolder.iv_corner.setImageResource(R.drawable.class_blue);
            bluePosition = bluePosition + 3;
        } else if (position % 3 == yellowPosition % 3) {
            viewHolder.iv_corner.setImageResource(R.drawable.class_yellow);
            yellowPosition = yellowPosition + 3;
        } else if (position % 3 == greenPosition % 3) {
            viewHolder.iv_corner.setImageResource(R.drawable.class_green);
            greenPosition = greenPosition + 3;
        }

        // The student list is used without a null check, so each ClazzList needs a non-null
        // student list and a non-null teacher list.
        ClazzList clazzList = mList.get(position);
        List<CtList> studentList = clazzList.getStudentList();
            /*
             * 班级年级显示
			 */
        switch (clazzList.getGrade()){
            // Grades "1" to "6" pick the matching picture; any other value matches no case and
            // leaves iv showing what it had before, and a null grade throws in the string switch.
            case "1":viewHolder.iv.setImageResource(R.drawable.myclass_grade1);break;
            case "2":viewHolder.iv.setImageResource(R.drawable.myclass_grade2);break;
            case "3":viewHolder.iv.setImageResource(R.drawable.myclass_grade3);break;
            case "4":viewHolder.iv.setImageResource(R.drawable.myclass_grade4);break;
            case "5":viewHolder.iv.setImageResource(R.drawable.myclass_grade5);break;
            case "6":viewHolder.iv.setImageResource(R.drawable.myclass_grade6);break;
        }

        // Loads one avatar per student into slots 1 to n for n up to 3. Four or more students fill
        // all four slots. Slots beyond the list size are cleared.
        viewHolder.iv_stu_icon_1.setImageDrawable(null);
        viewHolder.iv_stu_icon_2.setImageDrawable(null);
        viewHolder.iv_stu_icon_3.setImageDrawable(null);
        viewHolder.iv_stu_icon_4.setImageDrawable(null);
        // tv_omit is hidden first, so a recycled row shows it again only when this class has more
        // than four students.
        viewHolder.tv_omit.setVisibility(View.GONE);
        // The range tests amount to size 1, 2, 3 and 4 or more; an empty list matches none and
        // leaves all four slots cleared. For example, 6 students load students 0 to 3 and show
        // tv_omit.
        if (studentList.size() > 0 && studentList.size() <= 1) {
            String headImage = studentList.get(0).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_1, headImage);
        } else if (studentList.size() > 1 && studentList.size() <= 2) {
            String headImage = studentList.get(0).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_1, headImage);
            String headImage_2 = studentList.get(1).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_2, headImage_2);
        } else if (studentList.size() > 2 && studentList.size() <= 3) {
            String headImage = studentList.get(0).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_1, headImage);
            String headImage_2 = studentList.get(1).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_2, headImage_2);
            String headImage_3 = studentList.get(2).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_3, headImage_3);
        } else if (studentList.size() >= 4) {
            if (studentList.size() > 4) {
                viewHolder.tv_omit.setVisibility(View.VISIBLE);
            }
            String headImage = studentList.get(0).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_1, headImage);
            String headImage_2 = studentList.get(1).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_2, headImage_2);
            String headImage_3 = studentList.get(2).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_3, headImage_3);
            String headImage_4 = studentList.get(3).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_stu_icon_4, headImage_4);
        }

        /*
		 ** 老师列表
		 */
        List<CtList> teacherList = clazzList.getCtList();
        // Loads one avatar per teacher into up to three slots. Slots beyond the list size are cleared.
        viewHolder.iv_teach_icon_1.setImageDrawable(null);
        viewHolder.iv_teach_icon_2.setImageDrawable(null);
        viewHolder.iv_teach_icon_3.setImageDrawable(null);
        // Same scheme with three slots, but nothing marks extra teachers: 5 teachers load only the
        // first three, and an empty list leaves all slots cleared.
        if (teacherList.size() > 0 && teacherList.size() <= 1) {
            String headImage = teacherList.get(0).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_teach_icon_1, headImage);
        } else if (teacherList.size() > 1 && teacherList.size() <= 2) {
            String headImage = teacherList.get(0).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_teach_icon_1, headImage);
            String headImage_2 = teacherList.get(1).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_teach_icon_2, headImage_2);
        } else if (teacherList.size() > 2) {
            String headImage = teacherList.get(0).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_teach_icon_1, headImage);
            String headImage_2 = teacherList.get(1).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_teach_icon_2, headImage_2);
            String headImage_3 = teacherList.get(2).getHeadUrl();
            ImageLoadingUtil.loadingImg(viewHolder.iv_teach_icon_3, headImage_3);
        }

		/*
		 * 班级名称
		 */
        viewHolder.tv_grade_name_img.setText(clazzList.getClassName());

		/*
		 * 学生个数
		 */
        viewHolder.tv_grade_number.setText("学生人数:" + clazzList.getStuCount()
                + "人");

		/*
		 * 班主任名字
		 */
        viewHolder.tv_grade_teacher_name.setText(clazzList.getName());

        // The position tag is read back in onClick to find this row's class; it is set on every
        // bind, so a recycled button points at its current row.
        viewHolder.btn_add_teacher.setTag(position);
        viewHolder.btn_add_teacher.setOnClickListener(this);

        // The grade picture gets the same position tag and listener, so tapping it is handled by
        // onClick as well.
        viewHolder.iv.setTag(position);
        viewHolder.iv.setOnClickListener(this);
        return convertView;
    }

    /**
     * Holds the card's views, namely four student slots, three teacher slots, the corner badge,
     * the grade picture iv and the text fields, filled once when a row is inflated.
     */
    class ViewHolder {
        TextView tv_grade_name_img, tv_grade_number, tv_grade_teacher_name,
                tv_omit;
        ImageView iv_stu_icon_1, iv_stu_icon_2, iv_stu_icon_3, iv_stu_icon_4,
                iv_teach_icon_1, iv_teach_icon_2, iv_teach_icon_3,
                iv_corner, iv;
        Button btn_add_teacher;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views store an Integer position, so the unboxing cast works for them, and
        // the id switch then picks the action; a view reaching here without an Integer tag would
        // throw.
        int tag = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.btn_add_teacher:
                // Opens a dialog for adding a teacher to this row's class, passing only the class
                // id.
                AddTeacherDialog addTeacherDialog = new AddTeacherDialog(mContext);
                addTeacherDialog.setClassId(mList.get(tag).getId());
                addTeacherDialog.show();
                break;
            case R.id.iv:
                // Starts the class space screen with the row's class id under the "id" extra.
                Intent intent = new Intent(mContext,ClassSpaceActivity.class);
                intent.putExtra("id",mList.get(tag).getId());
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

}
