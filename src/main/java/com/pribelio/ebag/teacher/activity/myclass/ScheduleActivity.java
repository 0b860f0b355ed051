/*
 * Loads a class's weekly course list from the school portal, lays it out as a five-column grid
 * with one column per weekday, and lets the teacher replace one cell's course name from a fixed
 * list. initDatas posts a request tagged COURSE_LIST through the inherited exchange helper.
 * onAfterUIRun sorts each returned course into a per-day list by weekNo, then interleaves the days
 * into mDatas, which the grid adapter reads. Tapping a cell stores its index in mPositon and opens
 * a picker dialog. Choosing a course posts an update through the app's Volley queue, and only a
 * reply with code 200 renames the model at mPositon.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pribelio.ebag.teacher.BaseFragmentActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.TimeTableModel;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleActivity extends BaseFragmentActivity {

    private GridView mGridView;
    private ScheduleGridAdapter mAdapter;
    /**
     * Index into mDatas of the cell last tapped. The Volley success handler reads this field when
     * the reply arrives, not when the request was made, so its value at reply time decides which
     * cell is renamed.
     */
    private int mPositon;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_schedule;
    }

    /**
     * Per-weekday buckets filled in reply order, with weekNo 1 to 5 mapping to Monday to Friday.
     * Index i of a bucket becomes grid row i, so the server's order within a day sets the row.
     */
    private ArrayList<TimeTableModel> Monday = new ArrayList<>();
    private ArrayList<TimeTableModel> Tuesday = new ArrayList<>();
    private ArrayList<TimeTableModel> Wednesday = new ArrayList<>();
    private ArrayList<TimeTableModel> Thursday = new ArrayList<>();
    private ArrayList<TimeTableModel> Friday = new ArrayList<>();
    /**
     * Flattened grid contents in row-major order: position p holds day p % 5 and row p / 5. The
     * grid adapter and the click handler both index it by grid position.
     */
    private ArrayList<TimeTableModel> mDatas = new ArrayList<>();

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText("课程表");
        mGridView = (GridView) findViewById(R.id.schedule_gridview);
        // The adapter is attached to the grid only after a complete course list arrives, so the
        // grid shows nothing until then.
        mAdapter = new ScheduleGridAdapter();

    }

    @Override
    protected void bindEvents() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has one cell per mDatas entry, so the clicked position is also the list
                // index.
                TimeTableModel course = mDatas.get(position);
                mPositon = position;
                update("请选择课程", course);
            }
        });
    }

    @Override
    protected void initDatas() {
        // A missing "id" extra yields class 0, and that value is still sent to the server.
        int classId = getIntent().getIntExtra("id", 0);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            // The parameters go under "body" as a serialized JSON string, not as a nested object.
            // The outer envelope adds a timestamp and the stored token.
            JSONObject json = new JSONObject();
            json.put("classId", classId);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://school.example/ebag-portal/services/clazz/getCourseList");
            exchangeBean.setPostContent(jsonObject.toString());
            // onAfterUIRun matches replies against this action tag to choose how to parse them.
            exchangeBean.setAction("COURSE_LIST");
            exchangeBase.setContext(mContext);
            exchangeBase.setRequestType("2");
            // This activity is passed in as the receiver, and replies are handled in onAfterUIRun.
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // A null bean or a bean with no content is ignored without any message.
        if (exchangebean != null && exchangebean.callBackContent != null) {
            if (exchangebean.getAction().equals("COURSE_LIST")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // optString turns a numeric 200 into "200" as well, so the comparison works
                    // whether the server sends the code as a number or a string.
                    if (code.equals("200")) {
                        String body = jsonObject.optString("body");
                        // The body is itself a JSON string and is parsed a second time. If it is
                        // not valid JSON, the JSONException is caught below and the grid is never
                        // set.
                        JSONObject jsonObject1 = new JSONObject(body);
                        JSONArray array = jsonObject1.optJSONArray("courseList");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.optJSONObject(i);
                                // optInt returns 0 for a missing field. A course without weekNo,
                                // or with any value outside 1 to 5, matches no branch below and is
                                // dropped.
                                int id = json.optInt("id");
                                int weekNo = json.optInt("weekNo");
                                int count = json.optInt("count");
                                String courseName = json.optString("courseName");
                                final TimeTableModel model = new TimeTableModel();
                                model.setId(id);
                                model.setName(courseName);
                                model.setWeek(weekNo);
                                model.setStartnum(count);
                                // Start and end are both set to count, so each entry is treated as
                                // a single period.
                                model.setEndnum(count);
                                if (weekNo == 1) {
                                    Monday.add(model);
                                } else if (weekNo == 2) {
                                    Tuesday.add(model);
                                } else if (weekNo == 3) {
                                    Wednesday.add(model);
                                } else if (weekNo == 4) {
                                    Thursday.add(model);
                                } else if (weekNo == 5) {
                                    Friday.add(model);
                                }
                            }
                            // Each weekday list must hold at least 7 models, because the loop
                            // below reads indexes 0 to 6 of every day. A shorter list is
                            // reported to the user and the grid is not built.
                            if (Monday.size() < 7 || Tuesday.size() < 7 || Wednesday.size() < 7
                                    || Thursday.size() < 7 || Friday.size() < 7) {
                                ToastUtils.showShort(mContext, "课程表信息不完整");
                                return;
                            }
                            mDatas.clear();
                            // Fill the grid row by row: 7 periods, each row holding Monday to Friday
                            for (int i = 0; i < 35; i++) {
                                // Example: i = 12 gives 12 % 5 = 2, which is Wednesday, and 12 / 5
                                // = 2, its third entry. i = 34 takes Friday index 6, the last
                                // index the size check guarantees.
                                switch (i % 5) {
                                    case 0:
                                        mDatas.add(Monday.get(i / 5));
                                        break;
                                    case 1:
                                        mDatas.add(Tuesday.get(i / 5));
                                        break;
                                    case 2:
                                        mDatas.add(Wednesday.get(i / 5));
                                        break;
                                    case 3:
                                        mDatas.add(Thursday.get(i / 5));
                                        break;
                                    case 4:
                                        mDatas.add(Friday.get(i / 5));
                                        break;
                                }
                            }
                            // Setting the adapter here, rather than notifying it, is what first
                            // makes the grid show its cells.
                            mGridView.setAdapter(mAdapter);
                        } else {
                            // Reached when courseList is missing or empty.
                            ToastUtils.showShort(mContext, "该班级没有课程表信息");
                        }
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * getView builds a new TextView on every call and ignores convertView. The cell height and
     * vertical padding come from dimension resources, and the text size is 16sp.
     */
    class ScheduleGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(mContext);
            tv.setHeight((int) mContext.getResources().getDimension(R.dimen.layout_y_80));
            tv.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.layout_y_10), 0, (int) mContext.getResources().getDimension(R.dimen.layout_y_10));
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setBackgroundColor(Color.WHITE);
            tv.setText(mDatas.get(position).getName());
            return tv;
        }
    }

    /**
     * The only names a cell can be changed to, shown in this order by the picker dialog.
     */
    private String[] mCourses = new String[]{"语文", "数学", "英语", "体育", "音乐", "自习"};

    /**
     * Opens a picker listing mCourses. The chosen name is passed to updateCourse together with the
     * tapped model, and the dialog is dismissed before the request starts.
     */
    private void update(String title, final TimeTableModel course) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_schedule_course, null);
        final MaterialDialog alert = new MaterialDialog(this).setTitle(title).setContentView(view);
        ListView lv = (ListView) view.findViewById(R.id.dialog_schedule_listview);
        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mCourses.length;
            }

            @Override
            public Object getItem(int position) {
                // The list reads names straight from mCourses by position, so getItem is never
                // needed.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(ScheduleActivity.this);
                tv.setText(mCourses[position]);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(Color.WHITE);
                // The size is taken as raw pixels from a dimension resource, unlike the grid
                // cells, which use 16sp.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.layout_y_28));
                return tv;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();
                DisplayUtil.closeKeyboard(ScheduleActivity.this);
                updateCourse(course, mCourses[position]);
            }
        });
        alert.show();
    }

    /**
     * Shows a wait dialog, then posts the model's id and the new name in the same token-and-body
     * envelope as the list request. The wait dialog is closed on success, on a Volley error, and
     * in the catch branch if the JSON cannot be built.
     */
    private void updateCourse(final TimeTableModel course, final String value) {
        DialogTools.showWaittingDialog(mContext);
        // Each update uses the app-wide Volley queue.
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("id", course.getId());
            json.put("courseName", value);
            jsonObject.put("body", json.toString());
            LogApi.d(TAG, "请求路径=http://school.example/ebag-portal/services/clazz/updateCourse");
            LogApi.d(TAG, "请求内容=" + json.toString());

            // JsonObjectRequest sends jsonObject as the POST body. The getHeaders override below
            // adds JSON Accept and Content-Type headers.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://school.example/ebag-portal/services/clazz/updateCourse", jsonObject
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogTools.closeWaittingDialog();
                    LogApi.d(TAG, "response->" + response.toString());
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if ("200".equals(code)) {
                        // The model is removed, renamed and put back at mPositon, so its grid
                        // position stays the same. The weekday lists hold the same object, so they
                        // see the new name too.
                        TimeTableModel model = mDatas.get(mPositon);
                        mDatas.remove(model);
                        model.setName(value);
                        mDatas.add(mPositon, model);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error closes the wait dialog and shows a failure toast.
                    // mDatas is left unchanged.
                    LogApi.e("TAG", error.getMessage(), error);
                    DialogTools.closeWaittingDialog();
                    ToastUtils.showShort(mContext, "课程修改失败，请稍后重试");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            DialogTools.closeWaittingDialog();
        }

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }
}
