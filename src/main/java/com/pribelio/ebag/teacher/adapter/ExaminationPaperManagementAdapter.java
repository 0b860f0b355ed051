/*
 * Lists exam papers, showing per paper either release controls or the released state with
 * correction progress. Release and reassignment both open ChooseClassPopupWindow for the paper id.
 * The correct button opens TeacherHomeworkActivity with the course type list and flag 6, and the
 * detail button opens ExerciseActivity for the paper in mark_exam mode. A Volley POST that assigns
 * a paper to a class sends a stored token and passes the reply to parse, which toasts success when
 * the code reads 200.
 */
package com.pribelio.ebag.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.ExerciseActivity;
import com.pribelio.ebag.teacher.activity.teacher.TeacherHomeworkActivity;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.StudentExamPaperInfo;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DateUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.ChooseClassPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷管理
 */
public class ExaminationPaperManagementAdapter extends BaseAdapter {
    /**
     * Tag for Log.d of the request body.
     */
    private String TAG = ExaminationPaperManagementAdapter.class.getSimpleName();

    private Context mContext;
    private List<StudentExamPaperInfo> mList;
    /**
     * Passed as the list extra to TeacherHomeworkActivity; putExtra takes an ArrayList as
     * Serializable, so its CourseType items must serialize.
     */
    private ArrayList<CourseType> mCourseTypeList;

    public ExaminationPaperManagementAdapter(Context context, List<StudentExamPaperInfo> list, ArrayList<CourseType> mCourseTypeList){
        mContext = context;
        mList = list;
        this.mCourseTypeList = mCourseTypeList;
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
        return position;
    }

