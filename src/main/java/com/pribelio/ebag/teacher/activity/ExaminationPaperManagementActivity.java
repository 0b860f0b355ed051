/*
 * Shows exam papers as one tab per course type from the "list" extra. Each tab is titled with the
 * type's key name and hosts a StudentExamFragment. That fragment receives the key name as "title"
 * and the key value as "type". Views and the back-click handler are bound through xUtils
 * injection. The page-change listener is left empty.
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
import com.pribelio.ebag.teacher.fragment.StudentExamFragment;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 试卷管理
 */
@ContentView(R.layout.activity_examination_paper_management)
public class ExaminationPaperManagementActivity extends FragmentActivity {

	@ViewInject(R.id.title_text)
	private TextView mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils applies the @ContentView layout and the @ViewInject fields here. This must run
		// before mTitleText is used and before init looks up the pager.
		x.view().inject(this);

		mTitleText.setText("试卷管理");
		Intent intent = getIntent();
		@SuppressWarnings("unchecked")
		ArrayList<CourseType> list = (ArrayList<CourseType>) intent.getExtras().get("list");
		init(list);
	}

	private void init(final ArrayList<CourseType> list) {
		ViewPager pager = (ViewPager) this.findViewById(R.id.pager);
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), list);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Event(R.id.back_text)
	private void onBackClick(View view) {
		finish();
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		private ArrayList<CourseType> mList;

		public TabPageIndicatorAdapter(FragmentManager fm, ArrayList<CourseType> list) {
			super(fm);
			mList = list;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new StudentExamFragment();
			Bundle bundle = new Bundle();
			bundle.putString("title", mList.get(position).getKeyName());
			bundle.putString("type", mList.get(position).getKeyValue());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Since position is below the count, the modulo leaves it unchanged. For example,
			// position 2 of 5 stays 2.
			return mList.get(position % mList.size()).getKeyName();
		}

		@Override
		public int getCount() {
			// One tab per course type. The count, the titles and the fragments all index the same
			// list.
			return mList.size();
		}
	}
}
