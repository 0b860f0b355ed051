/*
 * Opens the address book entry screen: three images lead to the teacher, student and parent lists,
 * and a single listener class routes each tap by the clicked view's id.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.view.View;
import android.widget.ImageView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.IntentUtils;

public class AddressBookRoleActivity extends BaseActivity {
    private ImageView teacher_image;
    private ImageView student_image;
    private ImageView parents_image;
    @Override
    protected int getInflateLayoutId() {
        return R.layout.addressbook_role_layout;
    }

    @Override
    protected void initViews() {
        teacher_image = (ImageView) findViewById(R.id.teacher2_image);
        student_image = (ImageView) findViewById(R.id.student2_image);
        parents_image = (ImageView) findViewById(R.id.parents2_image);

    }

    @Override
    protected void bindEvents() {
        // Each image gets its own listener instance, but the class holds no state, so only the
        // view id decides which screen opens.
        teacher_image.setOnClickListener(new MyOnClickListener());
        student_image.setOnClickListener(new MyOnClickListener());
        parents_image.setOnClickListener(new MyOnClickListener());
    }

    @Override
    protected void initDatas() {
        // The title is set in initDatas rather than initViews; either runs before the screen is
        // shown.
        setTitle("通讯录");

    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    private class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Ids other than the three bound images fall through the switch and do nothing.
            switch (v.getId()){
                case R.id.teacher2_image:
                    IntentUtils.start_activity(mContext,TeacherActivity.class);
                    break;
                case R.id.student2_image:
                    IntentUtils.start_activity(mContext,StudentActivity.class);
                    break;
                case R.id.parents2_image:
                    IntentUtils.start_activity(mContext,ParentsActivity.class);
                    break;
            }
        }
    }
}
