/*
 * Base activity that runs xUtils view injection on creation and keeps each activity registered
 * with AppManager from onCreate until onDestroy, hiding the soft keyboard on the way out.
 */
package com.pribelio.ebag.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pribelio.ebag.teacher.util.AppManager;

import org.xutils.x;

/**
 * 不带侧滑返回的基类Activity
 * 子类自己在onCreate里设置界面；使用xUtils注解(@ContentView/@ViewInject/@Event)的子类在这里完成注入
 */
public class NoSwipeBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 有@ContentView时会设置布局，再注入@ViewInject的控件和@Event的事件
        x.view().inject(this);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // 隐藏软键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        AppManager.getInstance().finishActivity(this);
        super.onDestroy();
    }
}
