/*
 * Base screen class that gives each subclass a shared lifecycle, title bar handling and network
 * callbacks. onCreate inflates the subclass layout and finds the optional title bar, back button
 * and title text. It then registers the activity with AppManager and creates an ExchangeBase.
 * After that it calls initViews, bindEvents and initDatas in that order, and applies the status
 * bar tint last. As the IExchangeListener, it shows a waiting dialog before a request, logs the
 * parsed response, and closes the dialog when the request finishes. onPause stops the
 * ExchangeBase, and onDestroy hides the keyboard and unregisters from AppManager.
 */
package com.pribelio.ebag.teacher;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import net.tsz.afinal.FinalActivity;

/**
 * BaseActivity
 */
public abstract class BaseActivity extends FinalActivity implements IExchangeListener {
    protected final String TAG = getClass().getSimpleName();
    protected Activity mContext;
    /**
     * TitleBar的id
     */
    protected RelativeLayout titleBarView;
    /**
     * TitleBar的标题ID
     */
    protected TextView title_text;
    /**
     * TitleBar的返回键的id
     */
    private TextView back_text;
    /**
     * 联网请求的异步服务
     */
    public ExchangeBase exchangeBase;
    private CloudBagApplication mApplication = null;
    private SystemBarTintManager tintManager;
    /**
     * Default true; controls both showing the waiting dialog in beforeThreadRun and closing it in
     * onAfterUIRun, so setDialogIsShow(false) runs requests silently.
     */
    private boolean flag = true;

    public boolean isDialogIsShow() {
        return flag;
    }

    public void setDialogIsShow(boolean flag) {
        this.flag = flag;
    }

    /**
     * 子类必须实现，放置界面控件
     */
    protected abstract int getInflateLayoutId();

    /**
     * 初始化界面
     */
    protected abstract void initViews();

    /**
     * 初始化监听器(绑定监听事件)
     */
    protected abstract void bindEvents();

    /**
     * 初始化数据
     */
    protected abstract void initDatas();

    /**
     * 如果当前界面顶部有Title(TitleView)，则为沉浸式
     * 
     * @return 是否是沉浸式
     */
    protected abstract boolean setImmersionType();

    @Override
    public void beforeThreadRun() {
        if (flag) {
            DialogTools.showWaittingDialog(this);
        }
    }

