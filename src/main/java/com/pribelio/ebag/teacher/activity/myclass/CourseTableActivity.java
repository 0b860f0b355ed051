/*
 * Loads the course timetable of the class id held in StorageUtil and draws it in a TimeTableView.
 * initDatas sets the title, creates an empty mList and starts one request through the inherited
 * exchangeBase. The reply comes back through onAfterUIRun, which turns each courseList entry into
 * a TimeTableModel and passes the whole list to the view.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.TimeTableModel;
import com.pribelio.ebag.teacher.custom.TimeTableView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTableActivity extends BaseActivity {

    private TimeTableView mTimeTableView;
    /**
     * Created empty in initDatas before the request starts, and filled only in onAfterUIRun.
     */
    private List<TimeTableModel> mList;
    @Override
    protected int getInflateLayoutId() {
        return R.layout.course_table_layout;
    }

    @Override
    protected void initViews() {
        mTimeTableView = (TimeTableView) findViewById(R.id.course_table_view);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        setTitle("课程表");
        mList = new ArrayList<>();
        initData();
    }

    private void initData() {
        try {
            //课程列表
            JSONObject json = new JSONObject();
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject jsonbody = new JSONObject();
            jsonbody.put("classId", StorageUtil.getInstance().getClassId(mContext));  //班级id（更多页按已选班级打开本页）
            json.put("body", jsonbody.toString());
            ExchangeBean exchange = new ExchangeBean();
            exchange.setUrl("https://www.school-portal.example/ebag-portal/services/clazz/getCourseList");
            // The whole envelope goes out as one string, with its body itself stored as an inner
            // JSON string.
            exchange.setPostContent(json.toString());
            exchangeBase.setContext(mContext);
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchange);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getStatusBarTintColor() {
        return R.color.title_bg;
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchange) {
        super.onAfterUIRun(exchange);
        // With no exchange or no reply text, nothing runs: the list stays empty and the view is
        // never given a table.
        if (exchange!=null && exchange.callBackContent != null){
            try {
                JSONObject json = new JSONObject(exchange.callBackContent);
                String code = json.optString("code");
                String msg = json.optString("message");
                if (code.equals("200")) {
                    String body = json.optString("body");
                    JSONObject jsonbody = new JSONObject(body);
                    // optJSONArray gives null when the key is missing or is not an array. The loop
                    // is then skipped, but the empty list is still passed to the view.
                    JSONArray courseList = jsonbody.optJSONArray("courseList");
                    if (courseList!=null && courseList.length()>0){
                        for (int i = 0; i < courseList.length(); i++) {
                            JSONObject jsonObject = courseList.optJSONObject(i);
                            int id = jsonObject.optInt("id");
                            int weekId = jsonObject.optInt("weekNo");
                            int count = jsonObject.optInt("count");
                            String courseName = jsonObject.optString("courseName");
                            TimeTableModel model = new TimeTableModel();
                            model.setId(id);
                            model.setName(courseName);
                            model.setWeek(weekId);
                            // Start and end are both set to "count", so each course fills exactly
                            // one period. For example {"weekNo":3,"count":2} covers day 3, period
                            // 2 to 2.
                            model.setStartnum(count);
                            model.setEndnum(count);
                            mList.add(model);                            
                        }
                    }
                } else {
                    // A failing code shows the server message, then still reaches setTimeTable
                    // below with the list as it stands.
                    ToastUtils.showShort(mContext, msg);
                }
                System.out.println("=============>" + mList.size());
                mTimeTableView.setTimeTable(mList);
            } catch (JSONException e) {
                // A malformed reply or body lands here before setTimeTable, so the view is left
                // without a table.
                e.printStackTrace();
            }
        }
    }
}
