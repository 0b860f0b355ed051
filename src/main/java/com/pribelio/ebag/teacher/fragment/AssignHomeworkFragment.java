/*
 * Screen where a teacher puts together one homework set. Each button opens an editor activity for
 * a result, and a result code of 260 stores what came back and shows a summary row with its count.
 * Release checks that at least one row is visible and then passes the collected items to a
 * class-choosing dialog. If that dialog publishes, the host activity is closed. onCreateView has
 * to run first, because it reads the arguments and looks up every view that onClick,
 * releaseHomework and onActivityResult use.
 */
package com.pribelio.ebag.teacher.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.AssignPracticeActivity;
import com.pribelio.ebag.teacher.activity.learn.AssignCompositionActivity;
import com.pribelio.ebag.teacher.activity.learn.AssignDictationActivity;
import com.pribelio.ebag.teacher.activity.learn.AssignReciteActivity;
import com.pribelio.ebag.teacher.activity.learn.AssignSpokenActivity;
import com.pribelio.ebag.teacher.activity.learn.AssignWriteActivity;
import com.pribelio.ebag.teacher.activity.learn.CreataShiTiActivity;
import com.pribelio.ebag.teacher.activity.learn.SmartPushActivity;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.ChooseClassDialog;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AssignHomeworkFragment extends Fragment implements View.OnClickListener{

    private String TAG = AssignHomeworkFragment.class.getSimpleName();
    /**
     * Holds the practice questions from the latest REQUEST_CODE_2 result. It starts empty rather
     * than null, and it is passed both to the question-builder screen and to the release dialog.
     */
    private ArrayList<Question> mQuestionList= new ArrayList<>();
    /**
     * Nested list from the latest REQUEST_CODE_2 result, sent back to the practice screen. It
     * stays null until the first such result arrives.
     */
    private ArrayList<ArrayList<Question>> mList;
    /**
     * Subject code from the arguments: "yw" or "yy" shows all five editor buttons, and "sx" shows
     * only the spoken one.
     */
    private String mType;
    /**
     * Each editor result comes back under its own code. The exception is that both the practice
     * screen and the question-builder screen use REQUEST_CODE_2, so their results go through the
     * same branch.
     */
    protected static final int REQUEST_CODE_1=16;//书写
    protected static final int REQUEST_CODE_2=32;//选择练习题
    protected static final int REQUEST_CODE_3=48;//朗读
    protected static final int REQUEST_CODE_4=64;//作文
    protected static final int REQUEST_CODE_5=80;//听写
    protected static final int REQUEST_CODE_6=96;//默写
    /**
     * Each of these five fields holds at most one item of its kind. It is null until its editor
     * returns one, and it is sent back to that editor so the editor can show it again.
     */
    private Question mWrite;
    private Question mSpoken;
    private Question mComposition;
    private Question mDictation;
    private Question mRecite;
    /**
     * Filled from the "flag" argument. btn_practice parses it with Integer.valueOf, so a null or
     * non-numeric value throws NumberFormatException there.
     */
    private String bookTocId;
    private String mTitle;
    private String mGrade;

    /**
     * Summary rows. Their visibility is the only record that releaseHomework checks to decide
     * whether anything has been assigned.
     */
    private RelativeLayout mLayout_dx,mLayout_dxs,mLayout_tk,mLayout_pd,mLayout_yy,mLayout_zm,mLayout_jd,mLayout_ydlj,mLayout_sx,mLayout_ld,mLayout_mx,mLayout_tx,mLayout_zw;
    private TextView mTv_dx_count,mTv_dxs_count,mTv_tk_count,mTv_pd_count,mTv_yy_count,mTv_zm_count,mTv_jd_count,mTv_ydlj_count;
    private TextView mTv_sx_count,mTv_ld_count,mTv_tx_count,mTv_mx_count,mTv_zw_count;

    /**
     * Tally of question type to count. It is cleared and rebuilt from each REQUEST_CODE_2 result,
     * so counts reflect only the latest question list.
     */
    private Map<String,Integer> question_map = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_assign_homework, container,false );
        contextView.findViewById(R.id.btn_release).setOnClickListener(this);

        Bundle bundle =getArguments();//从activity传过来的Bundle
        mType = bundle.getString("type");
        bookTocId =bundle.getString("flag");
        mTitle = bundle.getString("title");
        mGrade = bundle.getString("grade");

        mLayout_dx  = (RelativeLayout) contextView.findViewById(R.id.layout_dx);
        mTv_dx_count = (TextView) contextView.findViewById(R.id.tv_dx_count);
        mLayout_dxs  = (RelativeLayout) contextView.findViewById(R.id.layout_dxs);
        mTv_dxs_count = (TextView) contextView.findViewById(R.id.tv_dxs_count);
        mLayout_tk  = (RelativeLayout) contextView.findViewById(R.id.layout_tk);
        mTv_tk_count = (TextView) contextView.findViewById(R.id.tv_tk_count);
        mLayout_pd  = (RelativeLayout) contextView.findViewById(R.id.layout_pd);
        mTv_pd_count = (TextView) contextView.findViewById(R.id.tv_pd_count);
        mLayout_yy  = (RelativeLayout) contextView.findViewById(R.id.layout_yy);
        mTv_yy_count = (TextView) contextView.findViewById(R.id.tv_yy_count);
        mLayout_zm  = (RelativeLayout) contextView.findViewById(R.id.layout_zm);
        mTv_zm_count = (TextView) contextView.findViewById(R.id.tv_zm_count);
        mLayout_zw  = (RelativeLayout) contextView.findViewById(R.id.layout_zw);
        // Only five rows get a click listener (zw, ld, tx, mx and sx). A tap on one reopens its
        // editor with the stored item.
        mLayout_zw.setOnClickListener(this);
        mTv_zw_count = (TextView) contextView.findViewById(R.id.tv_zw_count);
        mLayout_ld  = (RelativeLayout) contextView.findViewById(R.id.layout_ld);
        mLayout_ld.setOnClickListener(this);
        mTv_ld_count = (TextView) contextView.findViewById(R.id.tv_ld_count);
        mLayout_jd  = (RelativeLayout) contextView.findViewById(R.id.layout_jd);
        mTv_jd_count = (TextView) contextView.findViewById(R.id.tv_jd_count);
        mLayout_tx  = (RelativeLayout) contextView.findViewById(R.id.layout_tx);
        mLayout_tx.setOnClickListener(this);
        mTv_tx_count = (TextView) contextView.findViewById(R.id.tv_tx_count);
        mLayout_mx  = (RelativeLayout) contextView.findViewById(R.id.layout_mx);
        mLayout_mx.setOnClickListener(this);
        mTv_mx_count = (TextView) contextView.findViewById(R.id.tv_mx_count);
        mLayout_sx  = (RelativeLayout) contextView.findViewById(R.id.layout_sx);
        mLayout_sx.setOnClickListener(this);
        mTv_sx_count = (TextView) contextView.findViewById(R.id.tv_sx_count);
        mLayout_ydlj  = (RelativeLayout) contextView.findViewById(R.id.layout_ydlj);
        mTv_ydlj_count = (TextView) contextView.findViewById(R.id.tv_ydlj_count);

        Button btn_write = (Button) contextView.findViewById(R.id.btn_write);//书写
        Button btn_spoken = (Button) contextView.findViewById(R.id.btn_spoken);//朗读
        Button btn_composition = (Button) contextView.findViewById(R.id.btn_composition);//作文
        Button btn_dictation = (Button) contextView.findViewById(R.id.btn_dictation);//听写
        Button btn_recite = (Button) contextView.findViewById(R.id.btn_recite);//默写

        btn_write.setOnClickListener(this);
        btn_spoken.setOnClickListener(this);
        btn_composition.setOnClickListener(this);
        btn_dictation.setOnClickListener(this);
        btn_recite.setOnClickListener(this);

        // Used only in the "sx" branch, where it makes the relabelled spoken button 80dp wide and
        // centres it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(),80),ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER;

        // For any subject code other than these three, the buttons keep the visibility set in the
        // layout file.
        if("yw".equals(mType)||"yy".equals(mType)) {
            btn_write.setVisibility(View.VISIBLE);
            btn_spoken.setVisibility(View.VISIBLE);
            btn_composition.setVisibility(View.VISIBLE);
            btn_dictation.setVisibility(View.VISIBLE);
            btn_recite.setVisibility(View.VISIBLE);
        }else if("sx".equals(mType)) {
            btn_spoken.setVisibility(View.VISIBLE);
            btn_spoken.setText("朗读背诵");
            btn_spoken.setLayoutParams(params);
            btn_spoken.setPadding(0,DisplayUtil.dip2px(getActivity(),6),0,DisplayUtil.dip2px(getActivity(),14));
        }
        contextView.findViewById(R.id.btn_smart).setOnClickListener(this);
        contextView.findViewById(R.id.btn_practice).setOnClickListener(this);
        contextView.findViewById(R.id.btn_diy).setOnClickListener(this);
        return contextView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_write://书写
                Intent intent = new Intent(getActivity(),AssignWriteActivity.class);
                intent.putExtra("type",mType);
                // The stored item goes to the editor, or null if none has been set yet; the edited
                // item comes back under REQUEST_CODE_1.
                intent.putExtra("write",mWrite);
                startActivityForResult(intent,REQUEST_CODE_1);
                break;
            case R.id.btn_composition://作文
                Intent intent3 = new Intent(getActivity(),AssignCompositionActivity.class);
                intent3.putExtra("type",mType);
                intent3.putExtra("composition",mComposition);
                startActivityForResult(intent3,REQUEST_CODE_4);
                break;
            case R.id.btn_spoken://朗读
                Intent intent2 = new Intent(getActivity(),AssignSpokenActivity.class);
                intent2.putExtra("type",mType);
                intent2.putExtra("spoken",mSpoken);
                startActivityForResult(intent2,REQUEST_CODE_3);
                break;
            case R.id.btn_dictation://听写
                Intent intent4 = new Intent(getActivity(),AssignDictationActivity.class);
                intent4.putExtra("type",mType);
                intent4.putExtra("dictation",mDictation);
                startActivityForResult(intent4, REQUEST_CODE_5);
                break;
            case R.id.btn_recite://默写
                Intent intent5 = new Intent(getActivity(),AssignReciteActivity.class);
                intent5.putExtra("type",mType);
                intent5.putExtra("recite",mRecite);
                startActivityForResult(intent5,REQUEST_CODE_6);
                break;
            case R.id.btn_smart:
                // Smart push is first confirmed in a dialog. Its screen is started without a
                // request code, so nothing from it reaches onActivityResult.
                final MaterialDialog materialDialog = new MaterialDialog(getActivity());
                materialDialog.setMessage("智能推送为独立推送作业,是否继续");
                materialDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        Intent intent = new Intent(getActivity(), SmartPushActivity.class);
                        intent.putExtra("booktoid",bookTocId);
                        intent.putExtra("type",mType);
                        intent.putExtra("grade",mGrade);
                        intent.putExtra("title",mTitle);
                        startActivity(intent);
                    }
                });
                materialDialog.show();
                break;
            case R.id.btn_practice:
                // The practice screen gets the current nested list and question list, and sends
                // its choice back under REQUEST_CODE_2.
                Intent intent1 = new Intent(getActivity(),AssignPracticeActivity.class);
                intent1.putExtra("type",mType);
                intent1.putExtra("list",mList);
                intent1.putExtra("grade",mGrade);

                // Here the book id is sent as an Integer, while the smart-push intent carries the
                // same key as a String.
                intent1.putExtra("booktoid",Integer.valueOf(bookTocId));
                intent1.putExtra("title",mTitle);
                startActivityForResult(intent1,REQUEST_CODE_2);
                break;
            case R.id.btn_diy:
                // Its result also comes back under REQUEST_CODE_2, so it replaces both
                // mQuestionList and mList just like a practice result does.
                Intent intent7 = new Intent(getActivity(),CreataShiTiActivity.class);
                intent7.putExtra("questionList",mQuestionList);
                startActivityForResult(intent7,REQUEST_CODE_2);
                break;
            case R.id.btn_release://发布
                releaseHomework();
                break;
            case R.id.layout_ld:
                // Row taps use plain startActivity and send no "type" extra, so whatever is
                // changed on that screen is not returned to this fragment.
                Intent intent_ld = new Intent(getActivity(), AssignSpokenActivity.class);
                intent_ld.putExtra("spoken",mSpoken);
                startActivity(intent_ld);
                break;
            case R.id.layout_zw:
                Intent intent_zw = new Intent(getActivity(), AssignCompositionActivity.class);
                intent_zw.putExtra("composition",mComposition);
                startActivity(intent_zw);
                break;
            case R.id.layout_mx:
                Intent intent_mx = new Intent(getActivity(), AssignReciteActivity.class);
                intent_mx.putExtra("recite",mRecite);
                startActivity(intent_mx);
                break;
            case R.id.layout_tx:
                Intent intent_tx = new Intent(getActivity(), AssignDictationActivity.class);
                intent_tx.putExtra("dictation",mDictation);
                startActivity(intent_tx);
                break;
            case R.id.layout_sx:
                Intent intent_sx = new Intent(getActivity(), AssignWriteActivity.class);
                intent_sx.putExtra("write",mWrite);
                startActivity(intent_sx);
                break;
        }
    }

    /**
     * Blocks release while all thirteen summary rows are GONE. Otherwise it gathers the items and
     * hands them, together with the practice list and the subject, to ChooseClassDialog.
     */
    void releaseHomework(){
        if (mLayout_sx.getVisibility()==View.GONE&&mLayout_tx.getVisibility()==View.GONE
                &&mLayout_mx.getVisibility()==View.GONE&&mLayout_ld.getVisibility()==View.GONE
                &&mLayout_zw.getVisibility()==View.GONE&&mLayout_tk.getVisibility()==View.GONE
                &&mLayout_zm.getVisibility()==View.GONE&&mLayout_dx.getVisibility()==View.GONE
                &&mLayout_dxs.getVisibility()==View.GONE&&mLayout_pd.getVisibility()==View.GONE
                &&mLayout_yy.getVisibility()==View.GONE&&mLayout_jd.getVisibility()==View.GONE
                &&mLayout_ydlj.getVisibility()==View.GONE){
            ToastUtils.showShort(getActivity(),"至少布置一项作业");
        }else {
            // Keys match the row names. A kind that was never assigned is put in with a null
            // value.
            HashMap<String,Question> map = new HashMap<>();
            map.put("sx",mWrite);
            map.put("ld",mSpoken);
            map.put("zw",mComposition);
            map.put("tx",mDictation);
            map.put("mx",mRecite);

            final ChooseClassDialog chooseClassDialog = new ChooseClassDialog(getActivity());
            chooseClassDialog.setQuestionList(mQuestionList);
            chooseClassDialog.setType(mType);
            chooseClassDialog.setQuestionVos(map);
            chooseClassDialog.show();
            // The listener is attached after show() and only runs when the dialog closes. The host
            // activity finishes only when the dialog reports that it published; a dialog closed
            // without publishing leaves the screen as it was.
            chooseClassDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (chooseClassDialog.isPublish()){
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE_1){
            switch (resultCode) {
                case 260:
                    mWrite=(Question) data
                            .getSerializableExtra("write");
                    // If no item came back, the field becomes null but the row keeps its earlier
                    // visibility and text.
                    if(mWrite!=null){
                        mLayout_sx.setVisibility(View.VISIBLE);
                        // The count is always 1, because each of these kinds holds a single item.
                        mTv_sx_count.setText("书写题*1");
                        Log.d(TAG, mWrite.getRequirements()+" , "+mWrite.getMainPoint());
                    }
                    break;

                default:
                    break;
            }
        }
        if(requestCode==REQUEST_CODE_2){
            switch (resultCode) {
                case 260:
                    // Both lists are replaced as a whole. The result has to carry "questionList",
                    // because the loop below walks it directly.
                    mList=(ArrayList<ArrayList<Question>>) data
                            .getSerializableExtra("list");
                    mQuestionList = (ArrayList<Question>) data.getSerializableExtra("questionList");
                    question_map.clear();
                    // Counts questions by type. For example, types dx, dx, tk give {dx=2, tk=1}.
                    for (Question question : mQuestionList) {
                        String questionType = question.getQuestionType();
                        LogApi.d(TAG,"type"+questionType);
                        if (question_map.containsKey(questionType)) {
                            Integer count = question_map.get(questionType);
                            count++;
                            question_map.put(questionType, count);
                        } else {
                            question_map.put(questionType, 1);
                        }
                    }
                    // Only eight keys have rows, and key "yd" drives the reading-comprehension
                    // row. Other types are counted but never shown. Rows are hidden first, so a
                    // type missing from a later result no longer shows.
                    mLayout_dx.setVisibility(View.GONE);
                    mLayout_dxs.setVisibility(View.GONE);
                    mLayout_yy.setVisibility(View.GONE);
                    mLayout_pd.setVisibility(View.GONE);
                    mLayout_tk.setVisibility(View.GONE);
                    mLayout_jd.setVisibility(View.GONE);
                    mLayout_zm.setVisibility(View.GONE);
                    mLayout_ydlj.setVisibility(View.GONE);
                    // HashMap order is unspecified, but each key sets only its own row, so the
                    // order does not change the result. For example, {dx=2, tk=1} shows "单选题*2"
                    // and "填空题*1" and leaves the other six rows hidden.
                    for (Map.Entry<String, Integer> entry : question_map.entrySet()) {
                        if (entry.getKey().equals("dx")) {
                            mLayout_dx.setVisibility(View.VISIBLE);
                            mTv_dx_count.setText("单选题*"+String.valueOf(entry.getValue()));
                        }else if (entry.getKey().equals("dxs")) {
                            mLayout_dxs.setVisibility(View.VISIBLE);
                            mTv_dxs_count.setText("多选题*"+String.valueOf(entry.getValue()));
                        }else if (entry.getKey().equals("yy")) {
                            mLayout_yy.setVisibility(View.VISIBLE);
                            mTv_yy_count.setText("应用题*"+String.valueOf(entry.getValue()));
                        }else if (entry.getKey().equals("pd")) {
                            mLayout_pd.setVisibility(View.VISIBLE);
                            mTv_pd_count.setText("判断题*"+String.valueOf(entry.getValue()));
                        }else if (entry.getKey().equals("tk")) {
                            mLayout_tk.setVisibility(View.VISIBLE);
                            mTv_tk_count.setText("填空题*"+String.valueOf(entry.getValue()));
                        }
                        else if (entry.getKey().equals("jd")) {
                            mLayout_jd.setVisibility(View.VISIBLE);
                            mTv_jd_count.setText("解答题*"+String.valueOf(entry.getValue()));
                        }
                        else if (entry.getKey().equals("zm")) {
                            mLayout_zm.setVisibility(View.VISIBLE);
                            mTv_zm_count.setText("证明题*"+String.valueOf(entry.getValue()));
                        }
                        else if (entry.getKey().equals("yd")) {
                            mLayout_ydlj.setVisibility(View.VISIBLE);
                            mTv_ydlj_count.setText("阅读理解*"+String.valueOf(entry.getValue()));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if(requestCode==REQUEST_CODE_3){
            switch (resultCode) {
                case 260:
                    // Same pattern as the writing branch. A returned spoken item shows the ld row,
                    // which then counts as assigned at release.
                    mSpoken=(Question) data
                            .getSerializableExtra("spoken");
                    if(mSpoken!=null){
                        mLayout_ld.setVisibility(View.VISIBLE);
                        mTv_ld_count.setText("朗读题*1");
                        Log.d(TAG, mSpoken.getRequirements()+" , "+mSpoken.getContent());
                    }
                    break;

                default:
                    break;
            }
        }
        if(requestCode==REQUEST_CODE_4){
            switch (resultCode) {
                case 260:
                    // A returned composition shows the zw row and logs only its requirements.
                    mComposition=(Question) data
                            .getSerializableExtra("composition");
                    if(mComposition!=null){
                        mLayout_zw.setVisibility(View.VISIBLE);
                        mTv_zw_count.setText("作文题*1");
                        Log.d(TAG, mComposition.getRequirements());
                    }
                    break;

                default:
                    break;
            }
        }
        if(requestCode==REQUEST_CODE_5){
            switch (resultCode) {
                case 260:
                    // Dictation and recitation results show their rows the same way, but log
                    // nothing.
                    mDictation=(Question) data
                            .getSerializableExtra("dictation");
                        if (mDictation != null) {
                            mLayout_tx.setVisibility(View.VISIBLE);
                            mTv_tx_count.setText("听写题*1");
                        }
                    break;

                default:
                    break;
            }
        }
        if(requestCode==REQUEST_CODE_6){
            switch (resultCode) {
                case 260:
                    mRecite=(Question) data
                            .getSerializableExtra("recite");
                    if(mRecite!=null){
                        mLayout_mx.setVisibility(View.VISIBLE);
                        mTv_mx_count.setText("默写题*1");
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
