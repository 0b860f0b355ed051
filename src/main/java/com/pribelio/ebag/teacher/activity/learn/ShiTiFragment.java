/*
 * Lists the teacher's favorited questions and handles three row buttons: remove from favorites,
 * show or hide the answer analysis, and open CorrectActivity for that question. loadData and
 * cancelFavorite each post a token-stamped request with its own action name, and onAfterUIRun
 * branches on that name. After a successful removal, page is set back to 1 and loadData runs, so
 * the reply clears the list and rebuilds it.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.tihai.CorrectActivity;
import com.pribelio.ebag.teacher.adapter.learn.ShiTiAdapter;
import com.pribelio.ebag.teacher.bean.ShiTi;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiTiFragment extends BaseFragment {

    private ListView shiti_list;
    private ShiTiAdapter shiTiAdapter;
    private ArrayList<ShiTi> shitiList;
    /**
     * Requested page. It is set to 1 before the reload that follows a removal, and nothing else
     * here changes it.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.shiti_fragment;
    }

    @Override
    protected void initViews(View view) {
        shiti_list = (ListView) view.findViewById(R.id.shiti_list);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        shitiList = new ArrayList<ShiTi>();
        // One listener serves all three row buttons and tells them apart by view id.
        shiTiAdapter = new ShiTiAdapter(mContext,shitiList,new mOnClickListener());
        shiti_list.setAdapter(shiTiAdapter);

        loadData();
    }

    private void loadData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            // pageSize is sent as a string and page as a number, in the serialized body.
            json.put("pageSize", "10");// 每页多少数据
            json.put("page", page);//当前页数
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school.example/ebag-portal/services/user/searchMyFavoritTest");
            // onAfterUIRun uses this action name to choose the question-list branch.
            exchangeBean.setAction("MY_FAVORIT_TEST");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelFavorite(int id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            json.put("value", id);
            // The type value question selects which kind of favorite to delete. The id comes from
            // the collect button's Integer tag.
            json.put("type", "question");//收藏类型
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school.example/ebag-portal/services/favorit/deleteFavoritByUserAndRef");
            exchangeBean.setAction("DELETE_FAVORIT_BYID");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each case expects a different tag: an Integer question id for collect and correct,
            // and the analysis TextView itself for check_parsing.
            switch (v.getId()) {
                case R.id.collect_btn:
                    cancelFavorite((Integer) v.getTag());
                    break;
                case R.id.check_parsing_btn:
                    // Toggles the analysis text between visible and gone, so repeated taps show
                    // and hide it in turn.
                    TextView parsing_text = (TextView) v.getTag();
                    if (parsing_text.getVisibility() == View.VISIBLE) {
                        parsing_text.setVisibility(View.GONE);
                    } else {
                        parsing_text.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.correct_btn:
                    Intent intent = new Intent(getActivity(), CorrectActivity.class);
                    // The question id is passed to CorrectActivity under the extra key id.
                    intent.putExtra("id",(Integer)v.getTag());
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        if (exchangeBean != null && exchangeBean.callBackContent != null) {
            // The reply is routed by the action set on the request; any other action is ignored.
            if (exchangeBean.getAction().equals("MY_FAVORIT_TEST")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangeBean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("200")) {
                        // A page 1 reply replaces the rows instead of appending to them.
                        if (page == 1) {
                            shitiList.clear();
                        }
                        String body = jsonObject.optString("body");
                        JSONObject obj = new JSONObject(body);
                        JSONArray array = obj.optJSONArray("questionList");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.optJSONObject(i);
                                // The question text in content becomes the row's topic. A missing
                                // id falls back to 0.
                                int id = o.optInt("id");
                                String content = o.optString("content");
                                ShiTi shiTi = new ShiTi();
                                shiTi.id = id;
                                shiTi.topic = content;
                                shitiList.add(shiTi);
                            }
                        }
                        // The list is passed back to the adapter before the notify, so the adapter
                        // displays this list.
                        shiTiAdapter.setShitiList(shitiList);
                        shiTiAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exchangeBean.getAction().equals("DELETE_FAVORIT_BYID")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangeBean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("200")) {
                        // Resetting page makes the reload clear the list first, so the removed
                        // question disappears.
                        page = 1;
                        loadData();
                    } else {
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
