/*
 * Shows a class's message feed in a pull-to-refresh list and lets the user comment on a message,
 * reply to a comment or delete a message. Each of these is sent as a JSON POST through
 * exchangeBase with an action string, and onAfterUIRun uses that action to route the server's
 * answer. A message-list answer is parsed into Topic objects with flattened Reply lists and image
 * addresses. A successful comment, reply or delete resets page to 1 and reloads the list. The
 * fields page, state, subjectId, disId and refreshState are shared between the click handlers and
 * the response handler, so they hold whatever the last user action set.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.app.Activity;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.myclass.ClassTopicAdapter;
import com.pribelio.ebag.teacher.bean.Reply;
import com.pribelio.ebag.teacher.bean.Topic;
import com.pribelio.ebag.teacher.bean.UserEntity;
import com.pribelio.ebag.teacher.custom.PullToRefreshView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceFragment_1 extends BaseFragment {

    protected ImageView head_img;
    protected TextView name_text;
    private ListView listView;
    private ClassTopicAdapter adapter;
    protected ArrayList<BaseFragment> fragments;
    protected ImageView imageView;
    protected int bmpW;// 动画图片的宽度
    protected int offset = 0;// 动画图片的偏移量
    protected int currIndex = 0;// 当前页卡编号
    protected TextView tab1, tab2, release;
    protected int selectedColor, unSelectedColor;// tab选中时的颜色
    /**
     * Bottom input popup used for both comments and replies; built once in initPopWindow and
     * reused.
     */
    private PopupWindow editWindow;
    private LinearLayout topLayout;
    private EditText replyEdit;
    private Button sendBtn;
    private ArrayList<Topic> topics;
    /**
     * Next page to request from the message list. At 1 the response replaces the list, and each
     * successful list response adds one.
     */
    private int page = 1;
    protected static final int pageSize = 2;
    private PullToRefreshView pullRefresh;
    private View headView;//头部View
    private InputMethodManager manager;
    /**
     * 1 sends the popup text as a comment on message subjectId, 2 as a reply to a comment
     * (subjectId plus disId). showDiscussDialog sets it before the popup opens.
     */
    private int state = 1;
    private int subjectId, disId;
    /**
     * 1 makes the next response end the header refresh, 2 the footer refresh. Only the pull
     * listeners change it, so responses to comment, reply and delete reuse the last value.
     */
    private int refreshState = 1;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //这是刷新数据接口接口的回调
        setFragmentListener(new OnfragmentListener() {
            @Override
            public void mListener(Object... object) {
                page = 1;
                liuYanList();
            }
        });
    }

    @Override
    protected void bindEvents() {
        // Publishing is offered only when the stored class has a non-zero id; an id of 0 is
        // treated as not having joined a class.
        release.setVisibility(View.VISIBLE);
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int classId = StorageUtil.getInstance().getClassEntity(mContext).getId();
                if(classId == 0){
                    ToastUtils.showShort(mContext, "你还未加入班级，请加入班级！");
                }else{
                    IntentUtils.start_activity(mContext,PublishAboutActivity.class);
                }
            }
        });
        // The listeners copy offset and bmpW into their own fields when constructed, so
        // initImageView must already have run.
        tab1.setOnClickListener(new MyOnClickListener(0));
        tab2.setOnClickListener(new MyOnClickListener(1));
        // sendBtn exists only after initPopWindow, so initViews must have run before this. Text
        // that is empty after trimming is rejected with a message matching state; otherwise state
        // picks the comment or the reply request, both of which read subjectId (and disId) as
        // showDiscussDialog left them.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reply = replyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(reply)){
                    if (state == 1){

                        ToastUtils.showShort(mContext, "评论不能为空！");
                    }else if (state == 2){
                        ToastUtils.showShort(mContext, "回复不能为空！");
                    }
                } else {
                    if (state == 1) {
                        pingLunList(reply);
                    } else if (state == 2) {
                        huiFuList(reply);
                    }
                }
            }
        });
        //头部刷新加载
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pulling the header reloads from page 1, so the response clears topics before
                // adding rows.
                page = 1;
                refreshState = 1;
               liuYanList();
            }
        });
        //尾部刷新加载
        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Page is not changed here; it was already advanced after the last successful
                // load, so this requests the following page and appends it.
                refreshState = 2;
                liuYanList();
            }
        });
    }
    @Override
    protected void initDatas() {
        setTitle("班级空间");
        // The same topics list is handed to the adapter and later filled in place by the list
        // response, which then calls setTopics and notifyDataSetChanged.
        topics = new ArrayList<>();
        adapter = new ClassTopicAdapter(mContext, topics, new mCallBackListener(), new mOnClickListener());
        listView.setAdapter(adapter);
        // First load runs with page 1 and refreshState 1, so its response ends the header refresh
        // indicator.
        liuYanList();
    }
    //初始化弹出层布局
    private void initPopWindow(){
        View editView = mContext.getLayoutInflater().inflate(R.layout.replay_input_layout , null);
        // The popup is focusable so the EditText can take keyboard input; the background drawable
        // together with outside touch lets a tap outside dismiss it.
        editWindow = new PopupWindow(editView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        editWindow.setOutsideTouchable(true);
        // replyEdit and sendBtn live in the popup layout, not the fragment layout, so they exist
        // only after this method runs.
        replyEdit = (EditText) editView.findViewById(R.id.reply_edit);
        sendBtn = (Button) editView.findViewById(R.id.send_msg);
    }

    /**
     * 弹出发送框
     */
    private void showDiscuss() {
        // The EditText takes focus first so that the keyboard opened below types into it.
        replyEdit.setFocusable(true);
        replyEdit.requestFocus();
        editWindow.setFocusable(true);
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is anchored to the bottom of the window that holds topLayout, at full width.
        editWindow.showAtLocation(topLayout, Gravity.BOTTOM, 0, 0);
        // 自动弹出键盘
        manager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//主动回去焦点，显示软键盘；
        editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.class_space_layout;
    }

    @Override
    protected void initViews(View view) {
        topLayout = (LinearLayout)view.findViewById(R.id.topLayout);
        release = (TextView) view.findViewById(R.id.tv_release);

        // The header (avatar, name and the two tabs) is added to the ListView here, before
        // initDatas sets the adapter; older Android versions require headers to be added before
        // setAdapter.
        headView = LayoutInflater.from(mContext).inflate(R.layout.head_view,null);
        imageView = (ImageView) headView.findViewById(R.id.cursor_grade);
        head_img = (ImageView) headView.findViewById(R.id.head_img);
        name_text = (TextView) headView.findViewById(R.id.name_text);
        tab1 = (TextView) headView.findViewById(R.id.tab_grade1);
        tab2 = (TextView) headView.findViewById(R.id.tab_grade2);
        selectedColor = getResources().getColor(R.color.tab_title_pressed_color);
        unSelectedColor = getResources().getColor(R.color.tab_title_normal_color);
        // Tab 0 starts highlighted, matching currIndex 0.
        tab1.setTextColor(selectedColor);
        tab2.setTextColor(unSelectedColor);
        listView = (ListView) view.findViewById(R.id.list);
        listView.addHeaderView(headView);
        listView.setFocusableInTouchMode(false);
        listView.setHeaderDividersEnabled(false);
        // initImageView needs imageView from the header, so it must follow the lookups above.
        initImageView();
        initPopWindow();
        pullRefresh = (PullToRefreshView) view.findViewById(R.id.pullRefresh);
        // The footer stays hidden until a footer pull shows it; onAfterUIRun hides it again after
        // a footer refresh ends.
        pullRefresh.mFooterView.setVisibility(View.GONE);
    }

    protected void initImageView() {
        // Example: on a 1080-pixel-wide screen where DisplayUtil reports the same width, bmpW is
        // 540, screenW is 540 and offset is 540 / 2 / 2 = 135, so the cursor image starts shifted
        // 135 pixels right.
        bmpW = DisplayUtil.getScreenWidth(mContext) / 2;// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels / 2;// 获取分辨率宽度
        offset = screenW / 2 / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置

    }

    /**
     * 头部菜单切换监听
     */
    protected class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        /**
         * Per-tab step of the cursor. With offset 135 and bmpW 540, one is 135 * 2 + 540 / 2 =
         * 540, so tab 1 sits 540 pixels right of tab 0.
         */
        int   one = offset * 2 + bmpW / 2;// 页卡 1 -> 页卡 2 偏移量
        int   two = one * 2;// 页卡 1 -> 页卡 3 偏移量

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            // The slide starts at the current tab's position (one * currIndex) and ends at the
            // tapped tab's, e.g. 0 to 540 when moving from tab 0 to tab 1. currIndex is updated
            // right after, so the next tap starts from here.
            Animation animation = new TranslateAnimation(one * currIndex, one
                    * index, 0, 0);// 平移动画
            currIndex = index;
            animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
            animation.setDuration(300);// 动画持续时间 0.3*秒
            imageView.startAnimation(animation);// 是用ImageView来显示动画的
            // An index other than 0 or 1 moves the cursor but changes no colors.
            switch (index) {
                case 0:
                    tab1.setTextColor(selectedColor);
                    tab2.setTextColor(unSelectedColor);
                    break;
                case 1:
                    tab2.setTextColor(selectedColor);
                    tab1.setTextColor(unSelectedColor);
                    break;
            }

        }

    }

    /**
     * 处理listview相关的监听器
     */
    private class mCallBackListener implements ClassTopicAdapter.CallBackListener {
        @Override
        public void handReply(Reply data) {

        }

        @Override
        public void getViewPosition(int position) {

        }

        @Override
        public void saveReply(Reply reply) {

        }

        //显示发射框
        @Override
        public void showDiscussDialog(View view) {
            // The tapped view's id decides the mode. The reply_img tag must hold an Integer
            // message id, since it is cast to int.
            switch (view.getId()){
                case R.id.reply_img://评论listview的父item的头像评论
                    state = 1;
                    subjectId = (int) view.getTag();
                    showDiscuss();
                    break;
                case R.id.reply_name://评论Listview的子item的回复
                    // For a reply, the tag holds the Reply itself. Its friend id becomes disId,
                    // and the loop finds the Topic whose replys list contains it, as decided by
                    // Reply's equals. If none matches, subjectId keeps its earlier value; if
                    // several match, the last one wins.
                    state = 2;
                    Reply reply = (Reply) view.getTag();
                    disId = reply.getFriendId();
                    for (Topic topic : topics) {
                        if (topic.replys.contains(reply)) subjectId = topic.id;
                    }
                    showDiscuss();
                    break;
            }
        }

        @Override
        public void getReplyByTrendId(Object replys) {

        }

        @Override
        public void flush() {

        }
    }

    /**
     * 删除的监听器
     */
    private class mOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The tag must hold an Integer message id. Only delete_text sends a request; any other
            // view id is ignored.
            int id = (int) v.getTag();
            switch (v.getId()) {
                case R.id.delete_text:
                    deleteMessage(id);
                    break;
            }
        }
    }

    /**
     *
     * 留言列表接口
     *
     */
    private void liuYanList(){
        // Builds the envelope used by all four requests: millis, token, and body, which holds the
        // inner JSON as a string rather than a nested object.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("classId", StorageUtil.getInstance().getClassEntity(mContext).getId());
            // Asks for 10 rows per page, the same 10 onAfterUIRun compares against when deciding
            // whether paging has ended.
            json.put("pageSize", 10);
            json.put("page", page);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://api.example/portal/services/clazz/message");
            exchangeBean.setPostContent(jsonObject.toString());
            // onAfterUIRun matches this action string to know the response is a message list.
            exchangeBean.setAction("LIUYAN_MESSAGE");
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     *
     * 班级空间评论接口
     *
     */
    private void pingLunList(String replyContent){
        // Posts a comment on message subjectId, as set in showDiscussDialog, under the stored
        // user's id; the response is routed by SUB_MESSAGE.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("subjectId", subjectId);
            json.put("userId", StorageUtil.getInstance().getUserEntity(mContext).getUserId());
            json.put("replyContent", replyContent);
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://api.example/portal/services/clazz/subMessage");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("SUB_MESSAGE");
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     *
     * 回复接口
     *
     */
    private void huiFuList(String replyContent){
        // Same request as pingLunList plus disId, the friend id of the tapped reply; the response
        // is routed by REPLY_SUB_MESSAGE.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("subjectId", subjectId);
            json.put("userId", StorageUtil.getInstance().getUserEntity(mContext).getUserId());
            json.put("disId", disId);
            json.put("replyContent", replyContent); //表示回复的内容
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://api.example/portal/services/clazz/replySubmessage");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("REPLY_SUB_MESSAGE");
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *
     * 删除接口
     *
     */
    private void deleteMessage(int id){
        // Sends the message id as a string under subjectId; the response is routed by
        // DELETE_MESSAGE.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("millis", System.currentTimeMillis());
            jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
            JSONObject json = new JSONObject();
            json.put("subjectId", String.valueOf(id));
            jsonObject.put("body", json.toString());
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://api.example/portal/services/clazz/deleteMessage");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBean.setAction("DELETE_MESSAGE");
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        // Every response, whatever its action, first stops the refresh indicator that refreshState
        // names.
        super.onAfterUIRun(exchangebean);
        if (refreshState == 1){
            pullRefresh.onHeaderRefreshComplete();
        }else if (refreshState == 2){
            pullRefresh.onFooterRefreshComplete();
            pullRefresh.mFooterView.setVisibility(View.GONE);
        }
        // A null bean or null content ends handling here, after the indicator is stopped.
        if (exchangebean != null && exchangebean.callBackContent != null) {
            if (exchangebean.getAction().equals("LIUYAN_MESSAGE")) {
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    // optString returns an empty string when a key is absent, so a missing code
                    // falls to the else branch and toasts message.
                    String code = jsonObject.optString("code");
                    String  message = jsonObject.optString("message");
                    if (code.equals("200")) {
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            topics.clear();
                        }
                        String body = jsonObject.optString("body");
                        JSONObject json =  new JSONObject(body);
                        JSONArray array = json.optJSONArray("messageList");
                        // An absent or empty messageList adds nothing but still counts as a
                        // successful load.
                        if (array != null && array.length() > 0){
                            for (int i = 0; i < array.length(); i++){
                                JSONObject object = array.optJSONObject(i);
                                // optInt gives 0 and optString an empty string for missing fields,
                                // so a partial row still becomes a Topic.
                                int userId = object.optInt("userId");
                                String classId = object.optString("classId");
                                String nickName = object.optString("nickName");
                                String content = object.optString("content");
                                String createBy=object.optString("createBy");
                                int ids = object.optInt("id");
                                Topic topic = new Topic();
                                topic.user=new UserEntity();
                                topic.id=ids;
                                topic.user.setUserId(userId);
                                topic.user.setClassId(classId);
                                topic.user.setNickName(nickName);
                                // The avatar address is createBy appended to a fixed base path.
                                topic.user.setPhotoUrl("http://resource.example/usericon/"+createBy);
                                topic.user.setContent(content);
                                String avatarUrl="http://resource.example/usericon/"+createBy;
                                ImageLoadingUtil.loadingImg(head_img,avatarUrl,R.drawable.head_ico);

                                name_text.setText(nickName);
                                JSONArray disList=object.optJSONArray("disList");
                                // Comments and their replies go into one flat list: each comment
                                // (type "0") is followed right away by its items (type "1"). For
                                // example, comments A and B where A has two items give A, A1, A2,
                                // B.
                                ArrayList<Reply> replies=new ArrayList<>();
                                if (disList != null && disList.length() > 0){
                                    /**
                                     * 循环评论数据，解析评论和评论回复的数据
                                     */
                                    for (int q = 0; q < disList.length(); q++) {
                                        JSONObject object2 = disList.optJSONObject(q);
                                        String replyName=object2.optString("replyName");
                                        String replyContent=object2.optString("replyContent");
                                        String id= object2.optString("userId");

                                        String replyBy=object2.optString("replyBy");
                                        Reply reply=new Reply();
                                        reply.setUserId(id);
                                        reply.setReplyName(replyName);
                                        reply.setContent(replyContent);
                                        reply.setReplyUserId(replyBy);
                                        reply.type="0";
                                        replies.add(reply);
                                        JSONArray items=object2.optJSONArray("items");
                                        if (items != null && items.length() > 0){
                                            System.out.println("================="+items.length());
                                            for (int x = 0; x < items.length(); x++){
                                                JSONObject object3 = items.optJSONObject(x);
                                                String userName2=object3.optString("userName");
                                                String replyName2= object3.optString("replyName");
                                                String replyContent2= object3.optString("replyContent");
                                                String replyBy2= object3.optString("replyBy");
                                                String userId2= object3.optString("userId");
                                                int disId = object3.optInt("disId");
                                                Reply reply2=new Reply();
                                                reply2.setReplyName(replyName2);
                                                reply2.setContent(replyContent2);
                                                reply2.setUserId(userId2);
                                                reply2.setReplyUserId(replyBy2);
                                                reply2.setSendName(userName2);
                                                // Only replies parsed from items get a friend id;
                                                // showDiscussDialog sends it as disId.
                                                reply2.setFriendId(disId);

                                                reply2.type="1";
                                                replies.add(reply2);
                                            }
                                        }
                                    }
                                }

                                // Image addresses keep their server order; an entry without
                                // aliyunAddr adds an empty string.
                                JSONArray imgList = object.optJSONArray("imgList");
                                ArrayList<String> imglist=new ArrayList<>();
                                if (imgList != null && imgList.length() > 0){
                                    for (int z = 0; z < imgList.length(); z++){
                                        JSONObject jsonObject2 = imgList.optJSONObject(z);
                                        String aliyunAddr = jsonObject2.optString("aliyunAddr");
                                        imglist.add(aliyunAddr);
                                        System.out.println("aliyunAddr=========="+aliyunAddr);
                                    }
                                }
                                topic.user.setImgList(imglist);
                                topic.replys=replies;
                                topics.add(topic);
                            }
                        }
                        // The adapter already holds topics; passing it again and notifying redraws
                        // the rows.
                        adapter.setTopics(topics);
                        adapter.notifyDataSetChanged();
                        // The 10 here must match the pageSize of 10 sent in liuYanList. A short
                        // page such as 7 rows on page 1 (7 < 10) ends paging with a toast. Page
                        // advances after every successful load, so a later load-more asks for
                        // the next page instead of appending this one again.
                        if (adapter.getCount() < page * 10 && adapter.getCount() != 0) {
                            ToastUtils.showShort(mContext, "数据加载完毕");
                        }
                        page++;
                    }else{
                        // On a non-200 code the list and page stay as they were.
                        ToastUtils.showShort(mContext, message);
                    }
                } catch (JSONException e) {
                    // A JSON parse failure is only printed, and page is not advanced.
                    e.printStackTrace();
                }
            } else if (exchangebean.getAction().equals("SUB_MESSAGE")){//评论接口
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String  message = jsonObject.optString("message");
                    if (code.equals("200")) {
                        // After a successful post, the input is cleared and closed, and the list
                        // is reloaded from page 1.
                        replyEdit.setText("");
                        editWindow.dismiss();
                        page = 1;
                        liuYanList();
                    }else{
                        ToastUtils.showShort(mContext, message);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }else if(exchangebean.getAction().equals("DELETE_MESSAGE")){//删除接口
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String  message = jsonObject.optString("message");
                    if (code.equals("200")) {
                        // After a successful delete, the list is reloaded from page 1.
                        ToastUtils.showShort(mContext, "删除成功！");
                        // Reloading from page 1 means the response clears topics, so the deleted
                        // message disappears from the rebuilt list.
                        page = 1;
                        liuYanList();
                    }else{
                        ToastUtils.showShort(mContext, message);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }else if(exchangebean.getAction().equals("REPLY_SUB_MESSAGE")){//评论回复接接口
                try {
                    JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
                    String code = jsonObject.optString("code");
                    String  message = jsonObject.optString("message");
                    // Same as a successful comment: clear the input, close the popup and reload
                    // from page 1.
                    if (code.equals("200")) {
                        replyEdit.setText("");
                        editWindow.dismiss();
                        page = 1;
                        liuYanList();
                    }else{
                        ToastUtils.showShort(mContext, message);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

}
