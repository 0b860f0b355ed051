/*
 * Shows one tab for each MyCourse in the "list" extra, each holding a CorrectHomeworkFragment
 * built from that course's fields. The tab title joins the grade name, curriculum type and the end
 * of the book remark. The same list, together with the optional "grade" CourseType, is forwarded
 * to ResponsesHomeworkActivity when the release button is tapped.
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
import com.pribelio.ebag.teacher.activity.ResponsesHomeworkActivity;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.fragment.CorrectHomeworkFragment;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 学生的作业，试卷 列表界面
 */
public class CorrectHomeworkActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Read once in initViews and shared by the adapter and the release button.
	 */
	private ArrayList<MyCourse> mList;
	private TabPageIndicatorAdapter mAdapter;
	/**
	 * Null when the caller sent no "grade" extra; it is then left out of the forwarded Intent.
	 */
	private CourseType mCourseType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correcthomework);
		initViews();
	}

	protected void initViews() {

		Intent intent = getIntent();
		// The launching Intent must carry extras, or getExtras() returns null and this line
		// throws.
		mList = (ArrayList<MyCourse>) intent.getExtras().get("list");
		mCourseType = (CourseType) intent.getExtras().get("grade");
		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		
		
		
		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), mList);

		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		
		TextView tv_release = (TextView) findViewById(R.id.tv_release);

		TextView back_text = (TextView) findViewById(R.id.back_text);
		tv_release.setOnClickListener(this);
		back_text.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_text:
			finish();
			break;
		case R.id.tv_release:
			Intent intent=new Intent(this,ResponsesHomeworkActivity.class);
			if(mCourseType!=null) {
				intent.putExtra("grade", mCourseType);
			}
			intent.putExtra("list", mList);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private ArrayList<MyCourse> mList;

		public TabPageIndicatorAdapter(FragmentManager fm, ArrayList<MyCourse> list) {
			super(fm);
			mList = list;
		}

		/**
		 * Holds whichever fragment was touched last: getItem sets the one it just created, and
		 * setPrimaryItem sets the one currently shown.
		 */
		private Fragment fragment;

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
								   Object object) {
			fragment = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only for positions that have no fragment yet, so
			// each tab is created once.
			fragment = new CorrectHomeworkFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", mList.get(position).getSubjectType());
			bundle.putString("grade", mList.get(position).getGrade());
			// The argument keys differ from the course fields: "flag" carries the book TOC id,
			// "title" the remark and "subject_name" the curriculum type.
			bundle.putString("flag", mList.get(position).getBookTocId());
			bundle.putString("title", mList.get(position).getBookTocRemark());
			bundle.putString("subject_name", mList.get(position).getCurriculumType());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range; for positions below the count it is the same
			// index.
			MyCourse course = mList.get(position % mList.size());
			String bookTocRemark = course.getBookTocRemark();
			String gradeName = course.getGradeName();
			String curriculumType = course.getCurriculumType();
			// Tab title is grade name + curriculum type + the last three characters of the remark.
			// For example, "Lesson 5-1" (length 10) gives substring(7, 10) = "5-1". A remark
			// shorter than three characters is used whole, and a missing remark adds nothing.
			String remarkTail = bookTocRemark == null ? "" : bookTocRemark.substring(Math.max(0, bookTocRemark.length()-3));
			// Java string concatenation turns a null grade name or curriculum type into the text
			// "null".
			return gradeName + curriculumType + remarkTail;
		}

		@Override
		public int getCount() {
			// A missing list gives zero tabs here instead of throwing.
			if(mList!=null){
				return mList.size();
			}
			return 0;

		}

	}






}
