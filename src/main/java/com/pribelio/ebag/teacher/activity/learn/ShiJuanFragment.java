/*
 * Shows the teacher's favorited papers in a list and lets each row's collect button remove that
 * paper from the favorites. initDatas loads the list through loadData, and cancelFavorite posts a
 * removal. Both replies return to onAfterUIRun, which tells them apart by the action string set on
 * the request. After a successful removal it calls loadData again. Because page stays 1, each
 * paper reply clears the list and rebuilds it.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.view.View;
import android.widget.ListView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.ShiJuanAdapter;
import com.pribelio.ebag.teacher.bean.ShiJuan;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiJuanFragment extends BaseFragment {

    private ListView shijuan_list;
    private ShiJuanAdapter shiJuanAdapter;
    private ArrayList<ShiJuan> shiJuanList;
    /**
     * Requested page. Nothing in this class changes it, so it stays 1 and each paper reply
     * replaces the whole list.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.shijuan_fragment;
    }

    @Override
    protected void initViews(View view) {
        shijuan_list = (ListView) view.findViewById(R.id.shijuan_list);
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initDatas() {
        shiJuanList = new ArrayList<ShiJuan>();
        // The listener receives the collect button clicks from the rows.
        shiJuanAdapter = new ShiJuanAdapter(mContext, shiJuanList, new mOnClickListener());
        shijuan_list.setAdapter(shiJuanAdapter);
        loadData();
    }

    private void loadData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            // Same envelope as the other requests: a timestamp, the stored token, and the
            // parameters serialized as a string under body.
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            // pageSize is sent as the string "10", while page goes as a number.
            json.put("pageSize", "10");// 每页多少数据
            json.put("page", page);//当前页数
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school.example/ebag-portal/services/user/searchFavoritPaper");
            // onAfterUIRun uses this action name to route the reply to the list-building branch.
            exchangeBean.setAction("FAVORIT_PAPER");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * id is the paper id read from the row button's tag. The type value paper selects which kind
     * of favorite the server should delete.
     */
    private void cancelFavorite(int id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

            JSONObject json = new JSONObject();
            json.put("value", id);
            json.put("type", "paper");//收藏类型
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.school.example/ebag-portal/services/favorit/deleteFavoritByUserAndRef");
            // This action name routes the reply to the branch of onAfterUIRun that reloads the
            // list.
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
            // The tag is unboxed before the switch, so every view using this listener must carry
            // an Integer tag or the cast throws.
            int id = (Integer)  v.getTag();
            switch (v.getId()) {
                case R.id.collect_btn:
                    cancelFavorite(id);
                    break;
            }
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        if (exchangeBean != null && exchangeBean.callBackContent != null) {
            // The reply is routed by the action string set in loadData or cancelFavorite. Any
            // other action is ignored.
            if (exchangeBean.getAction().equals("FAVORIT_PAPER")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangeBean.callBackContent);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("200")) {
                        // Only a page 1 reply clears the rows; a later page would append to them.
                        if (page == 1) {
                            shiJuanList.clear();
                        }
                        String body = jsonObject.optString("body");
                        JSONObject obj = new JSONObject(body);
                        JSONArray array = obj.optJSONArray("paperList");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.optJSONObject(i);
                                // optInt falls back to 0 and optString to an empty string when a
                                // field is missing, so incomplete entries still become rows.
                                int id = o.optInt("id");
                                String title = o.optString("title");
                                String isFavorite = o.optString("isFavorite");
                                ShiJuan shiJuan = new ShiJuan();
                                shiJuan.id=id;
                                shiJuan.title = title;
                                shiJuan.isFavorite = isFavorite;
                                shiJuanList.add(shiJuan);
                            }
                        }
                        // The list is passed back to the adapter before the notify, so the adapter
                        // displays this list.
                        shiJuanAdapter.setShiJuanList(shiJuanList);
                        shiJuanAdapter.notifyDataSetChanged();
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
                        // After a removal, the list is fetched again so that the removed paper
                        // drops out of it.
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
