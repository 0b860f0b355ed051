/*
 * Hosts one tabbed screen whose mode comes from the integer "flag" extra. The flag picks the
 * title, the optional action text on the right, and which fragment type every tab shows. The
 * "list" extra of MyCourse entries supplies one tab per course: the pager adapter builds each
 * tab's fragment with arguments taken from its course, and a page-change listener keeps
 * mSelectCourse in step with the visible tab. Tapping the action text opens a follow-up screen
 * that depends on the flag; in mode 5 that screen is started for a result, which onActivityResult
 * hands on to the adapter's current fragment.
 */
package com.pribelio.ebag.teacher.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.CorrectionsHomeworkActivity;
import com.pribelio.ebag.teacher.activity.DecorateHomeworkActivity;
import com.pribelio.ebag.teacher.activity.ResponsesHomeworkActivity;
import com.pribelio.ebag.teacher.activity.SetVolumeActivity;
import com.pribelio.ebag.teacher.activity.learn.SuitangHistoryActivity;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.fragment.AssignHomeworkFragment;
import com.pribelio.ebag.teacher.fragment.BatchFragment;
import com.pribelio.ebag.teacher.fragment.CorrectHomeworkFragment;
import com.pribelio.ebag.teacher.fragment.ExaminationPaperManagementFragment;
import com.pribelio.ebag.teacher.fragment.NoCorrectionsHomeworkFragment;
import com.pribelio.ebag.teacher.fragment.StudentExamFragment;
import com.pribelio.ebag.teacher.fragment.StudentExaminationFragment;
import com.pribelio.ebag.teacher.fragment.SuiTangFragment;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

