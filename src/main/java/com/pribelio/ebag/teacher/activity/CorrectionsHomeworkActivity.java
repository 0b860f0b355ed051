/*
 * Shows the teacher's corrected papers as swipeable tabs, one per course in the "list" intent
 * extra. The pager adapter builds a NoCorrectionsHomeworkFragment for each tab with the course's
 * subject type and homework_type 0, and also supplies tab titles; the tab indicator is bound to
 * the pager so both stay in step.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.fragment.NoCorrectionsHomeworkFragment;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 当前用户 已批改作业
 */
public class CorrectionsHomeworkActivity extends FragmentActivity implements View.OnClickListener {

    private TextView back_text;
    private CourseType mCourseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_homework);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("已批改试卷");
        back_text = (TextView) findViewById(R.id.back_text);
        back_text.setOnClickListener(this);
        Intent intent = getIntent();
        // The "list" extra must be present; its size sets the number of tabs.
        ArrayList<MyCourse> list = (ArrayList<MyCourse>) intent.getExtras().get("list");
        mCourseType = (CourseType) intent.getExtras().get("grade");
        init(list);
    }

    private void init(ArrayList<MyCourse> list) {

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), list);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_text:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over the course list; position i maps to course i for both the fragment and its
     * title.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        private ArrayList<MyCourse> mList;

        public TabPageIndicatorAdapter(FragmentManager fm, ArrayList<MyCourse> list) {
            super(fm);
            this.mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for positions it has not built yet, then
            // keeps reusing that fragment.
            Fragment fragment = new NoCorrectionsHomeworkFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", mList.get(position).getSubjectType());
            // Fixed at 0 for every tab rather than taken from the intent.
            bundle.putInt("homework_type", 0);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Title is grade name, curriculum type, then the last three characters of the remark
            // at most; e.g. "abcdef" adds "def", "ab" adds "ab" because the start is clamped at 0,
            // and a null remark adds nothing.
            MyCourse myCourse = mList.get(position % mList.size());
            String remark = myCourse.getBookTocRemark();
            return myCourse.getGradeName() + myCourse.getCurriculumType()
                    + (remark == null ? "" : remark.substring(Math.max(0, remark.length() - 3), remark.length()));
        }

        @Override
        public int getCount() {
            return mList.size();
        }

    }
}
