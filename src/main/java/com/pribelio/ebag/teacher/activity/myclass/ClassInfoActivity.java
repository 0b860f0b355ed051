/*
 * Shows one class's profile from the launching intent: its name, school, remark, the two invite
 * codes, a member count, up to three teacher names with subject icons, and a horizontal strip of
 * at most four member avatars. initViews looks up the views and the clipboard service. bindEvents
 * attaches the click and long-press handlers. initDatas reads the extras and fills the views, and
 * the handlers depend on fields set by both. Long-pressing an invite code copies the code without
 * its label; tapping the member row or any avatar opens the full member screen with the same user
 * list, and the photo row opens the album by class id.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.CtList;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.HorizontalListView;

import java.util.ArrayList;

public class ClassInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTv_title;
    private TextView mTv_count;
    private TextView mTv_school_name;
    private TextView mTv_teacher_name;
    private TextView mTv_about;
    private TextView mTv_tea_code;
    private TextView mTv_stu_code;
    private HorizontalListView mListView;
    private TextView mTv_yuwen;
    private TextView mTv_shuxue;
    private TextView mTv_yinyu;
    private RelativeLayout mLayout_menber;
    private RelativeLayout mLayout_photo;
    private LinearLayout mLayout;
    private ArrayList<CtList> mTeacherList;//教师列表
    private ArrayList<CtList> mUserList;//用户列表（老师、家长、学生）
    /**
     * Obtained in initViews; both long-press handlers write their copied code to it.
     */
    private ClipboardManager mClipboardManager;
    /**
     * Class entity from the "class_entity" extra; it supplies the header texts and the id that the
     * photo album receives.
     */
    private ClazzList mClazz;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_class_info;
    }

    @Override
    protected void initViews() {
        mTv_title = (TextView) findViewById(R.id.title_text);
        //得到班级资料信息
        mTv_school_name = (TextView) findViewById(R.id.tv_school_name);
        mTv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        mTv_about = (TextView) findViewById(R.id.tv_about);

        mTv_tea_code = (TextView) findViewById(R.id.tv_tea_code);
        mTv_stu_code = (TextView) findViewById(R.id.tv_stu_code);
        mTv_yuwen = (TextView) findViewById(R.id.tv_yunwen_teacher);
        mTv_shuxue = (TextView) findViewById(R.id.tv_shuxue_teacher);
        mTv_yinyu = (TextView) findViewById(R.id.tv_yinyu_teacher);
        mLayout_menber = (RelativeLayout) findViewById(R.id.layout_menber);
        mLayout_photo = (RelativeLayout) findViewById(R.id.layout_photo);

        mLayout = (LinearLayout) findViewById(R.id.layout_menber_list);
        mListView = (HorizontalListView) findViewById(R.id.listview);

        // Every avatar does the same thing, because the position is ignored: the whole user list,
        // not only the four avatars shown, goes to the member screen under "list".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ClassMenberActivity.class);
                intent.putExtra("list", mUserList);
                startActivity(intent);
            }
        });

        mTv_count = (TextView) findViewById(R.id.tv_count);
        mClipboardManager = (ClipboardManager) getSystemService(mContext.CLIPBOARD_SERVICE);
    }

    @Override
    protected void bindEvents() {
        mLayout_menber.setOnClickListener(this);
        mLayout_photo.setOnClickListener(this);
        mLayout.setOnClickListener(this);

        // The label set in initDatas, "老师邀请码:", is six characters long, so substring(6) keeps only
        // the code; e.g. "老师邀请码:AB12" copies "AB12". The same string serves as both the clip label
        // and its text.
        mTv_tea_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView textView = (TextView) v;
                CharSequence code = textView.getText();
                String data = code.toString();
                ClipData clip = ClipData.newPlainText(data.substring(6, data.length()),data.substring(6, data.length()));
                mClipboardManager.setPrimaryClip(clip);
                ToastUtils.showShort(mContext, "老师邀请码已复制");
                // Returning false tells Android the long press was not consumed.
                return false;
            }
        });
        // The student label "学生邀请码:" is also six characters, so the same offset strips it.
        mTv_stu_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView textView = (TextView) v;
                CharSequence code = textView.getText();
                String data = code.toString();
                ClipData clip = ClipData.newPlainText(data.substring(6, data.length()),data.substring(6, data.length()));
                mClipboardManager.setPrimaryClip(clip);
                ToastUtils.showShort(mContext, "学生邀请码已复制");
                return false;
            }
        });
    }

    @Override
    protected void initDatas() {

        Intent intent = getIntent();
        // All three values come from the extras bundle; the two lists are null-checked below
        // before use.
        mClazz = (ClazzList) intent.getExtras().get("class_entity");
        mTeacherList = (ArrayList<CtList>) intent.getExtras().get("teacher_list");
        mUserList = (ArrayList<CtList>) intent.getExtras().get("user_list");

        mTv_title.setText(mClazz.getClassName());
        mTv_school_name.setText("学校:" + mClazz.getSchoolName());
        mTv_about.setText("简介:" + mClazz.getRemark());
        // These prefixes are exactly what the long-press handlers cut off with substring(6);
        // changing a prefix's length means changing that offset too.
        mTv_tea_code.setText("老师邀请码:" + mClazz.getTeacherCode());
        mTv_stu_code.setText("学生邀请码:" + mClazz.getStudentCode());
        if(mUserList!=null){
            // With no user list passed in, the count view keeps whatever text the layout gives it.
            mTv_count.setText(mUserList.size() + "人");
        }

        Drawable drawable_yuwen = getResources().getDrawable(R.drawable.icon_class_flock_yuwen);
        Drawable drawable_shuxue = getResources().getDrawable(R.drawable.icon_class_flock_shuxue);
        Drawable drawable_yinyu = getResources().getDrawable(R.drawable.icon_class_flock_yinyu);
        // setCompoundDrawables draws each drawable within its own bounds, so each icon's bounds
        // are set to its minimum size first; without bounds the icons would not appear.
        drawable_yuwen.setBounds(0, 0, drawable_yuwen.getMinimumWidth(), drawable_yuwen.getMinimumHeight());
        drawable_shuxue.setBounds(0, 0, drawable_shuxue.getMinimumWidth(), drawable_shuxue.getMinimumHeight());
        drawable_yinyu.setBounds(0, 0, drawable_yinyu.getMinimumWidth(), drawable_yinyu.getMinimumHeight());

                //得到老师基本信息
        if (mTeacherList != null && mTeacherList.size() >= 3) {
            // Teachers fill the three name views by list position, not by subject, so the first
            // teacher always lands in the first view. Each view's icon comes from that teacher's
            // role name: "yw", "sx" and "yy" each pick one drawable, and any other value leaves
            // the view without an icon. Example: if the first teacher's role is "sx", the first
            // view shows the second drawable.
            CtList teacher1 = mTeacherList.get(0);
            CtList teacher2 = mTeacherList.get(1);
            CtList teacher3 = mTeacherList.get(2);
            mTv_yuwen.setVisibility(View.VISIBLE);
            mTv_shuxue.setVisibility(View.VISIBLE);
            mTv_yinyu.setVisibility(View.VISIBLE);
            mTv_yuwen.setText(teacher1.getNickname());
            mTv_shuxue.setText(teacher2.getNickname());
            mTv_yinyu.setText(teacher3.getNickname());

            if(teacher1.getRoleName().equals("yw")){
                mTv_yuwen.setCompoundDrawables(null,drawable_yuwen,null,null);
            }else if(teacher1.getRoleName().equals("sx")){
                mTv_yuwen.setCompoundDrawables(null,drawable_shuxue,null,null);
            }else if(teacher1.getRoleName().equals("yy")){
                mTv_yuwen.setCompoundDrawables(null,drawable_yinyu,null,null);
            }
            if(teacher2.getRoleName().equals("yw")){
                mTv_shuxue.setCompoundDrawables(null,drawable_yuwen,null,null);
            }else if(teacher2.getRoleName().equals("sx")){
                mTv_shuxue.setCompoundDrawables(null,drawable_shuxue,null,null);
            }else if(teacher2.getRoleName().equals("yy")){
                mTv_shuxue.setCompoundDrawables(null,drawable_yinyu,null,null);
            }
            if(teacher3.getRoleName().equals("yw")){
                mTv_yinyu.setCompoundDrawables(null,drawable_yuwen,null,null);
            }else if(teacher3.getRoleName().equals("sx")){
                mTv_yinyu.setCompoundDrawables(null,drawable_shuxue,null,null);
            }else if(teacher3.getRoleName().equals("yy")){
                mTv_yinyu.setCompoundDrawables(null,drawable_yinyu,null,null);
            }

        } else if (mTeacherList != null && mTeacherList.size() >= 2) {
            // With exactly two teachers only the first two views are made visible; the third keeps
            // its layout visibility and text.
            CtList teacher1 = mTeacherList.get(0);
            CtList teacher2 = mTeacherList.get(1);
            mTv_yuwen.setVisibility(View.VISIBLE);
            mTv_shuxue.setVisibility(View.VISIBLE);
            mTv_yuwen.setText(teacher1.getNickname());
            mTv_shuxue.setText(teacher2.getNickname());
            if(teacher1.getRoleName().equals("yw")){
                mTv_yuwen.setCompoundDrawables(null,drawable_yuwen,null,null);
            }else if(teacher1.getRoleName().equals("sx")){
                mTv_yuwen.setCompoundDrawables(null,drawable_shuxue,null,null);
            }else if(teacher1.getRoleName().equals("yy")){
                mTv_yuwen.setCompoundDrawables(null,drawable_yinyu,null,null);
            }
            if(teacher2.getRoleName().equals("yw")){
                mTv_shuxue.setCompoundDrawables(null,drawable_yuwen,null,null);
            }else if(teacher2.getRoleName().equals("sx")){
                mTv_shuxue.setCompoundDrawables(null,drawable_shuxue,null,null);
            }else if(teacher2.getRoleName().equals("yy")){
                mTv_shuxue.setCompoundDrawables(null,drawable_yinyu,null,null);
            }
        } else if (mTeacherList != null && mTeacherList.size() == 1) {
            // With one teacher only the first view is shown. An empty or null list changes none of
            // the three views.
            CtList teacher1 = mTeacherList.get(0);
            mTv_yuwen.setVisibility(View.VISIBLE);
            mTv_yuwen.setText(teacher1.getNickname());
            if(teacher1.getRoleName().equals("yw")){
                mTv_yuwen.setCompoundDrawables(null,drawable_yuwen,null,null);
            }else if(teacher1.getRoleName().equals("sx")){
                mTv_yuwen.setCompoundDrawables(null,drawable_shuxue,null,null);
            }else if(teacher1.getRoleName().equals("yy")){
                mTv_yuwen.setCompoundDrawables(null,drawable_yinyu,null,null);
            }
        }
        // The adapter gets the complete user list and limits what it shows itself; a null list
        // yields zero items.
        mListView.setAdapter(new Adapter(mUserList));
    }

    @Override
    public void onClick(View v) {
        // The member row does the same as tapping an avatar. The photo row passes the class id
        // under "id".
        switch (v.getId()) {
            case R.id.layout_menber:
                Intent intent = new Intent(this, ClassMenberActivity.class);
                intent.putExtra("list", mUserList);
                startActivity(intent);
                break;

            case R.id.layout_photo:
                Intent photo = new Intent(this, PhotoAlbumActivity.class);
                photo.putExtra("id",mClazz.getId());
                startActivity(photo);
                break;
        }
    }

    /**
     * Feeds the horizontal avatar strip from the user list, showing at most its first four
     * members.
     */
    private class Adapter extends BaseAdapter {

        private ArrayList<CtList> list;

        public Adapter(ArrayList<CtList> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // The count is the list size capped at four: null gives 0, three members give 3, and
            // ten give 4.
            if (list == null || list.size() < 4) {
                return ((list != null) ? list.size() : 0);
            } else {
                return 4;
            }

        }

        @Override
        public Object getItem(int position) {
            // For an empty or null list this returns null instead of indexing.
            if (list != null && list.size() > 0) {
                return list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new item row and fills it with the member's head image URL and
            // nickname.
            View view=View.inflate(mContext,R.layout.item_class_menber,null);
            CircleImageView iv_icon= (CircleImageView) view.findViewById(R.id.iv_usericon_item_class_member);
            TextView tv= (TextView) view.findViewById(R.id.tv_username_item_class_menber);
            CtList ctList=list.get(position);
            ImageLoadingUtil.loadingImg(iv_icon,ctList.getHeadUrl());
            tv.setText(ctList.getNickname());
            return view;
        }
    }

    /**
     * Returns false for the base activity's immersion setting.
     */
    @Override
    protected boolean setImmersionType() {
        return false;
    }

}