public class TeacherHomeworkActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView back_text;
	private TextView mResponsesText;
	private int mFlag;// 1.学生作业 2.学生试卷 3.布置作业 4.批改作业 5.试卷管理 6.待批改试卷 8.随堂练习 9.批量批改
	private ArrayList<MyCourse> mList;
	private TabPageIndicatorAdapter mAdapter;
	/**
	 * Course of the tab in view. It starts as the first list entry, changes on each page
	 * selection, and stays null when the list is empty or missing; it is read only when mode 5
	 * opens SetVolumeActivity.
	 */
	private MyCourse mSelectCourse;
	private ImageView mIv_history;
	/**
	 * Request code for the SetVolumeActivity launch in mode 5; onActivityResult forwards only
	 * results that carry this code.
	 */
	protected static final int REQUEST_CODE_1 = 0x10;
	protected static final int REQUEST_CODE_2 = 0x20;
	protected static final int REQUEST_CODE_3 = 0x30;
	private CourseType mCourseType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_homework);
		back_text = (TextView) findViewById(R.id.back_text);
		TextView title = (TextView) findViewById(R.id.title_text);
		back_text.setOnClickListener(this);
		Intent intent = getIntent();
		// Read before init(), since the adapter, the tab count and mSelectCourse all come from
		// this list.
		mList = (ArrayList<MyCourse>) intent.getExtras().get("list");
		// Defaults to 0 when absent; 0 matches no case below, so the title stays unset and the
		// adapter falls back to StudentExamFragment.
		mFlag = intent.getIntExtra("flag", 0);
		mCourseType = (CourseType) intent.getExtras().get("grade");

		mResponsesText = (TextView) findViewById(R.id.tv_release);
		mIv_history = (ImageView) findViewById(R.id.iv_add);
		mIv_history.setOnClickListener(this);
		// Only modes 3, 4, 5, 6 and 8 show the action text; modes 1, 2 and 9 set just the title
		// and leave its visibility as the layout has it.
		switch (mFlag) {
		case 1:
			title.setText("学生作业");
			break;
		case 2:
			title.setText("学生试卷");
			break;
		case 3:
			title.setText("布置作业");
			mResponsesText.setVisibility(View.VISIBLE);
			mResponsesText.setText("已布置");
			break;
		case 4:
			title.setText("批改作业");
			mResponsesText.setVisibility(View.VISIBLE);
			mResponsesText.setText("已批改");
			break;
		case 5:
			title.setText("试卷管理");
			mResponsesText.setVisibility(View.VISIBLE);
			mResponsesText.setText("组卷");
			break;
		case 6:
			title.setText("待批改试卷");
			mResponsesText.setVisibility(View.VISIBLE);
			mResponsesText.setText("已批改");
			break;
		case 8:
			title.setText("随堂练习");
			mResponsesText.setVisibility(View.VISIBLE);
			mResponsesText.setText("已布置");
			break;
			case 9:
				title.setText("批量批改");
				break;
		}
		mResponsesText.setOnClickListener(this);
		init(mList);
	}

	private void init(final ArrayList<MyCourse> list) {
		// 得到ViewPager
		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), list);
		mViewPager.setAdapter(mAdapter);
		// 得到ViewPagerIndicator
		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		// The guard keeps a null or empty list from throwing here; mSelectCourse then stays null.
		if (list != null && list.size()>0) {
			mSelectCourse = list.get(0);
		}
		// The listener is registered with the indicator, and its position indexes the same list
		// the adapter uses, so page n maps to list entry n.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			
			@Override
			public void onPageSelected(int position) {
				mSelectCourse = list.get(position);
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
		case R.id.tv_release:
			// Each mode that shows the action text opens its own screen with the whole course
			// list, except mode 5, which sends only the selected course's subject type and waits
			// for a result; taps in other modes do nothing.
			switch (mFlag) {
			case 3:
				Intent decorat = new Intent(this, DecorateHomeworkActivity.class);
				decorat.putExtra("list", this.mList);
				startActivity(decorat);
				break;
			case 8:
				Intent suitang = new Intent(this, SuitangHistoryActivity.class);
				suitang.putExtra("list", this.mList);
				startActivity(suitang);
				break;
			case 4:
				Intent intent = new Intent(this, ResponsesHomeworkActivity.class);
				intent.putExtra("list", this.mList);
				startActivity(intent);
				break;
			case 6:
				Intent corrections = new Intent(this, CorrectionsHomeworkActivity.class);
				corrections.putExtra("list", this.mList);
				startActivity(corrections);
				break;
			case 5:
				Intent setVolume = new Intent(this, SetVolumeActivity.class);
				// Without a selected course the "type" extra is left out, but the screen is still
				// opened.
				if (mSelectCourse != null) {
					setVolume.putExtra("type", mSelectCourse.getSubjectType());
				}
				startActivityForResult(setVolume,REQUEST_CODE_1);
				break;
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_1) {
			switch (mFlag) {
			case 5:
				// The result is passed on by hand to the adapter's tracked fragment, so it reaches
				// the fragment of the tab in view and not only the activity.
				if (mAdapter != null && mAdapter.fragment != null) {
					mAdapter.fragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
		}
	}
	
	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the fragment most recently created in getItem or made primary in setPrimaryItem;
		 * the pager calls setPrimaryItem for the visible page, so after layout this is the shown
		 * tab's fragment.
		 */
		private Fragment fragment;
		private ArrayList<MyCourse> mList;

		public TabPageIndicatorAdapter(FragmentManager fm, ArrayList<MyCourse> list) {
			super(fm);
			this.mList = list;
			
		}


		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			this.fragment = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}
		@Override
		public Fragment getItem(int position) {
			// Every tab in one activity gets the same fragment class, chosen by mode; only the
			// arguments differ from course to course.
			switch (mFlag) {
			case 1:
				fragment = new StudentExamFragment();
				break;
			case 2:
				fragment = new StudentExaminationFragment();
				break;
			case 3:
				fragment = new AssignHomeworkFragment();
				break;
			case 4:
				fragment = new CorrectHomeworkFragment();
				break;
			case 5:
				fragment = new ExaminationPaperManagementFragment();
				break;
			case 6:
				fragment = new NoCorrectionsHomeworkFragment();
				break;
			case 8:
				fragment = new SuiTangFragment();
				break;
				case 9:
					fragment = new BatchFragment();
					break;
			default:
				fragment = new StudentExamFragment();
				break;
			}
			Bundle b = new Bundle();
			// Some argument keys differ from the getter they are filled from: "flag" carries the
			// book TOC id and "title" carries the book remark.
			b.putString("type", mList.get(position).getSubjectType());
			b.putString("grade", mList.get(position).getGrade());
			b.putString("flag", mList.get(position).getBookTocId());
			b.putString("title", mList.get(position).getBookTocRemark());
			// Mode 5 fragments also get the full course list, and mode 6 fragments get
			// homework_type 1.
			if (mFlag == 5) {
				b.putSerializable("list", mList);
			}
			if (mFlag == 6) {
				b.putInt("homework_type",1);
			}
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title joins grade name, curriculum type and at most the last three characters of
			// the remark. A remark of length 7 gives substring(4, 7); one of length 2 gives max(0,
			// -1) = 0, so the whole string; a null remark adds nothing.
			MyCourse myCourse = mList.get(position % mList.size());
			String bookTocRemark = myCourse.getBookTocRemark();
			return myCourse.getGradeName()
					+ myCourse.getCurriculumType()
					+ (bookTocRemark == null ? "" : bookTocRemark.substring(Math.max(0, bookTocRemark.length() - 3),
							bookTocRemark.length()));
		}

		@Override
		public int getCount() {
			// A null list gives zero pages, so getItem and getPageTitle are never called on it.
			if (mList != null) {
				return mList.size();
			}
			return 0;
		}
	}
}
