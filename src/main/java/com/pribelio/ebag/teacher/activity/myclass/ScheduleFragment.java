/*
 * Shows a list of timetable entries passed in through the fragment's arguments, one row per
 * period, and lets the teacher replace an entry's course name. initDatas copies the serialized
 * "list" argument into mDatas. The row adapter labels each row with a period number based on its
 * position and colors its marker. A tap records the row in mPositon and opens a six-course picker.
 * The chosen name is posted through the app's Volley queue, and on a 200 reply the model at
 * mPositon is renamed and the list redrawn.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.TimeTableModel;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.ListViewUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment {

    private ListView mListView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule_layout;
    }

    private ArrayList<TimeTableModel> mDatas = new ArrayList<>();
    private Adapter mAdapter;

    @Override
    protected void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        // The list height is fixed from the rows present at this call, and nothing in this class
        // calls it again.
        ListViewUtils.setListViewHeightBasedOnChildren(mListView);
    }

    @Override
    protected void bindEvents() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list index equals the row position, because the adapter has one row per
                // mDatas entry.
                TimeTableModel course = mDatas.get(position);
                mPositon = position;
                update("请选择课程", course);
            }
        });
    }

    /**
     * The fixed set of names a row can be changed to, listed in this order.
     */
    private String[] mCourses = new String[]{"语文", "数学", "英语", "体育", "音乐", "自习"};

    /**
     * Builds the picker dialog from the host activity. The dialog is dismissed before updateCourse
     * runs with the chosen name and the tapped model.
     */
    private void update(String title, final TimeTableModel course) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_schedule_course, null);
        final MaterialDialog alert = new MaterialDialog(getActivity()).setTitle(title).setContentView(view);
        ListView lv = (ListView) view.findViewById(R.id.dialog_schedule_listview);
        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mCourses.length;
            }

            @Override
            public Object getItem(int position) {
                // Rows read names from mCourses directly, so no item object is returned.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(getActivity());
                tv.setText(mCourses[position]);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(Color.WHITE);
                // The size is taken as raw pixels from a dimension resource.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.layout_y_18));
                return tv;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();
                DisplayUtil.closeKeyboard(getActivity());
                updateCourse(course, mCourses[position]);
            }
        });
        alert.show();
    }

    /**
     * Posts the model's id and new name inside a body string, alongside a timestamp and the stored
     * token. The wait dialog opened first is closed in the success callback, the error callback
     * and the JSONException branch.
     */
    private void updateCourse(final TimeTableModel course, final String value) {
        DialogTools.showWaittingDialog(mContext);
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
            // The JSON object becomes the POST body, and getHeaders adds JSON Accept and
            // Content-Type headers.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://school.example/ebag-portal/services/clazz/updateCourse", jsonObject
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogTools.closeWaittingDialog();
                    LogApi.d(TAG, "response->" + response.toString());
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if ("200".equals(code)) {
                        // The model is removed, renamed and reinserted at mPositon, so it keeps
                        // its row. Its reply-time value of mPositon decides which row that is.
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
                    // An error only logs and closes the wait dialog. No message is shown and
                    // mDatas is left as it was.
                    LogApi.e("TAG", error.getMessage(), error);
                    DialogTools.closeWaittingDialog();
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
    protected void initDatas() {
        // The arguments must hold an ArrayList of TimeTableModel under "list". A missing key gives
        // null, and addAll then throws.
        ArrayList<TimeTableModel> list = (ArrayList<TimeTableModel>) getArguments().getSerializable("list");
        mDatas.addAll(list);
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns mDatas.size(), which is 0 for an empty list.
            return (mDatas.size() > 0 ? mDatas.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return mDatas.size() > 0 ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new view and holder are made only when convertView is null,
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_schedule_layout, null);
                holder = new ViewHolder();
                holder.tv_section = (TextView) convertView.findViewById(R.id.tv_section);
                holder.color = convertView.findViewById(R.id.color_view);
                holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TimeTableModel timeTableModel = mDatas.get(position);

            // i is the 1-based period number, and rows 1 to 7 each get a fixed marker color. From
            // row 8 on no branch matches, so a recycled view keeps the color it last had.
            int i = position + 1;
            if (i == 1) {
                holder.color.setBackgroundColor(Color.parseColor("#01aff9"));
            } else if (i == 2) {
                holder.color.setBackgroundColor(Color.parseColor("#14bd4d"));
            } else if (i == 3) {
                holder.color.setBackgroundColor(Color.parseColor("#ffa704"));
            } else if (i == 4) {
                holder.color.setBackgroundColor(Color.parseColor("#f94701"));
            } else if (i == 5) {
                holder.color.setBackgroundColor(Color.parseColor("#4704da"));
            } else if (i == 6) {
                holder.color.setBackgroundColor(Color.parseColor("#f901b2"));
            } else if (i == 7) {
                holder.color.setBackgroundColor(Color.parseColor("#f30303"));
            }

            // Example: position 2 gives i = 3, so the row is labelled as the third period.
            holder.tv_section.setText("第" + i + "节");
            holder.tv_course_name.setText(timeTableModel.getName());

            return convertView;
        }
    }

    /**
     * Caches the row's child views so getView avoids calling findViewById again on recycled rows.
     */
    class ViewHolder {
        TextView tv_course_name, tv_section;
        View color;
    }

    private final String TAG = ScheduleFragment.class.getSimpleName();
    /**
     * Set by the row click handler and read when the update reply arrives.
     */
    private int mPositon;

}
