/*
 * Shows a class's discussion feed: when the fragment becomes visible it looks up the stored class,
 * posts a request for the first page of topics, decodes the reply with Gson into mDatas and
 * refreshes ClassTalkAdapter. Each topic row nests an expandable list backed by ReplyAdapter,
 * whose groups are comments on the topic and whose children are replies to those comments. Tapping
 * a topic's reply icon or a comment group writes state, subjectId, userId and, for replies, disId
 * into shared fields and opens a bottom popup with an input box. The send button reads those
 * fields to post either a comment or a reply, and on success closes the popup and reloads the
 * feed.
 */
package com.pribelio.ebag.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.myclass.PublishAboutActivity;
import com.pribelio.ebag.teacher.activity.myclass.ScanImgActivity;
import com.pribelio.ebag.teacher.bean.ClassTalk;
import com.pribelio.ebag.teacher.bean.Comment;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.MessageList;
import com.pribelio.ebag.teacher.custom.NoScrollExpandableListView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级圈子相关Fragment
 */
public class TalkFragment extends BaseFragment {
    private ImageView iv_public_topic;

    private ListView mListView;

    /**
     * Current feed rows. parse replaces the whole list rather than appending, and the adapter
     * reads this field at draw time, so reassigning it before notifyDataSetChanged is enough.
     */
    private List<ClassTalk> mDatas = new ArrayList<ClassTalk>();
    /**
     * One shared listener handles both the add-topic icon and the popup's send button, dispatching
     * on the view id.
     */
    MyOnclickListener mOnclickListener = new MyOnclickListener();
    public ClassTalkAdapter mClassTalkAdapter = new ClassTalkAdapter();
    /**
     * A single popup is reused for every comment and reply; replyEdit and sendBtn live inside it
     * and only exist after initPopWindow has run.
     */
    private PopupWindow editWindow;
    private EditText replyEdit;
    private Button sendBtn;
    /**
     * 1 means the next send comments on a topic and 2 means it replies to a comment; any other
     * value, including the initial 0, makes send do nothing after the empty check.
     */
    private int state;
    /**
     * subjectId, disId and userId are written by the row click handlers just before the popup
     * opens, and read by pingLunList or huiFuList when sending. Only the reply path sets disId,
     * and only huiFuList sends it.
     */
    private int subjectId;
    private int disId;
    private int userId;
    /**
     * Kept as a field so the dismiss listener set in showDiscuss can toggle the keyboard again.
     */
    private InputMethodManager manager;
    private final static String TAG = TalkFragment.class.getSimpleName();
    /**
     * Anchor view the popup is shown against, at the bottom of the screen.
     */
    private FrameLayout talk_layout;
    @Override
    protected int getLayoutId() {
        return R.layout.talk_fragment;
    }

