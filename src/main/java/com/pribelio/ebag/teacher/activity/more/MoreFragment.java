/*
 * Serves as the "more" tab. It shows the signed-in user's name and avatar and sends taps on its
 * rows and avatar to other screens. initViews finds the views, and bindEvents gives each one its
 * own mOnClickListener, which switches on the view id. onResume rereads the stored UserEntity from
 * StorageUtil each time the fragment resumes, so the header reflects the latest stored profile.
 * The schedule row is the only destination guarded by a check, on the stored class id.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.MyCourseActivity;
import com.pribelio.ebag.teacher.activity.myclass.AddressBookRoleActivity;
import com.pribelio.ebag.teacher.activity.myclass.CourseTableActivity;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.custom.RoundImageViewByXfermode;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

public class MoreFragment extends BaseFragment {
    private String TAG = MoreFragment.class.getSimpleName();
    private RelativeLayout my_teacher_rl;
    private RelativeLayout schedule_rl;
    private RelativeLayout my_course;
    private RelativeLayout yun_center;
    private RelativeLayout option_guide_rl;
    private RelativeLayout my_setting_rl;
    private RoundImageViewByXfermode head_image;
    private TextView mTvName;

    @Override
    protected int getLayoutId() {
        return R.layout.more_fragment_layout;
    }

    @Override
    protected void initViews(View view) {
        // These lookups must run before bindEvents, which calls setOnClickListener on every one of
        // these fields.
        my_teacher_rl = (RelativeLayout) view.findViewById(R.id.my_teacher_rl);
        schedule_rl = (RelativeLayout) view.findViewById(R.id.schedule_rl);
        my_setting_rl = (RelativeLayout) view.findViewById(R.id.my_setting_rl);
        my_course = (RelativeLayout) view.findViewById(R.id.my_course);
        yun_center = (RelativeLayout) view.findViewById(R.id.yun_center);
        head_image = (RoundImageViewByXfermode) view.findViewById(R.id.head_image);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        option_guide_rl = (RelativeLayout) view.findViewById(R.id.option_guide_rl);
    }

    @Override
    protected void bindEvents() {
        // Each view gets a separate listener object. The listener holds no state, so a single
        // shared instance would behave the same.
        my_teacher_rl.setOnClickListener(new mOnClickListener());
        schedule_rl.setOnClickListener(new mOnClickListener());
        head_image.setOnClickListener(new mOnClickListener());
        my_course.setOnClickListener(new mOnClickListener());
        my_setting_rl.setOnClickListener(new mOnClickListener());
        yun_center.setOnClickListener(new mOnClickListener());
        option_guide_rl.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        setTitle("更多");
    }

    @Override
    public void onResume() {
        // The header is filled here rather than in initDatas, so the stored user is read again on
        // every resume, not only when the view is first created.
        super.onResume();
        // getActivity is null while the fragment is detached, and StorageUtil needs a context, so
        // the refresh is skipped then.
        if (getActivity() == null) return;
        UserEntity userEntity = StorageUtil.getInstance().getUserEntity(getActivity());
        // With no stored user, the name and avatar keep whatever they currently show.
        if (userEntity == null) return;
        String nickName = userEntity.getNickName();
        // The nickname wins and loginId is the fallback. For example, nickname "" and loginId
        // "t001" shows "t001". If both are empty, the previous text stays.
        if (!TextUtils.isEmpty(nickName)) {
            mTvName.setText(nickName);
        } else {
            String loginId = userEntity.getLoginId();
            if (!TextUtils.isEmpty(loginId))
                mTvName.setText(loginId);
        }

        String headUrl = StorageUtil.getInstance().getUserEntity(getActivity()).getHeadUrl();
        // An empty head URL skips loading, leaving the current image in place.
        if (!TextUtils.isEmpty(headUrl)) {
            ImageLoadingUtil.loadingImg(head_image, headUrl);
        }
    }

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // All seven views registered in bindEvents have a case here, so default is never hit
            // by this fragment's own views.
            switch (v.getId()) {
                case R.id.head_image:
                    IntentUtils.start_activity(mContext, MyInfoActivity.class);
                    break;
                case R.id.my_teacher_rl:
                    IntentUtils.start_activity(mContext, AddressBookRoleActivity.class);
                    break;
                case R.id.schedule_rl:
                    // A stored class id of 0 means the user has not joined a class. Only a nonzero
                    // id opens the schedule, and otherwise a toast explains why.
                    int classId = StorageUtil.getInstance().getClassId(mContext);
                    if (classId != 0) {
                        IntentUtils.start_activity(mContext, CourseTableActivity.class);
                    } else {
                        ToastUtils.showShort(mContext, "您还未加入班级");
                    }
                    break;
                case R.id.my_course:
                    IntentUtils.start_activity(mContext, MyCourseActivity.class);
                    break;
                case R.id.yun_center:
                    IntentUtils.start_activity(mContext, YunCoinCenterActivity.class);
                    break;
                case R.id.option_guide_rl:
                    IntentUtils.start_activity(mContext, OptionGuideActivity.class);
                    break;
                case R.id.my_setting_rl:
                    IntentUtils.start_activity(mContext, SettingActivity.class);
                    break;
                default:
                    break;
            }
        }
    }
}
