/*
 * Shows one circle's header details, a grid of its members and a paged, pull-to-refresh list of
 * its topics, and lets the user comment on topics, reply to comments, like topics, invite members
 * and share the app. Each server call builds the same envelope of millis, token and a stringified
 * body, tags an ExchangeBean with an action string and starts it through the inherited
 * exchangeBase. Responses come back in onAfterUIRun, which dispatches on that action string.
 * Comment and reply sending shares the fields mSucjectId, mUserId, disId and type, which the
 * list's click callback must fill in before the input popup is shown.
 */
package com.pribelio.ebag.teacher.activity.circle;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseFragmentActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.circle.CircleTopicAdapter;
import com.pribelio.ebag.teacher.adapter.circle.MemberAdapter;
import com.pribelio.ebag.teacher.bean.CircleTopic;
import com.pribelio.ebag.teacher.bean.Reply;
import com.pribelio.ebag.teacher.bean.User;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.DisplayUtil;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.AddCircleDialog;
import com.pribelio.ebag.teacher.view.AddToCircleDialog;
import com.pribelio.ebag.teacher.view.SharePopupWindow;
import com.pribelio.ebag.teacher.widget.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives refresh and load-more gestures from the topic XListView, which drive the page counter
 * used by huaTiList.
 */
public class FlockMessageAcivity extends BaseFragmentActivity implements XListView.IXListViewListener{
	protected ImageView head_img,imageView;
	private LinearLayout mTitleLayout,mUnderLineLayout;
	private TextView member_text,topic_text,tv_release;
	private CircleImageView mIv_icon,mIv_create_icon;
	private TextView group_name_text,group_intro_text,circle_no_text,mTv_create_name;
	private GridView listview1;
	private XListView listview2;
	private SharePopupWindow sharePopupWindow;
	private Button action_btn;
	private AddCircleDialog addCircleDialog;
	/**
	 * Backing list for the topic adapter; the CIRCLE_SUBJECT response clears it on page 1 and
	 * appends to it on later pages.
	 */
	private ArrayList<CircleTopic> topics;
	private CircleTopicAdapter circleTopicAdapter;
	/**
	 * Backing list for the member grid; every USER_CIRCLE response replaces its whole contents.
	 */
	private ArrayList<User> mUserList;
	private MemberAdapter adapter;
	//-----------聊天框相关
	private PopupWindow editWindow;
	/**
	 * The text field and send button live inside the editWindow popup, not in the activity layout,
	 * so they exist only after initPopWindow runs.
	 */
	private EditText replyEdit;
	private Button sendBtn;
	/**
	 * type 1 sends a comment on a topic through pingLunList, type 2 sends a reply to an existing
	 * comment through huiFuList; page is the 1-based topic page requested next.
	 */
	private int state = 1,type = 1,page = 1;//type 判断是回复还是评论
	private InputMethodManager manager;
	private String id;
	/**
	 * Target of the next comment, reply or like: the topic id, the user being answered, and for
	 * replies the id of the comment answered, all set in showDiscussDialog.
	 */
	private int mSucjectId,disId;
	private String mUserId;
	/**
	 * True only when the circle's creator id from the intent matches the logged-in user, and it
	 * decides whether the member tab shows the invite button.
	 */
	private boolean isCreate;
	@Override
	protected int getInflateLayoutId() {
		return R.layout.flock_message_layout;
	}

	@Override
	protected void initViews() {
		// The title-bar text view doubles as the action button; its label ("拉人" or "发表") later
		// picks between inviting members and publishing a topic.
		tv_release = (TextView) findViewById(R.id.tv_release);
		tv_release.setText("拉人");
		RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarView);
		titleBarLayout.setBackgroundColor(Color.parseColor("#748fff"));
		head_img = (ImageView) findViewById(R.id.head_img);
		mTitleLayout = (LinearLayout) findViewById(R.id.title_ll);
		mUnderLineLayout = (LinearLayout) findViewById(R.id.under_line_layout);
		member_text = (TextView) findViewById(R.id.member_text);
		topic_text = (TextView) findViewById(R.id.topic_text);
		mIv_icon = (CircleImageView) findViewById(R.id.iv_icon);
		group_name_text = (TextView) findViewById(R.id.group_name_text);
		group_intro_text = (TextView) findViewById(R.id.group_intro_text);
		circle_no_text = (TextView) findViewById(R.id.circle_no);
		mIv_create_icon = (CircleImageView) findViewById(R.id.iv_create_icon);
		mTv_create_name = (TextView) findViewById(R.id.tv_create_name);
		listview1 = (GridView) findViewById(R.id.listview1);
		listview2 = (XListView) findViewById(R.id.listview2);
		action_btn = (Button) findViewById(R.id.action_btn);
		
