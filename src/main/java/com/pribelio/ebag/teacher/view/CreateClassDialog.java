/*
 * Lets a teacher create a class by picking a school and a grade from spinners and typing a name.
 * onCreate sends two asynchronous requests, one for the school list and one for the grade base
 * data. Their replies come back to onAfterUIRun and fill the spinner lists along with name-to-id
 * and name-to-code maps. The create button turns the spinner texts back into ids through those
 * maps and sends a create request, and its reply is stored as a result map through setResultObj
 * before the dialog closes. Each reply is told apart by the action string set on its ExchangeBean.
 */
package com.pribelio.ebag.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.custom.spinner.CustomSpinner;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateClassDialog extends BaseDialog {
	private CustomSpinner grade_spinner, school_spinner;// 选择年级、学校
	private EditText class_name_edit;
	private Button create_class_btn, cancel_btn;
	private Context mContext;
	private static int default_width = 320;// 默认宽度
	private static int default_height = 320;// 默认高度
	/**
	 * Never changed here, so only the first page of schools, up to 10, is requested.
	 */
	private int page = 1;
	private ArrayList<String> schools, grades;

	/**
	 * School name to id, filled from the school list reply; a duplicate name keeps the last id.
	 */
	private HashMap<String, Integer> schoolIds;

	/**
	 * Grade display name to the grade code sent as grade in the create request.
	 */
	private HashMap<String, String> keyValues;

	private String class_name;

	private CreateClassSuccessDialog createClassSuccessDialog;

	public CreateClassDialog(Context context) {
		super(context);
		mContext = context;
		setSizeParam(R.layout.create_class_dialog, default_width, default_height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		school_spinner = (CustomSpinner) findViewById(R.id.school_spinner2);
		grade_spinner = (CustomSpinner) findViewById(R.id.grade_spinner2);
		class_name_edit = (EditText) findViewById(R.id.class_name_edit2);
		create_class_btn = (Button) findViewById(R.id.create_class_btn2);
		cancel_btn = (Button) findViewById(R.id.cancel_btn2);

		// Both buttons share one listener class that switches on the view id.
		create_class_btn.setOnClickListener(new mOnClickListener());
		cancel_btn.setOnClickListener(new mOnClickListener());

		schools = new ArrayList<String>();
		schoolIds = new HashMap<String, Integer>();
		grades = new ArrayList<String>();
		keyValues = new HashMap<String, String>();
		// The requests only start here; the spinners get the still-empty lists now, and the reply
		// handlers set them again once they fill.
		selectSchool();
		selectGrade();
		school_spinner.setTextString("选择学校");
		school_spinner.setList(schools);
		grade_spinner.setTextString("选择年级");
		grade_spinner.setList(grades);
		createClassSuccessDialog = new CreateClassSuccessDialog(mContext);
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.create_class_btn2:
				// The spinner's shown text is the lookup key; while it still shows the
				// placeholder, the id lookup finds nothing and the user is asked to pick a school.
				String school = school_spinner.getText().toString().trim();
				String grade = grade_spinner.getText().toString().trim();
				Integer schoolIdObj = schoolIds.get(school);
				if (schoolIdObj == null) {
					ToastUtils.showShort(mContext, "请选择学校");
					break;
				}
				int schoolId = schoolIdObj;
				// A grade text with no match gives a null code, and org.json's put with a null
				// value leaves the grade key out of the request body.
				String Value = keyValues.get(grade);
				class_name = class_name_edit.getText().toString().trim();
				createClass(class_name, schoolId, Value);
				break;
			case R.id.cancel_btn2:
				dismiss();
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void clearData() {
	}

	/**
	 * 创建班级
	 */
	private void createClass(String className, int schoolId, String grade) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Each request wraps its parameters: millis and the stored token at the top level, the
			// actual fields serialized as a string under body.
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("schoolId", schoolId);
			json.put("grade", grade);
			json.put("className", className);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://api.example/ebag-portal/services/clazz/createClazz");
			// onAfterUIRun matches this action string to route the reply.
			exchangeBean.setAction("CREATE_CLASS");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setContext(mContext);
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			// A failure while building the request is only logged; nothing is shown to the user.
			e.printStackTrace();
		}
	}

	/**
	 * 查询学校
	 */
	private void selectSchool() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("pageSize", 10);
			json.put("page", page);
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://api.example/ebag-portal/services/school/getSchoolList");
			exchangeBean.setAction("GET_SCHOOL_LIST");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setContext(mContext);
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取基础数据年级
	 */
	private void selectGrade() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject json = new JSONObject();
			json.put("groups", "grade");
			jsonObject.put("body", json.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://api.example/ebag-portal/services/"
					+ "basedata/getBaseDataOfGorups");
			exchangeBean.setAction("DATA_FOR_GRADE");
			exchangeBean.setPostContent(jsonObject.toString());
			exchangeBase.setContext(mContext);
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		// With no reply content there is nothing to parse, so only the base class handling runs.
		if (exchangebean != null && exchangebean.callBackContent != null) {
			if (exchangebean.getAction().equals("CREATE_CLASS")) {// 创建班级
				try {
					JSONObject jsonObject = new JSONObject(
							exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// On success the returned clazzVo codes are handed back as a map with the keys
					// className, studentCode, teacherCode and headFamilyCode.
					if (code.equals("200")) {
						String body = jsonObject.optString("body");
						JSONObject json = new JSONObject(body);
						JSONObject object = json.optJSONObject("clazzVo");
						String className = object.optString("className");
						String studentCode = object.optString("studentCode");
						String teacherCode = object.optString("teacherCode");
						String headFamilyCode = object
								.optString("headFamilyCode");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("className", className);
						map.put("studentCode", studentCode);
						map.put("teacherCode", teacherCode);
						map.put("headFamilyCode", headFamilyCode);
						setResultObj(map);
						dismiss();
						ToastUtils.showLong(mContext, "创建成功！");
					} else {
						ToastUtils.showLong(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (exchangebean.getAction().equals("GET_SCHOOL_LIST")) {// 获取学校列表
				try {
					JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if (code.equals("200")) {
						String body = jsonObject.optString("body");
						// optString returns an empty string, not null, for a missing body, so that
						// case reaches the JSONObject constructor, throws JSONException and is
						// only logged.
						if (body != null) {
							JSONObject json = new JSONObject(body);
							JSONArray list = json.optJSONArray("schoolList");
							if (list != null && list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject object = list.optJSONObject(i);
									int id = object.optInt("id");
									String schoolName = object.optString("schoolName");
									// Names are appended, so a repeated reply adds the same
									// schools to the list again.
									schools.add(schoolName);
									schoolIds.put(schoolName, id);
								}
								// Setting the list again makes the newly added schools show in the
								// spinner.
								school_spinner.setList(schools);
							}
						}
					} else {
						ToastUtils.showLong(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (exchangebean.getAction().equals("DATA_FOR_GRADE")) {// 获取年级列表

				try {
					JSONObject jsonObject = new JSONObject(
							exchangebean.callBackContent);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if (code.equals("200")) {
						String body = jsonObject.optString("body");
						if (body != null) {
							JSONObject json = new JSONObject(body);
							JSONArray list = json.optJSONArray("grade");
							// A missing or empty grade array leaves the spinner with its current
							// list.
							if (list != null && list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject object = list.optJSONObject(i);
									String keyName = object.optString("keyName");
									String keyValue = object
											.optString("keyValue");
									grades.add(keyName);
									keyValues.put(keyName, keyValue);
								}
								grade_spinner.setList(grades);
							}
						}
					} else {
						ToastUtils.showLong(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
