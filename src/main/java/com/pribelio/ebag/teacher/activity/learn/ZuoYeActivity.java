/*
 * Hosts three fragments (write, exercise, speak) in a ViewPager with three tab labels and a
 * sliding cursor image. initDatas stores the intent's "id" in the static field id, which
 * WriteFragment reads when it sends its request. The same id is also passed to ExerciseFragment's
 * constructor. Clicking a tab colours it and moves the pager. A page change, whether from a click
 * or a swipe, recolours the tabs and slides the cursor by one tab width for each step.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.BaseFragmentActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ZuoYeActivity extends BaseFragmentActivity {	
	private List<BaseFragment> fragments;// 用于存放Fragment组件的列表	
	private ViewPager viewPager;// 用于切换子Fragment的Viewpager
	private int currIndex = 0;// 当前页面的编号
	
	/**
	 * Static, so it is shared with the fragments. It is null until initDatas runs.
	 */
	public static String id;	
	
	/*
	 * 顶部的组件
	 */
	private TextView tab1;
	private TextView tab2;	
	private TextView tab3;
	private ImageView imageView;// 动画图片
	/**
	 * Left margin that centres the cursor image inside one third of the screen.
	 */
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private static final int pageSize=3;
	private int selectedColor;
	private int unSelectedColor;
		

	
	/**
	 * 布局文件
	 */
	@Override
	protected int getInflateLayoutId() {
		return R.layout.zuoye_layout;
	}

	@Override
	protected void initViews() {
		selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
		unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
		
		tab1 = (TextView) findViewById(R.id.write_text);
		tab2 = (TextView) findViewById(R.id.exercise_text);
		tab3 = (TextView) findViewById(R.id.speak_text);
		
		imageView = (ImageView) findViewById(R.id.cursor2);
		viewPager = (ViewPager) findViewById(R.id.vPager);		
		
		InitImageView();// 初始化动画		
	}


	/**
	 * 为部件添加绑定控件
	 */
	@Override
	protected void bindEvents() {
		tab1.setOnClickListener(new MyOnClickListener(0));
		tab2.setOnClickListener(new MyOnClickListener(1));
		tab3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initDatas() {
		setTitle("我的作业");
		
		// Set before the fragments are built, because ExerciseFragment receives the id here and
		// WriteFragment reads it later.
		id = getIntent().getStringExtra("id");		
		
		tab1.setTextColor(selectedColor);
		tab2.setTextColor(unSelectedColor);
		tab3.setTextColor(unSelectedColor);		
		
		fragments = new ArrayList<BaseFragment>();		
		fragments.add(new WriteFragment());
		fragments.add(new ExerciseFragment(id));
		fragments.add(new SpeakFragment());	
		
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);// 默认跳转到第一页
		// The listener computes its step from offset and bmpW when it is created. InitImageView,
		// called from initViews, must therefore run first.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置当Fragment的页卡切换时所需要调用的方法
				
	}
	
	@Override
	protected boolean setImmersionType() {
		return true;
	}
 
 
	/**
	 * 初始化头标
	 */
	private void InitImageView() {
		// 获取动画图片宽度
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tab_selected_bg).getWidth();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: a screen 1080 px wide and an image 120 px wide give (360 − 120) / 2 = 120.
		offset = (screenW / (pageSize) - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}
		
	
	/**
	 * 顶部标签按钮监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// The pager's own listener repeats this colouring when the page changes, so swipes
			// update the tabs as well.
			switch (index) {
			case 0:
				tab1.setTextColor(selectedColor);
				tab2.setTextColor(unSelectedColor);
				tab3.setTextColor(unSelectedColor);
				break;
			case 1:
				tab2.setTextColor(selectedColor);
				tab1.setTextColor(unSelectedColor);
				tab3.setTextColor(unSelectedColor);
				break;
			case 2:
				tab3.setTextColor(selectedColor);
				tab2.setTextColor(unSelectedColor);
				tab1.setTextColor(unSelectedColor);
				break;
			default:
				break;
			}
			viewPager.setCurrentItem(index);// 将页面移动到相应页面index
		}
	}

	/**
	 * 为ViewPager设置页卡时间的监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * 1 2 每次移动的距离
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
						
		}

		@Override
		public void onPageSelected(int index){		
			
			// 动画效果
			Animation animation = new TranslateAnimation(one * currIndex, one * index, 0, 0);
			// Updated after the animation is built, so the start point uses the previous page.
			currIndex = index;
			animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
			animation.setDuration(300);// 动画持续时间为0.3秒
			imageView.startAnimation(animation);// 开始动画
			
			switch (index) {
			case 0:
				tab1.setTextColor(selectedColor);
				tab2.setTextColor(unSelectedColor);	
				tab3.setTextColor(unSelectedColor);			
				break;
			case 1:
				tab2.setTextColor(selectedColor);
				tab1.setTextColor(unSelectedColor);
				tab3.setTextColor(unSelectedColor);				
				break;
			case 2:
				tab3.setTextColor(selectedColor);
				tab2.setTextColor(unSelectedColor);
				tab1.setTextColor(unSelectedColor);					
				break;
			default:
				break;
			}
				
		}
	}
}
