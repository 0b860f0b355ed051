/*
 * Abstract base for the app's activities. onCreate sets the subclass layout, wires the title bar
 * and back button, runs initViews, initDatas and bindEvents, then applies the optional translucent
 * status bar and registers the activity with AppManager. It also listens to network exchanges: it
 * shows a waiting dialog before a request and closes it once its ExchangeBase has no connections
 * left, both gated by the flag field. A separate opt-in group of helpers builds a two-tab
 * ViewPager whose tab colours and cursor image follow page changes. Subclasses must call initView
 * before initListener, initPager and initImageView, because those use the views it finds.
 */
package com.pribelio.ebag.teacher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.adapter.MainPagerAdapter;
import com.pribelio.ebag.teacher.http.ExchangeBase;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.http.IExchangeListener;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.AppManager;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.SystemBarTintManager;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.TranslucentStatusUtil;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.util.ArrayList;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		IExchangeListener {

	/**
	 * Simple name of the runtime subclass, not of this base class.
	 */
	protected final String TAG = getClass().getSimpleName();

	private TextView back_text;
	private TextView title_text;
 
	protected CloudBagApplication application;
	/** 每个年级里面里面有两个 */
	protected static final int pageSize = 2;
	/** ViewPager显示界面 */
	protected ViewPager viewPager;
	protected ArrayList<BaseFragment> fragments;

	protected RelativeLayout titleBarView;
	/**
	 * Created on the first immersive setTranslucentStatus call and reused afterwards, so the
	 * window is switched to translucent only once.
	 */
	private SystemBarTintManager tintManager;
	/** 标题上面的布局tab text */
	protected TextView tab1, tab2;
	/** tab text字体选中的颜色 */
	protected int selectedColor;
	/** tab text字体未选中的颜色 */
	protected int unSelectedColor;
	/**
	 * Cursor line under the tabs; MyOnPageChangeListener moves it between pages.
	 */
	protected ImageView imageView;
	protected TextView release;
	
	/**
	 * Always this activity, set at the start of onCreate.
	 */
	protected Activity mContext;
	/**TextView居中线滑动的坐标*/
	protected int offset = 0;
	/** 当前所选中标题的ID */
	protected int currIndex = 0;
	/** 图片的宽,总为滚动条的一半 */
	protected int bmpW;

	/*** 数据交换类,子类都要实例化一个对象 */
	public ExchangeBase exchangeBase;
	
	/** Dialog是否显示 */
	private boolean flag = true;
	public boolean isDialogIsShow() {
		return flag;
	}

	/**
	 * 当需要自己控制Dialog的显示与隐藏时，请设置此值，在写数据访问时候，请在回调方法里处理逻辑。
	 * @param flag
	 */
	public void setDialogIsShow(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void beforeThreadRun() {
		if (flag) {
			// Shows the dialog only when flag is true; onAfterUIRun closes it under the same flag.
			DialogTools.showWaittingDialog(this);
		}
	}

	@Override
	public void onParseDataRun(ExchangeBean exchangebean) {// 自定义的方法~ 用于在线程中处理解析数据
		if (exchangebean != null && exchangebean.callBackContent != null) {
			Log.e("接口返回值：", exchangebean.callBackContent.toString());
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {// 是线程执行完毕之后。~ 当方法结束则 处理程序结束。
		if (flag) {
			// The dialog is static in DialogTools and closes only when this activity's
			// ExchangeBase reports 0 connections, so it stays up while other requests are still
			// running.
			if (DialogTools.mWaittingDialog != null
					&& DialogTools.mWaittingDialog.isShowing()
					&& exchangeBase.getConnectCount() == 0) {
				DialogTools.closeWaittingDialog();
			}
		}
		// 如果连接断开则提示
		if (exchangebean.getState().equals("-1")) {
			ToastUtils.showLong(this, "连接服务器失败");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the subclass hooks run, so initDatas can already start exchanges with it.
		exchangeBase = new ExchangeBase();
		mContext = this;
		int layoutResID = this.getInflateLayoutId();
		// A layout id of 0 or below makes the activity finish.
		if (layoutResID <= 0) {
			finish();
		}
		this.setContentView(layoutResID);
		// The title bar is optional; without R.id.titleBarView there is no title background, and
		// setTitleBarViewPadding only logs.
		titleBarView = (RelativeLayout) findViewById(R.id.titleBarView);
		if(titleBarView != null){
			titleBarView.setBackgroundResource(R.color.title_bg);
		}
		back_text = (TextView) findViewById(R.id.back_text);
		if (back_text != null) {
			// Tapping the back text finishes the activity through mOnClickListener.
			back_text.setOnClickListener(new mOnClickListener());
		}
		title_text = (TextView) findViewById(R.id.title_text);
		// The hooks run in this order so data loading can use the found views, and events can be
		// bound to loaded data.
		this.initViews();
		this.initDatas();
		this.bindEvents();
		// Runs after titleBarView is looked up so the padding can be applied to it. The colour
		// comes from getStatusBarTintColor, which subclasses may override.
		setTranslucentStatus(getStatusBarTintColor());
		
		application = (CloudBagApplication) getApplication();
		// Pairs with the finishActivity call in onDestroy.
		AppManager.getInstance().addActivity(this);
	}

	/**
	 * 设置当前页面的title
	 * @param title
	 */
	protected void setTitle(String title){
		// The layout must contain R.id.title_text for this to work.
		title_text.setText(title);
	}

	/**
	 * 设置状态栏是否沉浸式
	 * @return
	 */
	protected abstract boolean setImmersionType();
	
	/**
	 * 设置状态栏颜色
	 * @return
	 */
	protected int getStatusBarTintColor(){
		// By default the status bar takes the same colour as the title bar background set in
		// onCreate.
		return R.color.title_bg;
	}
	
	/**
	 * 设置沉浸式状态栏
	 */
	protected void setTranslucentStatus(int color) {
		// Nothing happens below API 19 (KitKat) or when the subclass turns immersion off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && setImmersionType()) {
			// 透明状态栏
			if(tintManager == null){
				// Only the first immersive call makes the window translucent; later calls just
				// recolour the tint.
				TranslucentStatusUtil.setTranslucentStatus(mContext,true);
				tintManager = new SystemBarTintManager(this);
			}
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(color);
			// A translucent status bar draws over the top of the content, so the title bar is
			// pushed down by the status bar's height.
			setTitleBarViewPadding();
		}
	}
	
	/**
	 * 设置titleBarView.padding大小
	 */
	private void setTitleBarViewPadding(){
		if(titleBarView == null){
			LogApi.e("BaseFragmentActivity", "setTitleBarViewPadding titleBarView is null.");
		}else{
			int height = DisplayUtil.getStatusBarHeight(mContext);
			LogApi.e("BaseFragmentActivity", "setTitleBarViewPadding height = "+height);
			if(height != 0){
				// The title bar's parent must be a LinearLayout for this cast to succeed. Only the
				// top margin changes, and a height of 0 leaves the layout as it is.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleBarView.getLayoutParams();
				lp.setMargins(lp.leftMargin, height, lp.rightMargin, lp.bottomMargin);
				titleBarView.setLayoutParams(lp);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// peekDecorView returns null while no decor view exists, so the keyboard is hidden only
		// when there is a window.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		AppManager.getInstance().finishActivity(this);
		super.onDestroy();
	}

	protected void showToast(int messageId) {
		// A messageId of 0 or below is ignored rather than looked up.
		if (messageId > 0) {
			showToast(this.mContext.getString(messageId));
		}
	}

	protected void showToast(String message) {
		// A null message is ignored.
		if (message != null) {
			ToastUtils.showLong(this.mContext, message);
		}
	}

	/***
	 * 视图设置
	 * 
	 */
	protected abstract int getInflateLayoutId();

	/***
	 * 视图设置
	 * 
	 */
	protected abstract void initViews();

	/***
	 * 数据设置
	 * 
	 */
	protected abstract void initDatas();

	/***
	 * 事件集
	 * 
	 */
	protected abstract void bindEvents();

	
	/**
	 * 初始化视图
	 */
	protected void initView() {
		imageView = (ImageView) findViewById(R.id.cursor_grade);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		release = (TextView) findViewById(R.id.tv_release);
		tab1 = (TextView) findViewById(R.id.tab_grade1);
		tab2 = (TextView) findViewById(R.id.tab_grade2);
		selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
		unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
		// Tab 1 starts selected, matching page 0, which initPager shows first.
		tab1.setTextColor(selectedColor);
		tab2.setTextColor(unSelectedColor);
	}

	/**
	 * 初始化监听器
	 */
	protected void initListener() {
		// Each listener's index is the page it selects: 0 for the first tab, 1 for the second.
		tab1.setOnClickListener(new MyOnClickListener(0));// grade1
		tab2.setOnClickListener(new MyOnClickListener(1));// grade2
	}

	/**
	 * 设置适配器
	 * 
	 * @param fragments
	 */
	protected void initPager(ArrayList<BaseFragment> fragments) {
		// The adapter gets this activity's support fragment manager, so the pages are fragments
		// hosted here.
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),
				fragments));
		viewPager.setCurrentItem(0);
		// The listener reads offset and bmpW when it is constructed, so initImageView must run
		// before initPager for the cursor to use the computed values.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化标题移动线
	 */
	protected void initImageView() {
		// Half the screen width: on a 480-pixel-wide screen, bmpW is 240.
		bmpW = DisplayUtil.getScreenWidth(mContext) / pageSize;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels / pageSize;
		// Works out to a quarter of screenW: with a 480-pixel width, screenW = 240 and offset =
		// 240 / 2 / 2 = 60.
		offset = screenW / pageSize / pageSize;
		Matrix matrix = new Matrix();
		// Shifts the cursor image right by offset pixels inside its view; this is its starting
		// position.
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 初始显示位置
	}

	/**
	 * 
	 *	TextView 点击事件
	 *
	 */
	protected class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int position) {
			this.index = position;
		}
		@Override
		public void onClick(View v) {
			// Colours change at once; onPageSelected sets them again when the page actually
			// changes.
			switch (index) {
			case 0:
				tab1.setTextColor(selectedColor);
				tab2.setTextColor(unSelectedColor);
				break;
			case 1:
				tab2.setTextColor(selectedColor);
				tab1.setTextColor(unSelectedColor);
				break;
			default:
				break;
			}
			// When the item really changes, ViewPager calls onPageSelected, which also moves the
			// cursor.
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * 滚动监听事件。动态改变线条位置
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Cursor step per page, fixed when the listener is built. With offset 60 and bmpW 240, one
		 * = 60 * 2 + 120 = 240.
		 */
		int one = offset * 2 + bmpW / 2;
		int two = one * 2;
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int index) {
			// Slides from the old page's x (one * currIndex) to the new one's: for example, from 0
			// to 240 when going from page 0 to page 1. currIndex is updated right after, so the
			// next move starts from here.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* index, 0, 0);
			currIndex = index;
			// Without fill-after, the cursor would snap back to its start when the 300 ms
			// animation ends.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			switch (index) {
			case 0:
				tab1.setTextColor(selectedColor);
				tab2.setTextColor(unSelectedColor);
				break;
			case 1:
				tab2.setTextColor(selectedColor);
				tab1.setTextColor(unSelectedColor);
				break;
			}
		}
		@Override
		public void onPageScrollStateChanged(int index) {
		}
	}
	
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the back text is handled; clicks on any other view do nothing.
			switch (v.getId()) {
			case R.id.back_text:
				finish();
				break;
			default:
				break;
			}
		}

	}
}
