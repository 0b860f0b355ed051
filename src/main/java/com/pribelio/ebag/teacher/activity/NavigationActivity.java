/*
 * Shows a three-page intro in a ViewPager and leads on to LoginActivity. Starting the screen
 * writes key_is_first as false. The user leaves either through the start button on the third page
 * or by swiping further left on that last page. onTouch detects that swipe using currentIndex,
 * which the page listener keeps up to date.
 */
package com.pribelio.ebag.teacher.activity;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseActivity implements View.OnTouchListener {
	private ViewPager navigation_viewpager;
	private List<View> list;
	private NaviagtionPagerAdapter adapter;
	/**
	 * Index of the selected page, set by mOnPageChangeListener and read by onTouch to know whether
	 * the last page is showing.
	 */
	private int currentIndex;
	private Button start_btn;
	private int lastX = 0;
	/**
	 * Set once the swipe-out has fired, because ACTION_MOVE keeps arriving and would otherwise
	 * start LoginActivity repeatedly.
	 */
	private boolean isStart = false;

	@Override
	protected void onStart() {
		super.onStart();
		// Written in onStart, so the flag is cleared each time this screen becomes visible, not
		// only on first creation.
		ToolSharedUtil.putBoolean(CloudBagApplication.getInstance(), "key_is_first", false);
	}

	@Override
	protected void onDestroy() {
		list.clear();
		list = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:

				/*******滑动切换Activity*********/
				if ((lastX - event.getX()) > 100 && currentIndex == list.size() - 1 && !isStart) {
					isStart = true;
					IntentUtils.start_activity(this, LoginActivity.class);
					finish();
				}
				break;
			default:
				break;
		}
		// Returning false lets the ViewPager still handle the touch for its own paging.
		return false;
	}


	@Override
	protected int getInflateLayoutId() {
		return R.layout.navigation_layout;
	}


	@SuppressLint("InflateParams")
	@Override
	protected void initViews() {

		navigation_viewpager = (ViewPager) findViewById(R.id.navigation_viewpager);
		list = new ArrayList<View>();

		View view1 = LayoutInflater.from(this).inflate(
				R.layout.navigation_layout1, null);
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.navigation_layout2, null);
		View view3 = LayoutInflater.from(this).inflate(
				R.layout.navigation_layout3, null);

		// Only the third page carries a start button, so only it offers a tap to continue.
		start_btn = (Button) view3.findViewById(R.id.start_btn);

		list.add(view1);
		list.add(view2);
		list.add(view3);

	}

	@Override
	protected void bindEvents() {
		start_btn.setOnClickListener(new mOnClickListener());
		navigation_viewpager.setOnTouchListener(this);
		navigation_viewpager.setOnPageChangeListener(new mOnPageChangeListener());

	}

	@Override
	protected void initDatas() {

		adapter = new NaviagtionPagerAdapter(list);
		navigation_viewpager.setAdapter(adapter);
	}


	@Override
	protected int getStatusBarTintColor() {
		return R.color.transparent;
	}

	@Override
	protected boolean setImmersionType() {
		return true;
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.start_btn:
					IntentUtils.start_activity(NavigationActivity.this,
							LoginActivity.class);
					NavigationActivity.this.finish();
					break;
				default:
					break;
			}
		}

	}

	private class mOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			currentIndex = arg0;
		}

	}

	public class NaviagtionPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public NaviagtionPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;

		}

		@Override
		public int getCount() {

			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
}
