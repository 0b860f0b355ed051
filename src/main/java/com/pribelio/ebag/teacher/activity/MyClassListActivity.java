/*
 * Shows a paged list of the signed-in teacher's classes and acts on the class the user taps.
 * onCreate shows the loading screen and calls loadData(1), which POSTs through the Volley queue;
 * parse(response, page) fills mClazzList and setupListView redraws it. The adapter holds that same
 * list, so filling it and then calling notifyDataSetChanged is enough to redraw. Pull-to-refresh
 * reloads page 1, and load-more asks for mCurrentPage + 1, ten classes per page. A tap saves the
 * class and closes when the "space" extra is non-empty; otherwise a "class_id" extra other than -1
 * leads to a confirm dialog and a publish request; otherwise the class is returned to the caller
 * with result code 260.
 */
package com.pribelio.ebag.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.ClazzListList;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.LoadingView;
import com.pribelio.ebag.teacher.widget.MaterialDialog;
import com.pribelio.ebag.teacher.widget.XListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description :选择班级界面
 */
public class MyClassListActivity extends NoSwipeBaseActivity implements XListView.IXListViewListener {

    /**
     * Log tag for the request and response logs in this activity.
     */
    private String TAG = MyClassListActivity.class.getSimpleName();

    private XListView mMyClassListView;
    private MyClassListAdapter mAdapter;
    /**
     * The adapter holds this exact list instance, so it must be changed in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ClazzList> mClazzList = new ArrayList<>();

    /**
     * Set by parse when the last page held at least 10 classes; setupListView uses it to turn the
     * list's pull-to-load-more on or off.
     */
    private boolean mHasMore = false;
    /**
     * The page number of the last successful response; onLoadMore requests the page after it.
     */
    private int mCurrentPage = 1;
    private ViewGroup mLoadFailLayout;
    private LoadingView mLoadingView;
    private LinearLayout mLayoutLoading;
    private TextView mEmptyView;
    //试卷ID
    private int mExamPaperId;
    /**
     * When non-empty, a tap only stores the class and closes; this check runs before the exam
     * paper check.
     */
    private String mSpace_tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class_list);

        // -1 is the default when the extra is absent, and it selects the return-a-result branch on
        // tap.
        mExamPaperId = getIntent().getIntExtra("class_id", -1);
        mSpace_tag = getIntent().getStringExtra("space");

        mMyClassListView = (XListView) findViewById(R.id.listview_my_class);
        mLoadFailLayout = (ViewGroup) findViewById(R.id.layout_load_fail);
        mLoadingView = (LoadingView) findViewById(R.id.img_loading);
        mLayoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        mEmptyView = (TextView) findViewById(R.id.tv_empty);

        // The adapter is given mClazzList itself, not a copy, which is why parse can update the
        // rows just by changing this list.
        mAdapter = new MyClassListAdapter(this, mClazzList);
        mMyClassListView.setAdapter(mAdapter);
        // Makes this activity receive the list's onRefresh and onLoadMore callbacks.
        mMyClassListView.setXListViewListener(this);
        mMyClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header, so data items start at position - 1
                if (position > 0 && position - 1 < mClazzList.size()) {
                    // Tap handling has three modes checked in order: the space tag first, then the
                    // exam paper id, and otherwise returning the class to the caller.
                    if(!TextUtils.isEmpty(mSpace_tag)) {
                        // The chosen class is saved through StorageUtil and the activity finishes
                        // without setting a result.
                        StorageUtil.getInstance().saveClassEntity(MyClassListActivity.this,mClazzList.get(position - 1));
                        finish();
                    } else
                    if (mExamPaperId != -1) {
                        // classId and the name are read now, because the dialog's click handler
                        // runs later and needs a final local.
                        final int classId = mClazzList.get(position - 1).getId();
                        String ClassName = mClazzList.get(position - 1).getClassName();
                        final MaterialDialog choiceDialog = new MaterialDialog(MyClassListActivity.this);
                        choiceDialog.setMessage("是否发布试卷到" + ClassName);
                        choiceDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                choiceDialog.dismiss();
                                // The dialog is closed first; the activity stays open until
                                // parse(JSONObject) handles the reply.
                                releaseHomework(classId,mExamPaperId);
                            }
                        });
                        choiceDialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                choiceDialog.dismiss();
                            }
                        });
                        choiceDialog.show();
                    } else {
                        Intent intent = new Intent();
                        // The cast selects the Serializable overload of putExtra, so the caller
                        // can read the class back with getSerializableExtra.
                        intent.putExtra("class", ((Serializable) mClazzList.get(position-1)));
                        // 260 is the result code the calling screen must check for.
                        setResult(260, intent);
                        finish();
                    }
                }
            }
        });

        // The full-screen spinner hides the list until the first page either succeeds or fails.
        showLoading();
        loadData(1);
    }

    //发布试卷
    private void releaseHomework(final int classId, final int examPaperId) {
        try {
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            // The request envelope holds millis, the stored token and body; the server reads the
            // real fields from body.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject body = new JSONObject();
            body.put("classId",classId);
            body.put("examPaperId",examPaperId);
            // body is stored as its JSON text, so the server receives classId and examPaperId as a
            // string field, not as a nested object.
            jsonObject.put("body",body.toString());
            Log.d(TAG, " request -> " + body.toString());
            JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/exam/assignExamPaper", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The one-argument parse overload handles publish replies, and the
                    // two-argument overload handles list pages.
                    parse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    // On a network error the activity stays open, so the user can tap a class
                    // again.
                    ToastUtils.showShort(MyClassListActivity.this, error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(this, "加载失败");
        }
    }

    /**
     * A code of "200" means success; both branches call finish, so the screen closes whether or
     * not publishing worked, and a failure toast adds the server's message.
     */
    private void parse(JSONObject response) {
        LogApi.d("exam publish->", response.toString());
        String code = response.optString("code");
        String message = response.optString("message");
        if ("200".equals(code)) {
            ToastUtils.show(MyClassListActivity.this, "发布成功", Toast.LENGTH_SHORT);
            finish();
        } else  {
            ToastUtils.show(MyClassListActivity.this, "发布失败" + message, Toast.LENGTH_SHORT);
            LogApi.d("exam publish->", message);
            finish();
        }

    }

    /**
     * Requests one page of 10 classes, filtered by the stored grade key, or by an empty string
     * when no grade is saved.
     */
    private void loadData(final int page) {
        CourseType gradeEntity = StorageUtil.getInstance().getGradeEntity(this);
        String grade = gradeEntity != null ? gradeEntity.getKeyString() : "";
        try {
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObject.put("millis", System.currentTimeMillis());
            JSONObject object = new JSONObject();
            object.put("pageSize", 10);
            object.put("page", page);
            object.put("grade", grade);
            jsonObject.put("body", object.toString());

            JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/clazz/searchMyClassList", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "response: " + response.toString());
                    // page is captured as final, so the callbacks know whether this was the first
                    // page or a load-more.
                    parse(response, page);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    // A failed first page replaces the whole screen with the failure layout; a
                    // failed later page keeps the rows already shown, stops the load-more footer
                    // and shows a toast.
                    if (page == 1) {
                        showLoadFailLayout();
                    } else {
                        mMyClassListView.stopLoadMore();
                        ToastUtils.showShort(MyClassListActivity.this, error.getMessage());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON building errors follow the same first-page versus later-page split.
            if (page == 1) {
                showLoadFailLayout();
            } else {
                ToastUtils.showShort(this, "加载失败");
            }
        }
    }

    private void parse(JSONObject response, int page) {
        Log.d(TAG, "loadData response: " + response);
        String code = response.optString("code");
        String message = response.optString("message");
        // optString returns "" when code is missing, so this comparison cannot throw and a missing
        // code counts as a failure.
        if (code.equals("200")){
            if (page == 1)
                showListView();
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<ClazzListList>() {}.getType();
            // Gson returns null for an empty body string, so every use of mClazzListList below
            // checks it for null first.
            ClazzListList mClazzListList = gson.fromJson(body, type);
            // mCurrentPage is updated only on success, so a failed load-more retries the same page
            // next time.
            mCurrentPage = page;
            if (page == 1) {
                // Page 1 clears the list, so a refresh replaces the rows instead of adding
                // duplicates.
                mClazzList.clear();
            }
            if(mClazzListList!=null&&mClazzListList.getClazzList() != null
                    &&mClazzListList.getClazzList().size() > 0) {
                mClazzList.addAll(mClazzListList.getClazzList());
            }
            // The empty view depends on the total accumulated list, not on this page alone.
            if (mClazzList.size() == 0){
                mEmptyView.setVisibility(View.VISIBLE);
            }else {
                mEmptyView.setVisibility(View.GONE);
            }
            // For example, page 1 returning 10 classes sets mHasMore, and scrolling then loads
            // page 2; page 2 returning 7 clears it and turns the footer off. If the total is an
            // exact multiple of 10, one extra request returns an empty page.
            if (mClazzListList != null && mClazzListList.getClazzList() != null
                    && mClazzListList.getClazzList().size() >= 10) {
                mHasMore = true;
            } else {
                mHasMore = false;
            }
            setupListView();
        } else {
            if (page == 1){
                showLoadFailLayout();
            }else {
                mMyClassListView.stopLoadMore();
                ToastUtils.showShort(this, message);
            }
        }

    }

    /**
     * Hides the list, the failure layout and the empty text while the spinner shows.
     */
    private void showLoading() {
        mMyClassListView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }
    /**
     * The failure layout takes the whole screen; every other state view is hidden.
     */
    private void showLoadFailLayout() {
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mMyClassListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SimpleDateFormat")
    protected void setupListView() {
        mAdapter.notifyDataSetChanged();
        if (mHasMore) {
            mMyClassListView.setPullLoadEnable(true);
        } else {
            mMyClassListView.setPullLoadEnable(false);
        }
        mMyClassListView.setVisibility(View.VISIBLE);
        mMyClassListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mMyClassListView.stopRefresh();
        mMyClassListView.stopLoadMore();
    }

    /**
     * Leaves the empty text alone; parse sets it right after this from the list size.
     */
    private void showListView() {
        mLoadFailLayout.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mMyClassListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        showLoading();
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last successful one; parse adds its rows to the end because
        // page is greater than 1.
        loadData(mCurrentPage + 1);
    }

    /**
     * Draws one row per class, showing the class name, from the list reference it was given.
     */
    class MyClassListAdapter extends BaseAdapter {

        private Context mContext;
        private List<ClazzList> mList;

        public MyClassListAdapter(Context context, List<ClazzList> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, because the items have no stable id in this adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once, and recycled rows reuse the cached ViewHolder to avoid
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                // With a null parent, the row's root layout parameters from XML are not applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_class, null);
                holder.mTvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ClazzList classEntity = mList.get(position);
            if (classEntity != null) {
                String className = classEntity.getClassName();

                if(!TextUtils.isEmpty(className)) {
                    holder.mTvClassName.setText(className);
                } else {
                    // Clears the text so a recycled row does not keep the previous class's name.
                    holder.mTvClassName.setText("");
                }
            }
            return convertView;
        }
        //重新设置数据列表
        public void setList(List<ClazzList> list) {
            // After this call the adapter no longer shares mClazzList, and notifyDataSetChanged is
            // still needed to redraw.
            this.mList = list;
        }

        /**
         * Caches the row's name TextView; it is stored as the view's tag.
         */
        class ViewHolder {
            TextView mTvClassName;
        }
    }

}
