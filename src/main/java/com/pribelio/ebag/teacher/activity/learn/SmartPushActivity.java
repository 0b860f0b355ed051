/*
 * Lets a teacher choose a chapter and a question count, asks the server for that many questions,
 * and opens SmartPreviewActivity with the returned list. initViews restores the last chapter name
 * and id saved for this subject and grade, and generate checks both inputs before sending the
 * request. The preview's result comes back through onActivityResult, which replaces mList and
 * recounts the questions by type so that one row shows per type. publishHomework hands mList to a
 * class chooser and closes this screen once that dialog reports a publish. chapterId stays -1
 * until a chapter is restored or picked, and generate will not run while it is -1.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.view.ChooseChaptersDialog;
import com.pribelio.ebag.teacher.view.ChooseClassDialog;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：智能推送
 */

public class SmartPushActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTv_title;// 标题
    private EditText mEt_count;// 输入数量
    private Button mBtn_create;// 自动生成
    private Button mBtn_publish;// 发布
    private TextView mTv_empty;

    private Button mBtn_count_1;
    private Button mBtn_count_2;
    private Button mBtn_count_3;

    private RelativeLayout mLayout_dx;// 点开可进入试卷预览界面
    private TextView mTv_dx_count;

    private RelativeLayout mLayout_dxs;// 点开可进入试卷预览界面
    private TextView mTv_dxs_count;

    private RelativeLayout mLayout_tk;// 点开可进入试卷预览界面
    private TextView mTv_tk_count;

    private RelativeLayout mLayout_pd;// 点开可进入试卷预览界面
    private TextView mTv_pd_count;

    private RelativeLayout mLayout_yy;// 点开可进入试卷预览界面
    private TextView mTv_yy_count;

    /**
     * Both preview launches use this code, and onActivityResult handles any OK result without
     * checking which code it came from.
     */
    protected static final int REQUEST_CODE_1 = 16;
    protected static final int REQUEST_CODE_2 = 32;

    private String mType;// 科目类别
    private String mGrade;// 年级
    private String mBookToId;// 书ID
    private String mTitle;// 书名
    private TextView mTv_current_chapters;// 当前选择
    /**
     * Count text from the last generate call that passed validation. It is parsed to an int for
     * the request body and for the question_count extra of every preview launch.
     */
    private String mCount;

    /**
     * Filled in place by a successful generate, then swapped for the list the preview returns.
     * publishHomework will not open the class dialog while it is empty.
     */
    private ArrayList<Question> mList = new ArrayList<>();// 试题集合

    /**
     * Rebuilt on every OK preview result, mapping a type code to its number of questions; types
     * dx, dx, pd give {dx=2, pd=1}.
     */
    private Map<String, Integer> question_map = new HashMap<>();// 记录每种题型的数量

    private String currentSelectName;// 当前选择

    /**
     * -1 means no chapter is known yet; it becomes a real id only from saved preferences or from
     * the chapter dialog.
     */
    private int chapterId = -1;// 章节ID


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_smart_push;
    }

    @Override
    protected void initViews() {
        mTv_title = (TextView) findViewById(R.id.title_text);
        mTv_title.setText("智能推送");
        mBtn_create = (Button) findViewById(R.id.btn_create);
        mBtn_publish = (Button) findViewById(R.id.btn_publish);
        mEt_count = (EditText) findViewById(R.id.et_count);
        mTv_empty = (TextView) findViewById(R.id.tv_empty);

        mLayout_dx = (RelativeLayout) findViewById(R.id.layout_dx);
        mTv_dx_count = (TextView) findViewById(R.id.tv_dx_count);

        mLayout_dxs = (RelativeLayout) findViewById(R.id.layout_dxs);
        mTv_dxs_count = (TextView) findViewById(R.id.tv_dxs_count);

        mLayout_tk = (RelativeLayout) findViewById(R.id.layout_tk);
        mTv_tk_count = (TextView) findViewById(R.id.tv_tk_count);

        mLayout_pd = (RelativeLayout) findViewById(R.id.layout_pd);
        mTv_pd_count = (TextView) findViewById(R.id.tv_pd_count);

        mLayout_yy = (RelativeLayout) findViewById(R.id.layout_yy);
        mTv_yy_count = (TextView) findViewById(R.id.tv_yy_count);

        mBtn_count_1 = (Button) findViewById(R.id.btn_count_1);
        mBtn_count_2 = (Button) findViewById(R.id.btn_count_2);
        mBtn_count_3 = (Button) findViewById(R.id.btn_count_3);

        mType = getIntent().getStringExtra("type");
        mGrade = getIntent().getStringExtra("grade");
        mBookToId = getIntent().getStringExtra("booktoid");
        mTitle = getIntent().getStringExtra("title");

        mTv_current_chapters = (TextView) findViewById(R.id.tv_select_chapters);

        // Saved state is keyed by subject code plus grade, so type sx with grade 3 reads
        // chapter_sx3 and then booktoid_sx3. Any other type leaves currentSelectName null.
        if (mType.equals("yw")) {
            currentSelectName = ToolSharedUtil.getString(this, "chapter_yw" + mGrade);
        } else if (mType.equals("sx")) {
            currentSelectName = ToolSharedUtil.getString(this, "chapter_sx" + mGrade);
        } else if (mType.equals("yy")) {
            currentSelectName = ToolSharedUtil.getString(this, "chapter_yy" + mGrade);
        }
        // The id is restored only when a name was saved, so a first visit keeps chapterId at -1
        // and generate asks for a chapter.
        if (currentSelectName != null) {
            mTv_current_chapters.setText("当前选择:" + currentSelectName);
            if (mType.equals("yw")) {
                chapterId = ToolSharedUtil.getInt(this, "booktoid_yw" + mGrade);
            } else if (mType.equals("sx")) {
                chapterId = ToolSharedUtil.getInt(this, "booktoid_sx" + mGrade);
            } else if (mType.equals("yy")) {
                chapterId = ToolSharedUtil.getInt(this, "booktoid_yy" + mGrade);
            }
        }

        mTv_current_chapters.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    protected void bindEvents() {
        mBtn_create.setOnClickListener(this);
        mBtn_publish.setOnClickListener(this);
        mBtn_count_1.setOnClickListener(this);
        mBtn_count_2.setOnClickListener(this);
        mBtn_count_3.setOnClickListener(this);

        mLayout_dx.setOnClickListener(this);
        mLayout_dxs.setOnClickListener(this);
        mLayout_tk.setOnClickListener(this);
        mLayout_yy.setOnClickListener(this);
        mLayout_pd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:// 快速生成
                DisplayUtil.closeKeyboard(this);
                generate();// 生成数据
                break;

            case R.id.tv_select_chapters:// 选择章节

                final ChooseChaptersDialog chaptersDialog = new ChooseChaptersDialog(this);
                // The book id arrives as a string extra and is parsed here; a non-numeric value
                // throws NumberFormatException.
                chaptersDialog.setBookId(Integer.valueOf(mBookToId));
                chaptersDialog.setTitle(mTitle);
                chaptersDialog.setSubjectType(mType);
                chaptersDialog.setGrade(mGrade);
                // The choice is read when the dialog closes. A null name is taken to mean nothing
                // was picked, so the old label and chapterId stay as they were.
                chaptersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        String chaptersName = chaptersDialog.getChaptersName();
                        if (chaptersName != null) {
                            mTv_current_chapters.setText("当前选择:" + chaptersDialog.getChaptersName());
                            chapterId = chaptersDialog.getBookTocId();
                        }
                    }
                });
                chaptersDialog.show();
                break;
            // Each preset button copies its own label into the count field, and generate reads
            // that value just as it reads typed input.
            case R.id.btn_count_1:
                mEt_count.setText(mBtn_count_1.getText());
                break;

            case R.id.btn_count_2:
                mEt_count.setText(mBtn_count_2.getText());
                break;

            case R.id.btn_count_3:
                mEt_count.setText(mBtn_count_3.getText());
                break;

            case R.id.btn_publish:// 发布
                DisplayUtil.closeKeyboard(this);
                publishHomework();
                break;

            // Every type row opens the same preview of the whole list, not only that type, with
            // the same three extras that generate sends.
            case R.id.layout_dx:// 点击单选题
            case R.id.layout_dxs:// 点击多选题
            case R.id.layout_tk:
            case R.id.layout_yy:
            case R.id.layout_pd:// 点击判断题
                Intent intent = new Intent(this, SmartPreviewActivity.class);
                intent.putExtra("list", mList);
                intent.putExtra("question_count", Integer.valueOf(mCount));
                intent.putExtra("catalogid", chapterId);
                startActivityForResult(intent, REQUEST_CODE_1);
                break;
        }
    }

    // 发布作业
    private void publishHomework() {
        // Publishing needs at least one generated question; otherwise the toast tells the teacher
        // to pick a chapter and generate first.
        if (mList == null || mList.size() == 0) {
            ToastUtils.showShort(mContext, "选择章节并输入数量快速生成");
        } else {
            final ChooseClassDialog chooseClassDialog = new ChooseClassDialog(this);
            chooseClassDialog.setQuestionList(mList);
            chooseClassDialog.setType(mType);
            chooseClassDialog.show();
            // The screen finishes only when the class dialog reports that the homework was
            // published. Dismissing it any other way keeps the list so it can be published again.
            chooseClassDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (chooseClassDialog.isPublish())
                        finish();
                }
            });
        }
    }

    /**
     * 预览结束
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the list the preview returns under the "list" extra. It replaces mList entirely,
        // so the generated list no longer counts once the preview has returned OK.
        if (resultCode == RESULT_OK) {
            mTv_empty.setVisibility(View.GONE);
            mList = (ArrayList<Question>) data.getExtras().get("list");
            // Counting starts from an empty map, so types removed in the preview drop out of the
            // display.
            if (question_map.size() > 0)
                question_map.clear();
            for (Question question : mList) {
                String type = question.getQuestionType();
                LogApi.d(TAG, "type" + type);
                // Counting by type code: the first question of a type stores 1, and each later one
                // adds 1.
                if (question_map.containsKey(type)) {
                    Integer integer = question_map.get(type);
                    integer = integer + 1;
                    question_map.put(type, integer);
                } else {
                    question_map.put(type, 1);
                }
            }

            // All rows are hidden first, and then only the types present in the new list are shown
            // again.
            mLayout_dx.setVisibility(View.GONE);
            mLayout_dxs.setVisibility(View.GONE);
            mLayout_tk.setVisibility(View.GONE);
            mLayout_pd.setVisibility(View.GONE);
            mLayout_yy.setVisibility(View.GONE);
            // A type code outside the five known ones is still counted, but it has no row and is
            // never shown.
            for (Map.Entry<String, Integer> entry : question_map.entrySet()) {
                if (entry.getKey().equals("dx")) {
                    mLayout_dx.setVisibility(View.VISIBLE);
                    mTv_dx_count.setText("单选题*" + String.valueOf(entry.getValue()));

                } else if (entry.getKey().equals("dxs")) {
                    mLayout_dxs.setVisibility(View.VISIBLE);
                    mTv_dxs_count.setText("多选题*" + String.valueOf(entry.getValue()));

                } else if (entry.getKey().equals("yy")) {
                    mLayout_yy.setVisibility(View.VISIBLE);
                    mTv_yy_count.setText("应用题*" + String.valueOf(entry.getValue()));

                } else if (entry.getKey().equals("pd")) {
                    mLayout_pd.setVisibility(View.VISIBLE);
                    mTv_pd_count.setText("判断题*" + String.valueOf(entry.getValue()));

                } else if (entry.getKey().equals("tk")) {
                    mLayout_tk.setVisibility(View.VISIBLE);
                    mTv_tk_count.setText("填空题*" + String.valueOf(entry.getValue()));
                }
            }
        }
    }

    /**
     * Checks the count and the chapter, then posts them and opens the preview with the questions
     * that come back. Early returns happen before the waiting dialog is shown, so nothing needs
     * closing on those paths.
     */
    private void generate() {
        String count = mEt_count.getText().toString().trim();
        // The count is trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(count)) {
            ToastUtils.showShort(mContext, "请输入数量");
            return;
        }
        if (chapterId == -1) {
            ToastUtils.showShort(mContext, "请选择章节");
            return;
        }
        // mCount is stored before the request so that the response listener, and later row clicks,
        // use the count that was actually sent.
        mCount = count;
        // The waiting dialog is closed on each exit below: the success listener, the error
        // listener, and a JSONException while the request is built.
        DialogTools.showWaittingDialog(mContext);
        try {
            // Every call uses the one app-wide request queue.
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            // Envelope of millis timestamp, token and body. The body holds the inner object as a
            // JSON string, not a nested object, so count 10 and chapter 57 send a string such as
            // {"count":10,"catalogId":57}.
            JSONObject entity = new JSONObject();
            entity.put("millis", System.currentTimeMillis());
            entity.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject body = new JSONObject();
            body.put("count", Integer.valueOf(mCount));
            body.put("catalogId", chapterId);
            entity.put("body", body.toString());
            // 只记录请求体，不记录 token
            Log.d(TAG, " request -> " + body.toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.example/ebag-portal/services/question/smartChoiceQuestion", entity,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "response -> " + response.toString());
                            DialogTools.closeWaittingDialog();
                            String code = response.optString("code");
                            // Success is the string code "200". The body field is again a JSON
                            // string, which Gson decodes into a list of Question objects through
                            // the TypeToken.
                            if ("200".equals(code)) {
                                String body = response.optString("body");
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<Question>>() {
                                }.getType();
                                ArrayList<Question> list = gson.fromJson(body, type);
                                // Only a non-empty list replaces mList and opens the preview right
                                // away. An empty or null list leaves the previous mList untouched
                                // and only shows a toast.
                                if (list != null && list.size() > 0) {
                                    mList.clear();
                                    mList.addAll(list);

                                    Intent intent = new Intent(SmartPushActivity.this, SmartPreviewActivity.class);
                                    intent.putExtra("list", mList);
                                    intent.putExtra("question_count", Integer.valueOf(mCount));
                                    intent.putExtra("catalogid", chapterId);
                                    startActivityForResult(intent, REQUEST_CODE_1);
                                } else {
                                    ToastUtils.showShort(mContext, "该章节下没有题目");
                                }
                            } else {
                                ToastUtils.show(mContext, "生成失败,请稍后重试", Toast.LENGTH_SHORT);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    DialogTools.closeWaittingDialog();
                    ToastUtils.show(mContext, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);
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
            ToastUtils.showShort(this, "加载失败");
        }
    }

}
