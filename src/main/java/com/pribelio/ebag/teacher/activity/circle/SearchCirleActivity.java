/*
 * Searches for a circle by its exact ID and shows the match in a card that opens the circle's
 * detail screen. An editor action in the search field sends a Volley POST whose envelope carries
 * millis, token and a body string. A 200 reply is parsed with Gson into mCircle and shown in
 * mLayout_circle. Tapping that card passes mCircle to CircleInfoActivity, and the title bar button
 * opens the circle creation screen.
 */
package com.pribelio.ebag.teacher.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.pribelio.ebag.teacher.bean.Circle;
import com.pribelio.ebag.teacher.custom.RoundImageViewByXfermode;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCirleActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEt_search;
    private TextView mTv_create;

    private RelativeLayout mLayout_circle;
    RoundImageViewByXfermode flock_head_images;
    TextView flock_names_text;
    TextView number_text;

    /**
     * Last circle found; set from each 200 reply and passed on when the result card is tapped.
     */
    private Circle mCircle;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_search_cirle;
    }

    @Override
    protected void initViews() {
        setTitle("查找圈子");
        mEt_search = findViewById(R.id.search_flock_edit);
        RelativeLayout titleBarLayout = findViewById(R.id.titleBarView);
        titleBarLayout.setBackgroundColor(Color.parseColor("#748fff"));
        mTv_create = findViewById(R.id.tv_release);
        mTv_create.setVisibility(View.VISIBLE);
        mTv_create.setText("创建圈子");
        mLayout_circle = findViewById(R.id.layout_circle);
        flock_head_images = findViewById(R.id.flock_head_images);
        flock_names_text = findViewById(R.id.flock_names_text);
        number_text = findViewById(R.id.number_text);
    }

    @Override
    protected void bindEvents() {
        // Fires for any editor action, because actionId is not checked. An empty field shows a
        // toast and returns false; otherwise the search starts and true marks the action as
        // handled.
        mEt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;

                DisplayUtil.closeKeyboard(mContext);
                if (TextUtils.isEmpty(mEt_search.getText().toString())) {
                    Toast.makeText(SearchCirleActivity.this, "圈子号不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    getCircle(mEt_search.getText().toString());
                    flag = true;
                }
                return flag;
            }
        });

        mTv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.start_activity(mContext, CreateFlockActivity.class);
            }
        });
    }

    @Override
    protected void initDatas() {
        // The activity itself handles the card click; see onClick.
        mLayout_circle.setOnClickListener(this);
    }

    /**
     * 通过ID精确查找圈子信息
     *
     * @param id 圈子的ID
     */
    private void getCircle(String id) {
        try {
            RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            // Envelope: the timestamp and token sit at the top level, and the query {"id": ...} is
            // serialized as a string into body.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("id", id);
            jsonObject.put("body", json.toString());

            LogApi.d(TAG, "request--->" + json.toString());

            // Volley delivers both callbacks on the main thread, so they update the views
            // directly.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.portal.example/ebag-portal/services/user/searchCircleById", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject s) {

                    LogApi.d(TAG, "response--->" + s.toString());
                    String code = s.optString("code");
                    String message = s.optString("message");
                    if ("200".equals(code)) {
                        // The body field holds the circle as a JSON string, which Gson converts to
                        // a Circle.
                        String body = s.optString("body");
                        Gson gson = new Gson();
                        Type type = new TypeToken<Circle>() {
                        }.getType();
                        mCircle = gson.fromJson(body, type);
                        // A null result hides the card and reports no match, so a card from an
                        // earlier search does not stay visible.
                        if (mCircle != null) {
                            mLayout_circle.setVisibility(View.VISIBLE);

                            ImageLoadingUtil.loadingImg(flock_head_images, mCircle.getImage(), R.drawable.default_img);
                            flock_names_text.setText(mCircle.getCircleName());
                            number_text.setText(mCircle.getPeopleCount() + "人");
                        } else {
                            mLayout_circle.setVisibility(View.GONE);
                            ToastUtils.showShort(mContext, "没有查找到该圈子");
                        }
                    } else {
                        // Non-200 codes show the server's message unchanged.
                        ToastUtils.showShort(mContext, message);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Any Volley failure, including timeouts and HTTP errors, shows the same
                    // generic network toast.
                    ToastUtils.showShort(mContext, "网络异常");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Passes whatever mCircle holds when the card is tapped; the card is only made visible
        // after a non-null result.
        Intent intent = new Intent(this, CircleInfoActivity.class);
        intent.putExtra("circle", mCircle);
        startActivity(intent);
    }
}
