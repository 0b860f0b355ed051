/*
 * Shows a list of generated questions, lets the teacher regenerate them, mark favorites, reveal
 * explanations, and open a correction screen. The list starts from the "list" intent extra. Every
 * way out of the screen returns the current mList as the result with RESULT_OK: the back text, the
 * confirm button, and the hardware back key. mList is one object given to the adapter once, and it
 * is only ever refilled in place. Regenerating uses a Volley request with inline callbacks.
 * Favorite toggles go through exchangeBase and come back through onAfterUIRun under the action
 * "FAVORIT".
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pribelio.ebag.teacher.activity.tihai.CorrectActivity;
import com.pribelio.ebag.teacher.adapter.tihai.TiHaiAdapter;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 智能生成页 预览
*/
public class SmartPreviewActivity extends BaseActivity {

    private ImageView mIv_change;
    private TextView mTv_comfirm;
    private ListView mListView;
    private TiHaiAdapter mTiHaiAdapter;
    /**
     * This list is created once and is never reassigned; it is only cleared and refilled. That
     * keeps the object given to the adapter in initDatas the one that gets updated.
     */
    private ArrayList<Question> mList = new ArrayList<>();
    /**
     * The question count and catalog id come from the intent, defaulting to 0, and are sent again
     * on each regeneration.
     */
    private int mCount;
    private int mCatalogId;
    /**
     * This is the row index read from the collect button's tag, sent along with the request so the
     * reply updates the right question.
     */
    private int btn_position;
    private Button collectBtn;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_smart_preview;
    }

    @Override
    protected void initViews() {
        TextView tv_back = (TextView) findViewById(R.id.back_text);
        tv_back.setOnClickListener(new mOnClickListener());

        mListView = (ListView) findViewById(R.id.listView);
        mIv_change = (ImageView) findViewById(R.id.iv_change);

        mTv_comfirm = (TextView) findViewById(R.id.tv_release);
        mTv_comfirm.setVisibility(View.VISIBLE);
        mTv_comfirm.setText("确定");

        // One listener class serves the screen's own buttons and the row buttons the adapter
        // creates, and it dispatches on view id.
        mTiHaiAdapter = new TiHaiAdapter(mContext, new mOnClickListener());
        mListView.setAdapter(mTiHaiAdapter);
    }

    @Override
    protected void bindEvents() {
        mIv_change.setOnClickListener(new mOnClickListener());
        mTv_comfirm.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        @SuppressWarnings("unchecked")
        ArrayList<Question> list = (ArrayList<Question>) getIntent().getExtras().get("list");
        mCount = getIntent().getIntExtra("question_count", 0);
        mCatalogId = getIntent().getIntExtra("catalogid", 0);
        // The adapter is given mList before it is filled, so a missing or empty "list" extra still
        // leaves it showing an empty list.
        mTiHaiAdapter.setSlist(mList);
        if (null != list && list.size() > 0) {
            mList.clear();
            mList.addAll(list);
            mTiHaiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_text:
                    Intent intent = new Intent();
                    // The back text does the same as the confirm button and returns the list as it
                    // is now, including any regenerated rows or favorite changes.
                    intent.putExtra("list", mList);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case R.id.iv_change:
                    change();
                    break;

                case R.id.tv_release:
                    Intent i = new Intent();
                    i.putExtra("list", mList);
                    setResult(RESULT_OK, i);
                    finish();
                    break;
                case R.id.collect_btn:
                    // The tag holds the row position as an Integer. The question id is taken from
                    // the adapter's list at that position.
                    btn_position = (int) v.getTag();
                    int questionId = mTiHaiAdapter.getList().get(btn_position).getId();
                    collectBtn = (Button) v;
                    toggleFavorite(questionId);
                    break;

                case R.id.check_parsing_btn:
                    Button check_parsing_btn = (Button) v;
                    // This button's tag holds the explanation layout to toggle. The current label
                    // decides the direction: "查看解析" shows the layout and switches the label, and
                    // any other label hides it.
                    RelativeLayout layout_parsing = (RelativeLayout) v.getTag();
                    String btnText = check_parsing_btn.getText().toString();
                    if ("查看解析".equals(btnText)) {
                        check_parsing_btn.setText("隐藏解析");
                        layout_parsing.setVisibility(View.VISIBLE);
                    } else {
                        check_parsing_btn.setText("查看解析");
                        layout_parsing.setVisibility(View.GONE);
                    }
                    break;

                case R.id.correct_btn:
                    // The tag holds an int id, which is passed on to CorrectActivity as the "id"
                    // extra.
                    int taskId = (int) v.getTag();
                    Intent task_intent = new Intent(mContext, CorrectActivity.class);
                    task_intent.putExtra("id", taskId);
                    startActivity(task_intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A waiting dialog opens first and is closed on every path: success, Volley error, or JSON
     * build failure. The request sends count and catalogId as a JSON string under "body". A 200
     * reply's body is read with Gson as a list of questions. A non-empty list replaces mList and
     * scrolls to the top, while an empty or null list keeps the current questions.
     */
    private void change() {
        DialogTools.showWaittingDialog(mContext);
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject json = new JSONObject();
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(this));

            JSONObject body = new JSONObject();
            body.put("count", mCount);
            body.put("catalogId", mCatalogId);
            json.put("body", body.toString());
            Log.d(TAG, " request -> " + body.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.school-portal.example/ebag-portal/services/question/smartChoiceQuestion", json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "response -> " + response.toString());
                            DialogTools.closeWaittingDialog();
                            String code = response.optString("code");
                            if ("200".equals(code)) {

                                String sResponse = response.optString("body");
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<Question>>() {
                                }.getType();
                                ArrayList<Question> list = gson.fromJson(sResponse, type);

                                if (null != list && list.size() > 0) {
                                    mList.clear();
                                    mList.addAll(list);
                                    mTiHaiAdapter.notifyDataSetChanged();
                                    mListView.smoothScrollToPosition(0);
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
                public Map<String, String> getHeaders() {  //设置请求头，并使用utf-8编码
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            DialogTools.closeWaittingDialog();
            ToastUtils.showShort(this, "加载失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press acts, not the repeats from a held key. It
        // sets the result and finishes, and the default handling still runs afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("list", mList);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The endpoint is picked from the button's current label. "收藏" means not yet a favorite, so
     * the add URL is used; any other label uses the delete URL. Both use the action "FAVORIT", so
     * the reply handler reads the label again to tell them apart.
     */
    private void toggleFavorite(int id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("value", id);
            json.put("type", "question");
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            if ("收藏".equals(collectBtn.getText())) {
                exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/favorit/addFavorit");
            } else {
                exchangeBean.setUrl("https://www.school-portal.example/ebag-portal/services/favorit/deleteFavoritByUserAndRef");
            }

            exchangeBean.setAction("FAVORIT");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            // The order matters: the position goes at index 0, boxed to Integer, and the button at
            // index 1, because onAfterUIRun casts them back in that order.
            exchangeBean.setOtherParameter(new Object[]{btn_position, collectBtn});
            exchangeBase.start(mContext,  exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        if ((null != exchangebean) && (null != exchangebean.getCallBackContent())) {
            if (exchangebean.getAction().equals("FAVORIT")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // ExchangeBase returns a clone; the tapped row travels in otherParameter.
                    Object[] sent = (Object[]) exchangebean.getOtherParameter();
                    int position = (Integer) sent[0];
                    Button button = (Button) sent[1];
                    if (code.equals("200")) {
                        // The label changes only here, so it still shows the state from before the
                        // request. For example, row 3 labelled "收藏" sends an add; a 200 reply
                        // marks it "Y" and relabels it "取消收藏", so the next tap sends a delete.
                        if ("收藏".equals(button.getText())) {
                            mTiHaiAdapter.getList().get(position).setIsFavorite("Y");
                            button.setText("取消收藏");
                            ToastUtils.showShort(mContext, "收藏成功");
                        } else {
                            mTiHaiAdapter.getList().get(position).setIsFavorite("N");
                            button.setText("收藏");
                            ToastUtils.showShort(mContext, "取消收藏成功");
                        }

                    } else {
                        // On an error code the label and the model are left as they are, so the
                        // next tap sends the same kind of request again.
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
