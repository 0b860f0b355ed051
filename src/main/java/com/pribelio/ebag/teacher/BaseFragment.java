/*
 * Abstract base for the app's fragments: it inflates a subclass's layout once, colours the
 * optional title bar and acts as the listener for network exchanges. onCreateView inflates the
 * layout id captured in the constructor, then calls initViews, initDatas and bindEvents in that
 * order, but only the first time; later calls reuse the cached view. The exchange callbacks share
 * the flag field: beforeThreadRun shows the waiting dialog, and onAfterUIRun closes it once the
 * ExchangeBase made in onCreateView reports no open connections. Subclasses opt into status-bar
 * padding by overriding setImmersionType.
 */
package com.pribelio.ebag.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.http.ExchangeBase;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.http.IExchangeListener;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

public abstract class BaseFragment extends Fragment implements IExchangeListener {
	/**
	 * Only stored and returned by its accessors in this class.
	 */
	protected String fragmentTag;
	/**
	 * Set from getActivity() in onCreateView, so it is null until the view is first created; the
	 * dialog and toast calls use it.
	 */
	protected Activity mContext;
	protected View mView;
	/**
	 * Callback supplied by the host through setFragmentListener; this class only stores it.
	 */
	private OnfragmentListener mListener;
	protected LayoutInflater mInflater;
	private TextView common_title;
	/** 是否需要返回按钮 */
	protected boolean isNeedBack = true;
	/**
	 * Looked up by R.id.title_rl and null when the layout has no such view, so every use checks it
	 * first.
	 */
	protected RelativeLayout titleBarView;
	/*** 数据交换类,子类都要实例化一个对象 */
	public ExchangeBase exchangeBase;
	/** Dialog是否显示 */
	private boolean flag = true;

	public boolean isDialogIsShow() {
		return flag;
	}

	/**
	 * 当需要自己控制Dialog的显示与隐藏时，请设置此值，在写数据访问时候，请在回调方法里处理逻辑。
	 * 
	 * @param flag
	 */
	public void setDialogIsShow(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Filled in the constructor from getLayoutId(), before any subclass field initializer has run,
	 * so implementations must return a value that does not depend on their own fields.
	 */
	private int mLayoutId;

	@Override
	public void beforeThreadRun() {
		// The close in onAfterUIRun is gated by the same flag, so if it changes between the two
		// calls, closing the dialog is left to the subclass.
		if (flag) {
			DialogTools.showWaittingDialog(mContext);
		}
	}

	@Override
	public void onParseDataRun(ExchangeBean exchangebean) {
		// Only logs the response content; a null bean or null content is skipped, and nothing is
		// parsed here.
		if (exchangebean != null && exchangebean.callBackContent != null) {
			Log.e("接口返回值：", exchangebean.callBackContent.toString());
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		if (flag) {
			// The dialog is static state in DialogTools. It is closed only when this fragment's
			// ExchangeBase reports a connect count of 0, so it stays up while other requests on
			// that exchange are still running.
			if (DialogTools.mWaittingDialog != null
					&& DialogTools.mWaittingDialog.isShowing()
					&& exchangeBase.getConnectCount() == 0) {
				DialogTools.closeWaittingDialog();
			}
		}

		// 如果连接断开则提示
		if (exchangebean.getState().equals("-1")) {
			ToastUtils.showLong(mContext, "连接服务器失败");
		}

	}

	protected BaseFragment() {
		// Runs during construction, so getLayoutId must return a resource id that is usable before
		// the subclass is fully built.
		mLayoutId = getLayoutId();
	}

	/**
	 * fragment获得布局资源ID
	 * 
	 * @return
	 */
	protected abstract int getLayoutId();

	/***
	 * fragment 初始化并创建View
	 * 
	 * @param view
	 */
	protected abstract void initViews(View view);

	/**
	 * fragment初始化数据
	 */
	protected abstract void initDatas();

	/**
	 * fragment设置事件集
	 */
	protected abstract void bindEvents();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/***
	 * 在当前Fragment加入监听
	 * 
	 * @param listener
	 *            OnfragmentListener 接口
	 */
	public void setFragmentListener(OnfragmentListener listener) {
		this.mListener = listener;
	}

	/***
	 * 获得当前Fragment的监听
	 * 
	 * @return OnfragmentListener 接口
	 */
	public OnfragmentListener getFragmentListener() {
		return this.mListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Refreshed on every call, so it follows the activity the fragment is currently attached
		// to.
		mContext = this.getActivity();
		// 初始化数据交换类对象
		exchangeBase = new ExchangeBase();
		// Inflation and the init hooks run once per fragment instance. Their order lets initDatas
		// use the views found by initViews and bindEvents work on loaded data.
		if (mView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			mView = inflater.inflate(mLayoutId, container, false);
			titleBarView = (RelativeLayout) mView.findViewById(R.id.title_rl);
			if(titleBarView != null){
				titleBarView.setBackgroundResource(R.color.title_bg);
			}
			common_title = (TextView) mView.findViewById(R.id.common_title_text);
			initViews(mView);
			initDatas();
			bindEvents();
			// Applied last, after the subclass has set up its views.
			setTitleBarViewPadding();
		} else {
			// A cached view can still hold its parent from an earlier creation. It is detached
			// first because a view that already has a parent cannot be added to another container.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}

	/**
	 * 设置当前页面的title
	 * @param title
	 */
	protected void setTitle(String title){
		if(common_title != null){
			common_title.setText(title);
		}
	}
	
	public String getFragmentTag() {
		return fragmentTag;
	}

	public void setFragmentTag(String fragmentTag) {
		this.fragmentTag = fragmentTag;
	}

	public boolean isNeedBack() {
		return isNeedBack;
	}

	public void setIsNeedBack(boolean isNeedBack) {
		this.isNeedBack = isNeedBack;
	}

	/**
	 * 设置是否沉浸式
	 * @return
	 */
	protected boolean setImmersionType(){
		// Off by default, so setTitleBarViewPadding changes nothing unless a subclass returns
		// true.
		return false;
	}
	/**
	 * 获取Fragment 视图
	 * @return
	 */
	public View getCurrentView() {
		return mView;
	}

	/**
	 * 设置该Fragment的参数
	 * @param layoutParams
	 */
	public void setCurrentViewPararms(FrameLayout.LayoutParams layoutParams){
		if(mView != null){
			mView.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * 获取当前页面参数
	 * @return FrameLayout.LayoutParams
	 */
	public FrameLayout.LayoutParams getCurrentViewParams() {
		// Returns null before the view exists; otherwise the cast requires the view's params to be
		// FrameLayout params.
		return mView == null ? null : (FrameLayout.LayoutParams) mView.getLayoutParams();
	}

	
	/***
	 * 监听接口
	 */
	public interface OnfragmentListener {
		void mListener(Object... vals);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 暂时没用
	}
	
	/**
	 * 设置view.padding大小
	 */
	private void setTitleBarViewPadding(){
		// Padding is added only when all three hold: the subclass enables immersion, the device
		// runs API 19 (KitKat) or later, and the layout has a title bar.
		if(setImmersionType() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && titleBarView != null){
			int  height = DisplayUtil.getStatusBarHeight(mContext);
			if(height != 0){
				// The title bar's parent must be a LinearLayout or this cast fails. The top margin
				// becomes the status bar height, and the other margins are kept. A
				// height of 0 leaves the layout unchanged.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleBarView.getLayoutParams();
				lp.setMargins(lp.leftMargin, height, lp.rightMargin, lp.bottomMargin);
				titleBarView.setLayoutParams(lp);
			}
		}
	}
	
}
