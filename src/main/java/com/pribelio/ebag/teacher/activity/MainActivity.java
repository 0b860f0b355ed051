/*
 * Runs the teacher home screen, where five radio buttons drive a FragmentTabHost whose own tab bar
 * is hidden. initViews must run initClass, initTextArray and initRadioButton first, because the
 * tab-building loop and the button loop read the arrays they fill. mTabHost, tabTextArray and
 * fragmentStackArray are static, so other code can reach the tab host, the tab tags and the
 * per-tab fragment stacks. onActivityResult passes results to the listener of the fragment on top
 * of the current tab. The back key first returns to tab 0, and from tab 0 it exits only on a
 * second press within two seconds.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.BaseFragmentActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.TeacherLearningCenterFragment;
import com.pribelio.ebag.teacher.activity.library.LibraryFragment;
import com.pribelio.ebag.teacher.activity.more.MoreFragment;
import com.pribelio.ebag.teacher.activity.tihai.TihaiFragment;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.fragment.ClassSpaceFragment;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.AppManager;
import com.pribelio.ebag.teacher.util.FragmentStack;
import com.pribelio.ebag.teacher.util.StorageUtil;

import java.util.ArrayList;

/**
 * 首页
 */
public class MainActivity extends BaseFragmentActivity {
    /**
     * Static so that code outside this activity can switch tabs. onDestroy clears it only while it
     * still refers to this activity's tab host.
     */
    public static FragmentTabHost mTabHost;//五个按钮切换的Fragment容器
    private RadioButton[] radioButton = null;//五个按钮
    private int[] radioButtonId = null;//五个按钮的id
    private Class[] fragmentArray = null;//五个按钮点击的Fragment
    public static String[] tabTextArray = null;//TabText
    //Fragment Back 监听处理
    public static ArrayList<FragmentStack> fragmentStackArray;
    private RadioButton radioButton0;

    /**
     * Time of the last back press on tab 0. It starts at 0, so the first press always shows the
     * toast instead of exiting.
     */
    private long mExitTime;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {

        // The second button is hidden, but its tab at index 1 is still added below and
        // setTabSelect still checks it.
        findViewById(R.id.home_rbt2).setVisibility(View.GONE);

        initClass();//初始化Class
        initTextArray();//初始化Tab的名字
        initRadioButton();//初始化RadioButton对象
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // The widget's own indicators are hidden, so the radio buttons act as the visible tab bar.
        mTabHost.getTabWidget().setVisibility(View.GONE);
        fragmentStackArray = new ArrayList<FragmentStack>();
        try {
            // Tab i, fragmentStackArray entry i and tag tabTextArray[i] stay aligned by index.
            // onBackListener relies on that tag to find a tab's root fragment.
            for (int i = 0; i < tabTextArray.length; i++) {
                TabSpec tabSpec = mTabHost.newTabSpec(tabTextArray[i]).setIndicator(new View(this));
                fragmentStackArray.add(new FragmentStack());
                // A throwaway instance is built only for the type check. If it throws, the loop
                // stops and the remaining tabs are never added.
                if (fragmentArray[i].newInstance() instanceof Fragment) {
                    mTabHost.addTab(tabSpec, fragmentArray[i], null);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        UserEntity user = StorageUtil.getInstance().getUserEntity(MainActivity.this);
        String role= user.getRole();
        for (int i = 0; i < radioButton.length; i++) {
            radioButton[i] = (RadioButton) findViewById(radioButtonId[i]);
            // For the "learner" role, the second button is relabelled with the address-book
            // string.
            if(role.equals("learner")&&i==1){
                radioButton[1].setText(mContext.getResources().getString(R.string.address_book));
            }
            radioButton[i].setOnClickListener(new mOnClickListener());
        }

        // This looks up the same view already stored in radioButton[0].
        radioButton0 = (RadioButton) findViewById(R.id.home_rbt1);

    }

    @Override
    protected void onDestroy() {
        if (mTabHost == findViewById(android.R.id.tabhost)) {
            mTabHost = null;
        }
        super.onDestroy();
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        setTabSelect(0);
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /*
    初始化Class
     */
    private void initClass() {
        fragmentArray = new Class[]{TeacherLearningCenterFragment.class, LibraryFragment.class, ClassSpaceFragment.class, TihaiFragment.class, MoreFragment.class};
    }

    /*
    初始化tabText的文字
     */
    private void initTextArray() {
        tabTextArray = new String[]{"tab1", "tab2", "tab3", "tab4", "tab5"};
    }

    /*
    初始化RadioButton的对象
     */
    private void initRadioButton() {
        radioButton = new RadioButton[5];
        radioButtonId = new int[]{R.id.home_rbt1, R.id.home_rbt2, R.id.home_rbt3, R.id.home_rbt4, R.id.home_rbt5};
    }


    /*
    按钮改变Tab
     */
    public void setTabSelect(int id) {
        // Exactly one button ends up checked. An id outside 0 to 4 unchecks all of them and leaves
        // the current tab unchanged.
        for (int i = 0; i < radioButton.length; i++) {
            if (i == id) {
                radioButton[i].setChecked(true);
                mTabHost.setCurrentTab(i);
            } else {
                radioButton[i].setChecked(false);
            }
        }
    }

    /*
    按钮点击事件
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_rbt1:
                    setTabSelect(0);
                    break;
                case R.id.home_rbt2:
                    setTabSelect(1);
                    break;
                case R.id.home_rbt3:
                    setTabSelect(2);
                    break;
                case R.id.home_rbt4:
                    setTabSelect(3);

                    break;
                case R.id.home_rbt5:
                    setTabSelect(4);
                    break;
                default:
                    break;
            }
        }
    }

    /*
    取当前Tab最上层Fragment的结果监听
     */
    private static BaseFragment.OnfragmentListener onBackListener(FragmentActivity fa) {
        BaseFragment.OnfragmentListener mListener = null;
        // If the current tab's stack is empty, the tab's root fragment is found by its tag.
        // Otherwise the top of the stack is used. Either one must be a BaseFragment for the cast
        // to work.
        if (fragmentStackArray.get(mTabHost.getCurrentTab()).getFragmentSize() == 0) {
            BaseFragment bf = (BaseFragment) fa.getSupportFragmentManager().findFragmentByTag(tabTextArray[mTabHost.getCurrentTab()]);
            mListener = bf.getFragmentListener();
        } else {
            BaseFragment bf = fragmentStackArray.get(mTabHost.getCurrentTab()).currentfragment();
            mListener = bf.getFragmentListener();
        }
        return mListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("IS COME ON=====>>" + mTabHost.getCurrentTab());
        BaseFragment.OnfragmentListener mListener = onBackListener(MainActivity.this);
        LogApi.e(TAG, requestCode + " =================" + resultCode);
        // The result reaches the fragment only when a listener exists, the result is RESULT_OK and
        // data is non-null.
        if (mListener != null && resultCode == RESULT_OK) {
            if (data != null) {
                mListener.mListener(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled (repeat count 0). For example, a press at time
        // t shows the toast and a press at t+1500 ms exits, while a press at t+2500 ms shows the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!radioButton[0].isChecked()) {
                setTabSelect(0);
            } else {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    AppManager.getInstance().AppExit(this);
                    finish();//退出
                }
            }
            // Consuming the key stops the default back handling from finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
