/*
 * Shows a class's photo album as a scrolling list of day groups, each a grid of photo cells,
 * loaded page by page from a JSON service. getPhoto posts a request built from mClassId and a page
 * number. parse turns the response into PhotoAlbum lists grouped by day inside photoList, which
 * both adapters read directly, and setupListView then refreshes the list and its pull controls.
 * Startup, pull-to-refresh and a successful return from the upload screen reload page 1, while
 * load-more asks for currentPage + 1. A long press lets the uploader delete a photo through
 * delete, which shrinks the shared group list once the server confirms.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CtList;
import com.pribelio.ebag.teacher.bean.PhotoAlbum;
import com.pribelio.ebag.teacher.custom.MyGridView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.view.NineGridlayoutPhoto;
import com.pribelio.ebag.teacher.widget.MaterialDialog;
import com.pribelio.ebag.teacher.widget.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView mListView;
    /**
     * One inner list per day, in the order the server returned the photos. A group is appended
     * only after it has received a photo, and delete drops a group once it empties. MyAdapter
     * shows one row per inner list.
     */
    private List<List<PhotoAlbum>> photoList = new ArrayList<>();
    private MyAdapter mMyAdapter;
    /**
     * Set by parse: true only when the last fetched page held at least 15 photos, which is the
     * page size requested in getPhoto.
     */
    private boolean mHasMore;
    /**
     * Holds the last page parsed with code "200". A failed request leaves it unchanged, so the
     * next load-more asks for the same page again.
     */
    private int currentPage;
    /**
     * Class whose photos are shown. It is sent with every list request and passed on to the upload
     * screen.
     */
    private int mClassId;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_photo_album;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText("相册");
        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setVisibility(View.VISIBLE);
        iv_add.setImageResource(R.drawable.icon_camera);
        iv_add.setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.listview);
        mListView.setXListViewListener(this);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
    }

    @Override
    protected void bindEvents() {

    }

    /**
     * Asks the server to delete one photo by id while a waiting dialog is shown. On code "200" the
     * photo leaves the child adapter's list, which is the same list object held in photoList. A
     * day group left empty is then dropped from photoList so its row disappears. Any other code
     * shows the server message, and a network error only closes the dialog.
     */
    private void delete(final PhotoAlbum photoAlbum, final MyChildAdapter adapter) {
        DialogTools.showWaittingDialog(mContext);
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            // Request envelope shared with getPhoto: the current time in milliseconds, the stored
            // token, and the real parameters serialized as a JSON string under "body", not as a
            // nested object.
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject
                    .put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("id", photoAlbum.getId());
            jsonObject.put("body", json.toString());
            Log.d(TAG, "request: " + json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.example/ebag-portal/services/clazz/deleteClassPhoto", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "response->" + response.toString());
                            DialogTools.closeWaittingDialog();
                            String code = response.optString("code");
                            String message = response.optString("message");
                            if ("200".equals(code)) {
                                adapter.removeItem(photoAlbum);
                                adapter.notifyDataSetChanged();
                                if (adapter.mList.isEmpty()) {
                                    photoList.remove(adapter.mList);
                                    mMyAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtils.showShort(mContext, message);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogApi.e("TAG", error.getMessage(), error);

                            DialogTools.closeWaittingDialog();

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders()
                        throws com.android.volley.AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }

            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void initDatas() {
        // A missing extra gives class id 0, which is still sent to the server.
        mClassId = getIntent().getIntExtra("id", 0);
        getPhoto(1);
    }

    @Override
    public void onRefresh() {
        getPhoto(1);
    }

    @Override
    public void onLoadMore() {
        // currentPage only advances in parse, so after page 2 arrives a load-more asks for page 3.
        getPhoto(currentPage + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads from page 1, and parse then clears the grouped list. This includes
        // the return from the upload screen started with request code 1.
        if (resultCode == Activity.RESULT_OK) {
            getPhoto(1);
        }
    }

    /**
     * Fetches one page of 15 photos for mClassId and hands the response to parse. Page 1 replaces
     * the list and higher pages append to it. A network error closes the dialog and stops both
     * pull indicators without touching the data.
     */
    public void getPhoto(final int page) {
        DialogTools.showWaittingDialog(mContext);
        RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject
                    .put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json = new JSONObject();
            json.put("classId", mClassId);
            json.put("page", page);
            // Must match the 15 that parse compares against to decide whether another page may
            // exist.
            json.put("pageSize", 15);
            jsonObject.put("body", json.toString());
            Log.d(TAG, "request: " + json.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.example/ebag-portal/services/clazz/getClassPhotoListByClassId", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogApi.d(TAG, "response->" + response.toString());
                            DialogTools.closeWaittingDialog();


                            parse(response, page);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogApi.e("TAG", error.getMessage(), error);

                            DialogTools.closeWaittingDialog();
                            mListView.stopRefresh();
                            mListView.stopLoadMore();

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders()
                        throws com.android.volley.AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }

            };
            requestQueue.add(jsonRequest);
        } catch (JSONException e) {
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Handles a list response for the given page. A code other than "200" shows the server message
     * and stops the pull indicators. Otherwise the "body" string is parsed again as JSON and its
     * "list" is read with Gson into PhotoAlbum objects. These are merged into photoList by day
     * before setupListView redraws.
     */
    private void parse(JSONObject response, int page) {
        String code = response.optString("code");
        if ("200".equals(code)) {
            String body = response.optString("body");
            try {
                JSONObject jsonObject = new JSONObject(body);
                String list_str = jsonObject.optString("list");
                Gson gson = new Gson();
                Type type = new TypeToken<List<PhotoAlbum>>() {
                }.getType();
                // Recorded before the list is read, so an empty last page still counts as loaded.
                currentPage = page;
                // Cleared only for page 1 and only after the server has answered, so the old rows
                // stay visible until new data is ready.
                if (page == 1) {
                    photoList.clear();
                }
                // A missing or empty list skips grouping and turns paging off.
                List<PhotoAlbum> list = gson.fromJson(list_str, type);
                if (list != null && list.size() > 0) {
                    // Group photos by day (yyyy-MM-dd); the first item may continue the last group of the previous page
                    String dayStrBefore = "";
                    List<PhotoAlbum> dayList = null;
                    for (PhotoAlbum item : list) {
                        boolean isNewDay = false;
                        // The first ten characters of createDate serve as the day key. A shorter
                        // date string would throw here.
                        String dayStr = item.getCreateDate().substring(0, 10);
                        Log.i(TAG, "dayStr:" + dayStr + "-" + "dayStrBefore" + dayStrBefore);

                        // dayStrBefore is empty only for the first item of this page, which is the
                        // one case that checks photoList's last group. If that group's last photo
                        // has the same day key, the item joins it; otherwise a new group starts.
                        if (TextUtils.isEmpty(dayStrBefore)) {
                            if (!photoList.isEmpty()) {
                                List<PhotoAlbum> lastList = photoList.get(photoList.size() - 1);
                                if (TextUtils.equals(lastList.get(lastList.size() - 1).getCreateDate().substring(0, 10), dayStr)) {
                                    dayList = lastList;
                                } else {
                                    dayList = new ArrayList<>();
                                    isNewDay = true;
                                }
                            } else {
                                dayList = new ArrayList<>();
                                isNewDay = true;
                            }
                        } else {
                            // Later items start a new group only when the day key differs from the
                            // previous item's, so days are grouped by runs: keys A, A, B, A give
                            // three groups.
                            if (!TextUtils.equals(dayStr, dayStrBefore)) {
                                dayList = new ArrayList<>();
                                isNewDay = true;
                            }
                        }

                        dayStrBefore = dayStr;
                        dayList.add(item);

                        // A group reused from an earlier page is already in photoList and must not
                        // be added twice, so only newly created groups are appended. Example:
                        // photoList ends with a day-A group and the new page holds A, A, B. The
                        // two A photos extend that group, and photoList grows by one, for B.
                        if (isNewDay) {
                            photoList.add(dayList);
                        }
                        Log.i(TAG, isNewDay + "-" + dayList.size());
                    }
                    Log.i(TAG, "photoList:" + photoList.size());

                    // A full page of 15 means another page may exist, even if it turns out empty;
                    // 9 items end paging.
                    if (list.size() >= 15) {
                        mHasMore = true;
                    } else {
                        mHasMore = false;
                    }
                } else {
                    mHasMore = false;
                }
                setupListView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String message = response.optString("message");
            ToastUtils.showShort(mContext, message);
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    /**
     * Redraws all rows and shows the pull-up load control only when another page may exist. It
     * then stamps the refresh time and ends both pull animations.
     */
    protected void setupListView() {
        mMyAdapter.notifyDataSetChanged();
        if (mHasMore)
            mListView.setPullLoadEnable(true);
        else
            mListView.setPullLoadEnable(false);
        mListView.setVisibility(View.VISIBLE);
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // The upload screen receives the class id under the same "id" key this screen
                // reads in initDatas.
                Intent intent = new Intent(this, UploadPhotoActivity.class);
                intent.putExtra("id", mClassId);
                startActivityForResult(intent, 1);
                break;

            default:
                break;
        }
    }

    /*****************************************************Adapter start*******************************************************/
    class MyAdapter extends BaseAdapter {

        /**
         * Height of one row of five photo cells; each day row is sized as a multiple of it.
         */
        private int itemHeight = (int) getResources().getDimension(R.dimen.layout_x_135);
        private int itemSpaceVert;

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return photoList.size() > 0 ? photoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return photoList.size() > 0 ? photoList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_class_photo, null);
                holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
                holder.mgv_photos = (MyGridView) convertView.findViewById(R.id.mgv_photos);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row position maps directly to a day group in photoList.
            List<PhotoAlbum> photoAlbumList = photoList.get(position);
            // Five photos per row
            int lines;
            // Rows needed at five cells each, rounded up. With 7 photos, 7/5 = 1 plus 1 for the
            // remainder gives 2 rows and a height of 2 × itemHeight; 10 photos give exactly 2.
            if (photoAlbumList.size() % 5 == 0) {
                lines = photoAlbumList.size() / 5;
            } else {
                lines = photoAlbumList.size() / 5 + 1;
            }
            Log.i(TAG, "lines:" + lines);
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight * lines);
            convertView.setLayoutParams(alp);

            // The header comes from the group's first photo. Characters 5–7 and 8–10 of createDate
            // are read as month and day, assuming the same yyyy-MM-dd prefix used for grouping.
            String date = photoList.get(position).get(0).getCreateDate();
            String day = date.substring(8, 10);
            String month = date.substring(5, 7);
            holder.tv_day.setText(day);
            holder.tv_month.setText(month + "月");

            // A new child adapter is made on every bind and wraps the very list held in photoList,
            // so removals made through it change the group itself.
            holder.mgv_photos.setAdapter(new MyChildAdapter(photoAlbumList, position));
            return convertView;
        }
    }

    /**
     * Feeds one day's photos into the grid of one row, one cell per PhotoAlbum. groupPosition is
     * the row's index in photoList and is used to look the photo up again on long press.
     */
    class MyChildAdapter extends BaseAdapter {

        private int groupPosition;
        private List<PhotoAlbum> mList;
        private int itemSize;

        public MyChildAdapter(List<PhotoAlbum> list, int position) {
            mList = list;
            groupPosition = position;
            itemSize = (int) getResources().getDimension(R.dimen.layout_x_110);
        }

        @Override
        public int getCount() {
            return mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.size() > 0 ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflated anew on every call, since convertView is not reused. Each cell is a fixed
            // itemSize square.
            convertView = View.inflate(mContext, R.layout.item_class_photo_list, null);
            NineGridlayoutPhoto ngl_photos = (NineGridlayoutPhoto) convertView.findViewById(R.id.ngl_photos);
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(itemSize, itemSize);
            convertView.setLayoutParams(alp);

            final PhotoAlbum photoAlbum = mList.get(position);
            // The uri field holds one or more image addresses joined by commas. Each address
            // becomes a CtList carrying it as headUrl for the nine-grid view.
            String[] urlArray = photoAlbum.getUri().split(",");
            List<CtList> urlList = new ArrayList<>();
            for (int i = 0; i < urlArray.length; i++) {
                CtList ctList = new CtList();
                ctList.setHeadUrl(urlArray[i]);
                urlList.add(ctList);
            }
            Log.i(TAG, groupPosition + "-" + position + "-" + photoAlbum.getUri());
            ngl_photos.setTag(position);
            ngl_photos.setImagesData(urlList, new NineGridlayoutPhoto.OnEventListner() {
                @Override
                public void onClick(CtList ctList) {
                    // Opens the full-screen viewer on the tapped image, with the photo's content
                    // text as its caption.
                    Intent intent = new Intent(mContext,ScanImgActivity.class);
                    intent.putExtra("img_path",ctList.getHeadUrl());
                    intent.putExtra("img_des",photoAlbum.getContent());
                    Log.i(TAG,"des:"+photoAlbum.getContent());
                    startActivity(intent);
                }

                @Override
                public void onLongClick(CtList ctList) {
                    // Looked up again through groupPosition and position rather than using the
                    // captured photo. Both refer to the same item while the group list is
                    // unchanged.
                    final PhotoAlbum photoAlbum = photoList.get(groupPosition).get(position);
                    // Only the uploader may delete a photo
                    if (photoAlbum.getCreateBy().equals(String.valueOf(StorageUtil.getInstance().getUserId(mContext)))) {
                        final MaterialDialog alert = new MaterialDialog(mContext).setTitle("提示").setMessage("是否删除");
                        alert.setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        alert.setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                // delete removes the item only after the server confirms, so the
                                // immediate redraw here still shows the photo.
                                delete(photoAlbum, MyChildAdapter.this);
                                MyChildAdapter.this.notifyDataSetChanged();
                            }
                        });
                        alert.show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Removal by index; delete uses the removal by object below instead.
         */
        public void removeItem(int position) {
            mList.remove(position);
        }

        /**
         * Removes the first element equal to the given photo, via List.remove(Object).
         */
        public void removeItem(PhotoAlbum photoAlbum) {
            mList.remove(photoAlbum);
        }

        class ViewChildHolder {
            NineGridlayoutPhoto ngl_photos;
        }
    }

    class ViewHolder {
        TextView tv_day;
        TextView tv_month;
        MyGridView mgv_photos;
    }
    /*****************************************************Adapter end*******************************************************/
}
