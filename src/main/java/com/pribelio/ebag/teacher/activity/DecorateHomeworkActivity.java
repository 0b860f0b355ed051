/*
 * Shows assigned homework as one tab per course taken from the "list" extra. Each tab hosts a
 * DecorateHomeworkFragment built by the inner pager adapter, and the tab titles are built from
 * course fields. The pager gets its adapter first and is then attached to the TabPageIndicator. A
 * page-change listener handed to the indicator keeps mSelectCourse in step with the shown tab, and
 * tapping the back text closes the activity.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.MyCourse;
import com.pribelio.ebag.teacher.fragment.DecorateHomeworkFragment;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 已布置作业
 */
public class DecorateHomeworkActivity extends FragmentActivity implements View.OnClickListener {

	private TextView back_text;
	private ArrayList<MyCourse> mList;
	/**
	 * Starts as the first course and then follows the selected tab. It stays null when the list is
	 * null or empty.
	 */
	private MyCourse mSelectCourse;
	private TabPageIndicatorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decorate_homework);

		back_text = (TextView) findViewById(R.id.back_text);
		((TextView) findViewById(R.id.title_text)).setText("已布置作业");
		back_text.setOnClickListener(this);

		Intent intent = getIntent();
		// The course list arrives as an extra under "list" and is cast to the list type without a
		// check.
		mList = (ArrayList<MyCourse>) intent.getExtras().get("list");
		init(mList);
	}

	private void init(final ArrayList<MyCourse> list) {
		ViewPager pager = (ViewPager) this.findViewById(R.id.pager);
		mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), list);
		pager.setAdapter(mAdapter);

		TabPageIndicator indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		if (list != null && list.size() > 0) {
			// The pager opens on page 0, and the listener only reports later changes, so the first
			// course is chosen here.
			mSelectCourse = list.get(0);
		}
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position comes from the pager, and the adapter's tab count equals the list
				// size, so it indexes the same list.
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
			finish();
			break;
		}
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		private ArrayList<MyCourse> mList;
		/**
		 * Holds the last fragment that getItem created or that setPrimaryItem reported as the
		 * current page, whichever ran most recently.
		 */
		private Fragment fragment;

		public TabPageIndicatorAdapter(FragmentManager fm, ArrayList<MyCourse> list) {
			super(fm);
			mList = list;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager passes the object of the page now in front, so the field follows the
			// visible fragment.
			fragment = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// This runs only when the FragmentManager has no fragment for the page yet, so each
			// page's arguments are set once, at creation.
			fragment = new DecorateHomeworkFragment();
			Bundle bundle = new Bundle();
			// Each page receives its course's subject type and grade, under "type" and "grade".
			bundle.putString("type", mList.get(position).getSubjectType());
			bundle.putString("grade", mList.get(position).getGrade());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is the grade name, then the curriculum type, then the last three
			// characters of the book remark. For example, a 10-character remark contributes
			// characters 7 to 9. A shorter remark is used whole, and a missing remark adds nothing.
			MyCourse myCourse = mList.get(position % mList.size());
			String bookTocRemark = myCourse.getBookTocRemark();
			return myCourse.getGradeName()
					+ myCourse.getCurriculumType()
					+ (bookTocRemark == null ? "" : bookTocRemark.substring(Math.max(0, bookTocRemark.length() - 3), bookTocRemark.length()));
		}

		@Override
		public int getCount() {
			// A null list gives zero tabs rather than failing.
			return mList != null ? mList.size() : 0;
		}
	}

}
