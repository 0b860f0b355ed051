/*
 * Shows the courses passed in the Intent extra list as swipeable tabs, one SuitangHistoryFragment
 * per course. onCreate sets the layout and title and hands the list to init. init connects a
 * ViewPager to TabPageIndicatorAdapter and a TabPageIndicator. Its page-change listener keeps
 * mSelectCourse on the course of the current tab, starting with the first.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.fragment.SuitangHistoryFragment;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

public class SuitangHistoryActivity extends FragmentActivity implements View.OnClickListener{
	private ArrayList<MyCourse> mList;
	private TextView back_text;
	private TabPageIndicatorAdapter mAdapter;
	private MyCourse mSelectCourse;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_decorate_homework);
		back_text=(TextView) this.findViewById(R.id.back_text);
		TextView title=(TextView) this.findViewById(R.id.title_text);
		title.setText("已布置随堂作业");
		back_text.setOnClickListener(this);
		Intent intent=this.getIntent();
		// Expects the extras bundle to be present, and casts its list value to an ArrayList of
		// MyCourse.
		mList=(ArrayList<MyCourse>) intent.getExtras().get("list");
		this.init(mList);
	}
	
	private void init(final ArrayList<MyCourse> list){
		ViewPager mViewPager=(ViewPager) this.findViewById(R.id.pager);
		mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager(),list);
		mViewPager.setAdapter(mAdapter);
		TabPageIndicator mPageIndicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		mPageIndicator.setViewPager(mViewPager);
		// With a null or empty list there are no pages, and mSelectCourse stays null.
		if (list != null && list.size() > 0) {
			mSelectCourse = list.get(0);
		}
		// The listener is attached to the indicator. onPageSelected indexes the same list the
		// adapter pages over, so a position always maps to the course shown on that tab.
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mSelectCourse = list.get(position);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		private ArrayList<MyCourse> mList;
		/**
		 * Holds the fragment last created by getItem or last made primary by setPrimaryItem.
		 */
		private Fragment fragment;
		
		public TabPageIndicatorAdapter(FragmentManager fm, ArrayList<MyCourse> list) {
			super(fm);
			mList = list;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			fragment = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}
		
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment yet for that
			// position, so these arguments are fixed when a tab's fragment is first created.
			fragment = new SuitangHistoryFragment();
			Bundle b = new Bundle();
			b.putString("type", mList.get(position).getSubjectType());
			b.putString("grade", mList.get(position).getGrade());
			fragment.setArguments(b);
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The title is grade name plus curriculum type plus the last three characters of
			// bookTocRemark. A remark of ABCDE adds CDE, while AB adds all of AB because Math.max
			// keeps the start at 0, and a null remark adds nothing.
			MyCourse course = mList.get(position % mList.size());
			String str=course.getBookTocRemark();
			return course.getGradeName()+course.getCurriculumType()+(str == null ? "" : str.substring(Math.max(0, str.length()-3), str.length()));
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

	}
}