    @Override
    protected void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_topic_list);
        iv_public_topic = (ImageView) view.findViewById(R.id.iv_add_topic);
        talk_layout=(FrameLayout)view.findViewById(R.id.talk_layout);
        // The adapter is attached before any data arrives, so the list stays empty until getTalk's
        // response is parsed.
        mListView.setAdapter(mClassTalkAdapter);
        // Creates replyEdit and sendBtn, which bindEvents wires up, so this must run before
        // bindEvents.
        initPopWindow();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the feed each time the fragment becomes visible to the user, so coming back to
        // it fetches the topics and comments again.
        if(isVisibleToUser){
            LogApi.d(TAG, "TalkFragment onResume");
            initDatas();

        }
    }
    @Override
    protected void bindEvents() {
        iv_public_topic.setOnClickListener(mOnclickListener);
        // Returning false lets every key event fall through to the EditText's normal handling.
        replyEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        sendBtn.setOnClickListener(mOnclickListener);
    }


    private class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_add_topic://添加新话题
                    startActivity(new Intent(getActivity(), PublishAboutActivity.class));
                    break;
                case R.id.send_msg://发表的评论
                    // Trimmed so input made only of spaces counts as empty and shows the toast
                    // instead of sending a request.
                    String reply = replyEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(reply)) {
                        if (state == 1) {
                            ToastUtils.showShort(mContext, "评论不能为空！");
                        } else if (state == 2) {
                            ToastUtils.showShort(mContext, "回复不能为空！");
                        }
                        return;
                    }
                    // state and the id fields were set by whichever row control opened the popup.
                    if (state == 1) {
                        pingLunList(reply);
                    } else if (state == 2) {
                        huiFuList(reply);
                    }
                    break;
            }
        }
    }

    /**
     * 提交对话题的评论
     */
    private void pingLunList(String reply) {
        // Posts a comment on topic subjectId with userId. The inner fields are serialized to a
        // JSON string under body, next to a millisecond timestamp and the stored token; the other
        // requests here use the same envelope.
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject json = new JSONObject();
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject result = new JSONObject();
            result.put("subjectId", subjectId);
            result.put("userId", userId);
            result.put("replyContent", reply);
            json.put("body", result.toString());
            LogApi.d(TAG,"TalkFragment request->" + result.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.school.example/portal/services/clazz/subMessage", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG,"TalkFragment response->" + response.toString());
                    // Only a code of "200" closes the popup, clears the input and reloads the
                    // feed. Any other code, or a network error, which is only logged, leaves the
                    // popup open with the typed text.
                    if ("200".equals(response.optString("code"))) {
                        editWindow.dismiss();
                        replyEdit.setText("");
                        initDatas();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogApi.d(TAG,"error->" + error.toString());
                }
            });
            mQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a reply to comment disId under topic subjectId; userId here holds that comment's
     * replyBy value, as set by the group click handler.
     */
    private void huiFuList(String reply) {
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject json = new JSONObject();
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject result = new JSONObject();
            result.put("subjectId", subjectId);
            result.put("userId", userId);
            result.put("disId", disId);
            result.put("replyContent", reply);
            json.put("body", result.toString());
            LogApi.d(TAG,"TalkFragment request->" + result.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.school.example/portal/services/clazz/replySubmessage", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG,"TalkFragment response->" + response.toString());
                    if ("200".equals(response.optString("code"))) {
                        editWindow.dismiss();
                        replyEdit.setText("");
                        // Reloading fetches the whole first page again, so the new reply appears
                        // once that response is parsed.
                        initDatas();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogApi.d(TAG,"error->" + error.toString());
                }
            });
            mQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPopWindow() {
        View view = mContext.getLayoutInflater().inflate(R.layout.replay_input_layout, null);
        // Focusable so the EditText inside can take keyboard input; the transparent background
        // together with outside-touchable lets a tap outside the popup dismiss it.
        editWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        editWindow.setOutsideTouchable(true);
        replyEdit = (EditText) view.findViewById(R.id.reply_edit);
        sendBtn = (Button) view.findViewById(R.id.send_msg);
    }

    @Override
    protected void initDatas() {
        // Loading is a two-step chain: read the class id from storage, then request that class's
        // topics.
        getClassId();
    }

    /**
     * Requests page 1 with pageSize 10, so only the first ten topics the server returns for the
     * class are shown.
     */
    private void getTalk(int classId) {
        try {
            RequestQueue mQueue = CloudBagApplication.getInstance().getRequestQueue();
            JSONObject json = new JSONObject();
            json.put("millis", System.currentTimeMillis());
            json.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
            JSONObject result = new JSONObject();
            result.put("classId", classId);
            result.put("page", 1);
            result.put("pageSize", 10);
            json.put("body", result.toString());
            Log.d(TAG,"TalkFragment request: " + result.toString());
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://portal.school.example/portal/services/clazz/message", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG,"TalkFragment response->" + response.toString());
                    parse(response);
                }
            }, new Response.ErrorListener() {
                @Override//解析返回错误
                public void onErrorResponse(VolleyError error) {
                    LogApi.e("TAG",error.getMessage(),error);
                }
            }) {
                // Overrides the headers so the request declares a JSON body in UTF-8 and asks for
                // a JSON reply.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            mQueue.add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body field is itself a JSON string, decoded by Gson into MessageList; a response with
     * any other code leaves the current list on screen.
     */
    private void parse(JSONObject response) {
        String code = response.optString("code");
        if ("200".equals(code)) {
            String body = response.optString("body");
            Gson gson = new Gson();
            Type type = new TypeToken<MessageList>() {
            }.getType();
            MessageList messageList = gson.fromJson(body, type);
            // A fresh list is assigned instead of clearing the old one; because the adapter reads
            // mDatas on every call, the notify that follows picks it up.
            mDatas = new ArrayList<ClassTalk>();
            mDatas.addAll(messageList.getMessageList());
            mClassTalkAdapter.notifyDataSetChanged();
        }
    }

    private void getClassId() {
        // The stored class entity is the only source of the class id; without one a toast is shown
        // and no request is made.
        CourseType entity = StorageUtil.getInstance().getGradeEntity(mContext);
        if (entity != null) {
            int classId = entity.getId();
            getTalk(classId);
        } else {
            ToastUtils.showShort(mContext, "你还没有加入班级");
        }
    }

    /**
     * Adapter for the topic rows, reading mDatas directly on each call.
     */
    private class ClassTalkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Equals mDatas.size(), so an empty list shows no rows.
            return mDatas.size() > 0 ? mDatas.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mDatas.get(i) == null ? null : mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Row views are inflated and their children looked up once; recycled rows get the
            // cached holder back from the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_class_topic, null);
                holder.tv_name = (TextView) view.findViewById(R.id.name_text);
                holder.tv_content = (TextView) view.findViewById(R.id.content_text);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_topic_time);
                holder.reply_content = (LinearLayout) view.findViewById(R.id.reply_content);
                holder.img_layout = (LinearLayout) view.findViewById(R.id.img_layout);
                holder.head_img = (ImageView) view.findViewById(R.id.head_img);
                holder.reply_img = (ImageView) view.findViewById(R.id.reply_img);
                holder.posts_img = new ImageView[4];
                holder.posts_img[0] = (ImageView) view.findViewById(R.id.posts_img1);
                holder.posts_img[1] = (ImageView) view.findViewById(R.id.posts_img2);
                holder.posts_img[2] = (ImageView) view.findViewById(R.id.posts_img3);
                holder.posts_img[3] = (ImageView) view.findViewById(R.id.posts_img4);
                holder.expandableListView = (NoScrollExpandableListView) view.findViewById(R.id.reply_list);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every optional part is hidden first because a recycled row may still show the reply
            // area or images of the topic it showed before; the code below turns on only what this
            // topic needs.
            holder.reply_content.setVisibility(View.GONE);
            holder.img_layout.setVisibility(View.GONE);
            holder.posts_img[0].setVisibility(View.GONE);
            holder.posts_img[1].setVisibility(View.GONE);
            holder.posts_img[2].setVisibility(View.GONE);
            holder.posts_img[3].setVisibility(View.GONE);
            final ClassTalk classTalk = mDatas.get(i);
            List<Comment> disList = classTalk.getDisList();
            // The reply area is shown only when the topic has at least one comment.
            if (classTalk.getDisList().size() > 0) {
                holder.reply_content.setVisibility(View.VISIBLE);
            }
            holder.expandableListView.setGroupIndicator(null);
            // A new ReplyAdapter is built on every bind, and all groups are expanded so every
            // comment's replies are visible without tapping.
            ReplyAdapter expandableListViewAdapter = new ReplyAdapter(disList);
            holder.expandableListView.setAdapter(expandableListViewAdapter);
            for (int j = 0; j < expandableListViewAdapter.getGroupCount(); j++) {
                holder.expandableListView.expandGroup(j);
            }
            // Returning true consumes the click so groups never collapse; instead, tapping a
            // comment sets up a reply to it (state 2) and opens the input popup.
            holder.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                    state = 2;
                    subjectId = classTalk.getId();
                    userId = classTalk.getDisList().get(groupPosition).getReplyBy();
                    disId = classTalk.getDisList().get(groupPosition).getId();
                    showDiscuss();
                    return true;
                }
            });
            // urlList is array-style text. Cutting two characters from each end and splitting on
            // the quote-comma-quote separator yields the paths, e.g. ["a.jpg","b.jpg"] becomes
            // a.jpg","b.jpg and then a.jpg and b.jpg. The length must exceed 4, so [] and [""]
            // show no images.
            String urlList = classTalk.getUrlList();
            if (urlList != null && urlList.length() > 4) {
                holder.img_layout.setVisibility(View.VISIBLE);
                String substring = urlList.substring(2, urlList.length() - 2);
                String[] posts_imgs = substring.split("\",\"");
                // At most four images are shown, one per slot; j stops the loop at 4 even if more
                // paths are listed, and each slot opens its own path full size when tapped.
                for (int k = 0, j = 0; k < posts_imgs.length && j != 4; j++, k++) {
                    holder.posts_img[k].setVisibility(View.VISIBLE);
                    holder.posts_img[k].setOnClickListener(new ScanimgListener(posts_imgs[k]));
                    ImageLoadingUtil.loadingImg(holder.posts_img[k], posts_imgs[k]);
                }
            }
            // The avatar address is built from the poster's user id.
            String headImage = "http://resource.school.example/usericon/" + classTalk.getUserId();
            ImageLoadingUtil.loadingImg(holder.head_img, headImage);
            holder.tv_name.setText(classTalk.getNickName());
            holder.tv_content.setText(classTalk.getContent());
            holder.tv_time.setText(classTalk.getCreateDate());
            // Tapping the reply icon sets up a comment on this topic (state 1), with userId set to
            // the topic's poster, then opens the popup.
            holder.reply_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    state = 1;
                    subjectId = classTalk.getId();
                    userId = classTalk.getUserId();
                    showDiscuss();
                }
            });
            return view;
        }

        /**
         * 弹出输入框最为评论或者回复
         */
        private void showDiscuss() {
            // Focuses the input, shows the popup at the bottom of talk_layout and toggles the soft
            // keyboard; the dismiss listener toggles it once more, so closing the popup by any
            // path toggles the keyboard back.
            replyEdit.setFocusable(true);
            replyEdit.requestFocus();
            editWindow.setFocusable(true);
            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            editWindow.showAtLocation(talk_layout, Gravity.BOTTOM, 0, 0);
            manager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // The listener is set again on every show, replacing the previous one.
            editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }
    }

    /**
     * 点击图片查看大图
     */
    class ScanimgListener implements View.OnClickListener {
        /**
         * Path of one posted image, handed to ScanImgActivity under the extra key img_path.
         */
        private String path;

        public ScanimgListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ScanImgActivity.class);
            intent.putExtra("img_path", path);
            startActivity(intent);
        }
    }

    /**
     * Two-level list for one topic: each group is a comment in disList and its children are that
     * comment's getItems() replies.
     */
    class ReplyAdapter extends BaseExpandableListAdapter {

        private List<Comment> disList;

        public ReplyAdapter(List<Comment> disList) {
            this.disList = disList;
        }

        @Override
        public int getGroupCount() {
            return disList.size() > 0 ? disList.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Equals the comment's reply count, so a comment without replies has no children.
            return disList.get(groupPosition).getItems().size() > 0 ? disList.get(groupPosition).getItems().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return disList.get(groupPosition) == null ? null : disList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return disList.get(groupPosition).getItems().get(childPosition) == null ? null : disList.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // A new view is inflated on every call and the recycled one is ignored, so no earlier
            // row's text or visibility can carry over.
            view = View.inflate(getActivity(), R.layout.reply_item, null);
            TextView send_name = (TextView) view.findViewById(R.id.send_name);
            TextView reply_name = (TextView) view.findViewById(R.id.reply_name);
            TextView reply_content = (TextView) view.findViewById(R.id.content);
            // Group rows show just the name, a colon and the content, so the reply-to parts of the
            // shared layout are hidden.
            view.findViewById(R.id.reply_temp).setVisibility(View.GONE);
            reply_name.setVisibility(View.GONE);
            Comment comment = disList.get(groupPosition);
            send_name.setText(comment.getReplyName() + ":");
            reply_content.setText(comment.getReplyContent());
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            view = View.inflate(getActivity(), R.layout.reply_item, null);
            TextView send_name = (TextView) view.findViewById(R.id.send_name);
            TextView reply_name = (TextView) view.findViewById(R.id.reply_name);
            TextView reply_content = (TextView) view.findViewById(R.id.content);
            // Child rows keep every part of the layout visible, and the reply-to field shows the
            // comment's userName followed by a colon.
            Comment comment = disList.get(groupPosition).getItems().get(childPosition);
            send_name.setText(comment.getReplyName());
            reply_name.setText(comment.getUserName() + ":");
            reply_content.setText(comment.getReplyContent());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * Caches one topic row's views; posts_img holds the four image slots in layout order.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        NoScrollExpandableListView expandableListView;
        LinearLayout reply_content;
        LinearLayout img_layout;
        ImageView head_img;
        ImageView reply_img;
        ImageView[] posts_img;
    }

}
