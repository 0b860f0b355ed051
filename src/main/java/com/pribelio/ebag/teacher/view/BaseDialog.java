/*
 * Base for the app's dialogs: it applies style, window animation and non-cancelable mode, sizes
 * the window from dp values, and serves as the IExchangeListener for requests started on
 * exchangeBase. For each exchange, beforeThreadRun shows a shared waiting dialog when flag is set
 * and onParseDataRun logs the raw reply. onAfterUIRun then closes the waiting dialog once
 * exchangeBase reports no open connections and shows a toast when the state is -1. dismiss runs
 * the subclass's clearData before closing.
 */
package com.pribelio.ebag.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBase;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.http.IExchangeListener;
import com.pribelio.ebag.teacher.util.ToastUtils;

public abstract class BaseDialog extends Dialog implements IExchangeListener {

	private Object resultObj;
	private Context mContext;
	/**
	 * 操作标识
	 */
	private int operateCode = -1;

	/**
	 * 是否加载对话框
	 */
	private boolean flag = true;
	/**
	 * Public so subclasses can start requests on it, passing themselves as the listener.
	 */
	public ExchangeBase exchangeBase;

	public boolean isDialogIsShow() {
		return flag;
	}

	public void setDialogIsShow(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Only this constructor runs init, so dialogs built with the cancelable constructor keep the
	 * default cancel and animation settings.
	 */
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
		exchangeBase = new ExchangeBase();
	}

	protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		exchangeBase = new ExchangeBase();
	}

	@Override
	public void beforeThreadRun() {
		// With flag false the exchange runs without the waiting dialog.
		if (flag) {
			DialogTools.showWaittingDialog(mContext);
		}
	}

	@Override
	public void onParseDataRun(ExchangeBean exchangebean) {
		if (exchangebean != null) {
			if (null!=exchangebean.callBackContent) {
				Log.e("接口返回值：",exchangebean.callBackContent.toString());
			}
		}

	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {

		if (flag) {
			if (DialogTools.mWaittingDialog != null) {
				if (DialogTools.mWaittingDialog.isShowing()) {
					// The waiting dialog is shared, so it stays open while getConnectCount is
					// above zero.
					if (exchangeBase.getConnectCount() == 0) {
						DialogTools.closeWaittingDialog();
					}
				}
			}
		}
		// The failure toast for state -1 is shown whether or not the waiting dialog was used.
		if (exchangebean.getState().equals("-1")) {
			ToastUtils.showLong(mContext, "连接服务器失败");
		}
	}


	public BaseDialog(Context context) {
		// Goes through the two-argument constructor, so init runs with the BaseDialog style.
		this(context, R.style.BaseDialog);
		mContext = context;
		exchangeBase = new ExchangeBase();
	}

	private void init() {
		setCancelable(false);
		getWindow().setWindowAnimations(R.style.DialogAnimation);
	}

	protected float getDensity() {
		Resources resources = CloudBagApplication.getInstance().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}

	protected void setSizeParam(int layout, int width, int height) {
		Window dialogWindow = getWindow();
		// Installing the layout on the window here lets subclasses that call this in their
		// constructor skip setContentView.
		dialogWindow.setContentView(layout);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		float density = getDensity();
		// width and height are in dp, e.g. 300 at density 2.0 gives 600 px.
		lp.width = (int) (width * density);
		lp.height = (int) (height * density);
		lp.gravity = Gravity.CENTER;

		dialogWindow.setAttributes(lp);
	}

	/**
	 * 获取操作标记
	 *
	 */
	public int getOperateCode() {
		return operateCode;
	}

	/**
	 * 设置操作标记
	 *
	 */
	public BaseDialog setOperateCode(int operateCode) {
		this.operateCode = operateCode;
		return this;
	}

	@Override
	public void dismiss() {
		// clearData runs before the window closes, on every dismiss path of the subclasses.
		clearData();
		super.dismiss();
	}

	/**
	 * 清理数据
	 */
	public abstract void clearData();


	public Object getResultObj() {
		return resultObj;
	}

	public void setResultObj(Object resultObj) {
		this.resultObj = resultObj;
	}

}
