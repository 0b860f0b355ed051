/*
 * Searches schools page by page and lists their names. initDatas builds the address picker, the
 * backing list and its adapter, then sends the first request. The search button and the picker's
 * confirm button each store their filter in fields, reset the page to 1 and call loadData again.
 * loadData wraps the page, page size and any set filters in a JSON request posted through the
 * inherited exchangeBase. onAfterUIRun turns the reply's schoolList into School entries, clearing
 * the old entries only when page is 1.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.more.SchoolAdapter;
import com.pribelio.ebag.teacher.bean.School;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.AddressPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInfoActivity extends BaseActivity {
    private EditText search_edit;
    private TextView search_text, area_text;
    private RelativeLayout select_area_rl;
    private ListView school_list;
    /**
     * Current page number, sent with each request. Every filter change sets it back to 1 so the
     * next reply replaces the shown list.
     */
    private int page = 1;
    /**
     * Filters kept between requests: keyword changes only when the search button is tapped, and
     * the three area fields only when the picker's choice is confirmed.
     */
    private String keyword, province, city, county;
    private AddressPopupWindow addressPopupWindow;
    /**
     * Backing list handed to the adapter; replies clear it and add to it in place.
     */
    private ArrayList<School> slist;
    private SchoolAdapter schoolAdapter;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.school_info_layout;
    }

    @Override
    protected void initViews() {
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_text = (TextView) findViewById(R.id.search_text);
        area_text = (TextView) findViewById(R.id.area_text);
        select_area_rl = (RelativeLayout) findViewById(R.id.select_area_rl);
        school_list = (ListView) findViewById(R.id.school_list);
    }

    @Override
    protected void bindEvents() {
        search_text.setOnClickListener(new mOnClickListener());
        area_text.setOnClickListener(new mOnClickListener());
        select_area_rl.setOnClickListener(new mOnClickListener());
        school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void initDatas() {
        setTitle("学校信息");
        // The popup is given an mOnClickListener, whose confirm_text case reads the chosen area
        // back from this popup.
        addressPopupWindow = new AddressPopupWindow(mContext, new mOnClickListener());
        slist = new ArrayList<School>();
        schoolAdapter = new SchoolAdapter(mContext, slist);
        school_list.setAdapter(schoolAdapter);
        // The first load runs with page 1 and no filters, because keyword and the area fields all
        // start out null.
        loadData();
    }

    private void loadData() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Each request envelope carries the current time and the stored token. The filters
            // travel as a JSON string in body, not as a nested object.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("pageSize", 10);
            json.put("page", page);
            // The school name is sent only when the box is non-empty at request time, and the
            // value sent is the keyword captured at the last search tap.
            if (!TextUtils.isEmpty(search_edit.getText().toString().trim())) {
                json.put("schoolName", keyword);
            }
            // Area filters are added only when set, so before any confirmed pick the search is not
            // restricted by place.
            if (!TextUtils.isEmpty(province)) {
                json.put("province", province);
            }
            if (!TextUtils.isEmpty(city)) {
                json.put("city", city);
            }
            if (!TextUtils.isEmpty(county)) {
                json.put("county", county);
            }

            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-host.example/ebag-portal/services/school/getSchoolList");
            exchangeBean.setPostContent(jsonObject.toString());
            // Request type "2" is set on the shared exchangeBase before each start.
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        // A missing reply or missing callback content leaves the list untouched.
        if (exchangebean == null || exchangebean.callBackContent == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            // Any code other than "200" shows the server's message instead of updating the list.
            if (code.equals("200")) {
                String body = jsonObject.optString("body");
                if (body != null) {
                    JSONObject json = new JSONObject(body);
                    JSONArray list = json.optJSONArray("schoolList");
                    // Page 1 means a fresh search, so earlier results are dropped before the new
                    // ones are added. For example, after a new keyword the 10 old rows are cleared
                    // and replaced by the returned rows.
                    if (page == 1) {
                        slist.clear();
                    }
                    // A missing or empty schoolList still falls through to the adapter refresh, so
                    // on page 1 the list then shows nothing.
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.optJSONObject(i);
                            // Only schoolName is kept on each School; the province, city and
                            // address reads are discarded.
                            object.optString("province");
                            object.optString("city");
                            object.optString("address");
                            String name = object.optString("schoolName");
                            School school = new School();
                            school.name = name;
                            slist.add(school);
                        }
                    }
                    // The adapter gets the same list instance back and is told to redraw.
                    schoolAdapter.setSlist(slist);
                    schoolAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.showLong(mContext, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener type serves the search button, both area controls and the popup's confirm
     * button, dispatching on the view id.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_text:
                    keyword = search_edit.getText().toString().trim();
                    page = 1;
                    loadData();
                    break;
                case R.id.area_text:
                case R.id.select_area_rl:
                    // Both the area label and its row open the picker anchored at the bottom of
                    // the screen.
                    addressPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.confirm_text:
                    addressPopupWindow.dismiss();
                    // Reads the picker's current province, city and district into the filters,
                    // shows them joined by two spaces, and reloads from page 1.
                    province = addressPopupWindow.getmCurrentProviceName();
                    city = addressPopupWindow.getmCurrentCityName();
                    county = addressPopupWindow.getmCurrentDistrictName();
                    page = 1;
                    area_text.setText(province + "  " + city + "  " + county);
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }
}
