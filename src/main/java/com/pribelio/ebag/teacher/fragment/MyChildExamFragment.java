/*
 * Lists one child's exam papers for one subject, paging through them with a pull-to-refresh header
 * and footer. Each load posts a JSON envelope with fixed filter values plus the child's id, the
 * subject and the page. refreshState records which gesture started the load, so that parse and the
 * error listener finish the matching animation. parse appends each page to mList and shows the
 * unfinished count from the response. The inner adapter renders the same mList, showing each item
 * as unfinished, finished and ungraded, or finished and graded. Tapping an item opens
 * HomeworkTypeActivity or WorkpaperActivity, passing the item, a "parent" role, the student id and
 * the subject.
 */
package com.pribelio.ebag.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.HomeworkTypeActivity;
import com.pribelio.ebag.teacher.activity.learn.WorkpaperActivity;
import com.pribelio.ebag.teacher.bean.Child;
import com.pribelio.ebag.teacher.bean.ExamPaperVo;
import com.pribelio.ebag.teacher.bean.StudentExam;
import com.pribelio.ebag.teacher.bean.StudentExamList;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.util.StorageUtil;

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
 * 试卷管理界面(type区分)
 */
public class MyChildExamFragment extends Fragment {
    private String TAG = MyChildExamFragment.class.getSimpleName();
    /**
     * view
     */
    private ListView mListView;
    /**
     * 刷新view
     */
    private PullToRefreshView pullRefresh;
    /**
     * 页码
     */
    private int mPage;
    /**
     * 数据集合
     */
    private List<StudentExam> mList = new ArrayList<StudentExam>();
    /**
     * 适配器
     */
    private MyChildExamAdapter mAdapter;
    /**
     * Read from the "type" argument, sent as "subjectType", and forwarded as "type" in both item
     * intents.
     */
    private String mType;
    /**
     * 刷新状态(默认是下拉刷新)
     */
    private int refreshState = 1;
    /**
     * 小孩实体类
     */
    private Child mChild;
    /**
     * 小孩唯一ID
     */
    private String mStudentId;
    /**
     * 显示当期学期未完成作业,LinearLayout
     */
    private LinearLayout mLayoutSum;
    /**
     * 显示当期学期未完成作业,TextView
     */
    private TextView mTvUnfinishedSum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_exam, container, false);
        // 显示当期学期未完成作业
        mTvUnfinishedSum = (TextView) view.findViewById(R.id.tv_unfinished_sum);
        mLayoutSum = (LinearLayout) view.findViewById(R.id.layout_sum);
        // View
        mListView = (ListView) view.findViewById(R.id.listView);
        pullRefresh = (PullToRefreshView) view.findViewById(R.id.pullRefresh);
        // The footer stays hidden at first and is hidden again after each footer load finishes,
        // success or failure.
        pullRefresh.mFooterView.setVisibility(View.GONE);
        /**
         * 获取参数
         */
        Bundle bundle = getArguments();
        /**
         * 关键标识符
         */
        mType = bundle.getString("type");
        // The child is optional; without one, mStudentId stays null and the request is built
        // without a usable student id.
        mChild = (Child) bundle.getSerializable("child");
        if (mChild != null) {
            mStudentId = mChild.id;
        }
        // init must run before initData so the header and footer listeners are attached before the
        // first load.
        init();
        initData();
        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        // Pulling the header resets paging to page 1 and marks the load as a header refresh so its
        // animation is ended later.
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                /**
                 * 重置当前页
                 */
                mPage = 1;
                /**
                 * 1.下拉刷新
                 */
                refreshState = 1;
                loadData(1);
            }
        });

        // The footer does not change mPage itself; parse updates it only after the next page
        // arrives.
        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                /**
                 * 2.上拉加载
                 */
                refreshState = 2;
                // For example, with mPage at 2 this requests page 3.
                loadData(mPage + 1);
            }

        });
    }

    private void initData() {

        // refreshState still holds its default of 1 here, so the first load ends with
        // onHeaderRefreshComplete.
        loadData(1);
    }
    
    /**
     * 1.请求数据
     * 
     * @param page 页码
     */
    private void loadData(final int page) {
        // "type", "completion" and "isCorrect" are sent as fixed strings; only "studentId",
        // "subjectType" and "page" change between calls. "body" holds the inner object serialized
        // as a string.
        try {
            String url = "https://www.portal.example/ebag-portal/services/exam/getStudentExamPaperList";
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            
            JSONObject json = new JSONObject();
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
            
            JSONObject object = new JSONObject();
            object.put("type", "2");
            object.put("completion", "0");
            object.put("isCorrect", "0");
            object.put("studentId", mStudentId);
            object.put("subjectType", mType);
            object.put("pageSize", "10");
            object.put("page", String.valueOf(page));
            json.put("body", object.toString());
            
            Log.d(TAG, "MyChildExamFragment request: " + object.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {                    
                        @Override
                        public void onResponse(JSONObject response) {
                            // page is captured from the call, so parse receives the page this
                            // response belongs to even if another load has started.
                            parse(page,response);
                        }
                    }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only ends the running animation and logs the error; the list
                    // stays as it was and no message is shown.
                    if (refreshState == 1) {
                        pullRefresh.onHeaderRefreshComplete();
                    } else if (refreshState == 2) {
                        pullRefresh.onFooterRefreshComplete();
                        pullRefresh.mFooterView.setVisibility(View.GONE);
                    }
                    Log.e("TAG", error.getMessage(), error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Accept", "application/json");
                    map.put("Content-Type", "application/json; charset=UTF-8");
                    return map;
                }
            };
            
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            // A JSONException here comes from building the request, so nothing was queued and no
            // animation is ended.
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * 2.解析数据
     * 
     * @param page
     * @param response
     */
    private void parse(int page,JSONObject response){
        // The animation is ended before any parsing, so it stops even when the code is not "200"
        // or the body fails to parse.
        Log.d(TAG, mType + " MyChildExamFragment response -> " +response.toString());
        if (refreshState == 1) {
            pullRefresh.onHeaderRefreshComplete();
        }  else if (refreshState == 2) {
            pullRefresh.onFooterRefreshComplete();
            pullRefresh.mFooterView.setVisibility(View.GONE);
        }
        try {            
            JSONObject object = new JSONObject(response.toString());
            String code = object.optString("code");
            // Any code other than "200" is ignored: the list and the summary stay unchanged.
            if (code.equals("200")) {
                String datas = object.optString("body");
                // JSON数据解析
                Gson gson = new Gson();
                Type type = new TypeToken<StudentExamList>() {
                }.getType();
                // "body" is parsed as one StudentExamList object that holds both the page items
                // and the unfinished count.
                StudentExamList list = gson.fromJson(datas, type);
                /**
                 * 可见就是当前页(loadMore)
                 */
                mPage = page;
                if (page == 1) {
                    mList.clear();
                    // Page 1 empties the list and hides the summary first, and the adapter is
                    // notified so old rows disappear even if the new page turns out empty.
                    mLayoutSum.setVisibility(View.GONE);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Beyond the reset above, the unfinished count, the summary bar and the adapter are
                // updated only when this page holds at least one item.
                if (list.getStudentExamList() != null && list.getStudentExamList().size() > 0) {
                    mList.addAll(list.getStudentExamList());
                    /**
                     * 显示未完成试卷总数
                     */
                    int sum = list.getUnFinishedCount();
                    mTvUnfinishedSum.setText("当期学期未完成作业(" + sum + ")次");
                    mLayoutSum.setVisibility(View.VISIBLE);
                    // The adapter wraps mList itself, so it shows all pages loaded so far.
                    if (mAdapter == null || mListView.getAdapter() != mAdapter) {
                        // An adapter is created on the first non-empty page, or again if the list
                        // view holds a different adapter; after that, new pages only trigger a
                        // refresh.
                        mAdapter = new MyChildExamAdapter(mList, getActivity());
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } 
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***********************************************************************
     * 内部类
     ***********************************************************************/
    class MyChildExamAdapter extends BaseAdapter {

        /**
         * 数据源
         */
        private List<StudentExam> mStudentExamList;
        /**
         * 上下文
         */
        private Context mContext;

        /**
         * @param studentExamList
         * @param context
         */
        public MyChildExamAdapter(List<StudentExam> studentExamList,
                Context context) {
            super();
            // The list reference is stored as given; this fragment passes mList, so appends in
            // parse show up after notifyDataSetChanged.
            this.mStudentExamList = studentExamList;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of failing.
            return mStudentExamList == null ? 0 : mStudentExamList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStudentExamList == null ? null : mStudentExamList
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @SuppressLint({"SimpleDateFormat", "InflateParams"}) @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored in the view tag, so every branch below
            // must set each view's visibility again.
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflating with a null parent means the row layout's own layout params are not
                // applied from a parent.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_my_child_exam,
                        null);

                holder = new ViewHolder();
                holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
                holder.mTvFinishStatus = (TextView) convertView.findViewById(R.id.tv_finish_status);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.mTvCheckHomework = (TextView) convertView.findViewById(R.id.tv_check_homework);
                holder.mLayoutUnFinishState = (LinearLayout) convertView.findViewById(R.id.layout_unfinish_state);/*未完成作业状态*/
                holder.mLayoutFinish = (RelativeLayout) convertView.findViewById(R.id.layout_finish);
                holder.mLayoutFinishState = (RelativeLayout) convertView.findViewById(R.id.layout_finish_state);
                holder.mTvFinishSum = (TextView) convertView.findViewById(R.id.tv_finish_sum);
                holder.mTvCheckDetail = (TextView) convertView.findViewById(R.id.tv_check_detail);
                /**
                 * holder->convertView
                 */
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            } 
            
            // getExamPaperVo() must be non-null here, since getTitle() is called on it right away.
            StudentExam studentExam = mStudentExamList.get(position);
            ExamPaperVo examPaperVo = studentExam.getExamPaperVo();
            String endTime = studentExam.getEndTime();
            String title = examPaperVo.getTitle();
            /**
             * 有完成时间时显示已批改或未批改,否则显示未完成
             */
            if (!TextUtils.isEmpty(endTime)) {
                /**
                 * 已完成作业,存在批改分数
                 */
                int score = examPaperVo.getScore();
                // A finished item with score above 0 is shown as graded. With score 0 or less, for
                // example a submitted but unscored paper, it is shown as ungraded together with
                // how many classmates have finished.
                if (score > 0) {
                    holder.mTvFinishStatus.setText("已批改");
                    // Both finished branches set mLayoutFinishState to INVISIBLE rather than GONE,
                    // so it still takes up space.
                    holder.mLayoutUnFinishState.setVisibility(View.GONE);
                    holder.mLayoutFinish.setVisibility(View.VISIBLE);
                    holder.mLayoutFinishState.setVisibility(View.INVISIBLE);
                } else {
                    holder.mTvFinishStatus.setText("未批改");
                    holder.mLayoutUnFinishState.setVisibility(View.GONE);
                    /**
                     * 已完成作业 -> 未批改状态
                     */
                    int finishedCount = studentExam.getFinishedCount();
                    holder.mTvFinishSum.setText("已有" + finishedCount + "位同学完成作业");
                    holder.mLayoutFinish.setVisibility(View.VISIBLE);
                    holder.mLayoutFinishState.setVisibility(View.INVISIBLE);
                }
            } else {
                /**
                 * 未完成作业
                 */
                holder.tvType.setText("未完成");
                // With no end time the item counts as unfinished, and only this branch writes
                // tvType and tvName.
                holder.mLayoutUnFinishState.setVisibility(View.VISIBLE);
                holder.tvName.setText(title);
                holder.mLayoutFinish.setVisibility(View.GONE);
                int finishedCount = studentExam.getFinishedCount();
                holder.mTvFinishSum.setText("已有" + finishedCount + "位同学完成作业");
                holder.mLayoutFinishState.setVisibility(View.VISIBLE);
            }
            
            String createDate = studentExam.getCreateDate();
            // Dates that cannot be parsed show as an empty string rather than the raw value.
            String time = dateFormat(createDate);
            holder.tvDate.setText(time);
            
            /**
             * 未完成-开始答题
             */
            holder.mLayoutUnFinishState.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The handler is set again on every bind, so a recycled row always opens the
                    // item at its current position. It reads the fragment's mList, which is the
                    // same list this adapter holds.
                    Intent intent = new Intent(mContext,HomeworkTypeActivity.class);
                    // The item is sent as a Serializable extra, so StudentExam must implement
                    // Serializable or the cast fails when tapped.
                    intent.putExtra("list", (Serializable) mList.get(position));
                    intent.putExtra("key_role", "parent");
                    intent.putExtra("student_id", mStudentId);
                    intent.putExtra("type", mType);
                    startActivity(intent);
                }
            });
            /**
             * 已完成
             */
            holder.mLayoutFinish.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    /**
                     * 查看试卷详情
                     */
                    Intent intent = new Intent(mContext,WorkpaperActivity.class);
                    // This carries the same extras as the unfinished click, but opens the paper
                    // detail screen instead.
                    intent.putExtra("list", (Serializable) mList.get(position));
                    intent.putExtra("key_role", "parent");
                    intent.putExtra("student_id", mStudentId);
                    intent.putExtra("type", mType);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * 格式化时间（年-月-日 -> + 时分秒）为年-月-日
         * 
         * @param date
         * @return
         */
        @SuppressLint("SimpleDateFormat")
        private final String dateFormat(String date) {
            // Parses with "yyyy-MM-dd hh:mm:ss" and re-formats only the date part. A string that
            // has no time part fails to parse and gives "", as does null.
            if (date == null) {
                return "";
            }
            // New formatter instances are made on each call, since SimpleDateFormat holds mutable
            // parsing state.
            SimpleDateFormat formatter1 = new SimpleDateFormat(
                    "yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat formatter2 = new SimpleDateFormat(
                    "yyyy-MM-dd");
            Date d = null;
            try {
                d = formatter1.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d == null ? "" : formatter2.format(d);
        }

        /**
         * ViewHolder
         */
        class ViewHolder {
            /**
             * 类型
             */
            TextView tvType;
            /**
             * 作业状态(已批改)
             */
            TextView mTvFinishStatus;
            /**
             * 作业名称
             */
            TextView tvName;
            /**
             * 作业时间
             */
            TextView tvDate;
            /**
             * 立即查看
             */
            TextView mTvCheckHomework;
            /**
             * 未完成状态
             */
            LinearLayout mLayoutUnFinishState;
            /**
             * 完成时布局
             */
            RelativeLayout mLayoutFinish;
            /**
             * 完成状态
             */
            RelativeLayout mLayoutFinishState;
            /**
             * 完成同学总数
             */
            TextView mTvFinishSum;
            /**
             * 查看详情
             */
            TextView mTvCheckDetail;

        }
    }
}