    /**
     * position is final because the detail listener reads it when clicked.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_examination_paper_management, null);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mImageState = (ImageView) convertView.findViewById(R.id.image_state);
            holder.mTvCreateDate = (TextView) convertView.findViewById(R.id.tv_create_date);
            holder.mTvCorrectState = (TextView) convertView.findViewById(R.id.tv_correct_state);
            holder.mTvScore = (TextView) convertView.findViewById(R.id.tv_score);
            holder.mTvExamTime = (TextView) convertView.findViewById(R.id.tv_exam_time);
            holder.mTvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.mLayoutUnreleased = (LinearLayout) convertView.findViewById(R.id.layout_unreleased);
            holder.mBtnRelease = (Button) convertView.findViewById(R.id.btn_release);
            holder.mLayoutReleased = (LinearLayout) convertView.findViewById(R.id.layout_released);
            holder.mBtnRedistribution = (Button) convertView.findViewById(R.id.btn_redistribution);
            holder.mBtnCorrect = (Button) convertView.findViewById(R.id.btn_correct);
            holder.mBtnDetail = (Button) convertView.findViewById(R.id.btn_detail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners created below can capture this row's paper.
        final StudentExamPaperInfo info = mList.get(position);



        holder.mTvTitle.setText(info.getTitle());
        // 状态为"1"时未发布
        if (info.getStatus().equals("1")) {
            // Any status other than "1" counts as released; getStatus must not be null, since
            // equals is called on it.
            holder.mLayoutUnreleased.setVisibility(View.VISIBLE);
            holder.mLayoutReleased.setVisibility(View.GONE);

            holder.mImageState.setImageResource(R.drawable.icon_unreleased);
        } else {
            holder.mLayoutUnreleased.setVisibility(View.GONE);
            holder.mLayoutReleased.setVisibility(View.VISIBLE);

            holder.mImageState.setImageResource(R.drawable.icon_release);

            // Released rows pick one of three states in order: papers waiting for correction, then
            // papers not submitted, then fully corrected. Example: uncorrected 0 and unsubmitted 3
            // shows the detail button and 还有3份试卷未提交; only when both are 0 is the average score
            // shown.
            int unCorrectCount = info.getUnCorrectCount();
            if (unCorrectCount > 0) {
                // With papers still to correct, only the correct button shows and the average
                // score is hidden.
                holder.mBtnCorrect.setVisibility(View.VISIBLE);
                holder.mBtnDetail.setVisibility(View.GONE);

                holder.mTvCorrectState.setVisibility(View.VISIBLE);
                holder.mTvCorrectState.setText("批改情况 : 还有" + unCorrectCount + "份试卷未批改");

                holder.mTvScore.setVisibility(View.GONE);
                holder.mTvClassName.setVisibility(View.VISIBLE);
                holder.mTvClassName.setText("考试班级 : " + info.getClassName());

            } else {
                // Checked only when nothing waits for correction.
                int unSubmitCount = info.getUnSubmitCount();
                if (unSubmitCount > 0) {
                    holder.mBtnCorrect.setVisibility(View.GONE);
                    holder.mBtnDetail.setVisibility(View.VISIBLE);

                    holder.mTvCorrectState.setVisibility(View.VISIBLE);
                    holder.mTvCorrectState.setText("批改情况 : 还有" + unSubmitCount + "份试卷未提交");

                    holder.mTvScore.setVisibility(View.GONE);
                    holder.mTvClassName.setVisibility(View.VISIBLE);
                    holder.mTvClassName.setText("考试班级 : " + info.getClassName());
                } else {
                    holder.mBtnCorrect.setVisibility(View.GONE);
                    holder.mBtnDetail.setVisibility(View.VISIBLE);

                    holder.mTvCorrectState.setVisibility(View.VISIBLE);
                    holder.mTvCorrectState.setText("批改情况 : 已完成批改");

                    // The only branch that shows the score; the other released branches hide it so
                    // a reused row does not keep an earlier average.
                    holder.mTvScore.setVisibility(View.VISIBLE);
                    holder.mTvScore.setText("平均分 : " + info.getScore());

                    holder.mTvClassName.setVisibility(View.VISIBLE);
                    holder.mTvClassName.setText("考试班级 : " + info.getClassName());
                }
            }
        }


        String createDate = info.getCreateDate();
        // A null or empty date hides the line; otherwise DateUtil.timeFormatDate reformats it
        // before display.
        if (!TextUtils.isEmpty(createDate)) {
            createDate = DateUtil.timeFormatDate(createDate);
            holder.mTvCreateDate.setVisibility(View.VISIBLE);
            holder.mTvCreateDate.setText("创建时间 : " + createDate);
        } else {
            holder.mTvCreateDate.setVisibility(View.GONE);
        }

        int examTime = info.getExamTime();
        // Zero or negative minutes hide the line; for example 90 shows 考试时间 : 90分钟.
        if (examTime > 0) {
            holder.mTvExamTime.setVisibility(View.VISIBLE);
            holder.mTvExamTime.setText("考试时间 : " + info.getExamTime() + "分钟");
        } else {
            holder.mTvExamTime.setVisibility(View.GONE);
        }





        // 发布
        holder.mBtnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release and reassignment do the same thing: open the class chooser for this
                // paper, anchored on the clicked button.
                selectClass(info.getExamPaperId(), v);
            }
        });
        // 重新分配
        holder.mBtnRedistribution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectClass(info.getExamPaperId(), v);
            }
        });
        // 批改
        holder.mBtnCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the homework screen with the course type list and flag 6 as its extras.
                Intent intent = new Intent(mContext, TeacherHomeworkActivity.class);
                intent.putExtra("list", mCourseTypeList);
                intent.putExtra("flag", 6);
                mContext.startActivity(intent);
            }
        });
        holder.mBtnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExerciseActivity.class);
                // Reads the paper from mList at the captured position, which is the same item as
                // info while the list is unchanged.
                int examPaperId = mList.get(position).getExamPaperId();
                intent.putExtra("id", examPaperId);
                // The mark_exam extra carries its own name as its value.
                intent.putExtra("mark_exam", "mark_exam");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * The paper id is passed as a string, and the popup is shown at the bottom of the window
     * holding v with no offset.
     */
    private void selectClass(final int exampaperId, View v) {
        ChooseClassPopupWindow window = new ChooseClassPopupWindow(mContext);
        window.setPaperId("" + exampaperId);
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds an envelope with a millis timestamp, the stored token, and a body that is the data
     * object serialized to a string rather than nested as an object. Example: classId 3 and paper
     * 12 give a body of {"classId":3,"examPaperId":12} as text.
     */
    private void releaseHomework(int classId, int examPaperId) {

        try {
            // Uses the request queue held by the application instance.
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();

            JSONObject publishJSONObject = new JSONObject();
            publishJSONObject.put("millis", System.currentTimeMillis());
            String jsonToken = StorageUtil.getInstance().getJsonToken(mContext);
            publishJSONObject.put("token", jsonToken);

            JSONObject dataJSONObject = new JSONObject();
            dataJSONObject.put("classId", classId);
            dataJSONObject.put("examPaperId", examPaperId);

            // The body goes in as a JSON string, so the server receives it quoted inside the
            // envelope.
            publishJSONObject.put("body", dataJSONObject.toString());

            Log.d(TAG, " request -> " + dataJSONObject.toString());

            JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, //
                    "https://portal.example/ebag-portal/services/exam/assignExamPaper", publishJSONObject, //
                    new Response.Listener<JSONObject>() {
                        // Volley delivers the reply on the main thread, so parse can show toasts
                        // directly.
                        @Override
                        public void onResponse(JSONObject response) {
                            parse(response);
                        }
                    }, //
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request logs and toasts the Volley error message; nothing
                            // is retried.
                            Log.e("TAG", error.getMessage(), error);
                            ToastUtils.showShort(mContext, error.getMessage());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };

            // Adding to the queue sends the request asynchronously; this method returns before any
            // reply.
            queue.add(jsonObjectRequest);

        } catch (JSONException e) {
            // Only building the JSON can throw here; the user then sees 加载失败 and no request is
            // sent.
            e.printStackTrace();
            ToastUtils.showShort(mContext, "加载失败");

        }
    }

    /**
     * optString returns an empty string for a missing key and the text form of a number, so a code
     * of 200 as string or number counts as success, and a reply without a code counts as failure
     * with its message appended to 发布失败.
     */
    private void parse(JSONObject response) {
        LogApi.d("exam publish->", response.toString());
        String code = response.optString("code");
        String message = response.optString("message");
        if ("200".equals(code)) {
            ToastUtils.show(mContext, "发布成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(mContext, "发布失败" + message, Toast.LENGTH_SHORT);
            LogApi.d("exam publish->", message );
        }
    }

    /**
     * Caches one row's views; created once per inflated view and stored as its tag.
     */
    class ViewHolder {
        TextView mTvTitle;
        ImageView mImageState;
        TextView mTvCreateDate;
        TextView mTvCorrectState;
        TextView mTvScore;
        TextView mTvExamTime;
        TextView mTvClassName;
        LinearLayout mLayoutUnreleased;
        Button mBtnRelease;
        LinearLayout mLayoutReleased;
        Button mBtnRedistribution;
        Button mBtnCorrect; // 进行批改
        Button mBtnDetail; // 查看详情
    }
}
