/*
 * Shows a coin center screen with a balance total and a two-page stats pager, and below them
 * either day tabs of coin records or a month strip with that month's record list. On start,
 * loadData posts one Volley request for the record list and one for the balance. parse groups the
 * records by a date key into map and mList, which feed the day-tab adapter, while parseBalance
 * fills in the total. Moving the stats pager to page 1, or tapping a month, calls loadMonthData,
 * and parseMonthData turns the reply into a local broadcast of expend and income plus a refreshed
 * month list. mPosition holds the selected month index (0-11) and is shared by the month strip,
 * the page listener and the stale-reply check.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragmentActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.more.YunBiAdapter;
import com.pribelio.ebag.teacher.bean.YunCion;
import com.pribelio.ebag.teacher.bean.YunCionItem;
import com.pribelio.ebag.teacher.fragment.YunCionBillFragment;
import com.pribelio.ebag.teacher.fragment.YunCionStatsFragment;
import com.pribelio.ebag.teacher.fragment.YunCionStatsMonthFragment;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.HorizontalListView;
import com.pribelio.ebag.teacher.widget.viewpage.indicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YunCoinCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private ViewPager mViewPager_stats;
    private TextView mNextText;
    private TabPageIndicatorAdapter mAdapter;
    private StatsAdapter mStatsAdapter;

    /**
     * Distinct date keys in order of first appearance; each is also a key of map, so the two stay
     * the same size and set the titles and order of the day tabs.
     */
    private List<String> mList = new ArrayList<String>();
    /**
     * Twelve placeholders, one per month; MonthAdapter uses only their count.
     */
    private List<Boolean> mMonthList = new ArrayList<Boolean>();
    /**
     * Records grouped by date key; parse fills it and TabPageIndicatorAdapter.getItem reads it.
     */
    private Map<String, ArrayList<YunCionItem>> map = new HashMap<String, ArrayList<YunCionItem>>();
    /**
     * Backing list handed to YunBiAdapter; parseMonthData replaces its contents in place so the
     * adapter keeps seeing the same instance.
     */
    private List<YunCionItem> mMonthDatas = new ArrayList<YunCionItem>();
    private static final String TAG = YunCoinCenterActivity.class.getSimpleName();
    private HorizontalListView mIndicator_month;

    private MonthAdapter mMonthAdapter;

    private ListView mMonthListView;
    /**
     * Zero-based index of the selected month; it starts at the current month and changes when a
     * month is tapped.
     */
    private int mPosition;
    private YunBiAdapter mYunBiAdapter;
    private TextView mTv_empty;
    private TextView mTv_cion_sum;


    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_yuncoincenter;
    }

    @Override
    protected void initViews() {
        setTitle("云币中心");
        mNextText = (TextView) findViewById(R.id.tv_confirm);
        mNextText.setVisibility(View.VISIBLE);
        mNextText.setText("云币说明");
        mTv_cion_sum = (TextView) findViewById(R.id.tv_cion_sum);
        mTv_empty = (TextView) findViewById(R.id.tv_empty);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator_month = (HorizontalListView) findViewById(R.id.indicator_month);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager_stats = (ViewPager) findViewById(R.id.pager_stats);
        mMonthListView = (ListView) findViewById(R.id.pager_month);

        mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mStatsAdapter = new StatsAdapter(getSupportFragmentManager());
        mViewPager_stats.setAdapter(mStatsAdapter);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);

        mYunBiAdapter = new YunBiAdapter(mContext, mMonthDatas);
        mMonthListView.setAdapter(mYunBiAdapter);

        // The month views start hidden because stats page 0 is shown first; onPageSelected swaps
        // them in.
        mIndicator_month.setVisibility(View.GONE);
        mMonthListView.setVisibility(View.GONE);
    }

    @Override
    protected void bindEvents() {
        mNextText.setOnClickListener(this);
        mViewPager_stats.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 1 is the month stats page in StatsAdapter, so selecting it loads the
                // selected month and replaces the day tabs with the month strip and list.
                if (i == 1) {
                    // mPosition is zero-based, the server expects months 1-12
                    loadMonthData(mPosition + 1);
                    mIndicator.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    mIndicator_month.setVisibility(View.VISIBLE);
                    mMonthListView.setVisibility(View.VISIBLE);

                    // Redraws the strip so the entry at mPosition is highlighted.
                    mMonthAdapter.notifyDataSetChanged();
                } else {
                    mIndicator.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);
                    mIndicator_month.setVisibility(View.GONE);
                    mMonthListView.setVisibility(View.GONE);
                    // The empty label belongs only to the month view, so it is hidden here as
                    // well.
                    mTv_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mIndicator_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tap is stored before loading so that a reply for an earlier month is dropped
                // by the check in loadMonthData.
                mPosition = i;
                loadMonthData(i + 1);
                // Tells receivers the month (1-12) has changed; tapping the first entry sends 1.
                Intent intent = new Intent("com.pribelio.ebag.MONTH_CHANGE");
                intent.putExtra("month", i + 1);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                mMonthAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initDatas() {
        for (int i = 0; i < 12; i++) {
            mMonthList.add(false);
        }
        // Date.getMonth returns 0 for January through 11 for December, which matches the strip's
        // zero-based indexes.
        mPosition = new Date().getMonth();
        mMonthAdapter = new MonthAdapter();
        // The adapter is attached after mPosition is set, so the first draw highlights the current
        // month.
        mIndicator_month.setAdapter(mMonthAdapter);
        loadData();
    }

    /**
     * Draws the twelve month labels for the horizontal strip and highlights the entry at
     * mPosition.
     */
    class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMonthList.size();
        }

        @Override
        public Object getItem(int i) {
            return mMonthList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is built on each call; the recycled view is not used.
            TextView textView = new TextView(getApplicationContext());
            textView.setPadding(8, 8, 8, 8);
            textView.setTextSize(22);
            if (i == mPosition) {
                textView.setTextColor(0xff18B167);
            } else {
                textView.setTextColor(0xffCCCCCC);
            }

            // Pads months below 10 with a zero: index 0 shows 01, index 9 shows 10 and index 11
            // shows 12.
            if (i + 1 > 9) {
                textView.setText(i + 1 + "");
            } else {
                textView.setText("0" + (i + 1));
            }
            return textView;
        }
    }


    /**
     * Sends the record-list and balance requests together behind one waiting dialog. Each reply or
     * error closes that dialog, so it goes away at whichever comes back first.
     */
    private void loadData() {
        DialogTools.showWaittingDialog(mContext);
        try {
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObjectRequest = new JSONObject();
            // Every request uses the same envelope: a timestamp, the stored token, and a body that
            // is itself a JSON string rather than a nested object. Here the body is empty, so the
            // list is not limited to a month.
            jsonObjectRequest.put("millis", System.currentTimeMillis());

            jsonObjectRequest.put("token", StorageUtil.getInstance().getJsonToken(this));
            jsonObjectRequest.put("body", new JSONObject().toString());

            Log.d(TAG, " request -> " + jsonObjectRequest.optString("body"));
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/currency/getCurrencyLaundryList", jsonObjectRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG, "response -> " + response.toString());
                    DialogTools.closeWaittingDialog();
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", error.getMessage(), error);
                    DialogTools.closeWaittingDialog();
                    ToastUtils.show(YunCoinCenterActivity.this, "连接异常,请稍后重试!", Toast.LENGTH_SHORT);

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


            JSONObject object = new JSONObject();
            object.put("millis", System.currentTimeMillis());
            object.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            object.put("body", new JSONObject().toString());
            Log.d(TAG, " request -----> " + jsonObjectRequest.optString("body"));
            JsonObjectRequest request2 = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/currency/getUserYunCurrencyBalance", jsonObjectRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG, "response -------> " + response.toString());
                    DialogTools.closeWaittingDialog();
                    parseBalance(response);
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
            // Nothing is queued until both requests are built, so a JSONException while building
            // either one leaves the queue untouched.
            queue.add(request);
            queue.add(request2);

        } catch (JSONException e) {
            e.printStackTrace();
            DialogTools.closeWaittingDialog();
            ToastUtils.showShort(mContext, "加载失败");
        }
    }

    /**
     * Shows the balance when the reply's code is the string 200; any other code shows the server
     * message instead.
     */
    private void parseBalance(JSONObject response) {
        String code = response.optString("code");
        String message = response.optString("message");
        if ("200".equals(code)) {
            String body = response.optString("body");
            try {
                // The body arrives as a JSON string and is parsed a second time. A missing amount
                // reads as 0, and an amount of 150 is shown as 150 followed by three spaces and
                // YB.
                JSONObject jsonObject = new JSONObject(body);
                int total_amount = jsonObject.optInt("amount");

                mTv_cion_sum.setText(total_amount+"   YB");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ToastUtils.showShort(mContext, message);
        }
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    /**
     * Turns the full record list into day tabs when the code is 200; otherwise it shows the server
     * message.
     */
    private void parse(JSONObject response) {
        String code = response.optString("code");
        String message = response.optString("message");
        if ("200".equals(code)) {
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<YunCion>() {
            }.getType();
            // Gson maps the body string onto YunCion, whose list holds the individual records.
            YunCion yunCion = gson.fromJson(body, type);
            mStatsAdapter.notifyDataSetChanged();

            List<YunCionItem> list = yunCion.getList();
            if (null != list && list.size() > 0)
                for (int i = 0; i < list.size(); i++) {
                    YunCionItem yunCionItem = list.get(i);
                    // The key is characters 5 to 9 of the create date, so every create date must
                    // be at least 10 characters long or substring throws; records that share a key
                    // go to the same tab.
                    String date = yunCionItem.getCreateDate().substring(5, 10);
                    if (map.containsKey(date)) {
                        ArrayList<YunCionItem> yunCionItems = map.get(date);
                        yunCionItems.add(yunCionItem);
                        map.put(date, yunCionItems);
                    } else {
                        // A key is appended to mList only the first time it appears, which keeps
                        // mList and the keys of map one-to-one.
                        mList.add(date);
                        ArrayList<YunCionItem> yunCionItems = new ArrayList<YunCionItem>();
                        yunCionItems.add(yunCionItem);
                        map.put(date, yunCionItems);
                    }

                }
            //加载完可以刷新一下
            mAdapter.notifyDataSetChanged();
            // The indicator rebuilds its tabs from the adapter's page titles.
            mIndicator.notifyDataSetChanged();

        } else {
            ToastUtils.showShort(YunCoinCenterActivity.this, message);
        }
    }

    /**
     * Requests the records of one month (1-12), with the month placed in the body. The reply is
     * used only if that month is still the selected one.
     */
    private void loadMonthData(final int month) {
        try {
            RequestQueue queue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("millis", System.currentTimeMillis());
            jsonObjectRequest.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("month", month);
            jsonObjectRequest.put("body", json.toString());
            LogApi.d(TAG, "yue request - >" + jsonObjectRequest.optString("body"));
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/ebag-portal/services/currency/getCurrencyLaundryList", jsonObjectRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG, "yue response - >" + response.toString());
                    // Drops stale replies: if month 3 is requested and the user then taps index 4,
                    // mPosition + 1 is 5 and the month-3 reply is ignored.
                    if (month != mPosition + 1) {
                        return;
                    }
                    parseMonthData(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged here; no toast is shown and the month views keep
                    // their previous state.
                    Log.e("TAG", error.getMessage(), error);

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
            queue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the month's expend and income totals, then shows either the month list or the
     * empty label, depending on whether any records came back.
     */
    private void parseMonthData(JSONObject response) {
        String code = response.optString("code");
        String message = response.optString("message");
        if ("200".equals(code)) {
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<YunCion>() {
            }.getType();
            YunCion yunCion = gson.fromJson(body, type);
            int expend = yunCion.getExpend();
            int income = yunCion.getIncome();
            // The totals go out as a local broadcast, so any receiver registered for this action
            // gets them.
            Intent intent = new Intent("com.pribelio.ebag.MONTH_DETAIL");
            intent.putExtra("expend", expend);
            intent.putExtra("income", income);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            List<YunCionItem> list = yunCion.getList();
            // When the list is empty or absent, mMonthDatas keeps its earlier rows, but the list
            // view is hidden and the empty label is shown.
            if (null != list && list.size() > 0) {
                // The list is cleared and refilled rather than reassigned, because YunBiAdapter
                // holds this same instance.
                mMonthDatas.clear();
                mMonthDatas.addAll(list);
                mYunBiAdapter.notifyDataSetChanged();
                mMonthListView.setVisibility(View.VISIBLE);
                mTv_empty.setVisibility(View.GONE);

            } else {
                mMonthListView.setVisibility(View.GONE);
                mTv_empty.setVisibility(View.VISIBLE);
            }


        } else {
            ToastUtils.showShort(mContext, message);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title-bar text opens the rule screen.
            case R.id.tv_confirm:
                Intent intent = new Intent(this, YunCoinRuleActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one bill fragment per date key, in mList order, and passes that key's records as the
     * list argument.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        private Fragment fragment;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // Keeps the fragment that is currently shown.
            fragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            fragment = new YunCionBillFragment();
            Bundle bundle = new Bundle();
            // mList.get(position) needs position to be below mList.size(). That holds because
            // getCount returns map.size() and the two sizes stay equal.
            ArrayList<YunCionItem> yunCionItems = map.get(mList.get(position));
            bundle.putSerializable("list", yunCionItems);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // mList.size() equals getCount, so the modulo leaves any valid position unchanged.
            String title = mList.get(position % mList.size());
            return title;
        }

        @Override
        public int getCount() {
            return null != map ? map.size() : 0;
        }

    }

    /**
     * Two fixed pages: index 0 holds the overall stats and index 1 the month stats, and
     * onPageSelected relies on that order.
     */
    class StatsAdapter extends FragmentPagerAdapter {

        public StatsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            if (i == 0) {
                fragment = new YunCionStatsFragment();
            } else {
                fragment = new YunCionStatsMonthFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
