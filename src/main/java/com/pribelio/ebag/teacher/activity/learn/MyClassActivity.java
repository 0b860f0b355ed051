/*
 * Shows the teacher's classes as a paged, pull-to-refresh list fetched from a server, with a local
 * name filter and a menu for creating or joining a class. Each resume reloads page 1 through
 * loadData, whose Volley callback hands the reply to parse. parse appends classes to mList, copies
 * those matching mSearch into mChangeList, and calls setupListView to refresh the adapter and the
 * pull-to-load state. mList keeps every loaded class, while mChangeList holds only what the
 * adapter shows. The show helpers switch between the loading, failure and list views as requests
 * start and finish.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.myclass.ClassSpaceActivity;
import com.pribelio.ebag.teacher.adapter.learn.MyClassAdapter;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.ClazzListList;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.widget.LoadingView;
import com.pribelio.ebag.teacher.widget.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_myclass_layout)
public class MyClassActivity extends NoSwipeBaseActivity implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.listview)
    private XListView mListView;
    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;

    @ViewInject(R.id.layout_loading)
    private LinearLayout mLayoutLoading;       // 加载中布局
    @ViewInject(R.id.img_loading)
    private LoadingView mLoadingView;          // 正在加载中...
    @ViewInject(R.id.layout_load_fail)
    private ViewGroup mLoadFailLayout;         // 加载失败布局
    @ViewInject(R.id.myclass_guide)
    private LinearLayout mGuideLayout;
    private MyClassAdapter mAdapter;
    private CourseType mCourseType;
    private boolean mHasMore = false;
    /**
     * All classes loaded so far across pages, in server order; it is cleared only when page 1
     * succeeds.
     */
    private ArrayList<ClazzList> mList = new ArrayList<>();
    /**
     * Filtered subset of mList that is handed to the adapter; it is never reassigned, only cleared
     * and refilled, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ClazzList> mChangeList = new ArrayList<>();
    /**
     * Filter term applied to pages loaded later; an empty term matches every name because
     * indexOf("") returns 0.
     */
    private String mSearch = "";
    /**
     * Last page number that parse accepted; onLoadMore asks for the one after it.
     */
    private int mCurrentPage = 1;
    @ViewInject(R.id.titleBarView)
    RelativeLayout mLayoutTitle;
    private View mView;
    private PopupWindow mPopupWindow;
    private ListView mClazzOptionListView;
    @ViewInject(R.id.title_text)
    private TextView tv_itle;
    @ViewInject(R.id.tv_release)
    private TextView tv_release;
    @ViewInject(R.id.iv_add)
    ImageView iv_add;
    @ViewInject(R.id.et_myclass_seach)
    private TextView mSearchEditText;
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new MyClassAdapter(this, mChangeList); // 显示搜索结果（未搜索时为全部班级）
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        tv_release.setText("创建班级");
        tv_release.setVisibility(View.VISIBLE);
        tv_itle.setText("我的班级");
        iv_add.setImageResource(R.drawable.icon_menu);
        findViewById(R.id.guide_known).setOnClickListener(this);
        findViewById(R.id.guide_create_class).setOnClickListener(this);
        // The grade extra must be present, since getExtras() is dereferenced directly. It is only
        // forwarded to CreateClassActivity; the list request takes its grade from StorageUtil
        // instead.
        mCourseType = (CourseType) getIntent().getExtras().get("grade");
        mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter runs the search; other keys and the key-up of Enter
                // fall through untouched.
                if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // 隐藏输入键盘
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    LogApi.d(TAG, "搜索按钮点击");
                    // The match is a case-sensitive substring test over every loaded class, so "2"
                    // matches both "Class 2" and "Class 12".
                    String search = mSearchEditText.getText().toString();
                    mChangeList.clear();
                    for (ClazzList clazz : mList) {
                        if (-1 != clazz.getClassName().indexOf(search)) {
                            mChangeList.add(clazz);
                        }
                    }
                    if (mChangeList.size() > 0) {
                        mSearch = search;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mSearch = "";
                        mChangeList.addAll(mList);
                        mAdapter.notifyDataSetChanged();
                        ToastUtils.show(MyClassActivity.this, "没有该班级", Toast.LENGTH_SHORT);
                    }
                }
                // Returning false lets the Enter key continue to the text view's default handling.
                return false;
            }
        });
        // The loading view stays up until the first reply; onResume, which follows onCreate,
        // starts that request.
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a class created or joined in another activity
        // shows up. Page 1 also resets the list and the filter.
        loadData(1);
    }

    @Event(R.id.iv_add)
    private void create(View v) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        intent.putExtra("grade", mCourseType);
        startActivity(intent);
    }

    @Event(R.id.btn_title_back)
    private void back(View v) {
        finish();
    }

    @Event(R.id.btn_title_right)
    private void onMenuClick(View v) {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 手机屏幕的宽度
        // Integer math: a 1080-pixel screen gives a 270-pixel popup.
        int popupWidth = screenWidth * 1 / 4;
        // The popup and its list view are built once and reused on later taps; only the settings,
        // adapter and item listener are applied again each time.
        if (mPopupWindow == null) {
            // 引入窗口配置文件
            mView = getLayoutInflater().inflate(R.layout.popup_select_clazz, null);
            // 创建PopupWindow对象
            mPopupWindow = new PopupWindow(mView, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            mClazzOptionListView = (ListView) mView.findViewById(R.id.list_clazz_option);
        }
        mPopupWindow.setFocusable(true);
        // A background drawable is set together with setOutsideTouchable so that taps outside the
        // popup close it.
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        mPopupWindow.setBackgroundDrawable(bitmapDrawable);
        // 设置点击窗口外边窗口消失
        mPopupWindow.setOutsideTouchable(true);
        // 设置弹出窗体动画效果
        mPopupWindow.setAnimationStyle(R.style.popWindow_animation);
        // 显示在标题栏下方的右侧
        int xPos = screenWidth - popupWidth;
        // xPos shifts the popup right by the screen width minus its own, e.g. 1080 - 270 = 810,
        // which lines its right edge up with the screen's.
        mPopupWindow.showAsDropDown(mLayoutTitle, xPos, 0);
        String[] options = getResources().getStringArray(R.array.array_clazz_option);
        ArrayAdapter optionadapter = new ArrayAdapter<String>(this, R.layout.item_clazz_option, options);
        mClazzOptionListView.setAdapter(optionadapter);
        mClazzOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.dismiss();
                // Positions follow the order of array_clazz_option. Position 0 opens class
                // creation with the current grade, 1 opens joining a class, and any other position
                // only closes the popup.
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(MyClassActivity.this, CreateClassActivity.class);
                        intent.putExtra("grade", mCourseType);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent_join = new Intent(MyClassActivity.this, JionClassActivity.class);
                        startActivity(intent_join);
                    }
                }
            }
        });
    }

    /**
     * 加载列表数据
     *
     * @param page
     */
    private void loadData(final int page) {
        String grade = "";
        // If no grade entity is stored, an empty grade string is sent.
        CourseType gradeType = StorageUtil.getInstance().getGradeEntity(this);
        if (gradeType != null) {
            grade = gradeType.getKeyString();
        }
        String url = "https://www.school-portal.example/ebag-portal/services/clazz/searchMyClassDetail";
        RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();

        try {
            JSONObject object = new JSONObject();
            // The outer object carries millis and token. The paging fields travel under "body" as
            // a JSON string, not as a nested object.
            object.put("millis", System.currentTimeMillis());
            String token = StorageUtil.getInstance().getJsonToken(this);
            object.put("token", token);
            JSONObject json = new JSONObject();
            // 每页10条数据
            json.put("pageSize", "10");
            json.put("page", page + "");
            json.put("grade", grade);
            object.put("body", json.toString());
            Log.d(TAG, "request -> " + json.toString());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    parse(jsonObject, page);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("TAG", volleyError.getMessage(), volleyError);
                    // A first-page failure replaces the whole screen with the failure layout. A
                    // later-page failure keeps the list, stops the load-more footer and shows the
                    // error text.
                    if (page == 1) {
                        showLoadFailLayout();
                    } else {
                        mListView.stopLoadMore();
                        ToastUtils.showShort(MyClassActivity.this, volleyError.getMessage());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            mQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(this, "加载失败");
            }
        }
    }

    private void parse(JSONObject jsonObject, int page) {
        Log.e(TAG, jsonObject.toString());
        try {
            JSONObject root = new JSONObject(jsonObject.toString());
            String code = root.optString("code");
            String msg = root.optString("message");
            // Success means the string "200" in the reply's code field, not the HTTP status. Any
            // other code counts as a failure, and on later pages its message is shown.
            if (code.equals("200")) {
                // 加载成功
                if (page == 1) {
                    showListView();
                }
                String body = root.optString("body");
                // The raw body of each successful page is stored under key_class_list.
                ToolSharedUtil.putString(MyClassActivity.this, "key_class_list", body);
                Gson gson = new Gson();
                Type type = new TypeToken<ClazzListList>() {
                }.getType();
                ClazzListList list = gson.fromJson(body, type);
                List<ClazzList> dataList = list.getClazzList();
                // This is recorded even when the page comes back empty, so the next onLoadMore
                // asks for the page after it.
                mCurrentPage = page;
                // Page 1 replaces everything and drops the filter; later pages only append.
                if (page == 1) {
                    mList.clear();
                    mChangeList.clear();
                    mSearch = "";
                }
                if (dataList != null && dataList.size() > 0) {
                    mList.addAll(dataList);
                    // New classes join the shown list only if they contain the current filter
                    // term, so paging keeps a search active.
                    for (ClazzList clazz : dataList) {
                        if (-1 != clazz.getClassName().indexOf(mSearch)) {
                            mChangeList.add(clazz);
                        }
                    }
                }
                // If the first page brings no classes, both the empty text and the creation guide
                // are shown.
                if (mChangeList.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mGuideLayout.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mGuideLayout.setVisibility(View.GONE);
                }

                // A full page means more may follow: 10 items enable pull-to-load and 7 disable
                // it. If the last page is exactly full, the next request returns nothing and turns
                // it off.
                if (dataList != null && dataList.size() >= 10) {
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }
                setupListView();
            } else {
                // 加载失败
                if (page == 1) {
                    showLoadFailLayout();
                } else {
                    ToastUtils.showShort(this, msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(this, "加载失败");
            }
        }
    }

    private void showLoading() {
        mListView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoadFailLayout() {
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新数据
     */
    @SuppressLint("SimpleDateFormat")
    protected void setupListView() {
        // Called after each successful parse. It refreshes the rows, sets whether the footer can
        // load more, stamps the refresh time, and ends both the refresh and load-more indicators.
        mAdapter.notifyDataSetChanged();

        if (mHasMore) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }
        mListView.setVisibility(View.VISIBLE);

        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private void showListView() {
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // A pull-down refresh hides the list behind the loading view until page 1 returns.
        showLoading();
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // A failed request leaves mCurrentPage unchanged, so the next pull asks for the same page
        // again.
        loadData(mCurrentPage + 1);
    }

    @Override
    public void onClick(View v) {
        // Both guide buttons only hide the guide; the create button does not open class creation
        // from here.
        switch (v.getId()) {
            case R.id.guide_create_class:
            case R.id.guide_known:
                mGuideLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ClassSpaceActivity.class);
        // position is reduced by one (the list header) before indexing the shown list, so position 1
        // opens the first class shown.
        intent.putExtra("id", mChangeList.get(position - 1).getId());
        startActivity(intent);
    }
}
