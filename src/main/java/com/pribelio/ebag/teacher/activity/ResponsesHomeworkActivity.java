/*
 * Shows the teacher's corrected homework as swipeable tabs, with one tab for each course passed in
 * through the intent's "list" extra. onCreate reads the extras and then calls init, which gives a
 * ViewPager an adapter and attaches a TabPageIndicator to that pager. Each page is a
 * CorrectedHomeworkFragment that receives the course's subject type, its grade and homework_type
 * 0. Each tab title is built from the same course, and the back text closes the screen.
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
import com.pribelio.ebag.teacher.fragment.CorrectedHomeworkFragment;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

public class ResponsesHomeworkActivity extends FragmentActivity implements View.OnClickListener{
    private TextView back_text;
    private CourseType mCourseType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_homework);
        TextView title_text= (TextView) findViewById(R.id.title_text);
        title_text.setText("已批改作业");
        back_text = (TextView) findViewById(R.id.back_text);
        back_text.setOnClickListener(this);
        Intent it = getIntent();
        // The course list decides both how many tabs there are and what each tab holds, while the
        // "grade" extra is only kept in mCourseType.
        ArrayList<MyCourse> list = (ArrayList<MyCourse>) it.getExtras().get("list");
        mCourseType = (CourseType) it.getExtras().get("grade");
        init(list);
    }

    private void init(ArrayList<MyCourse> list) {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // There is one page for each MyCourse. The adapter keeps the same list reference rather
        // than a copy.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(),list);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator takes its pages from this pager, so it must be attached after the adapter
        // is set above.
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
    /**
     * getCount is the list size, and getItem builds a new fragment for a position whenever the
     * adapter asks for one.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter{
        private ArrayList<MyCourse> mList;

        public TabPageIndicatorAdapter(FragmentManager fm,ArrayList<MyCourse> list) {
            super(fm);
            mList=list;
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment gets its course through arguments: "type" is the subject type, "grade"
            // is the grade code, and "homework_type" is fixed at 0.
            CorrectedHomeworkFragment fm = new CorrectedHomeworkFragment();
            Bundle args = new Bundle();
            MyCourse myCourse = mList.get(position);
            args.putString("type",myCourse.getSubjectType());
            args.putString("grade",myCourse.getGrade());
            args.putInt("homework_type",0);
            fm.setArguments(args);
            return fm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions handed out by this adapter are below getCount, so the modulo leaves them
            // unchanged. For example, position 2 in a list of 5 stays 2.
            MyCourse myCourse = mList.get(position % mList.size());
            String refText = myCourse.getBookTocRemark();
            if (refText == null) {
                refText = "";
            }
            // The title is the grade name, then the curriculum type, then the last three
            // characters of the remark. A remark of "abcdef" adds "def". Remarks shorter than
            // three characters are used whole, and a missing remark adds nothing.
            return myCourse.getGradeName()+myCourse.getCurriculumType()+refText.substring(Math.max(0, refText.length()-3),refText.length());
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }
    @Override
    public void onClick(View v) {
        // back_text is the only view that registers this listener, and clicking it finishes the
        // activity.
        switch (v.getId()){
            case R.id.back_text:
                finish();
                break;

            default:
                break;
        }
    }
}