		// Neither list takes focus.
		listview1.setFocusable(false);
        listview2.setFocusable(false);
        // Registers this activity for the list's onRefresh and onLoadMore callbacks.
        listview2.setXListViewListener(this);
		// Builds the input popup here so that sendBtn exists when bindEvents attaches its
		// listener.
		initPopWindow();
	}

	@Override
	protected void initDatas() {
		// Header details all arrive as intent extras; id is the circle id, used as a string in
		// every request and parsed to an Integer for the invite dialog.
		Intent intent = getIntent();
        id = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
		String createBy = intent.getStringExtra("createBy");
		String nickName = intent.getStringExtra("nickName");
		String detaileInfo= intent.getStringExtra("detaileInfo");
        setTitle(title);
		topics = new ArrayList<CircleTopic>();
		mUserList = new ArrayList<User>();
		// Needs listview1 already bound by initViews.
		adapter = new MemberAdapter(mContext,mUserList);
		listview1.setAdapter(adapter);
		// The creator check compares the string extra against the stored user id rendered as a
		// string, e.g. createBy "57" matches userId 57.
		Integer userId =StorageUtil.getInstance().getUserEntity(mContext).getUserId();
		if (createBy.equals(String.valueOf(userId))) {
			tv_release.setVisibility(View.VISIBLE);
			isCreate = true;
		}
		ImageLoadingUtil.loadingImg(mIv_icon, url, R.drawable.default_img);
		ImageLoadingUtil.loadingImg(mIv_create_icon,"http://resource.example/usericon/" + createBy, R.drawable.default_img);
		mTv_create_name.setText("创建人:"+nickName);
		group_name_text.setText(title);
		group_intro_text.setText("简介:"+detaileInfo);
		circle_no_text.setText("圈子号:"+id);
		// Members load first, then topics; both responses are handled independently in
		// onAfterUIRun, so their order of arrival does not matter.
		circlePeople(id);
		// The adapter reports item clicks through mCallBackListener and view clicks through a
		// fresh mOnClickListener.
		circleTopicAdapter = new CircleTopicAdapter(mContext,topics,new mCallBackListener(), new mOnClickListener());
		listview2.setAdapter(circleTopicAdapter);
		huaTiList(id);
		addCircleDialog = new AddCircleDialog(mContext);
		 // The share popup sends its item clicks to mOnClickListener, which dismisses it and
		 // starts the matching share.
		 sharePopupWindow = new SharePopupWindow(mContext, new mOnClickListener());
	}
	
	/**
	 * Creates the reusable bottom input popup once; the transparent background and outside-touch
	 * flag let a tap outside dismiss it.
	 */
	private void initPopWindow() {
		View editView = mContext.getLayoutInflater().inflate(R.layout.replay_input_layout, null);;
		editWindow = new PopupWindow(editView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,true);
		editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		editWindow.setOutsideTouchable(true);
		replyEdit = (EditText)editView.findViewById(R.id.reply_edit);
		sendBtn = (Button)editView.findViewById(R.id.send_msg);
	}
	//显示评论框
	private void showDiscuss() {
		// Focuses the text field, anchors the popup to the screen bottom and toggles the soft
		// keyboard open; the dismiss listener toggles it again so closing the popup also hides the
		// keyboard.
		replyEdit.setFocusable(true);
		replyEdit.requestFocus();
		editWindow.setFocusable(true);
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED );
		editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		editWindow.showAtLocation(mTitleLayout, Gravity.BOTTOM, 0, 0);
		manager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	
	/**
	 * Only showDiscussDialog does work here; the adapter's other callbacks are left empty.
	 */
	private class mCallBackListener implements CircleTopicAdapter.CallBackListener{

		@Override
		public void getReplyByTrendId(Object tag) {

		}


		@Override
		public void getViewPosition(int position) {

		}

		@Override
		public void showDiscussDialog(View v) {
			// The clicked view's id picks the action and its tags carry the target: the topic
			// object, the topic id under R.id.like_count, or a comment index under
			// R.id.reply_list.
			switch (v.getId()) {
			//评论
			case R.id.reply_img:
				// A topic comment answers the topic's creator, so mUserId takes getCreateBy().
				state = 1;
				type = 1;
				CircleTopic circleTopic = (CircleTopic)v.getTag();
				mSucjectId = circleTopic.getId();
				mUserId = circleTopic.getCreateBy();
				showDiscuss();
				break;
			case R.id.like_img:
				// Like sends at once without the popup; the tag under R.id.like_count holds the
				// topic id as an Integer.
				mSucjectId = (int) v.getTag(R.id.like_count);
				like();
			break;
	
			case R.id.reply_name:
				break;
			default:
				// Any other id is taken to be a comment row: the index tag selects the comment in
				// the topic's disList, e.g. index 2 targets its third entry, whose replyBy and id
				// become mUserId and disId.
				state = 2;
				type = 2;
				CircleTopic Topic = (CircleTopic)v.getTag();
				int groupPosition = (int) v.getTag(R.id.reply_list);
				mSucjectId = Topic.getId();
				mUserId = Topic.getDisList().get(groupPosition).getReplyBy()+"";
				disId = Topic.getDisList().get(groupPosition).getId();
				showDiscuss();
				break;
			}
		}

		@Override
		public void saveReply(Reply reply) {

		}

		@Override
		public void flush() {

		}

		@Override
		public void handReply(Reply reply) {
		}

	}
	
	//内部分享回调
	public class OneKeyShareCallback implements PlatformActionListener {
		/**
		 * Share results are passed to shareHander instead of touching the UI here, so the toast is
		 * always shown by that handler; cancel only logs.
		 */
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// 分享成功的回调
			Log.e("", "--------------------分享成功---------------"
					+ plat.getName());
			shareHander.sendEmptyMessage(1);
		}

		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			// 分享失败的回调
			shareHander.sendEmptyMessage(2);
			Log.e("", "--------------分享失败--------------" + plat.getName());
		}

		public void onCancel(Platform plat, int action) {
			// 取消分享的回调
			Log.e("", "-----------取消分享--------------" + plat.getName());
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler shareHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtils.showShort(FlockMessageAcivity.this, "分享成功！");
				break;
			case 2:
				ToastUtils.showShort(FlockMessageAcivity.this, "分享失败！");
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The label decides the action: "拉人" opens the invite dialog and reloads members when
			// it closes; any other label starts ReleaseTopicActivity with request code 1, whose
			// RESULT_OK reloads the topics.
			case R.id.tv_release:
				if (tv_release.getText().toString().equals("拉人")) {
					AddToCircleDialog dialog = new AddToCircleDialog(mContext);
					dialog.setCircleId(Integer.valueOf(id));
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							circlePeople(id);
						}
					});
				}else {
					Intent intent = new Intent(mContext, ReleaseTopicActivity.class);
					intent.putExtra("id", id);
					startActivityForResult(intent,1);
				}
				break;
			case R.id.topic_text:
				// Switches to the topic tab: moves the underline, swaps the visible list and turns
				// the title button into the publish button for every user.
				state = 2;
				mUnderLineLayout.getChildAt(0).setVisibility(View.INVISIBLE);
				mUnderLineLayout.getChildAt(1).setVisibility(View.VISIBLE);
				listview1.setVisibility(View.GONE);
				listview2.setVisibility(View.VISIBLE);
				tv_release.setVisibility(View.VISIBLE);
				tv_release.setText("发表");
				break;
			case R.id.member_text:
				// Back to the member tab; only the creator keeps a visible button, relabelled for
				// inviting.
				state = 1;
				mUnderLineLayout.getChildAt(0).setVisibility(View.VISIBLE);
				mUnderLineLayout.getChildAt(1).setVisibility(View.INVISIBLE);
				listview1.setVisibility(View.VISIBLE);
				listview2.setVisibility(View.GONE);
				if (isCreate) {
					tv_release.setText("拉人");
					tv_release.setVisibility(View.VISIBLE);
				}else {
					tv_release.setVisibility(View.GONE);
				}
				break;
			case R.id.wechat_text: // 分享到微信
				// Each share option closes the share popup before opening the share dialog for its
				// platform.
				sharePopupWindow.dismiss();
				showShare(true, Wechat.NAME, null);
				break;
			case R.id.wechat_fri_text: // 分享到微信朋友圈
				sharePopupWindow.dismiss();
				showShare(true, WechatMoments.NAME, null);
				break;
			case R.id.qq_text: // 分享到QQ
				sharePopupWindow.dismiss();
				showShare(true, QQ.NAME, null);
				break;
			case R.id.sina_text: // 分享到新浪微博
				sharePopupWindow.dismiss();
				showShare(true, SinaWeibo.NAME, null);
				break;
			}
		}

	}
	
	/**
	 * Posts a new comment on topic mSucjectId addressed to mUserId; the topic id goes as a string,
	 * and the result is handled under CIRCLE_SUB_MESSAGE.
	 */
	private void pingLunList(String content) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			// Every request in this class wraps its payload the same way: a timestamp, the stored
			// token and the inner JSON serialised as a string in body.
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject json = new JSONObject();
			json.put("circleId", id);
			json.put("subjectId", mSucjectId+"");
			json.put("userId", mUserId);
			json.put("content", content);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://portal.example/app-portal/services/user/subMessage");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("CIRCLE_SUB_MESSAGE");
			exchangeBase.setRequestType("2");
			exchangeBase.start(FlockMessageAcivity.this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a reply to comment disId under topic mSucjectId, addressed to mUserId; the result is
	 * handled under CIRCLE_REPLY.
	 */
	private void huiFuList(String content) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject json = new JSONObject();
			json.put("circleId", id);
			json.put("subjectId", mSucjectId);
			json.put("userId", mUserId);
			json.put("disId", disId);
			json.put("content", content);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://portal.example/app-portal/services/user/replySubmessage");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("CIRCLE_REPLY");
			exchangeBase.setRequestType("2");
			exchangeBase.start(FlockMessageAcivity.this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a like for topic mSucjectId; a 200 response reloads the first topic page so new counts
	 * appear.
	 */
	private void like() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject json = new JSONObject();
			json.put("subjectId", mSucjectId);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://portal.example/app-portal/services/user/addCircleSubjectLike");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("LIKE_SUBJECT");
			exchangeBase.setRequestType("2");
			exchangeBase.start(FlockMessageAcivity.this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void bindEvents() {
		member_text.setOnClickListener(new mOnClickListener());
		topic_text.setOnClickListener(new mOnClickListener());
		tv_release.setOnClickListener(new mOnClickListener());
		action_btn.setOnClickListener(new mOnClickListener());
		// Blank or whitespace-only input shows a toast matching the current type and sends
		// nothing; otherwise type picks the comment or reply request.
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = replyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					if (type == 1) {
						ToastUtils.showShort(mContext,"评论不能为空！");
					}else if (type == 2) {
						ToastUtils.showShort(mContext,"回复不能为空！");
					}
				}else {
					if (type == 1) {
						pingLunList(content);
					}else if (type == 2) {
						huiFuList(content);
					}
				}
			}
		});
	}

	//刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1, and the response handler then clears the old
		// topics before adding new ones.
		page = 1;
		huaTiList(id);
	}

	//加载更多
	@Override
	public void onLoadMore() {
		// Load-more asks for the next page, whose items are appended; the page stays advanced even
		// if the request fails.
		page ++;
		huaTiList(id);
	}

	// 圈子联系人
	private void circlePeople(String id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("page", 1);
			json.put("pageSize", 100);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://portal.example/app-portal/services/user/seachUsersByCircleId");
			exchangeBean.setAction("USER_CIRCLE");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setContext(mContext);
			exchangeBase.setRequestType("2");
			exchangeBase.start(FlockMessageAcivity.this, exchangeBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 话题列表
	private void huaTiList(String id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject json = new JSONObject();
			json.put("circleId", id);
			json.put("pageSize", 10);
			json.put("page", page);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://portal.example/app-portal/services/user/searchCircleSubject");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("CIRCLE_SUBJECT");
			exchangeBase.setRequestType("2");
			exchangeBase.start(FlockMessageAcivity.this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean setImmersionType() {
		// Turns off the base activity's immersion handling for this screen.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever the request code, reloads topics from page 1.
		if (resultCode == RESULT_OK) {
			page = 1;
			huaTiList(id);
		}
	}

	// 分享
	private void showShare(boolean silent, String platform, String imagePath) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("云书包教育平台http://share.example/app-portal");
		if (platform.equals(SinaWeibo.NAME)) {
			oks.setText("云书包教育平台http://share.example/app-portal");
		} else {
			oks.setText("云书包教育平台http://share.example/app-portal");
		}
		oks.setTitleUrl("http://share.example/app-portal");
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://share.example/app-portal");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setCallback(new OneKeyShareCallback());
		oks.show(FlockMessageAcivity.this);
	}

	// 删除消息
	private void deleteMessage(int disId) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));

			JSONObject json = new JSONObject();
			json.put("subjectId", String.valueOf(disId));
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://portal.example/app-portal/services/user/deleteMessage");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBean.setAction("DELETE_CIRCLE_PUBLISH");
			exchangeBase.setRequestType("2");
			exchangeBase.start(FlockMessageAcivity.this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		// Dispatches by the action string set when the request was built; responses with no
		// content are ignored.
		if ((null != exchangebean) && (null != exchangebean.callBackContent)) {
			if (exchangebean.getAction().equals("USER_CIRCLE")) {
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					// getString throws when message is absent, which the catch below absorbs, so
					// the list is left unchanged.
					String message = jsonObject.getString("message");
					if (code.equals("200")) {
						String object = jsonObject.optString("body");
						JSONObject jb = new JSONObject(object);
						String plist = jb.optString("uList");
						Gson gson = new Gson();
						Type listType = new TypeToken<List<User>>(){}.getType();
						List<User> list = gson.fromJson(plist,listType);
						// The old members are cleared even when uList parses to null, leaving an
						// empty grid.
						mUserList.clear();
						if (list != null) {
							mUserList.addAll(list);
						}
						adapter.notifyDataSetChanged();
					}else {
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (exchangebean.getAction().equals("CIRCLE_SUBJECT")) {
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.getString("message");
					if (code.equals("200")) {
						String object = jsonObject.optString("body");
						JSONObject jb = new JSONObject(object);
						String plist = jb.optString("subList");
						Gson gson = new Gson();
						Type listType = new TypeToken<List<CircleTopic>>(){}.getType();
						List<CircleTopic> list = gson.fromJson(plist,listType);
						// Page 1 replaces the topics and later pages append, e.g. page 1 then page
						// 2 gives twenty rows.
						if (page == 1) {
							topics.clear();
							circleTopicAdapter.notifyDataSetChanged();
						}
						if (list != null && list.size() > 0){
							// A full page of 10 suggests more may follow, so load-more stays on; a
							// short page such as 4 items turns it off, and an empty page leaves it
							// as it was.
							if(list.size() >= 10){
								listview2.setPullLoadEnable(true);
							}else{
								listview2.setPullLoadEnable(false);
							}
							topics.addAll(list);
							circleTopicAdapter.setTopics(topics);
							circleTopicAdapter.notifyDataSetChanged();
						}
					}else {
						ToastUtils.showShort(mContext, message);
					}
					// Stamps the refresh time and ends both refresh and load-more spinners,
					// whichever started this request.
					listview2.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					listview2.stopRefresh();
					listview2.stopLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (exchangebean.getAction().equals("DELETE_CIRCLE_PUBLISH")) {
				
			}else if (exchangebean.getAction().equals("LIKE_SUBJECT")) {
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					if("200".equals(code)){
						page = 1;
						huaTiList(id);
					}else{
						ToastUtils.showShort(mContext, jsonObject.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(exchangebean.getAction().equals("CIRCLE_SUB_MESSAGE")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					// On success the popup closes, the text is cleared so the next comment starts
					// empty, the keyboard is closed and topics reload from page 1 to show the new
					// comment.
					if("200".equals(code)){
						showToast("评论成功");
						editWindow.dismiss();
						replyEdit.setText("");
						DisplayUtil.closeKeyboard(this);
						page = 1;
						huaTiList(id);
					}else{
						String message = jsonObject.optString("message");
						showToast(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(exchangebean.getAction().equals("CIRCLE_REPLY")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					// Same success handling as comments: close the popup, clear the text, close
					// the keyboard and reload page 1.
					if("200".equals(code)){
						showToast("回复成功");
						editWindow.dismiss();
						replyEdit.setText("");
						DisplayUtil.closeKeyboard(this);
						page = 1;
						huaTiList(id);
					}else{
						String message = jsonObject.optString("message");
						showToast(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
