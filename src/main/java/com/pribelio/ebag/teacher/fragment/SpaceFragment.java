/*
 * Shows a teacher's class space with three tabs (members, topics and activity) for a class picked
 * from a locally cached class list, loading each tab's content from the server with Volley POST
 * requests. Every request wraps a JSON query string under "body" together with the stored token
 * and the current millis, and replies whose code is "200" are parsed with Gson into the matching
 * adapter. Picking a class in the choice dialog sets mClassId, fills the invite-code header,
 * reloads members and reloads whichever of the other two tabs is checked. Switching tabs slides
 * the marker image and reloads topics or activity for the current mClassId. Comments and replies
 * on topics share one popup input, so the fields state, subjectId, userId and disId must be set by
 * the tap that opens it before the send button posts them.
 */
package com.pribelio.ebag.teacher.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.myclass.PublishAboutActivity;
import com.pribelio.ebag.teacher.activity.myclass.ScanImgActivity;
import com.pribelio.ebag.teacher.adapter.ClassMenberAdapter;
import com.pribelio.ebag.teacher.adapter.DynamicAdapter;
import com.pribelio.ebag.teacher.bean.ClassDynamic;
import com.pribelio.ebag.teacher.bean.ClassTalk;
import com.pribelio.ebag.teacher.bean.ClassUserInfo;
import com.pribelio.ebag.teacher.bean.ClazzList;
import com.pribelio.ebag.teacher.bean.ClazzListList;
import com.pribelio.ebag.teacher.bean.Comment;
import com.pribelio.ebag.teacher.bean.CourseType;
import com.pribelio.ebag.teacher.bean.Dynamic;
import com.pribelio.ebag.teacher.bean.MessageList;
import com.pribelio.ebag.teacher.bean.UserList;
import com.pribelio.ebag.teacher.custom.NoScrollExpandableListView;
import com.pribelio.ebag.teacher.log.LogApi;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;
import com.pribelio.ebag.teacher.view.DialogTools;
import com.pribelio.ebag.teacher.widget.ChoiceDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级空间
 */
public class SpaceFragment extends BaseFragment {
	/**
	 * Log tag used by most log calls in this fragment.
	 */
	private static final String TAG = SpaceFragment.class.getSimpleName();
	/**
	 * 滚动的图片
	 */
	private ImageView mImageView;
	/**
	 * 切换的按钮
	 */
	private RadioGroup mRadioGroup;
	/**
	 * The three tab buttons in order: indices 0, 1 and 2 match R.id.btn1..btn3 and the marker
	 * offsets rd1..rd3, and the class dialog checks indices 1 and 2 to decide which tab to reload.
	 */
	private RadioButton[] mRadioButton;
	/**
	 * 班级成员
	 */
	private GridView mMenberGridView;
	/**显示班级成员的gridview的adapter*/
	private ClassMenberAdapter mClassMenberAdapter;

	/**
	 * 班级话题
	 */
	private ListView mTalkListView;

	/**
	 * 班级动态
	 */
	private ListView mDinamicListView;

	//=====班级空间背景部分动态图的初始位置======
	private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离
	/**
	 * Rebuilt on every tab change; fillAfter keeps the marker at its end offset, because the
	 * image's own layout position never changes.
	 */
	private AnimationSet animationSet;
	private TranslateAnimation translateAnimation;

