/*
 * Hosts a tabbed pager with one tab per CourseType passed in the launching intent. The integer
 * "flag" extra chooses both the title and the fragment class that fills each tab. onCreate
 * therefore stores it in mFlag before init builds the adapter that reads it. Each tab's fragment
 * receives the course's key name and key value as arguments.
 */
package com.pribelio.ebag.teacher.activity.learn;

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
import com.pribelio.ebag.teacher.fragment.StudentExamFragment;
import com.pribelio.ebag.teacher.fragment.StudentExaminationFragment;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 考试界面
 */
public class MyHomeworkActivity extends FragmentActivity implements
        View.OnClickListener {

    private TextView back_text;
    /**
     * Read once in onCreate. 1 selects homework tabs and 2 selects exam tabs. Any other value
     * keeps the layout's default title and falls back to StudentExamFragment.
     */
    private int mFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_homework);
        back_text = (TextView) findViewById(R.id.back_text);
        TextView title = (TextView) findViewById(R.id.title_text);
        back_text.setOnClickListener(this);

        Intent intent = getIntent();
        // The intent must carry extras, with a serialized list of CourseType stored under "list".
        // The cast is unchecked.
        ArrayList<CourseType> list = (ArrayList<CourseType>) intent.getExtras().get("list");
        mFlag = intent.getIntExtra("flag", 0);
        switch (mFlag) {
            case 1:
                title.setText("我的作业");
                break;
            case 2:
                title.setText("考试");
                break;
        }
        init(list);
    }

    /*
     * 初始化组件
     */
    private void init(ArrayList<CourseType> list) {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), list);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator takes its tab labels from the adapter's getPageTitle.
        indicator.setViewPager(pager);
        // The listener is set, but all three callbacks are empty.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
        }
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        private ArrayList<CourseType> mList;

        public TabPageIndicatorAdapter(FragmentManager fm, ArrayList<CourseType> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // This default applies to every flag except 2. Case 1 creates the same class again.
            Fragment fragment = new StudentExamFragment();
            switch (mFlag) {
                case 1:
                    fragment = new StudentExamFragment();
                    break;
                case 2:
                    fragment = new StudentExaminationFragment();
                    break;
            }
            // The fragment reads the tab's key name under "title" and its key value under "type".
            Bundle bundle = new Bundle();
            bundle.putString("title", mList.get(position).getKeyName());
            bundle.putString("type", mList.get(position).getKeyValue());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the list. getCount returns the list size, so
            // positions are already in range.
            return mList.get(position % mList.size()).getKeyName();
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }
}
