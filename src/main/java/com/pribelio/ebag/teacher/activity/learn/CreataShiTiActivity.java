/*
 * Lets a teacher compose a question and submit it to the portal service. A GET_DATA_FOR_QUESTION
 * request fetches the base data first. onAfterUIRun turns its reply into display-name lists for
 * the spinners and maps from each name to the key that is sent on creation. The click listener
 * validates the selections and option rows, maps names to keys and hands them to createQuestion,
 * whose CREATE_QUESTION reply is handled again in onAfterUIRun. When the caller passed a question
 * list, the created question is appended to it and returned as the activity result.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.custom.spinner.CustomSpinner;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreataShiTiActivity extends BaseActivity{

	private CustomSpinner stage_spinner;
	private CustomSpinner grade_spinner;
	private CustomSpinner subject_spinner;
	private CustomSpinner type_spinner;
	private CustomSpinner knowledge_spinner;
	private CustomSpinner difficulty_spinner;
	private TextView tv_mark;
	private EditText topic_edit;
	private EditText item_edit1;
	private EditText item_content_edit1;
	private EditText right_answer_edit;
	private EditText answer_analysis_edit;
	private Button add_item_btn;
	private Button creata_btn;
	private Button cancel_btn;
	private LinearLayout items_ll;
	private LinearLayout answer_ll;
	private RadioButton open_cb;
	private RadioButton private_cb;
	/**
	 * Holds only the most recently inflated option row; removal does not depend on it, because
	 * each row's remove button carries its own row in its tag.
	 */
	private View mItemView;
	private LayoutInflater mInflater;
	/**
	 * Each spinner is backed by a list of display names in reply order and a map from display name
	 * to the key sent on creation; both are filled from the base-data reply.
	 */
	private ArrayList<String> stageList;
	private HashMap<String,String> stageMap;
	private ArrayList<String> gradeList;
	private HashMap<String,String> gradeMap;
	private ArrayList<String> subjectList;
	private HashMap<String,String> subjectMap;
	private ArrayList<String> typeList;
	private HashMap<String,String> typeMap;
	private ArrayList<String> levelList;
	private HashMap<String,String> levelMap;
	
	/**
	 * Question list passed in by the caller under "questionList"; when it is absent, a successful
	 * creation just finishes without setting a result.
	 */
	private ArrayList<Question> mList;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.creata_shiti_layout;
	}

	@Override
	protected void initViews() {
		stage_spinner	=	(CustomSpinner)findViewById(R.id.stage_spinner);
		grade_spinner	=	(CustomSpinner)findViewById(R.id.grade_spinner);
		subject_spinner	=	(CustomSpinner)findViewById(R.id.subject_spinner);
		type_spinner	=	(CustomSpinner)findViewById(R.id.type_spinner);
		knowledge_spinner		=	(CustomSpinner)findViewById(R.id.knowledge_spinner);
		difficulty_spinner	=	(CustomSpinner)findViewById(R.id.difficulty_spinner);
		topic_edit	=	(EditText)findViewById(R.id.topic_edit);
		item_edit1			=	(EditText)findViewById(R.id.item_edit1);
		item_content_edit1	=	(EditText)findViewById(R.id.item_content_edit1);
		right_answer_edit	=	(EditText)findViewById(R.id.right_answer_edit);
		answer_analysis_edit=	(EditText)findViewById(R.id.answer_analysis_edit);
		items_ll			=	(LinearLayout)findViewById(R.id.items_ll);
		answer_ll			=	(LinearLayout)findViewById(R.id.answer_ll);
		open_cb				=	(RadioButton)findViewById(R.id.open_cb);
		private_cb			=	(RadioButton)findViewById(R.id.private_cb);
		add_item_btn		=	(Button)findViewById(R.id.add_item_btn);
		creata_btn			=	(Button)findViewById(R.id.creata_btn);
		cancel_btn			=	(Button)findViewById(R.id.cancel_btn);
		tv_mark=(TextView)findViewById(R.id.mark_edit);
		Intent intent=getIntent();
		if(intent!=null){
			// The extra is cast unchecked; if the Intent does not carry it, mList stays null.
			mList=(ArrayList<Question>)intent.getSerializableExtra("questionList");
		}
	}

	@Override
	protected void bindEvents() {
		add_item_btn.setOnClickListener(new mOnClickListener());
		creata_btn.setOnClickListener(new mOnClickListener());
		cancel_btn.setOnClickListener(new mOnClickListener());
		// Shows the answer section only when the chosen display name is 单选题 or 多选题 and hides it
		// for any other type, whereas validation on submit tests the type key instead.
		type_spinner.setOnSpinnerItemClickListener(new CustomSpinner.OnSpinnerItemClickListener() {
			
			@Override
			public void onSpinnerItemClick(View v, int position) {
				String typeKey=typeList.get(position);
				if(typeKey.equals("单选题")||typeKey.equals("多选题")){
					answer_ll.setVisibility(View.VISIBLE);
				}else{
					answer_ll.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void initDatas() {
		setTitle("创建试题");
		mInflater = LayoutInflater.from(mContext);
		stageList=new ArrayList<>();
		stageMap=new HashMap<>();
		gradeList=new ArrayList<>();
		gradeMap=new HashMap<>();
		subjectList=new ArrayList<>();
		subjectMap=new HashMap<>();
		typeList=new ArrayList<>();
		typeMap=new HashMap<>();
		levelList=new ArrayList<>();
		levelMap=new HashMap<>();
		initData();
	}
	/**
	 * Sends an empty body with the current time and the stored token; the reply arrives in
	 * onAfterUIRun under the action GET_DATA_FOR_QUESTION.
	 */
	private void initData(){
		try {
			JSONObject json = new JSONObject();
			json.put("millis", System.currentTimeMillis());
			json.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject bodyjson = new JSONObject();
			// The body is nested as a JSON string rather than an object, so this request carries
			// "body":"{}".
			json.put("body", bodyjson.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/basedata/getBaseDataForQuession");
			exchangeBean.setPostContent(json.toString());
			exchangeBean.setAction("GET_DATA_FOR_QUESTION");
			// exchangeBase is inherited from BaseActivity, and both requests in this class set the
			// request type on it before calling start.
			exchangeBase.setRequestType("2");
			exchangeBase.start(CreataShiTiActivity.this, exchangeBean);
		} catch (Exception e) {
			// A failure while building or starting the request is only printed, and no message is
			// shown to the user.
			e.printStackTrace();
		}
	}
    /**
     * Builds the questionVo from the form fields plus keys already resolved by the caller. The map
     * is read by index, so it must hold keys 0 to size-1 with no gap. score must be digits only,
     * because Integer.valueOf otherwise throws and lands in the catch below, which only prints it.
     */
    private void createQuestion(String stage,String grade,String subject,String type,String level,HashMap<Integer,HashMap<String,String>> map,String score){
    	try {
			JSONObject json = new JSONObject();
			json.put("millis", System.currentTimeMillis());
			json.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject bodyjson = new JSONObject();
			//questionVo
			JSONObject questionjson = new JSONObject();
			// The question text is wrapped in one paragraph tag, so "2+3=?" is sent as
			// "<p>2+3=?</p>".
			questionjson.put("content", "<p>"+topic_edit.getText().toString()+"</p>");
			questionjson.put("analytical", answer_analysis_edit.getText().toString());//解析
			questionjson.put("studyStage", stage);//学习阶段
			questionjson.put("grade", grade);//年级
			questionjson.put("subjectType", subject);//学科
			questionjson.put("questionLevel", level);//试题等级
			questionjson.put("questionType", type);//试题类型
			questionjson.put("score",Integer.valueOf(score));//分数
			questionjson.put("knowledge", 0);//知识点
			if(open_cb.isChecked()){
				questionjson.put("isOpen", "Y");//是否公开
			}else{
				questionjson.put("isOpen", "N");//是否公开
			}
			// For the keys dx, dxs and pd, the right answer is sent along with two parallel
			// arrays: answerOptions from itemOption and answers from itemContext, index for index.
			// The fixed row plus two added rows gives keys 0, 1 and 2, so both arrays have length
			// three. The arrays go into bodyjson beside questionVo, not inside it.
			if(type.equals("dx")||type.equals("dxs")||type.equals("pd")){
				questionjson.put("rightAnswer", right_answer_edit.getText().toString().trim());
				JSONArray answerOptionsArray = new JSONArray();//选择题答案选项
				JSONArray answersArray = new JSONArray();//选择题答案选项答案内容
				for(int i = 0;i < map.size();i++){
					answerOptionsArray.put(map.get(i).get("itemOption"));
					answersArray.put(map.get(i).get("itemContext"));
				}
				bodyjson.put("answerOptions", answerOptionsArray);
				bodyjson.put("answers", answersArray);
			}else if(type.equals("tk")||type.equals("yy")||type.equals("zw")){
				questionjson.put("rightAnswer", right_answer_edit.getText().toString().trim());
			}
			bodyjson.put("questionVo", questionjson);
			// As with the base-data request, the body is serialized to a string before being
			// placed in the outer object.
			json.put("body", bodyjson.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.portal.example/ebag-portal/services/question/createQuestion");
			exchangeBean.setPostContent(json.toString());
			exchangeBean.setAction("CREATE_QUESTION");
			exchangeBase.setRequestType("2");
			exchangeBase.start(CreataShiTiActivity.this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	protected boolean setImmersionType() {
		return false;
	}
	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		// Replies are dispatched by the action set on the request; a reply with null content is
		// ignored without any message.
		if(exchangebean != null && exchangebean.callBackContent != null){
			if(exchangebean.getAction().equals("GET_DATA_FOR_QUESTION")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// code is compared as a string, so a missing code (optString returns "") falls
					// through to the message toast.
					if(code.equals("200")){
						String body = jsonObject.optString("body");
						JSONObject bodyjson = new JSONObject(body);
						JSONArray stageArray = bodyjson.optJSONArray("school_type");
						// All five sections are parsed the same way: keyName goes into the list
						// and becomes the map key, and keyValue becomes the map value. Lists are
						// appended, not cleared, so a name repeated in a reply appears twice in a
						// spinner while the map keeps the last keyValue.
						if(stageArray!=null&&stageArray.length()>0){
							for(int i=0;i<stageArray.length();i++){
								JSONObject tempJson=stageArray.optJSONObject(i);
								String keyName=tempJson.optString("keyName");
								String keyValue=tempJson.optString("keyValue");
								stageList.add(keyName);
								stageMap.put(keyName, keyValue);
							}
						}
						JSONArray typeArray = bodyjson.optJSONArray("question_type");
						if(typeArray!=null&&typeArray.length()>0){
							for(int i=0;i<typeArray.length();i++){
								JSONObject tempJson=typeArray.optJSONObject(i);
								String keyName=tempJson.optString("keyName");
								String keyValue=tempJson.optString("keyValue");
								typeList.add(keyName);
								typeMap.put(keyName, keyValue);
							}
						}
						JSONArray levelArray = bodyjson.optJSONArray("question_level");
						if(levelArray!=null&&levelArray.length()>0){
							for(int i=0;i<levelArray.length();i++){
								JSONObject tempJson=levelArray.optJSONObject(i);
								String keyName=tempJson.optString("keyName");
								String keyValue=tempJson.optString("keyValue");
								levelList.add(keyName);
								levelMap.put(keyName, keyValue);
							}
						}
						JSONArray gradeArray = bodyjson.optJSONArray("grade");
						if(gradeArray!=null&&gradeArray.length()>0){
							for(int i=0;i<gradeArray.length();i++){
								JSONObject tempJson=gradeArray.optJSONObject(i);
								String keyName=tempJson.optString("keyName");
								String keyValue=tempJson.optString("keyValue");
								gradeList.add(keyName);
								gradeMap.put(keyName, keyValue);
							}
						}
						JSONArray subjectArray = bodyjson.optJSONArray("course_type");
						if(subjectArray!=null&&subjectArray.length()>0){
							for(int i=0;i<subjectArray.length();i++){
								JSONObject tempJson=subjectArray.optJSONObject(i);
								String keyName=tempJson.optString("keyName");
								String keyValue=tempJson.optString("keyValue");
								subjectList.add(keyName);
								subjectMap.put(keyName, keyValue);
							}
						}
						// The spinners receive their lists only after every section is parsed, and
						// only when the code is 200.
						grade_spinner.setList(gradeList);
						stage_spinner.setList(stageList);
						subject_spinner.setList(subjectList);
						difficulty_spinner.setList(levelList);
						type_spinner.setList(typeList);
					}else{
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(exchangebean.getAction().equals("CREATE_QUESTION")){
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if(code.equals("200")){
						ToastUtils.showShort(mContext, "创建成功");
						// Only when a list was passed in is the reply body parsed into a Question,
						// appended and returned with result code 260; otherwise the activity just
						// closes.
						if(mList!=null){
							String body = jsonObject.optString("body");
							
							Gson gson=new Gson();
							// The token describes a single Question, so the body must be one
							// question object, not an array.
							Type listType = new TypeToken<Question>() {}.getType();
							Question question=gson.fromJson(body, listType);
							mList.add(question);
							Intent intent=new Intent();
							intent.putExtra("questionList", mList);
							setResult(260, intent);
							finish();
						}else{
							finish();
						}
					}else{
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * One listener class serves the add, remove, create and cancel buttons, dispatching on the
	 * view id; every button gets its own new instance.
	 */
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_item_btn:
				// Each added row is inflated without a parent and given full width and a top
				// margin of 10 before it is appended to items_ll.
				mItemView = mInflater.inflate(R.layout.answer_item_layout, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = 10;
				mItemView.setLayoutParams(lp);
				EditText item_edit = (EditText)mItemView.findViewById(R.id.item_edit);
				EditText item_content_edit = (EditText)mItemView.findViewById(R.id.item_content_edit);
				Button remove_item_btn = (Button)mItemView.findViewById(R.id.remove_item_btn);
				items_ll.addView(mItemView);
				if(items_ll.getChildCount()>0&&items_ll.getVisibility()==View.GONE){
					items_ll.setVisibility(View.VISIBLE);
				}
				// Hints are counted after the fixed first row: once the first row is added,
				// childCount is 1, so the new row's hint reads 选项2.
				item_edit.setHint("选项"+(items_ll.getChildCount()+1));
				item_content_edit.setHint("选项内容"+(items_ll.getChildCount()+1));
				remove_item_btn.setTag(mItemView);
				remove_item_btn.setOnClickListener(new mOnClickListener());
				break;
			case R.id.remove_item_btn:
				View mview = (View)v.getTag();
				items_ll.removeView(mview);
				// After a removal, the remaining rows are renumbered by position as i+2, but only
				// in empty fields, since a filled field does not show its hint. For example,
				// removing the first of three rows relabels the other two 选项2 and 选项3.
				if(items_ll.getChildCount()>0){
					for(int i = 0;i < items_ll.getChildCount();i++){
						View view = items_ll.getChildAt(i);
						EditText itemEdit = (EditText)view.findViewById(R.id.item_edit);
						EditText itemContentEdit = (EditText)view.findViewById(R.id.item_content_edit);
						if(TextUtils.isEmpty(itemEdit.getText().toString().trim())){
							itemEdit.setHint("选项"+(i+2));
						}
						if(TextUtils.isEmpty(itemContentEdit.getText().toString().trim())){
							itemContentEdit.setHint("选项内容"+(i+2));
						}
					}
				}
				// items_ll is hidden again once its last row is gone.
				if(items_ll.getChildCount()==0&&items_ll.getVisibility()==View.VISIBLE){
					items_ll.setVisibility(View.GONE);
				}
				break;
			case R.id.creata_btn:
				String stageValue=stage_spinner.getText();
				// A spinner still showing 选择 counts as unselected; the checks run in the order
				// stage, grade, subject, type, difficulty and stop at the first failure.
				if(stageValue.equals("选择")){
					ToastUtils.showShort(mContext, "请选择学习阶段");
					return;
				}
				String gradeValue=grade_spinner.getText();
				if(gradeValue.equals("选择")){
					ToastUtils.showShort(mContext, "请选择年级");
					return;
				}
				String subjectValue=subject_spinner.getText();
				if(subjectValue.equals("选择")){
					ToastUtils.showShort(mContext, "请选择科目");
					return;
				}
				String typeValue=type_spinner.getText();
				if(typeValue.equals("选择")){
					ToastUtils.showShort(mContext, "请选择题目类型");
					return;
				}
				String levelValue=difficulty_spinner.getText();
				if(levelValue.equals("选择")){
					ToastUtils.showShort(mContext, "请选择难易度");
					return;
				}
				String score=tv_mark.getText().toString();
				if(TextUtils.isEmpty(score)){
					ToastUtils.showShort(mContext, "请输入试题分数");
					return;
				}
				// The pattern also matches an empty string, which the check above already rejects;
				// signs, spaces and decimal points are refused.
				Pattern p = Pattern.compile("[0-9]*"); 
				Matcher m=p.matcher(score);
				if(!m.matches() ){
					ToastUtils.showShort(mContext, "分数只能输入阿拉伯数字");
					return;
				}
				// Display names become keys through the maps filled from the base-data reply.
				String stageKey=stageMap.get(stageValue);
				String gradeKey=gradeMap.get(gradeValue);
				String subjectKey=subjectMap.get(subjectValue);
				String levelKey=levelMap.get(levelValue);
				String typeKey=typeMap.get(typeValue);
				// Option rows are collected into a map keyed by position: 0 for the fixed row and
				// i+1 for the i-th added row, which gives createQuestion contiguous indexes.
				HashMap<Integer,HashMap<String,String>> itemsmaps=new HashMap<>();
				String itemOption = item_edit1.getText().toString().trim();
				String itemContext = item_content_edit1.getText().toString().trim();
				// Only for dx, dxs and pd must the fixed row's option, its content and the right
				// answer be filled; the toast names an empty field by its hint.
				if(typeKey.equals("dx")||typeKey.equals("dxs")||typeKey.equals("pd")){
					if(TextUtils.isEmpty(itemOption)){
						ToastUtils.showShort(mContext, item_edit1.getHint()+"不能为空");
						return;
					}
					if(TextUtils.isEmpty(itemContext)){
						ToastUtils.showShort(mContext, item_content_edit1.getHint()+"不能为空");
						return;
					}
					if(TextUtils.isEmpty(right_answer_edit.getText().toString().trim())){
						ToastUtils.showShort(mContext, "正确答案不能为空");
						return;
					}
				}
				HashMap<String,String> itemsmap=new HashMap<>();
				itemsmap.put("itemOption", itemOption);
				itemsmap.put("itemContext", itemContext);
				itemsmaps.put(0, itemsmap);
				// Added rows are read in their on-screen order. For the choice keys, an empty
				// field stops submission and the toast shows its hint. For other types, empty
				// strings are still collected, but createQuestion does not send them.
				for(int i = 0;i < items_ll.getChildCount();i++){
					View view = items_ll.getChildAt(i);
					EditText itemEdit = (EditText)view.findViewById(R.id.item_edit);
					EditText itemContentEdit = (EditText)view.findViewById(R.id.item_content_edit);
					String item_Edit = itemEdit.getText().toString().trim();
					String item_ContentEdit = itemContentEdit.getText().toString().trim();
					if(typeKey.equals("dx")||typeKey.equals("dxs")||typeKey.equals("pd")){
						if(TextUtils.isEmpty(item_Edit)){
							ToastUtils.showShort(mContext, itemEdit.getHint().toString().trim()+"不能为空");
							return;
						}
						if(TextUtils.isEmpty(item_ContentEdit)){
							ToastUtils.showShort(mContext, itemContentEdit.getHint().toString().trim()+"不能为空");
							return;
						}
					}
					HashMap<String,String> maps=new HashMap<>();
					maps.put("itemOption", item_Edit);
					maps.put("itemContext", item_ContentEdit);
					itemsmaps.put((i+1), maps);
				}
				// score is passed as the raw digit string, and createQuestion converts it to an
				// integer.
				createQuestion(stageKey, gradeKey, subjectKey, typeKey, levelKey, itemsmaps, score);
				break;
			case R.id.cancel_btn:
				// Cancelling closes the screen without setting a result.
				finish();
				break;
			default:
				break;
			}
		}
	}
}
