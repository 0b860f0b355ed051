/*
 * Shows a menu of six question-type rows for one exam paper, plus a commit button. Tapping a row
 * opens the matching exercise activity, passing the paper id and a short type code as extras.
 * Answers are held in a static map keyed by question item id, shared by every instance and filled
 * through setPaperMap. Commit runs two server calls in a fixed order: savePaper sends the
 * non-empty answers, and only a success reply to that save, handled in onAfterUIRun, triggers
 * submitPaper. A success reply to the submit closes the host activity.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFragment extends BaseFragment {

    /**
     * Leaves mId unset; the paper id only comes from the one-argument constructor.
     */
    public ExerciseFragment() {
        super();
    }

    /**
     * The lint suppression covers this non-default constructor; Android re-creates fragments
     * through the no-argument one, which does not set mId.
     */
    @SuppressLint("ValidFragment")
    public ExerciseFragment(String id) {
        super();
        mId = id;
    }

    private RelativeLayout dx_rl;
    private RelativeLayout dxs_rl;
    private RelativeLayout tk_rl;
    private RelativeLayout pd_rl;
    private RelativeLayout yy_rl;
    private RelativeLayout zw_rl;

    private Button commit_btn;

    /**
     * Paper id given at construction. It is sent as paperId when opening a question-type screen
     * and as studentExamPaperId when saving answers.
     */
    private String mId;

    /**
     * Static, so all instances share one answer map, and initDatas replaces it with an empty map,
     * dropping earlier answers. Keys are question item ids and values are the answer text.
     */
    public static HashMap<Integer, String> mPaperMap;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise;
    }

    @Override
    protected void initViews(View rootView) {
        dx_rl = (RelativeLayout) rootView.findViewById(R.id.dx_rl);
        dxs_rl = (RelativeLayout) rootView.findViewById(R.id.dxs_rl);
        tk_rl = (RelativeLayout) rootView.findViewById(R.id.tk_rl);
        pd_rl = (RelativeLayout) rootView.findViewById(R.id.pd_rl);
        yy_rl = (RelativeLayout) rootView.findViewById(R.id.yy_rl);
        zw_rl = (RelativeLayout) rootView.findViewById(R.id.zw_rl);
        commit_btn = (Button) rootView.findViewById(R.id.commit_btn);
    }

    @Override
    protected void bindEvents() {
        // Each view gets its own listener object; the listener holds no state and dispatches on
        // the clicked view's id.
        dx_rl.setOnClickListener(new mOnClickListener());
        dxs_rl.setOnClickListener(new mOnClickListener());
        tk_rl.setOnClickListener(new mOnClickListener());
        pd_rl.setOnClickListener(new mOnClickListener());
        yy_rl.setOnClickListener(new mOnClickListener());
        zw_rl.setOnClickListener(new mOnClickListener());
        commit_btn.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        mPaperMap = new HashMap<>();
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each of the six rows starts a different activity with the same two extras:
            // questionType set to the row's code and paperId set to mId. The commit button starts
            // the save-then-submit chain.
            switch (v.getId()) {
                case R.id.dx_rl:
                    BasicNameValuePair dx = new BasicNameValuePair("questionType", "dx");
                    BasicNameValuePair dx_id = new BasicNameValuePair("paperId", mId);
                    IntentUtils.start_activity(mContext,
                            ExerciseDxActivity.class,
                            dx,
                            dx_id);
                    break;
                case R.id.dxs_rl:
                    BasicNameValuePair dxs = new BasicNameValuePair("questionType", "dxs");
                    BasicNameValuePair dxs_id = new BasicNameValuePair("paperId", mId);
                    IntentUtils.start_activity(mContext,
                            ExerciseDXSActivity.class,
                            dxs,
                            dxs_id);
                    break;
                case R.id.tk_rl:
                    BasicNameValuePair tk = new BasicNameValuePair("questionType", "tk");
                    BasicNameValuePair tk_id = new BasicNameValuePair("paperId", mId);
                    IntentUtils.start_activity(mContext,
                            ExerciseTKActivity.class,
                            tk,
                            tk_id);
                    break;
                case R.id.pd_rl:
                    BasicNameValuePair pd = new BasicNameValuePair("questionType", "pd");
                    BasicNameValuePair pd_id = new BasicNameValuePair("paperId", mId);
                    IntentUtils.start_activity(mContext,
                            ExercisePDActivity.class,
                            pd,
                            pd_id);
                    break;
                case R.id.yy_rl:
                    BasicNameValuePair yy = new BasicNameValuePair("questionType", "yy");
                    BasicNameValuePair yy_id = new BasicNameValuePair("paperId", mId);
                    IntentUtils.start_activity(mContext,
                            ExerciseYYActivity.class,
                            yy,
                            yy_id);
                    break;
                case R.id.zw_rl:
                    BasicNameValuePair zw = new BasicNameValuePair("questionType", "zw");
                    BasicNameValuePair zw_id = new BasicNameValuePair("paperId", mId);
                    IntentUtils.start_activity(mContext,
                            ExerciseZWActivity.class,
                            zw,
                            zw_id);
                    break;
                case R.id.commit_btn:
                    savePaper();
                    break;
            }
        }
    }

    /**
     * Builds an envelope of millis, token and body, where body is the homework object serialised
     * to a string rather than nested as an object. For example, a map of {12: "A", 13: ""} yields
     * answer {"12":"A"}, since null or empty answers are skipped. Any exception, including a JSON
     * error, is only printed and nothing is sent.
     */
    private void savePaper() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json_homework = new JSONObject();
            json_homework.put("studentExamPaperId", mId);

            JSONObject json_answer = new JSONObject();
            Set<Integer> set = getPaperMap().keySet();
            // Each key is unboxed and then written as a string property name in the answer object.
            for (int questionId : set) {
                if (!TextUtils.isEmpty(getPaperMap().get(questionId))) {
                    json_answer.put(String.valueOf(questionId), getPaperMap().get(questionId));
                }
            }

            json_homework.put("answer", json_answer);
            jsonObject.put("body", json_homework.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/exam/saveHomework");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("SAVE_HOMEWORK");
            // The request type is set on the inherited exchangeBase, while the URL, body and
            // action travel in the bean. onAfterUIRun routes the reply by that action string.
            exchangeBase.setRequestType("2");
            exchangeBase.start(ExerciseFragment.this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the paper id. It runs solely from onAfterUIRun after a save reply with code 200,
     * so the answers are stored before the paper is submitted.
     */
    private void submitPaper() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json_homework = new JSONObject();
            json_homework.put("sutdentExamPaperId", mId);
            jsonObject.put("body", json_homework.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/exam/submitExamPaper");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("SUBMIT_PAPER");
            exchangeBase.setRequestType("2");
            exchangeBase.start(ExerciseFragment.this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // Replies with no content are ignored. optString returns an empty string for a missing
        // code, so the equals checks fall to the else branch and show the server message, which
        // may itself be empty.
        if (exchangeBean != null && exchangeBean.callBackContent != null) {
            if (exchangeBean.getAction().equals("SAVE_HOMEWORK")) {
                try {
                    JSONObject object = new JSONObject(exchangeBean.callBackContent);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("200")) {
                        submitPaper();
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exchangeBean.getAction().equals("SUBMIT_PAPER")) {
                try {
                    JSONObject object = new JSONObject(exchangeBean.callBackContent);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    // On submit success a short toast is shown and the hosting activity is
                    // finished; on failure the server's message is shown and the screen stays
                    // open.
                    if (code.equals("200")) {
                        ToastUtils.showShort(mContext, "...");
                        getActivity().finish();
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public HashMap<Integer, String> getPaperMap() {
        return mPaperMap;
    }

    /**
     * Overwrites any earlier answer for the same item id, so the last answer given wins. initDatas
     * must have created the map first.
     */
    public void setPaperMap(int questionItemId, String answer) {
        mPaperMap.put(questionItemId, answer);
    }
}
