/*
 * Shows a child's homework (flag 1) or exam papers (flag 2) as swipeable tabs, one for each
 * CourseType in the "list" extra. The stored child entity supplies the name shown at the top and
 * the id kept in mStudentId. That child is also handed to every tab fragment as a serializable
 * argument. Tapping the name opens SelectChildActivity for a result, which comes back through
 * onActivityResult under REQUEST_CODE_1.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.SelectChildActivity;
import com.pribelio.ebag.teacher.bean.Child;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.fragment.MyChildExamFragment;
import com.pribelio.ebag.teacher.fragment.StudentExaminationFragment;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 小孩作业和试卷
 */
public class ChildHomeworkAndPaperActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Read from the "flag" extra, defaulting to 0; it picks the title here and the fragment class
	 * in the adapter.
	 */
	private int mFlag;
	private TextView back_text, mTvMyChildName;
	private LinearLayout mLayoutChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_homework);

		back_text = (TextView) findViewById(R.id.back_text);

		mLayoutChild = (LinearLayout) findViewById(R.id.layout_child);
		mLayoutChild.setVisibility(View.VISIBLE);
		mTvMyChildName = (TextView) findViewById(R.id.tv_my_child_name);
		// With no stored child, the name keeps its layout text, mStudentId stays null and each
		// fragment receives a null "child".
		Child child = StorageUtil.getInstance().getChildEntity(this);
		if (null != child) {
			if (!TextUtils.isEmpty(child.name)) {
				mTvMyChildName.setText(child.name);
			}
			mStudentId = child.id;
		}

		TextView title_textview = (TextView) findViewById(R.id.title_text);

		back_text.setOnClickListener(this);
		mTvMyChildName.setOnClickListener(this);

		Intent intent = getIntent();
		// The caller must pass extras containing an ArrayList of CourseType under "list"; getCount
		// and getItem index into it directly.
		ArrayList<CourseType> list = (ArrayList<CourseType>) intent.getExtras()
				.get("list");
		// Any value other than 1 or 2 leaves the title text as set by the layout.
		mFlag = intent.getIntExtra("flag", 0);

		switch (mFlag) {

		case 1:// 作业
			title_textview.setText("小孩作业");
			break;
		case 2:// 试卷
			title_textview.setText("小孩试卷");
			break;
		default:
			break;

		}

		// Runs after mFlag is set, because the adapter's getItem reads mFlag when it creates each
		// fragment.
		init(list, child);

	}

	/**
	 * fragment 嵌套 ViewPager
	 */
	private void init(ArrayList<CourseType> list, Child child) {

		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		TabPageIndicatorAdapter mAdapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager(), list, child);
		mViewPager.setAdapter(mAdapter);

		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		// Page changes trigger no extra work here.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int arg0) {
			}
		});

	}

	/**
	 * Declared as an inner class so that getItem can read the activity's mFlag.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private ArrayList<CourseType> mList;
		private Child mChild;

		public TabPageIndicatorAdapter(FragmentManager fm,
				ArrayList<CourseType> list, Child child) {
			super(fm);
			this.mList = list;
			this.mChild = child;
		}

		/**
		 * A new child reaches only fragments created after this call, because FragmentPagerAdapter
		 * reuses fragments it has already added.
		 */
		public void setChild(Child child) {
			this.mChild = child;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {

			// Flag 1 and every unmatched flag, including the default 0, produce
			// MyChildExamFragment; only flag 2 produces StudentExaminationFragment.
			Fragment fragment = new MyChildExamFragment();
			switch (mFlag) {

			case 1:// 作业
				fragment = new MyChildExamFragment();
				break;
			case 2:// 试卷
				fragment = new StudentExaminationFragment();
				break;
			default:
				break;

			}

			// Each tab gets its course's key name as "title", its key value as "type", and the
			// shared child.
			Bundle bundle = new Bundle();
			bundle.putString("title", mList.get(position).getKeyName());
			bundle.putString("type", mList.get(position).getKeyValue());
			bundle.putSerializable("child", mChild);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// The modulo maps a position back into range, e.g. 3 tabs and position 4 give index 1;
			// positions below the count are unchanged.
			return mList.get(position % mList.size()).getKeyName();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			finish();
			break;

		case R.id.tv_my_child_name:
			Intent intent = new Intent(this, SelectChildActivity.class);
			intent.putExtra("jump_2_main", false);
			// Passing false for "jump_2_main" makes the selection screen return here; the reply
			// arrives with REQUEST_CODE_1 (16).
			startActivityForResult(intent, REQUEST_CODE_1);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case REQUEST_CODE_1:
			switch (resultCode) {

			// A result code of 263 means a child was chosen; the reply must carry a "child" extra,
			// which is read without a null check.
			case 263:// 小孩
				Child child = (Child) data.getExtras().get("child");
				if (!child.id.equals(mStudentId)) {

				}
				break;

			}
			break;

		}
	}

	private String mStudentId;

	protected static final int REQUEST_CODE_1 = 0x10;
}