	private ImageView iv_add; //添加按钮
	private TextView mTv_back,mTv_refresh;
	private TextView mTv_stu_code,mTv_tea_code,mTv_class_remark;
	/**
	 * Id of the class chosen in the dialog. It stays 0 until a choice is made, and every tab load
	 * and every reload after posting uses whatever value it holds.
	 */
	private int mClassId;
	private DynamicAdapter mDynamicAdapter;
	/**
	 * Selects what the send button does: 1 posts a comment on a topic and 2 posts a reply to an
	 * existing comment. Any other value, such as the initial 0, makes send do nothing, not even
	 * show a toast.
	 */
	private int state;
	/**
	 * Id of the topic that the pending comment or reply belongs to. It is set together with
	 * userId, and disId for replies, by the tap that opens the popup.
	 */
	private int subjectId;
	/**
	 * One popup serves both comments and replies; it is built once in initPopWindow and only its
	 * visibility changes afterwards.
	 */
	private PopupWindow editWindow;
	private EditText replyEdit;
	private Button sendBtn;
	/**
	 * Assigned in showDiscuss and then read again by the popup's dismiss listener to toggle the
	 * keyboard back.
	 */
	private InputMethodManager manager;
	/**
	 * Anchor view for showing the popup at the bottom of the screen.
	 */
	private RelativeLayout layout_content;
	/**
	 * Id of the comment being replied to; only sent when state is 2.
	 */
	private int disId;
	/**
	 * For state 1 this is the topic author's id, and for state 2 it is the replyBy id of the
	 * tapped comment.
	 */
	private int userId;
	/**
	 * Backing list for ClassTalkAdapter. parseTalk replaces the whole instance instead of
	 * appending, and the adapter reads this field on every call, so it always sees the newest
	 * list.
	 */
	private List<ClassTalk> mDatas=new ArrayList<ClassTalk>();

	/**
	 * One listener serves both the add-topic icon and the popup send button, and tells them apart
	 * by view id.
	 */
	MyOnclickListener mOnclickListener=new MyOnclickListener();


	/**
	 * Topic adapter; it reads mDatas directly instead of holding its own copy.
	 */
	public ClassTalkAdapter mClassTalkAdapter=new ClassTalkAdapter();

	@Override
	protected int getLayoutId() {
		return R.layout.class_space_layout;
	}

	/**
	 * Links the startActivityForResult call for publishing a topic to the check in
	 * onActivityResult.
	 */
	private int REQUEST_CODE=1;

