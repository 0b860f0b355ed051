/*
 * Shows a paged feed of a class's topics and lets the teacher like a topic, comment on it, reply
 * to a comment, delete comments and open a screen to publish a new topic. Each server call posts a
 * JSON envelope of millis, token and a stringified body through the shared Volley queue, and
 * success is judged by a "200" code in the response. Loaded topics live in mDatas, which
 * ClassTalkAdapter renders; each row nests a ReplyAdapter for its comments. Row clicks record the
 * target in the shared fields state, subjectId, userId and disId before opening the input popup,
 * and the send button later reads those fields to choose between a comment and a reply. After a
 * comment, a reply or a publish, the feed is reloaded from page 1.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.pribelio.ebag.teacher.adapter.myclass.EmojiVpAdapter;
import com.pribelio.ebag.teacher.bean.ClassTalk;
import com.pribelio.ebag.teacher.bean.Comment;
import com.pribelio.ebag.teacher.bean.MessageList;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.custom.NoScrollExpandableListView;
import com.pribelio.ebag.teacher.db.EmotionKeyboardSwitchHelper;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.DialogTools;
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

public class ClassTalkActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Backing list for ClassTalkAdapter; a successful page 1 load clears it and every successful
     * page appends to it, so it holds pages 1..currentPage in order.
     */
    private List<ClassTalk> mDatas = new ArrayList<>();
    private ClassTalkAdapter mClassTalkAdapter;

    private XListView mListView;
    private TextView mEmpty_view;
    /**
     * Last page number the server answered with code "200"; onLoadMore asks for the page after it.
     */
    private int currentPage;
    /**
     * True when the last page with any items held a full page of 10, which turns on
     * pull-to-load-more in setupListView.
     */
    private boolean mHasMore;
    /**
     * Class id from the launching intent's "id" extra, 0 if absent; sent with every page request
     * and passed on to the publish screen.
     */
    private int mClassId;
    /**
     * Anchor view that the reply popup is shown against, at the bottom of the screen.
     */
    private LinearLayout talk_layout;

    /**
     * One listener serves both the publish button in the title bar and the popup's send button,
     * telling them apart by view id.
     */
    MyOnclickListener mOnclickListener = new MyOnclickListener();

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_class_talk;
    }

    @Override
    protected void initViews() {
        // Title bar colour is set in code rather than by the layout.
        RelativeLayout titleBarView = (RelativeLayout) findViewById(R.id.titleBarView);
        titleBarView.setBackgroundColor(Color.parseColor("#2fbac4"));

        setTitle("话题");
        // Reuses the title bar's release text as a "publish topic" action that starts
        // PublishAboutActivity for a result.
        TextView tv_add=(TextView)findViewById(R.id.tv_release);
        tv_add.setVisibility(View.VISIBLE);
        tv_add.setText("发表话题");
        tv_add.setOnClickListener(mOnclickListener);

        mListView = (XListView) findViewById(R.id.lv_topic_list);
        mEmpty_view = (TextView) findViewById(R.id.tv_empty);
        talk_layout=(LinearLayout) findViewById(R.id.ll_talk_layout);

        mClassTalkAdapter = new ClassTalkAdapter();

        mListView.setAdapter(mClassTalkAdapter);

        // Builds the reply popup and assigns replyEdit and mSendBtn, which bindEvents uses, so
        // this has to run before bindEvents.
        initPopWindow();

    }

    @Override
    protected void bindEvents() {
        // The activity itself handles pull-to-refresh and load-more callbacks from XListView.
        mListView.setXListViewListener(this);
        // The key listener consumes nothing, so every key still reaches the EditText.
        replyEdit.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Send button lives inside the popup layout, not the activity layout.
        mSendBtn.setOnClickListener(mOnclickListener);
    }

    @Override
    protected void initDatas() {
        // Read the class id before the first request, since getTalk sends it.
        mClassId = getIntent().getIntExtra("id",0);

        // First load shows the waiting dialog; later refresh and load-more use the dialog-free
        // path.
        getTalk(mClassId,1);
    }

    @Override
    protected boolean setImmersionType() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 without the waiting dialog; parse clears mDatas because
        // the page is 1.
        getTalkNoWaitting(mClassId,1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last successful one; for example with currentPage 2 this
        // asks for page 3, and parse appends it.
        getTalkNoWaitting(mClassId,currentPage+1);
    }

    /**
     * Request code shared by startActivityForResult in MyOnclickListener and the check in
     * onActivityResult.
     */
    private int REQUEST_CODE=1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the publish screen triggers a reload from page 1, so a new
        // topic shows at once.
        if (requestCode == REQUEST_CODE&&resultCode== Activity.RESULT_OK) {

            getTalk(mClassId,1);
        }
    }

    /**
     * 评论
     */
    private void pingLunList(final String replyContent) {
        //url
        String url = "https://api.school-portal.example/portal/services/clazz/subMessage";

        // Posts a comment on a topic, using subjectId and userId that the row's reply icon stored
        // just before the popup opened.
        try {
            RequestQueue requestQueue= CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token",StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json=new JSONObject();
            json.put("subjectId",subjectId);
            json.put("userId",userId);
            json.put("replyContent",replyContent);
            // The inner body is put in as a JSON string, not as a nested object, matching the
            // envelope used by every request here.
            jsonObject.put("body",json.toString());
            LogApi.d(TAG,"TalkFragment request->"+json.toString());

            JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG,"TalkFragment response->"+ response.toString());
                    // On success the popup is closed and cleared and the feed reloads from page 1,
                    // so any pages loaded past the first are dropped; any other code leaves the
                    // popup open with its text.
                    if("200".equals(response.optString("code"))){
                        editWindow.dismiss();
                        replyEdit.setText("");
                        DisplayUtil.closeKeyboard(mContext);
                        getTalk(mClassId,1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogApi.d(TAG,"error->"+volleyError.toString());
                }
            });

            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回复
     */
    private void huiFuList(final String replyContent){
        //url
        String url = "https://api.school-portal.example/portal/services/clazz/replySubmessage";

        // Same envelope as pingLunList plus disId, which the group click handler sets to the id of
        // the comment being answered.
        try {
            RequestQueue requestQueue= CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token",StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json=new JSONObject();
            json.put("subjectId", subjectId);
            json.put("userId", userId);
            json.put("disId", disId);
            json.put("replyContent", replyContent);
            jsonObject.put("body", json.toString());

            LogApi.d(TAG,"TalkFragment request->"+json.toString());

            JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG,"TalkFragment response->"+ response.toString());
                    // Success handling matches pingLunList: close and clear the popup, hide the
                    // keyboard, reload page 1.
                    if("200".equals(response.optString("code"))){
                        editWindow.dismiss();
                        replyEdit.setText("");
                        DisplayUtil.closeKeyboard(mContext);
                        getTalk(mClassId,1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogApi.d(TAG,"error->"+volleyError.toString());
                }
            });

            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*回复*/
    private PopupWindow editWindow;
    /**
     * One input field is shared by comments and replies; the state field decides which request the
     * send button makes.
     */
    private EditText replyEdit;
    private Button mSendBtn;

    private void initPopWindow(){
        // Popup content is inflated without a parent because PopupWindow supplies its own
        // container.
        View editView = mContext.getLayoutInflater().inflate(R.layout.replay_input_layout, null);

            // Full width, content height, and focusable so the EditText inside can take keyboard
            // input.
            editWindow=new PopupWindow(editView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // Helper that swaps between the soft keyboard and the emoji panel; it is bound to the
        // views further down.
        mEmotionKeyboardSwitchHelper=EmotionKeyboardSwitchHelper.with(mContext);
        // A background drawable is given so that touches outside the popup can dismiss it,
        // together with the outside-touchable flag below.
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            /* 设置PopupWindow外部区域是否可触摸。默认是false，就是弹窗以外的部分将不会响应任何touch事件 */
        editWindow.setOutsideTouchable(true);
            /*初始化控件*/
        replyEdit= (EditText) editView.findViewById(R.id.reply_edit);
        mSendBtn= (Button) editView.findViewById(R.id.send_msg);
        mEmojiBtn=(Button)editView.findViewById(R.id.btn_emoji);
        mEmojiVp=(ViewPager)editView.findViewById(R.id.vp_emoji);
        mEmojiFl=(FrameLayout)editView.findViewById(R.id.fl_emoji);
        mVpPointLl=(LinearLayout)editView.findViewById(R.id.ll_point);

        // Needs mEmojiVp and mVpPointLl, which are assigned just above.
        initViewPager();
        // Ties the EditText, the emoji button and the emoji panel together so the helper can
        // toggle between keyboard and panel.
        mEmotionKeyboardSwitchHelper.bind(replyEdit,mEmojiBtn,mEmojiFl);

        // Initial dismiss handler; showDiscuss replaces it with one that also hides the emoji
        // panel.
        editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtil.closeKeyboard(mContext);
            }
        });
    }

    private EmotionKeyboardSwitchHelper mEmotionKeyboardSwitchHelper;
    private Button mEmojiBtn;
    private FrameLayout mEmojiFl;
    private ViewPager mEmojiVp;
    private LinearLayout mVpPointLl;
    /**
     * Fills the emoji pager and routes each tapped emoji into replyEdit.
     */
    private void initViewPager() {
        EmojiVpAdapter adapter = new EmojiVpAdapter(mContext);
        mEmojiVp.setAdapter(adapter);
        adapter.setOnEmojiClickListener(new EmojiVpAdapter.OnEmojiClickListener() {
            @Override
            public void onClick(String emoji) {
                //删除按钮
                if ("del".equals(emoji)) {
                    // The "del" item sends a DEL key-down to the EditText, removing one character
                    // before the cursor just as the keyboard's delete key would.
                    KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    replyEdit.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                } else {
                    // append adds the emoji at the end of the text, not at the cursor.
                    replyEdit.append(emoji);
                }
            }
        });
        mEmojiVp.setCurrentItem(0);
        // Links the pager to the row of page indicator dots.
        adapter.setupWithPagerPoint(mEmojiVp,mVpPointLl);
    }
    /**
     * Shows the blocking waiting dialog and then runs the same request as the dialog-free path,
     * which closes it on any outcome.
     */
    private void getTalk(final int classId, final int page) {
        DialogTools.showWaittingDialog(mContext);

        getTalkNoWaitting(classId,page);
    }

    /**
     * Posts a page request for the class and hands a successful response to parse; any failure
     * only stops the waiting dialog and the list's refresh and load-more indicators.
     */
    private void getTalkNoWaitting(final int classId, final int page){
        //url
        String url = "https://api.school-portal.example/portal/services/clazz/message";

        try {
            RequestQueue requestQueue= CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(this));
            JSONObject json=new JSONObject();
            json.put("classId", classId);
            json.put("page", page);
            // Page size 10 is tied to the threshold in parse that decides whether more pages
            // exist.
            json.put("pageSize", 10);
            jsonObject.put("body",json.toString());
            Log.d(TAG,"TalkFragment request: "+json.toString());

            // The anonymous subclass overrides getHeaders so this request explicitly sends JSON
            // Accept and Content-Type headers.
            JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG, "request urlhttp://api.school-portal.example/portal/services/clazz/message");
                    LogApi.d(TAG,"TalkFragment response->"+ response.toString());

                    // Closed before parsing so the dialog goes away even if parsing throws.
                    DialogTools.closeWaittingDialog();
                    parse(response,page);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogApi.e("TAG", error.getMessage(), error);
                    DialogTools.closeWaittingDialog();
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                }
            }){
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
            // Only building the JSON can throw here; the dialog is closed so it does not stay on
            // screen.
            DialogTools.closeWaittingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Turns a page response into list state: on code "200" it decodes the body string into a
     * MessageList, otherwise it shows the server's message as a toast and leaves mDatas and
     * currentPage unchanged.
     */
    private void parse(JSONObject response,int page){
        String code = response.optString("code");
        if ("200".equals(code)) {
            String body = response.optString("body");
            Gson gson = new Gson();
            // TypeToken captures MessageList as the target type for Gson.
            Type type = new TypeToken<MessageList>() {
            }.getType();

            MessageList messageList = gson.fromJson(body, type);
            List<ClassTalk> list = messageList.getMessageList();
            // currentPage advances only when the server answered "200", so a failed load-more is
            // retried with the same page number.
            currentPage = page;
            // Page 1 replaces the feed instead of appending, which is what refresh and the
            // post-submit reloads rely on.
            if (page == 1) {
                mDatas.clear();
            }

            // A null or empty page shows the empty view and leaves mHasMore at its previous value.
            if (list != null && list.size() > 0) {
                mEmpty_view.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mDatas.addAll(list);
                // A full page means more may follow: 10 items gives mHasMore true, 7 items gives
                // false.
                if(list.size()>=10) {
                    mHasMore =true;
                } else {
                    mHasMore =false;
                }
            } else {
                mEmpty_view.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            setupListView();
        } else {
            String message = response.optString("message");
            ToastUtils.showShort(mContext,message);
        }
    }

    /**
     * Pushes mDatas into the list and ends whichever pull gesture is running; runs after every
     * "200" page response.
     */
    protected void setupListView() {
        mClassTalkAdapter.notifyDataSetChanged();

        if (mHasMore ) {
            mListView.setPullLoadEnable(true);
        } else {
            mListView.setPullLoadEnable(false);
        }
        mListView.setVisibility(View.VISIBLE);
        // The refresh-time label shows the local time of this successful load.
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Both indicators are stopped because the caller may have been either a refresh or a
        // load-more.
        mListView.stopRefresh();
        mListView.stopLoadMore();

    }

    /**
     * Renders one topic per row from mDatas, including its images, like count and a nested, fully
     * expanded comment list.
     */
    private class ClassTalkAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mDatas.size()>0?mDatas.size():0;
        }

        @Override
        public Object getItem(int position) {
            return  mDatas.get(position)==null?null:mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each bind also installs click handlers that capture this row's ClassTalk and position,
         * so the shared target fields reflect whichever row was tapped last.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_class_topic, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.name_text);
                holder.tv_content = (TextView) convertView.findViewById(R.id.content_text);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_topic_time);
                holder.like_count = (TextView) convertView.findViewById(R.id.like_count);
                holder.like_img = (ImageView) convertView.findViewById(R.id.like_img);
                holder.reply_content=(LinearLayout) convertView.findViewById(R.id.reply_content);
                holder.img_layout=(LinearLayout) convertView.findViewById(R.id.img_layout);

                holder.head_img=(CircleImageView)convertView.findViewById(R.id.head_img);
                holder.reply_img=(ImageView) convertView.findViewById(R.id.reply_img);

                holder.posts_img=new ImageView[4];
                holder.posts_img[0]=(ImageView)convertView.findViewById(R.id.posts_img1);
                holder.posts_img[1]=(ImageView)convertView.findViewById(R.id.posts_img2);
                holder.posts_img[2]=(ImageView)convertView.findViewById(R.id.posts_img3);
                holder.posts_img[3]=(ImageView)convertView.findViewById(R.id.posts_img4);

                holder.expandableListView=(NoScrollExpandableListView)convertView.findViewById(R.id.reply_list);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows may still show the previous topic's images or comments, so both
            // sections start hidden and are shown again only if this topic has them.
            holder.img_layout.setVisibility(View.GONE);
            holder.reply_content.setVisibility(View.GONE);

            final ClassTalk classTalk = mDatas.get(position);
            List<Comment> disList =classTalk.getDisList();

            // getDisList must not be null here; an empty list keeps the comment box hidden.
            if(classTalk.getDisList().size()>0){
                holder.reply_content.setVisibility(View.VISIBLE);
                // Comment box gets a translucent black tint with alpha 0x20, about 12% opacity.
                holder.reply_content.setBackgroundColor(0x20000000);
            }
            holder.expandableListView.setGroupIndicator(null);
            // A fresh ReplyAdapter is built on every bind, so the nested list always reflects the
            // current disList, including deletions made in place.
            ReplyAdapter replyAdapter=new ReplyAdapter(disList);
            holder.expandableListView.setAdapter(replyAdapter);
            // Every group is expanded so all replies under each comment show inline.
            for(int i=0;i<replyAdapter.getGroupCount();i++){
                holder.expandableListView.expandGroup(i);
            }
            // Tapping a comment sets up a reply to it: state 2, the topic id, the commenter as
            // userId and the comment id as disId, which huiFuList sends.
            holder.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    state = 2;
                    subjectId = classTalk.getId();
                    userId = classTalk.getDisList().get(groupPosition).getReplyBy();
                    disId = classTalk.getDisList().get(groupPosition).getId();

                    showDiscuss();
                    // Returning true consumes the click, so the group does not collapse.
                    return true;
                }
            });

            holder.expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {

                    // Positions come from tags set by ReplyAdapter: the send_name key holds the
                    // group index and the reply_name key the child index.
                    final int groupPosition = (Integer) view.getTag(R.id.send_name);
                    final int childPosition = (Integer) view.getTag(R.id.reply_name);

                    // The positive button carries the cancel label and only closes the dialog; the
                    // negative button carries the confirm label and starts delete with this row's
                    // position.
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
                            delete(groupPosition,childPosition,position);
                        }
                    });

                    alert.show();
                    return false;
                }
            });

            String urlList = classTalk.getUrlList();
            // urlList is a JSON-style array string; anything of length 2 or less, such as an empty
            // array, shows no images.
            if (urlList != null && urlList.length() > 2) {
                holder.img_layout.setVisibility(View.VISIBLE);

                // Strips the leading two and trailing two characters and splits on the
                // quote-comma-quote separator, for example ["a.jpg","b.jpg"] becomes a.jpg","b.jpg
                // and then the two paths a.jpg and b.jpg.
                String path = urlList.substring(2, urlList.length() - 2);
                String[] mPath = path.split("\",\"");


                int size=4;
                int flag = 0;
                // At most four images are shown because the holder has four slots; flag stops the
                // loop at 4.
                for (int i = 0; i < mPath.length; i++) {
                    if(flag == size) {
                        break;
                    }
                    holder.posts_img[i].setVisibility(View.VISIBLE);
                    // Each image opens its own full-screen viewer with its path.
                    holder.posts_img[i].setOnClickListener(new ScanimgListener(mPath[i]));
                    ImageLoadingUtil.loadingImg(holder.posts_img[i], mPath[i]);

                    flag++;
                }

                // Cases fall through on purpose so every slot after the last filled one is hidden;
                // for example flag 2 hides slots 2 and 3, and flag 4 matches no case.
                switch (flag){
                    case 0:
                        holder.posts_img[0].setVisibility(View.GONE);
                    case 1:
                        holder.posts_img[1].setVisibility(View.GONE);
                    case 2:
                        holder.posts_img[2].setVisibility(View.GONE);
                    case 3:
                        holder.posts_img[3].setVisibility(View.GONE);
                }
            }


            ImageLoadingUtil.loadingImg(holder.head_img,classTalk.getHeadUrl());

            holder.tv_name.setText(classTalk.getNickName());
            holder.tv_content.setText(classTalk.getContent());
            holder.tv_time.setText(classTalk.getCreateDate());
            // Concatenation with an empty string turns the numeric like count into text.
            holder.like_count.setText(classTalk.getLikeCount() + "");
            // A final copy of the holder lets the click listener reach this row's like count view.
            final ViewHolder holder1 = holder;
            // Stores the topic id for like() and passes the position so the matching mDatas entry
            // is updated on success.
            holder.like_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectId = classTalk.getId();
                    like(holder1.like_count,position);
                }
            });

            // Tapping the reply icon sets up a comment on the topic: state 1, the topic id and the
            // topic author's id, which pingLunList sends.
            holder.reply_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    state = 1;
                    subjectId = classTalk.getId();
                    userId = classTalk.getUserId();
                    showDiscuss();
                }
            });

            return convertView;
        }



        /**
         * Opens the input popup at the bottom of the screen, gives focus to the EditText, shows
         * the keyboard and hides the emoji panel.
         */
        private void showDiscuss() {
            replyEdit.setFocusable(true);
            replyEdit.requestFocus();
            editWindow.setFocusable(true);
            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            // Resize mode lets the popup move up above the soft keyboard.
            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            editWindow.showAtLocation(talk_layout,Gravity.BOTTOM,0,0);

            manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggling here opens the keyboard, since it is expected to be closed when the popup
            // opens.
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            if(mEmojiFl.isShown()){
                mEmojiFl.setVisibility(View.GONE);
            }
            // Replaces the dismiss handler from initPopWindow so closing also hides the emoji
            // panel, leaving the next opening keyboard-first.
            editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    DisplayUtil.closeKeyboard(ClassTalkActivity.this);
                    if(mEmojiFl.isShown()){
                        mEmojiFl.setVisibility(View.GONE);
                    }
                }
            });

        }

    }


    /**
     * Feeds one topic's comments to the nested expandable list: each comment is a group and its
     * items are the children.
     */
    class ReplyAdapter extends BaseExpandableListAdapter{
        private List<Comment> disList;

        public ReplyAdapter(List<Comment> disList){
            this.disList=disList;
        }

        @Override
        public int getGroupCount() {
            return disList.size()>0?disList.size():0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // getItems must not be null for any comment, since the size is read directly.
            return disList.get(groupPosition).getItems().size()>0?disList.get(groupPosition).getItems().size():0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return disList.get(groupPosition)==null?null:disList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return disList.get(groupPosition).getItems().get(childPosition)==null?null:disList.get(groupPosition).getItems().get(childPosition);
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new view is inflated for every group, so the position tags set below are always
            // current.
            View v=View.inflate(mContext, R.layout.reply_item, null);
            TextView send_name= (TextView) v.findViewById(R.id.send_name);
            TextView reply_name=(TextView)v.findViewById(R.id.reply_name);
            TextView reply_content=(TextView)v.findViewById(R.id.content);
            View reply_temp=v.findViewById(R.id.reply_temp);

            // A top-level comment shows only "sender: content", so the reply marker and target
            // name are hidden.
            reply_temp.setVisibility(View.GONE);
            reply_name.setVisibility(View.GONE);

            Comment comment=disList.get(groupPosition);

            send_name.setText(comment.getReplyName()+":");
            reply_content.setText(comment.getReplyContent());

            // child position -1 marks a top-level comment for deletion
            v.setTag(R.id.send_name,groupPosition);
            v.setTag(R.id.reply_name,-1);

            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Children are inflated fresh as well, and show the reply name, then the user name
            // with a colon, then the content.
            View v=View.inflate(mContext, R.layout.reply_item, null);
            TextView send_name= (TextView) v.findViewById(R.id.send_name);
            TextView reply_name=(TextView)v.findViewById(R.id.reply_name);
            TextView reply_content=(TextView)v.findViewById(R.id.content);

            Comment comment=disList.get(groupPosition).getItems().get(childPosition);

            send_name.setText(comment.getReplyName());
            reply_name.setText(comment.getUserName() + ":");
            reply_content.setText(comment.getReplyContent());

            // Same tag keys as the group view; here the child index marks a reply inside the
            // group.
            v.setTag(R.id.send_name, groupPosition);
            v.setTag(R.id.reply_name, childPosition);

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Click handler that opens ScanImgActivity for one image path, passed as the "img_path" extra.
     */
    class ScanimgListener implements View.OnClickListener {
        private String path;

        public ScanimgListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            Intent intent=new Intent(mContext,ScanImgActivity.class);
            intent.putExtra("img_path",path);
            startActivity(intent);
        }
    }


    /**
     * Posts a like for the topic in subjectId; on success it adds one to the count on screen and
     * stores the new count in mDatas so a later rebind keeps it.
     */
    private void like(final TextView like_count, final int position) {
        //url
        String url = "https://api.school-portal.example/portal/services/clazz/addClassSubjectLike";

        try {
            RequestQueue requestQueue= CloudBagApplication.getInstance().getRequestQueue();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token",StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json=new JSONObject();
            json.put("subjectId",subjectId);
            jsonObject.put("body",json.toString());
            LogApi.d(TAG,"like request->"+json.toString());

            JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG,"like response->"+ response.toString());
                    if("200".equals(response.optString("code"))){


                        String s = like_count.getText().toString();
                        // The new count comes from the label text, for example "5" becomes 6,
                        // rather than from the server's response.
                        int count=Integer.valueOf(s).intValue()+1;
                        like_count.setText(count+"");

                        ClassTalk classTalk=mDatas.get(position);
                        classTalk.setLikeCount(count);

                        // Removing and re-adding at the same index puts the updated object back
                        // without changing the order.
                        mDatas.remove(position);
                        mDatas.add(position,classTalk);
                    }else{
                        // Any code other than "200" shows the server's message and leaves the
                        // count unchanged.
                        ToastUtils.showShort(mContext,response.optString("message"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogApi.d(TAG,"error->"+volleyError.toString());
                }
            });

            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches one topic row's views so getView can skip repeated findViewById calls on recycled
     * rows.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        TextView like_count;
        ImageView like_img;
        ImageView reply_img;
        LinearLayout reply_content;
        LinearLayout img_layout;
        ImageView[] posts_img;
        NoScrollExpandableListView expandableListView;
        CircleImageView head_img;
    }

    /**
     * State shared between the row click handlers and the send button: state 1 means comment on a
     * topic, 2 means reply to a comment, and 0 means no target chosen yet.
     */
    private InputMethodManager manager;
    private int state;
    private int subjectId, userId, disId;

    /*删除*/
    private void delete(int groupPosition,int childPosition,int position) {

        // Deletes a comment or reply on the server and, on success, removes it from mDatas in
        // place and rebinds the list; childPosition -1 picks the top-level comment in the group.
        Comment comment;
        if (childPosition == -1) {
             comment = mDatas.get(position).getDisList().get(groupPosition);
        } else {
             comment = mDatas.get(position).getDisList().get(groupPosition).getItems().get(childPosition);
        }
        //url
        String url = "https://api.school-portal.example/portal/services/clazz/deleteReply";

        try {
            RequestQueue requestQueue= CloudBagApplication.getInstance().getRequestQueue();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis",System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            // The comment id is sent as a string.
            json.put("id", comment.getId() + "");
            jsonObject.put("body", json.toString());

            LogApi.d(TAG,"delete request->"+json.toString());

            // A final copy lets the response callback check which kind of item was deleted.
            final int finalChildPosition = childPosition;

            JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogApi.d(TAG,"delete response->"+ response.toString());

                    if ("200".equals(response.optString("code"))) {

                        // Removing the whole group also removes every reply under it from the
                        // local data.
                        if (finalChildPosition == -1) {
                            mDatas.get(position).getDisList().remove(groupPosition);

                        } else {
                            mDatas.get(position).getDisList().get(groupPosition).getItems().remove(finalChildPosition);

                        }
                        // Rebinding rebuilds each row's ReplyAdapter from the changed list, so the
                        // deletion shows without reloading from the server.
                        mClassTalkAdapter.notifyDataSetChanged();

                    } else {
                        ToastUtils.showShort(mContext,response.optString("message"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogApi.d(TAG,"error->"+volleyError.toString());
                }
            });

            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the publish button, which opens the publish screen for this class, and the popup's
     * send button, which sends a comment or a reply depending on state.
     */
    private class MyOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_release:
                    Intent intent=new Intent(mContext, PublishAboutActivity.class);
                    intent.putExtra("id",mClassId);
                    // Started for a result so that onActivityResult can reload page 1 once a topic
                    // is published.
                    startActivityForResult(intent,REQUEST_CODE);
                    break;
                case R.id.send_msg:
                    // Surrounding whitespace is trimmed, so text of only spaces counts as empty.
                    String reply = replyEdit.getText().toString().trim();

                    if (TextUtils.isEmpty(reply)) {
                        // The empty-input toast depends on state; with state 0 nothing is shown
                        // and nothing is sent.
                        if (state == 1)
                            ToastUtils.showShort(mContext,"评论不能为空！");
                        else if (state == 2)
                            ToastUtils.showShort(mContext,"回复不能为空！");
                    } else {
                        // The emoji panel is hidden before sending; the popup itself closes only
                        // when the server answers "200".
                        if(mEmojiFl.isShown()){
                            mEmojiFl.setVisibility(View.GONE);
                        }
                        // state 1 sends a new comment on the topic and state 2 a reply to the
                        // comment in disId.
                        if (state == 1)
                            pingLunList(reply);

                        else if (state == 2)
                            huiFuList(reply);

                    }
                    break;
            }
        }
    }
}