    @Override
    public void onParseDataRun(ExchangeBean exchangeBean) {
        // Both the bean and its callBackContent may be null here; either case skips the log.
        if (exchangeBean != null && exchangeBean.callBackContent != null) {
            Log.e("接口返回值：", exchangeBean.callBackContent.toString());
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        if (flag && DialogTools.mWaittingDialog != null && DialogTools.mWaittingDialog.isShowing()) {
            // The dialog closes only when getConnectCount() reports zero, so with overlapping
            // requests it stays up until the last one ends.
            if (exchangeBase.getConnectCount() == 0) {
                DialogTools.closeWaittingDialog();
            }
        }
        // Only state "-1" produces the connection failure toast; any other state shows nothing
        // here.
        if (exchangeBean.getState().equals("-1")) {
            ToastUtils.showLong(this, "连接服务器失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        final int layoutResID = getInflateLayoutId();
        // A non-positive id finishes the activity before setContentView, so no init hook runs and
        // the activity is never registered with AppManager.
        if (layoutResID <= 0) {
            finish();
            return;
        }
        setContentView(layoutResID);
        /**
         * 获取页面顶部的titlebar
         */
        this.titleBarView = (RelativeLayout) findViewById(R.id.titleBarView);
        // The title bar is optional; layouts without R.id.titleBarView skip the background and,
        // later, the status bar padding.
        if (titleBarView != null)
            this.titleBarView.setBackgroundResource(R.color.title_bg);
        this.back_text = (TextView) findViewById(R.id.back_text);
        if (back_text != null) {
            back_text.setOnClickListener(new mOnClickListener());
        }
        // Not null-checked: setTitle needs the layout to contain R.id.title_text.
        this.title_text = (TextView) findViewById(R.id.title_text);
        // The cast requires the application class to be CloudBagApplication.
        mApplication = (CloudBagApplication) getApplicationContext();
        // Paired with finishActivity in onDestroy.
        AppManager.getInstance().addActivity(this);
        // Created before the init hooks so subclasses can start requests from initDatas.
        exchangeBase = new ExchangeBase();
        /** 初始化控件 */
        initViews();
        /** 初始化事件 */
        bindEvents();
        /** 初始化数据 */
        initDatas();
        // Runs after the hooks, so setImmersionType and getStatusBarTintColor overrides can rely
        // on state that the hooks set up.
        setTranslucentStatus(getStatusBarTintColor());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through this helper first; the result of normal dispatch is returned
        // unchanged.
        DisplayUtil.hideInputWhenTouchOthers(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void setTitle(String title) {
        title_text.setText(title);
    };

    /**
     * 获取状态栏颜色(不需要修改状态栏颜色.或者Activity需要和父类设置一样的颜色，在子Activity复写该方法即可)
     */
    protected int getStatusBarTintColor() {
        return R.color.title_bg;
    }

    /** 设置状态栏颜色 */
    protected void setTranslucentStatus(int statusBarTintColor) {
        // Tinting needs API 19 or higher; older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setImmersionType()) {// 如果当前界面顶部有Title(TitleView)，则为沉浸式
                // The translucent flag and tint manager are set up once; later calls only change
                // the tint colour and reapply the margin.
                if (tintManager == null) {
                    TranslucentStatusUtil.setTranslucentStatus(mContext, true);
                    tintManager = new SystemBarTintManager(this);
                }
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(statusBarTintColor);
                setTitleBarViewPadding();
            }
        }
    }

    /**
     * 给titleBarView设置与状态栏等高的上边距
     */
    private void setTitleBarViewPadding() {
        if (titleBarView != null) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(mContext);
            // A reported height of zero leaves the layout untouched.
            if (statusBarHeight != 0) {
                // The cast throws unless titleBarView's parent is a LinearLayout. The top margin
                // becomes the status bar height, e.g. 24dp status bar gives a 24dp top margin. The
                // other margins are kept.
                LinearLayout.LayoutParams titleBarParams = (LinearLayout.LayoutParams) titleBarView.getLayoutParams();
                titleBarParams.setMargins(titleBarParams.leftMargin, statusBarHeight, titleBarParams.rightMargin, titleBarParams.bottomMargin);
                titleBarView.setLayoutParams(titleBarParams);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogApi.d(TAG, "BaseActivity-->onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogApi.d(TAG, "BaseActivity-->onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Requests are stopped whenever the screen leaves the foreground, not only on destroy.
        exchangeBase.stop();
    };

    @Override
    protected void onStop() {
        super.onStop();
        LogApi.d(TAG, "BaseActivity-->onStop()");
    }

    @Override
    protected void onDestroy() {

        LogApi.d(TAG, "BaseActivity-->onDestroy()");
        // peekDecorView returns null when no window decor was created, so the keyboard hide is
        // skipped then.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Unregisters before super.onDestroy finishes tearing down the activity.
        AppManager.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With nothing focused there is no window token to use, so the keyboard step is skipped.
        if (getCurrentFocus() != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.finish();
    }

    public CloudBagApplication getBteApplication() {
        return mApplication;
    }

    /**
     * Toast long msg.
     * 
     * @param msgId
     *            the msg id
     */
    protected void showToast(int msgId) {
        // Ids of zero or below are ignored rather than looked up.
        if (msgId > 0) {
            String msg = mContext.getString(msgId);
            showToast(msg);
        }
    }

    /**
     * Toast long msg.
     * 
     * @param msg
     *            the msg
     */
    protected void showToast(String msg) {
        if (msg != null) {
            ToastUtils.showLong(mContext, msg);
        }
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the back button is handled; any other view id falls through to the default and
            // does nothing.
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