	@Override
	protected void initViews(View mRootView) {
		mTv_back=(TextView) mRootView.findViewById(R.id.back_text);
		// The back action is hidden because this fragment is a top-level page.
		mTv_back.setVisibility(View.GONE);
		TextView tv_title = (TextView) mRootView.findViewById(R.id.title_text);
		mTv_refresh=(TextView) mRootView.findViewById(R.id.tv_release);
		mTv_refresh.setVisibility(View.VISIBLE);
		tv_title.setText("班级空间");
		// The right-hand title action is reused as a "change class" button that reopens the class
		// choice.
		mTv_refresh.setText("更换班级");
		iv_add = (ImageView) mRootView.findViewById(R.id.iv_add_topic);
		
		mImageView=(ImageView) mRootView.findViewById(R.id.mark_img);
		mRadioGroup=(RadioGroup) mRootView.findViewById(R.id.radioGroup);
		mRadioButton=new RadioButton[3];
		mRadioButton[0]=(RadioButton) mRootView.findViewById(R.id.btn1);
		mRadioButton[1]=(RadioButton) mRootView.findViewById(R.id.btn2);
		mRadioButton[2]=(RadioButton) mRootView.findViewById(R.id.btn3);
		mMenberGridView=(GridView) mRootView.findViewById(R.id.gv_class_member);
		mTalkListView=(ListView) mRootView.findViewById(R.id.class_talk_listview);
		mDinamicListView=(ListView) mRootView.findViewById(R.id.class_dynamic_listview);
		mClassMenberAdapter=new ClassMenberAdapter(getActivity());
		mDynamicAdapter=new DynamicAdapter(getActivity());
		mMenberGridView.setAdapter(mClassMenberAdapter);
		mDinamicListView.setAdapter(mDynamicAdapter);
		mTalkListView.setAdapter(mClassTalkAdapter);
		layout_content=(RelativeLayout) mRootView.findViewById(R.id.layout_content);
		// replyEdit and sendBtn are created only by initPopWindow, so bindEvents needs this call
		// to have run first.
		initPopWindow();

		mTv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getClassId();
			}
		});

		mTv_stu_code=(TextView) mRootView.findViewById(R.id.tv_stu_code);
		mTv_tea_code=(TextView) mRootView.findViewById(R.id.tv_tea_code);
		mTv_class_remark=(TextView) mRootView.findViewById(R.id.tv_class_remark);
		// Offers the class choice as soon as the views exist, so a class can be picked before any
		// tab shows data.
		getClassId();
	}


	/**
	 * Builds the bottom input popup. The focusable flag lets the EditText receive keyboard input,
	 * and the transparent background lets setOutsideTouchable dismiss the popup when the user taps
	 * outside it.
	 */
	private void initPopWindow() {
		View editView=mContext.getLayoutInflater().inflate(R.layout.replay_input_layout,null);

		editWindow=new PopupWindow(editView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		editWindow.setOutsideTouchable(true);
		replyEdit=(EditText) editView.findViewById(R.id.reply_edit);
		sendBtn=(Button) editView.findViewById(R.id.send_msg);

	}

	@Override
	protected void initDatas() {
		// Checking the first tab makes members the starting view. The offset is read after the
		// check, so it equals rd1.
		mRadioButton[0].setChecked(true);
		mCurrentCheckedRadioLeft=getCurrentCheckedRadioLeft();//初始化RadioButton左侧距离
	}

	/**
	 * Fills the header with the student and teacher invite codes and the class description of the
	 * chosen class.
	 */
	public void setHead(String stu,String tea,String remark){
		mTv_stu_code.setText("学生邀请码:"+stu);
		mTv_tea_code.setText("老师邀请码:"+tea);
		mTv_class_remark.setText("班级简介:\n"+remark);
	}

	/**
	 * Requests page 1 (up to 20 classes) for the stored grade and caches the raw "body" string
	 * under key_class_list, where getClassId and showDialog read it back. It shows nothing on
	 * screen, and the grade is sent as an empty string when no grade entity is stored.
	 */
	private void loadClassData() {

		CourseType gradeEntity = StorageUtil.getInstance().getGradeEntity(getActivity());
		String grade = gradeEntity != null ? gradeEntity.getKeyString() : "";

		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();

			// Request envelope: token and millis sit at the top level, and the query goes under
			// "body" as a JSON string rather than a nested object. Every request in this fragment
			// uses the same shape.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", StorageUtil.getInstance()
					.getJsonToken(getActivity()));
			jsonObject.put("millis", System.currentTimeMillis());

			JSONObject json = new JSONObject();
			json.put("pageSize", 20);
			json.put("page", 1);
			json.put("grade", grade);
			jsonObject.put("body", json.toString());
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest
					(Request.Method.POST,
							"https://school-portal.example/ebag-portal/services/clazz/searchMyClassDetail", jsonObject, new
							Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									Log.d(TAG, "response: " + response
											.toString());
									ToolSharedUtil.putString(getActivity(),
											"key_class_list",
											response.optString("body"));
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError
																error) {
									Log.e(TAG, error.getMessage(), error);
								}
							}) {
						// Declares JSON in UTF-8 for the request and asks for JSON back.
						@Override
						public Map<String, String> getHeaders() {
							HashMap<String, String> headers = new HashMap<>();
							headers.put("Accept", "application/json");
							headers.put("Content-Type", "application/json; " +
									"charset=UTF-8");
							return headers;
						}
					};
			requestQueue.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A missing or empty cache means no class list has been saved, so only a toast appears.
	 * Otherwise the cached JSON drives the choice dialog.
	 */
	private void getClassId(){
		String body = ToolSharedUtil.getString(mContext, "key_class_list");
		if (TextUtils.isEmpty(body)){
			ToastUtils.showShort(mContext,"你还没有加入班级,请前往我的班级中加入班级吧");
		}else{
			showDialog(body);
		}
	}
	/**
	 * Parses the cached JSON into ClazzListList and builds the names array at the same indices as
	 * clazzList, so the position the dialog returns maps straight to a class. For example,
	 * choosing the second row selects clazzList.get(1).
	 */
	private void showDialog(String body) {
		Gson gson=new Gson();
		Type type=new TypeToken<ClazzListList>(){}.getType();
		ClazzListList list=gson.fromJson(body,type);
		final List<ClazzList> clazzList = list.getClazzList();

			String[] items = new String[clazzList.size()];
			for (int i=0;i<clazzList.size();i++){
				items[i]=clazzList.get(i).getClassName();
			}
				ChoiceDialog.Builder builder = new ChoiceDialog.Builder(mContext)
						.setItems
								(items, new
										DialogInterface.OnClickListener() {
											// Saves the chosen class and fills the header. The
											// member list is always reloaded, while topics or
											// activity are reloaded only if their tab is already
											// showing, so the visible tab always reflects the new
											// class. Cancel only closes the dialog and keeps the
											// previous class.
											@Override public void onClick(DialogInterface dialog, int position) {
												dialog.dismiss();
												StorageUtil.getInstance().saveClassEntity(mContext, clazzList.get(position));
												mClassId=clazzList.get(position).getId();
												String remark = clazzList.get
														(position)
														.getRemark();
												String stuCode = clazzList.get
														(position)
														.getStudentCode();
												String teaCode = clazzList.get
														(position)
														.getTeacherCode();
												setHead(stuCode,teaCode,remark);
												initClassMenber(mClassId);
												if (mRadioButton[1].isChecked()) {
													initClassTalk(mClassId);
												} else if (mRadioButton[2].isChecked()) {
													initClassDynamic(mClassId);
												}
											}
										})
						.setNegativeButton(R.string.cancel_text, null);

				ChoiceDialog dialog = builder.create();
				dialog.show();
	}
	/**
	 * 初始化班级成员列表
	 * @param id 班级id
	 */
	private void initClassMenber(int id) {
		// The waiting dialog is closed on the success path, the error path and the JSONException
		// path, so each new exit from this method must close it as well.
		DialogTools.showWaittingDialog(mContext);
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			JSONObject json = new JSONObject();
			// This request sends classId, pageSize 500 and page 1 as strings, while the topic
			// request sends numbers.
			json.put("classId", ""+id);
			json.put("pageSize", "500");
			json.put("page", "1");
			jsonObject.put("body", json.toString());
			Log.d(TAG, "ClassMemberFragment request: " + json.toString());
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/ebag-portal/services/clazz/getUserListByClassId", jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					DialogTools.closeWaittingDialog();
					LogApi.d(TAG, "ClassMemberFragment response->" + response.toString());
					parseUserList(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DialogTools.closeWaittingDialog();
					LogApi.e("TAG", error.getMessage(), error);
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
			DialogTools.closeWaittingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Only code "200" is accepted. An empty member list still replaces the adapter's list, which
	 * clears the members of a previously chosen class and shows "no data". Any other code shows
	 * the server's message and keeps the old list.
	 */
	private void parseUserList(JSONObject response) {
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			// optString returns "" when "code" is absent, so equals never sees null here.
			if (code.equals("200")) {
				String body = jsonObject.optString("body");
				Gson gson=new Gson();
				Type type=new TypeToken<UserList>(){}.getType();
				final UserList userList=gson.fromJson(body, type);
				final List<ClassUserInfo> list=new ArrayList<ClassUserInfo>();

				if(userList.getUserList()!=null&&userList.getUserList().size()>0){
					list.addAll(userList.getUserList());
				}else {
					ToastUtils.showShort(mContext,"暂无数据");
				}
				mClassMenberAdapter.setList(list);
				mClassMenberAdapter.notifyDataSetChanged();
			}else {
				ToastUtils.showShort(getActivity(), message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化班级话题数据
	 * @param id 班级Id
	 */
	private void initClassTalk(int id) {
		DialogTools.showWaittingDialog(mContext);
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			JSONObject json = new JSONObject();
			// Unlike the member request, classId, page 1 and pageSize 10 are sent as numbers.
			json.put("classId", id);
			json.put("page", 1);
			json.put("pageSize", 10);
			jsonObject.put("body", json.toString());
			Log.d(TAG, "TalkFragment request: " + json.toString());
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/ebag-portal/services/clazz/message", jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					DialogTools.closeWaittingDialog();
					LogApi.d(TAG, "TalkFragment response->" + response.toString());
					parseTalk(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DialogTools.closeWaittingDialog();
					LogApi.e("TAG", error.getMessage(), error);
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
			DialogTools.closeWaittingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Responses whose code is not "200" are ignored, so the previous topics stay on screen.
	 */
	private void parseTalk(JSONObject response) {
		String code=response.optString("code");
		if("200".equals(code)){
			String body=response.optString("body");
			Gson gson=new Gson();
			Type type=new TypeToken<MessageList>(){}.getType();
			MessageList messageList=gson.fromJson(body,type);
			// A new list is built on each successful load, so reloading after a post shows the
			// server's current first page instead of adding duplicates.
			mDatas=new ArrayList<ClassTalk>();
			mDatas.addAll(messageList.getMessageList());
			mClassTalkAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化班级动态数据
	 * @param id 班级Id
	 */
	private void initClassDynamic(int id) {
		DialogTools.showWaittingDialog(mContext);
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(getActivity()));
			JSONObject json = new JSONObject();
			// classId and page go out as strings and pageSize as the number 20.
			json.put("classId", ""+id);
			json.put("page", "1");
			json.put("pageSize", 20);
			jsonObject.put("body", json.toString());
			Log.d(TAG, "ClassDynamicFragment request: " + json.toString());
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/ebag-portal/services/clazz/dynamic", jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					DialogTools.closeWaittingDialog();
					LogApi.d(TAG, "ClassDynamicFragment response->" + response.toString());
					parseClassDynamic(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DialogTools.closeWaittingDialog();
					LogApi.e("TAG", error.getMessage(), error);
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
			DialogTools.closeWaittingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * A "200" reply with an empty or missing dynamic list gives the adapter an empty list, which
	 * clears the previous class's activity without a toast. Other codes are ignored.
	 */
	private void parseClassDynamic(JSONObject response) {
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			String code = jsonObject.optString("code");
			if (code.equals("200")) {
				String body = jsonObject.optString("body");
				Gson gson=new Gson();
				Type type=new TypeToken<ClassDynamic>(){}.getType();
				final ClassDynamic list=gson.fromJson(body, type);
				final List<Dynamic> mList=new ArrayList<Dynamic>();

				if(list.getDynamicList()!=null&&list.getDynamicList().size()>0){
					LogApi.d(TAG,"班级动态数据长度"+list.getDynamicList().size());
					mList.addAll(list.getDynamicList());
				}
				mDynamicAdapter.setDynamicList(mList);
				mDynamicAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void bindEvents() {
		// Tab changes drive both the marker animation and the loading of the topic and activity
		// tabs.
		mRadioGroup.setOnCheckedChangeListener(new mOnCheckedChangeListener());

		iv_add.setOnClickListener(mOnclickListener);
		replyEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false passes every key event on to the EditText's normal handling.
				return false;
			}
		});
		sendBtn.setOnClickListener(mOnclickListener);
	}

	private class MyOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.iv_add_topic:
					//添加班级话题
					Intent intent=new Intent(mContext, PublishAboutActivity.class);
					// The publish screen reports back through onActivityResult, which reloads
					// topics when it returns flag true.
					startActivityForResult(intent, REQUEST_CODE);
					break;

				case R.id.send_msg:
					// The text is trimmed, so input of only spaces counts as empty. For example, "
					// " becomes "" and the toast for the current state is shown.
					String reply = replyEdit.getText().toString().trim();
					if (TextUtils.isEmpty(reply)) {
						if (state == 1) {
							ToastUtils.showShort(mContext, "评论不能为空！");
						} else if (state == 2) {
							ToastUtils.showShort(mContext, "回复不能为空！");
						}
					} else {
						if (state == 1){
							pingLunList(reply);
						} else if (state == 2){
							huiFuList(reply);
						}
					}

					break;
			}
		}
	}

	/**
	 * Each change slides the marker from the stored offset of the previously checked tab to the
	 * offset of the new one, then shows only the matching list.
	 */
	private class mOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			animationSet=new AnimationSet(true);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			//选中一个RadioButton,小红点移动的时间
			animationSet.setDuration(100);
			Log.i("SpaceTab", "checkedid="+checkedId);
			if(checkedId==R.id.btn1){
				// Moving from tab 3 to tab 1, for example, animates from rd3 to rd1.
				translateAnimation=new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rd1), 0f, 0f);
				animationSet.addAnimation(translateAnimation);
				mImageView.startAnimation(animationSet);

				mMenberGridView.setVisibility(View.VISIBLE);
				mTalkListView.setVisibility(View.GONE);
				mDinamicListView.setVisibility(View.GONE);
				// Only the topic tab shows the add icon, so new topics can be published only from
				// there.
				iv_add.setVisibility(View.GONE);
			}else if(checkedId==R.id.btn2){
				translateAnimation=new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rd2), 0f, 0f);
				animationSet.addAnimation(translateAnimation);
				mImageView.startAnimation(animationSet);
				mMenberGridView.setVisibility(View.GONE);
				mTalkListView.setVisibility(View.VISIBLE);
				mDinamicListView.setVisibility(View.GONE);
				iv_add.setVisibility(View.VISIBLE);
				// Topics and activity reload on every switch to their tab, while the member tab
				// reuses what the class choice loaded.
				initClassTalk(mClassId);
			}else if(checkedId==R.id.btn3){
				translateAnimation=new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rd3), 0f, 0f);
				animationSet.addAnimation(translateAnimation);
				mImageView.startAnimation(animationSet);
				mMenberGridView.setVisibility(View.GONE);
				mTalkListView.setVisibility(View.GONE);
				mDinamicListView.setVisibility(View.VISIBLE);
				iv_add.setVisibility(View.GONE);
				initClassDynamic(mClassId);
			}
			// Stored after the animation is built, so the next change starts from this tab's
			// offset.
			mCurrentCheckedRadioLeft=getCurrentCheckedRadioLeft();
			Log.i("SpaceTab", "getCurrentCheckedRadioLeft="+getCurrentCheckedRadioLeft());
		
			Log.i("SpaceTab", "getDimension="+getResources().getDimension(R.dimen.rdo2));
		
		}
		
	}
	private class ClassTalkAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A topic row with no text or images still has its author and time shown, because
			// getCount depends only on the size of mDatas.
			return mDatas.size() > 0 ? mDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position) == null ? null : mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one topic: the author avatar and text, up to four images, and its comments with
		 * their nested replies. The taps set state, subjectId, userId and disId before opening the
		 * shared input popup.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView= View.inflate(getActivity(), R.layout.item_class_topic,null);
				holder.tv_name=(TextView) convertView.findViewById(R.id.name_text);
				holder.tv_content=(TextView) convertView.findViewById(R.id.content_text);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_topic_time);
				holder.reply_content=(LinearLayout) convertView.findViewById(R.id.reply_content);
				holder.img_layout=(LinearLayout) convertView.findViewById(R.id.img_layout);
				holder.head_img=(ImageView) convertView.findViewById(R.id.head_img);
				holder.reply_img=(ImageView) convertView.findViewById(R.id.reply_img);
				holder.posts_img=new ImageView[4];
				holder.posts_img[0]=(ImageView) convertView.findViewById(R.id.posts_img1);
				holder.posts_img[1]=(ImageView) convertView.findViewById(R.id.posts_img2);
				holder.posts_img[2]=(ImageView) convertView.findViewById(R.id.posts_img3);
				holder.posts_img[3]=(ImageView) convertView.findViewById(R.id.posts_img4);
				holder.expandableListView=(NoScrollExpandableListView) convertView.findViewById(R.id.reply_list);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Every optional part is hidden first, because recycled rows keep the visibility of
			// the topic they showed before.
			holder.reply_content.setVisibility(View.GONE);
			holder.img_layout.setVisibility(View.GONE);
			holder.posts_img[0].setVisibility(View.GONE);
			holder.posts_img[1].setVisibility(View.GONE);
			holder.posts_img[2].setVisibility(View.GONE);
			holder.posts_img[3].setVisibility(View.GONE);

			final ClassTalk classTalk = mDatas.get(position);
			List<Comment> disList = classTalk.getDisList();
			// The reply area is shown only when the topic has at least one comment.
			if(classTalk.getDisList().size()>0){
				holder.reply_content.setVisibility(View.VISIBLE);

			}

			holder.expandableListView.setGroupIndicator(null);
			// A fresh ReplyAdapter is built on each bind, and every group is expanded, so each
			// comment's replies are always listed under it.
			final ReplyAdapter replyAdapter=new ReplyAdapter(disList);
			holder.expandableListView.setAdapter(replyAdapter);

			for (int i=0; i<replyAdapter.getGroupCount(); i++) {
				holder.expandableListView.expandGroup(i);
			}

			// Tapping a comment prepares a reply (state 2) to that comment's author and comment
			// id. Returning true consumes the click, so the group does not collapse.
			holder.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					state=2;
					subjectId=classTalk.getId();
					userId=classTalk.getDisList().get(groupPosition).getReplyBy();
					disId=classTalk.getDisList().get(groupPosition).getId();
					showDiscuss();
					return true;
				}
			});
			String urlList = classTalk.getUrlList();
			// The length check requires at least 5 characters, as in ["a"], so substring(2, len-2)
			// is not empty. For example, ["a","b"] becomes a","b and splits into a and b.
			if(urlList!=null&&urlList.length()>4){
				holder.img_layout.setVisibility(View.VISIBLE);
				// urlList is a JSON-style string array: strip the surrounding [" and "] and split on ","
				String[] split = urlList.substring(2, urlList.length() - 2).split("\",\"");
				// i and count advance together, so at most the four posts_img slots are filled and
				// any URLs beyond four are not shown.
				for(int i=0,count=0;i<split.length&&count!=4;i++,count++){
					holder.posts_img[i].setVisibility(View.VISIBLE);
					holder.posts_img[i].setOnClickListener(new ScanimgListener(split[i]));
					ImageLoadingUtil.loadingImg(holder.posts_img[i], split[i]);
				}
			}
			// The avatar URL is built from the topic author's user id.
			String headImage = "http://files.example/usericon/"+classTalk.getUserId();

			ImageLoadingUtil.loadingImg(holder.head_img,headImage);
			holder.tv_name.setText(classTalk.getNickName());
			holder.tv_content.setText(classTalk.getContent());
			holder.tv_time.setText(classTalk.getCreateDate());
			// The reply icon prepares a comment (state 1) on the topic itself, addressed to the
			// topic's author.
			holder.reply_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					state=1;
					subjectId=classTalk.getId();
					userId=classTalk.getUserId();
					showDiscuss();
				}
			});

			return convertView;
		}
		/**
		 * Focuses the input and shows the popup at the bottom of layout_content, then toggles the
		 * keyboard. The dismiss listener toggles it again, so closing the popup reverses the
		 * keyboard change.
		 */
		private void showDiscuss(){
			replyEdit.setFocusable(true);
			replyEdit.requestFocus();
			editWindow.setFocusable(true);
			editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
			editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			editWindow.showAtLocation(layout_content,Gravity.BOTTOM,0,0);
			manager=(InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					manager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}

	}

	/**
	 * Cached views of one topic row, stored as the row's tag so they are found only once per
	 * inflated row.
	 */
	class ViewHolder{
		ImageView head_img,reply_img;
		NoScrollExpandableListView expandableListView;
		ImageView[] posts_img;
		TextView tv_name,tv_content,tv_time;
		LinearLayout reply_content;
		LinearLayout img_layout;
	}

	/**
	 * Opens the image viewer for one picture URL, passed as the img_path extra.
	 */
	class ScanimgListener implements View.OnClickListener{
		private String path;

		public ScanimgListener(String path) {
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ScanImgActivity
					.class);
			intent.putExtra("img_path", path);
			startActivity(intent);
		}
	}

	/**
	 * Groups are the comments on one topic, and the children of a group are the replies in that
	 * comment's getItems list.
	 */
	class ReplyAdapter extends BaseExpandableListAdapter{
		private List<Comment> disList;

		public ReplyAdapter(List<Comment> disList) {
			this.disList = disList;
		}

		@Override
		public int getGroupCount() {
			return disList.size()>0?disList.size():0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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
			// A new view is inflated on each call and convertView is not reused.
			convertView = View.inflate(getActivity(), R.layout.reply_item,null);
			TextView send_name = (TextView) convertView.findViewById(R.id.send_name);
			TextView reply_name = (TextView) convertView.findViewById(R.id.reply_name);
			TextView reply_content = (TextView) convertView.findViewById(R.id.content);
			View reply_temp = convertView.findViewById(R.id.reply_temp);
			// A top-level comment addresses the topic, so the reply-target parts are hidden and
			// the row reads "name:" followed by the content.
			reply_temp.setVisibility(View.GONE);
			reply_name.setVisibility(View.GONE);
			final Comment comment = disList.get(groupPosition);
			send_name.setText(comment.getReplyName()+":");
			reply_content.setText(comment.getReplyContent());
			return convertView;
		}

		/**
		 * A reply row reads as the sender's name, then the name of the person replied to with a
		 * colon, then the content.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			convertView = View.inflate(getActivity(), R.layout.reply_item,null);
			TextView send_name = (TextView) convertView.findViewById(R.id.send_name);
			TextView reply_name = (TextView) convertView.findViewById(R.id.reply_name);
			TextView reply_content = (TextView) convertView.findViewById(R.id.content);
			final Comment comment = (Comment) getChild(groupPosition, childPosition);
			send_name.setText(comment.getReplyName());
			reply_name.setText(comment.getUserName() + ":");
			reply_content.setText(comment.getReplyContent());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}



	/**
	 * Posts a comment on topic subjectId addressed to userId. A "200" reply closes the popup,
	 * clears the input and reloads topics so the new comment appears. Other codes and network
	 * errors are only logged, and the popup stays open with the text still in it.
	 */
	private void pingLunList(final String replyContent){
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("subjectId", subjectId);
			json.put("userId", userId);
			json.put("replyContent", replyContent);
			jsonObject.put("body", json.toString());
			LogApi.d(TAG, "TalkFragment request->" + json.toString());
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/ebag-portal/services/clazz/subMessage"
					, jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogApi.d(TAG, "TalkFragment response->" + response.toString());

					if("200".equals(response.optString("code"))){
						editWindow.dismiss();
						replyEdit.setText("");
						initClassTalk(mClassId);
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
	 * Same as pingLunList, with the extra disId naming the comment being replied to; a "200" reply
	 * closes the popup, clears the input and reloads topics.
	 */
	private void huiFuList(final String replyContent){
		try {
			RequestQueue requestQueue = CloudBagApplication.getInstance().getRequestQueue();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("subjectId", subjectId);
			json.put("userId", userId);
			json.put("disId", disId);
			json.put("replyContent", replyContent);
			jsonObject.put("body", json.toString());
			LogApi.d(TAG, "TalkFragment request->" + json.toString());

			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/ebag-portal/services/clazz/replySubmessage",
					jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogApi.d(TAG, "TalkFragment response->" + response.toString());

					if("200".equals(response.optString("code"))){
						editWindow.dismiss();
						replyEdit.setText("");
						initClassTalk(mClassId);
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
	 * Reloads topics only when the publish screen returned data with flag true. A result without
	 * data, or with flag false, leaves the list as it is.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && data != null) {
			boolean flag = data.getBooleanExtra("flag", false);
			if (flag) {
				initClassTalk(mClassId);
			}
		}
	}

	/**
	 * Returns the marker offset of the checked tab (rd1, rd2 or rd3), or 0 when no tab is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		return mRadioButton[0].isChecked() ?
				getResources().getDimension(R.dimen.rd1) :
				mRadioButton[1].isChecked() ?
						getResources().getDimension(R.dimen.rd2) :
						mRadioButton[2].isChecked() ?
								getResources().getDimension(R.dimen.rd3) : 0;
	}
}
