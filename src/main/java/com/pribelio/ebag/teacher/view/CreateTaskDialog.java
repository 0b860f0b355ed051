/*
 * Dialog that names and saves either an exam paper or a homework, depending on whether the flag is
 * "shijuan" or anything else. The caller sets flag, grade and subject type with initData, and
 * initView relabels the fields once the views exist. Saving reads the title and note, collects the
 * selected questions from the static lists held by the paper or homework screen, and posts them. A
 * reply with code "200" closes this dialog and also finishes that screen.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.CreateTaskActivity;
import com.pribelio.ebag.teacher.activity.learn.CreateZuoYeActivity;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.AppManager;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 创建试卷作业
 */
public class CreateTaskDialog extends BaseDialog {

    private static int default_width = 320;
    private static int default_height = 220;

    /**
     * "shijuan" means exam paper and every other value means homework. initView, the save handler
     * and onAfterUIRun all call equals on it, so initData must run before any of them.
     */
    private String flag;

    private Context mContext;

    /**
     * Both values are set by initData. subjectType goes into both requests. The grade field is
     * sent only with homework, because the paper request reads its grade from storage.
     */
    private String grade,subjectType;

    private TextView paper_label;
    private TextView note_label;

    private EditText paper_title_edit;
    private EditText paper_note_edit;

    private Button save_btn,cancel_btn;

    public CreateTaskDialog(Context context) {
        super(context);
        mContext = context;
        setSizeParam(R.layout.create_task_dialog, default_width, default_height);

    }

    /*
        初始化参数
     */
    public void initData(String flag,String grade,String subjectType){
        this.flag = flag;
        this.grade = grade;
        this.subjectType = subjectType;
    }


