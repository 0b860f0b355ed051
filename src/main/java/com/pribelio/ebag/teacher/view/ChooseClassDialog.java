/*
 * Lets a teacher pick one or more classes from a class list cached in shared preferences, then
 * sends one request that creates the homework and assigns it to every checked class. Callers hand
 * in the questions, subject type, written-task entries, homework type and optional catalog id
 * through the setters before the user confirms. onCreate parses the cached JSON into mClassList
 * and shows it as a multi-choice list. Confirm collects the checked ids, and publish wraps the
 * homework fields in a token envelope. onAfterUIRun reads the reply code, and on "200" marks the
 * dialog published and closes it.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pribelio.ebag.teacher.BaseApi;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.ClazzListList;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.common.PreferenceKeys;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择班级并发布作业：列出老师的班级(缓存的我的班级列表)，选中的班级(可多选)都布置这份作业
 */
public class ChooseClassDialog extends BaseDialog {

    /**
     * Handed with the layout to setSizeParam in the constructor.
     */
    private static int default_width = 320;
    private static int default_height = 400;

    private Context mContext;

    private ListView mListView;
    private View mEmptyView;
    private Button confirm_btn, cancel_btn;

    /**
     * Positions here match the ListView rows because the adapter's names are built from this list
     * in the same order; confirm relies on row i meaning mClassList.get(i).
     */
    private List<ClazzList> mClassList = new ArrayList<ClazzList>();

    /** 选中的练习题 */
    private ArrayList<Question> mQuestionList;
    /** 学科类型 yw/yy/sx */
    private String mType;
    /** 书写、朗读、作文、听写、默写等作业，key为题目类型，未布置的为null */
    private Map<String, Question> mQuestionVos;
    /** 作业类型，默认1(作业) */
    private int mHomeworkType = 1;
    /** 章节ID，未设置时不发送 */
    private Integer mCatalogId;

    /** 是否已发布成功 */
    private boolean isPublish = false;

    public ChooseClassDialog(Context context) {
        super(context);
        mContext = context;
        setSizeParam(R.layout.dialog_choose_class, default_width, default_height);
    }