    /**
     * Needs initData to have run (for flag) and onCreate to have run (for the label views), so
     * call it after the dialog has been shown.
     */
    public void initView(){
        if(flag.equals("shijuan")){
            paper_label.setText("试卷名称");
            note_label.setText("试卷备注");
        }else{
            paper_label.setText("作业名称");
            note_label.setText("作业备注");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paper_label = (TextView) findViewById(R.id.paper_label);
        note_label = (TextView) findViewById(R.id.note_label);

        paper_title_edit = (EditText) findViewById(R.id.paper_title_edit);
        paper_note_edit = (EditText) findViewById(R.id.paper_note_edit);

        save_btn = (Button) findViewById(R.id.save_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);

        // Each button gets its own listener instance, and the shared handler branches on the view
        // id.
        save_btn.setOnClickListener(new mOnClickListener());
        cancel_btn.setOnClickListener(new mOnClickListener());
    }

    private class mOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.save_btn: //保存试卷或作业
                    String paper_title = paper_title_edit.getText().toString().trim();

                    // Only the title is required; an empty note is sent as an empty remark.
                    if(TextUtils.isEmpty(paper_title)){
                        if(flag.equals("shijuan")){
                            ToastUtils.showShort(mContext,"试卷名称不能为空");
                        }else{
                            ToastUtils.showShort(mContext,"作业名称不能为空");
                        }
                    }else{
                       if(flag.equals("shijuan")){
                           createShiJuan(paper_title);
                       }else{
                           createZuoYe(paper_title);
                       }
                    }

                    break;
                case R.id.cancel_btn: //取消
                    dismiss();
                    break;
            }
        }
    }


    @Override
    public void clearData() {

    }

    /**
     * 创建试卷
     */
    private void createShiJuan(String title){

        // This local grade hides the field set by initData. A missing grade entity gives an empty
        // string.
        CourseType gradeEntity = StorageUtil.getInstance().getGradeEntity(mContext);
        String grade = gradeEntity != null ? gradeEntity.getKeyString() : "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            JSONObject examPaperVo = new JSONObject();

            examPaperVo.put("title",title);
            examPaperVo.put("remark",paper_note_edit.getText().toString().trim());
            // The total score "100", the per-question score "2" and type "1" are fixed strings,
            // and type is sent only for papers.
            examPaperVo.put("score","100");
            examPaperVo.put("grade",grade);
            examPaperVo.put("type","1");
            examPaperVo.put("subjectType",subjectType);

            json.put("examPaperVo",examPaperVo);

            JSONArray questions = new JSONArray();
            // sortNo numbers questions across all groups in one sequence starting at 1. For
            // example, groups of 2 and 3 questions give five entries numbered 1 to 5 in list
            // order. Empty groups add nothing, and with no selection the questions array is empty.
            int sortNo = 1;
            for (int i=0; i<CreateTaskActivity.tlist.size(); i++){
                ArrayList<ShiTi> slist = CreateTaskActivity.tlist.get(i);
                for(int j=0; j<slist.size(); j++){
                    ShiTi st = slist.get(j);

                    JSONObject questionJson = new JSONObject();
                    questionJson.put("questionId",st.id);
                    questionJson.put("score","2");
                    questionJson.put("sortNo",  sortNo);

                    sortNo++;
                    questions.put(questionJson);
                }
            }

            json.put("questions",  questions);

            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/exam/createExamPaper");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("CREATE_PAPER");
            exchangeBase.setContext(mContext);
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            // A failure while building the request is only logged, so nothing is sent and the
            // dialog stays open.
            e.printStackTrace();
        }
    }

    /**
     * 创建作业
     */
    private void createZuoYe(String title){
        // Uses the same envelope and question numbering as createShiJuan, but reads the homework
        // screen's lists, omits type, and takes grade from the field set by initData.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            JSONObject examPaperVo = new JSONObject();

            examPaperVo.put("title",title);
            examPaperVo.put("remark",paper_note_edit.getText().toString().trim());
            examPaperVo.put("score","100");
            examPaperVo.put("grade",grade);
            examPaperVo.put("subjectType",subjectType);

            json.put("examPaperVo", examPaperVo);

            JSONArray questions = new JSONArray();
            int sortNo = 1;
            for (int i=0; i<CreateZuoYeActivity.tlist.size(); i++){
                ArrayList<ShiTi> slist = CreateZuoYeActivity.tlist.get(i);
                for(int j=0; j<slist.size(); j++){
                    ShiTi st = slist.get(j);

                    JSONObject questionJson = new JSONObject();
                    questionJson.put("questionId",st.id);
                    questionJson.put("score","2");
                    questionJson.put("sortNo",sortNo);

                    sortNo++;
                    questions.put(questionJson);
                }
            }

            json.put("questions", questions);

            // The sx and ld items are each added only when the homework screen holds one.
            // questionVos can therefore be empty or hold one or two objects, with sx first when
            // both are present.
            JSONArray questionVos = new JSONArray();
            if(CreateZuoYeActivity.sxZuoYe!=null){
                JSONObject sxObject = new JSONObject();
                sxObject.put("content",CreateZuoYeActivity.sxZuoYe.title);
                sxObject.put("questionType","sx");
                sxObject.put("requirements",CreateZuoYeActivity.sxZuoYe.require);
                sxObject.put("mainPoint",CreateZuoYeActivity.sxZuoYe.mainPoint);

                questionVos.put(sxObject);
            }
            if(CreateZuoYeActivity.ldZuoYe!=null){
                JSONObject ldObject = new JSONObject();
                ldObject.put("content",CreateZuoYeActivity.ldZuoYe.title);
                ldObject.put("questionType","ld");
                ldObject.put("requirements",CreateZuoYeActivity.ldZuoYe.require);
                ldObject.put("mainPoint",CreateZuoYeActivity.ldZuoYe.mainPoint);

                questionVos.put(ldObject);
            }
            json.put("questionVos",  questionVos);

            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/exam/createHomework");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("CREATE_ZUOYE");
            exchangeBase.setContext(mContext);
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        if(exchangeBean != null && exchangeBean.callBackContent != null){
            try {
                JSONObject jsonObject = new JSONObject(exchangeBean.callBackContent);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");

                // On success the dialog is dismissed and then the creating screen is finished;
                // that screen is picked by the same flag that chose the request.
                if(code.equals("200")){ //创建成功~~
                    ToastUtils.showShort(mContext,"创建成功");
                    dismiss();

                    if(flag.equals("shijuan")){
                        AppManager.getInstance().finishActivity(CreateTaskActivity.class);
                    }else{
                        AppManager.getInstance().finishActivity(CreateZuoYeActivity.class);
                    }
                }else{ //创建失败
                    // On failure the server's message is shown and the dialog stays open for
                    // another try.
                    ToastUtils.showShort(mContext,message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