    public void setQuestionList(ArrayList<Question> questionList) {
        mQuestionList = questionList;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setQuestionVos(Map<String, Question> questionVos) {
        mQuestionVos = questionVos;
    }

    public void setHomeworkType(int homeworkType) {
        mHomeworkType = homeworkType;
    }

    /**
     * Boxing into the Integer field makes it non-null, so catalogId is sent only once this setter
     * has run.
     */
    public void setCatalogId(int catalogId) {
        mCatalogId = catalogId;
    }

    /**
     * 关闭时调用方据此判断是否已发布
     */
    public boolean isPublish() {
        return isPublish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = (ListView) findViewById(R.id.lv_choose_class);
        mEmptyView = findViewById(R.id.tv_choose_class_empty);
        confirm_btn = (Button) findViewById(R.id.btn_choose_class_confirm);
        cancel_btn = (Button) findViewById(R.id.btn_choose_class_cancel);

        // Cleared before refilling so a repeated onCreate does not duplicate rows.
        mClassList.clear();
        mClassList.addAll(readClassList());
        List<String> names = new ArrayList<String>();
        for (ClazzList clazz : mClassList) {
            names.add(clazz.getClassName());
        }
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
        // The empty view shows when readClassList returned nothing, including when the preference
        // is blank or fails to parse.
        mEmptyView.setVisibility(mClassList.size() == 0 ? View.VISIBLE : View.GONE);

        confirm_btn.setOnClickListener(new mOnClickListener());
        cancel_btn.setOnClickListener(new mOnClickListener());
    }

    /**
     * One instance is made per button; both dispatch on the clicked view's id.
     */
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_choose_class_confirm: // 发布
                    JSONArray classIds = new JSONArray();
                    // With classes [A, B, C] and rows 0 and 2 checked, classIds holds A's id, then
                    // C's, in list order.
                    for (int i = 0; i < mClassList.size(); i++) {
                        if (mListView.isItemChecked(i)) {
                            classIds.put(mClassList.get(i).getId());
                        }
                    }
                    // With nothing checked, only a toast is shown; no request is sent and the
                    // dialog stays open.
                    if (classIds.length() == 0) {
                        ToastUtils.showShort(mContext, "请选择班级");
                    } else {
                        publish(classIds);
                    }
                    break;
                case R.id.btn_choose_class_cancel: // 取消
                    dismiss();
                    break;
            }
        }
    }

    @Override
    public void clearData() {

    }

    /**
     * 读取缓存的我的班级列表(我的班级界面和学习中心加载后保存的)
     */
    private List<ClazzList> readClassList() {
        List<ClazzList> list = new ArrayList<ClazzList>();
        String body = ToolSharedUtil.getString(mContext, PreferenceKeys.CLASS_LIST);
        // A null or empty preference yields an empty list without parsing.
        if (!TextUtils.isEmpty(body)) {
            try {
                ClazzListList clazzListList = new Gson().fromJson(body, ClazzListList.class);
                if (clazzListList != null && clazzListList.getClazzList() != null) {
                    list.addAll(clazzListList.getClazzList());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 创建作业并布置到选中的班级
     */
    private void publish(JSONArray classIds) {
        try {
            // The outer object carries millis and token; the homework fields go under "body" as a
            // JSON string, not as a nested object.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            json.put("classIds", classIds);
            json.put("subjectType", mType);
            json.put("homeworkType", mHomeworkType);
            if (mCatalogId != null) {
                json.put("catalogId", mCatalogId.intValue());
            }
            CourseType grade = StorageUtil.getInstance().getGradeEntity(mContext);
            // grade is sent only when a grade entity is stored.
            if (grade != null) {
                json.put("grade", grade.getKeyString());
            }

            // 练习题
            JSONArray questions = new JSONArray();
            if (mQuestionList != null) {
                for (int i = 0; i < mQuestionList.size(); i++) {
                    Question question = mQuestionList.get(i);
                    JSONObject questionJson = new JSONObject();
                    questionJson.put("questionId", question.getId());
                    questionJson.put("score", question.getScore());
                    // sortNo is 1-based in list order, so the third question gets 3.
                    questionJson.put("sortNo", i + 1);
                    questions.put(questionJson);
                }
            }
            json.put("questions", questions);

            // 书写、朗读、作文、听写、默写
            JSONArray questionVos = new JSONArray();
            if (mQuestionVos != null) {
                for (Map.Entry<String, Question> entry : mQuestionVos.entrySet()) {
                    Question question = entry.getValue();
                    // A null value marks a task type that was not set and is skipped, so
                    // questionVos can be an empty array.
                    if (question == null) {
                        continue;
                    }
                    JSONObject voJson = new JSONObject();
                    voJson.put("questionType", entry.getKey());
                    voJson.put("content", question.getContent());
                    voJson.put("requirements", question.getRequirements());
                    voJson.put("mainPoint", question.getMainPoint());
                    voJson.put("rightAnswer", question.getRightAnswer());
                    questionVos.put(voJson);
                }
            }
            // Both arrays are always sent, even when empty.
            json.put("questionVos", questionVos);

            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl(BaseApi.CREATE_AND_ASSIGN_HOMEWORK);
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("CREATE_AND_ASSIGN_HOMEWORK");
            exchangeBase.setContext(mContext);
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // A null reply or missing content leaves isPublish false and the dialog open.
        if (exchangeBean != null && exchangeBean.callBackContent != null) {
            try {
                JSONObject jsonObject = new JSONObject(exchangeBean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                // Only code "200" counts as success; isPublish is set before dismiss so a caller
                // checking isPublish() on close sees true.
                if (code.equals("200")) { // 发布成功
                    isPublish = true;
                    ToastUtils.showShort(mContext, "发布成功");
                    dismiss();
                } else {
                    // Any other code shows the server's message and keeps the dialog open, so the
                    // user can confirm again.
                    ToastUtils.showShort(mContext, message);
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON only prints a trace: no toast and no state
                // change.
                e.printStackTrace();
            }
        }
    }
}
