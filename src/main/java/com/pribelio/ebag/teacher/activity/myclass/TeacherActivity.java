/*
 * Lists teachers for one school subject at a time, chosen from nine radio tabs with a sliding
 * marker image. Checking a tab sets subjectType, animates the marker from the previous tab's
 * offset to the new one, scrolls the tab strip and calls loadData. loadData posts a page-1 query
 * for 10 teachers of that subject. onAfterUIRun rebuilds teacherList from the reply and refreshes
 * the adapter. The adapter's buttons carry a list index as their tag, which the click listener
 * uses to open TeacherDataActivity for that teacher. mCurrentCheckedRadioLeft carries the marker
 * position from one tab change to the next.
 */
package com.pribelio.ebag.teacher.activity.myclass;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.myclass.TeacherAdapter;
import com.pribelio.ebag.teacher.bean.Teacher;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//老 师 界 面

public class TeacherActivity extends BaseActivity{

	/**
	 * Rebuilt on every tab change, so no animation from an earlier tab is reused.
	 */
	private AnimationSet _AnimationSet;
	private TranslateAnimation _TranslateAnimation;
	/**
	 * Index 0 to 8 matches btn1 to btn9 and the dimensions rdo1 to rdo9, the mapping
	 * getCurrentCheckedRadioLeft relies on.
	 */
	private RadioButton[] mRadioButton;
	private ListView teacher_list;
	private RadioGroup mRadioGroup;
	private ImageView mImageView;
	private TeacherAdapter adapter;
	private Teacher teacher;
	private ArrayList<Teacher> teacherList;
	private Button teacher_data_but;
	private Button teacher_data_but2;
	/**
	 * These four pairs are overwritten on each click and only passed on to the started activity.
	 */
	private BasicNameValuePair param;
	private BasicNameValuePair param1;
	private BasicNameValuePair param2;
	private BasicNameValuePair param3;
	private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离
	private HorizontalScrollView mHorizontalScrollView;
	private int page = 1;
	/**
	 * Sent with every request. Starts as "yw", matching the first tab, and is replaced by the tab
	 * listener.
	 */
	private String subjectType = "yw";

	@Override
	protected int getInflateLayoutId() {
		return R.layout.teacher_layout;
	}

	@Override
	protected void initViews() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The size 9 must match the nine tab ids looked up below.
		mRadioButton = new RadioButton[9];
		mRadioButton[0] = (RadioButton) findViewById(R.id.btn1);
		mRadioButton[1] = (RadioButton) findViewById(R.id.btn2);
		mRadioButton[2] = (RadioButton) findViewById(R.id.btn3);
		mRadioButton[3] = (RadioButton) findViewById(R.id.btn4);
		mRadioButton[4] = (RadioButton) findViewById(R.id.btn5);
		mRadioButton[5] = (RadioButton) findViewById(R.id.btn6);
		mRadioButton[6] = (RadioButton) findViewById(R.id.btn7);
		mRadioButton[7] = (RadioButton) findViewById(R.id.btn8);
		mRadioButton[8] = (RadioButton) findViewById(R.id.btn9);
		mImageView = (ImageView) findViewById(R.id.mark_img);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		teacher_list = (ListView) findViewById(R.id.teachers_list);
		teacher_data_but = (Button) findViewById(R.id.teacher_data_but);
		teacher_data_but2 = (Button) findViewById(R.id.teacher_data_but2);
	}

	@Override
	protected void bindEvents() {
		mRadioGroup.setOnCheckedChangeListener(new mOnCheckedChangeListener());
	}

	@Override
	protected void initDatas() {
		setTitle("老师");
		// The first tab is checked before its offset is read, so the marker starts from rdo1
		// rather than 0. Checking it fires the tab listener, which loads the first subject.
		mRadioButton[0].setChecked(true);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		teacherList = new ArrayList<>();
		// The adapter and onAfterUIRun share teacherList, so clearing and refilling it is what the
		// list view shows.
		adapter = new TeacherAdapter(mContext,teacherList,new mOnClickListener());
		teacher_list.setAdapter(adapter);
	}

    /**
     * Like the student query, the filter is a JSON string nested under "body". pageSize is numeric
     * 10 here, and subjectType selects the tab's subject.
     */
    private void loadData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("millis", System.currentTimeMillis());
			jsonObject.put("token",StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject obj = new JSONObject();
			obj.put("pageSize", 10);
			obj.put("page", page);
			obj.put("subjectType", subjectType);
			jsonObject.put("body", obj.toString());
			ExchangeBean bean = new ExchangeBean();
			bean.setUrl("https://www.school-portal.example/portal/services/user/searchMyTecher");
			bean.setPostContent(jsonObject.toString());
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean setImmersionType() {
		return true;
	}

	/**
	 * Returns the rdoN dimension for the first checked button in index order. Because a RadioGroup
	 * keeps one button checked, that is the selected tab.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton[0].isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton[1].isChecked()) {
			return getResources().getDimension(R.dimen.rdo2);
		}else if (mRadioButton[2].isChecked()) {
            return getResources().getDimension(R.dimen.rdo3);
        }else if (mRadioButton[3].isChecked()) {
            return getResources().getDimension(R.dimen.rdo4);
        }else if (mRadioButton[4].isChecked()) {
            return getResources().getDimension(R.dimen.rdo5);
        }else if (mRadioButton[5].isChecked()) {
            return getResources().getDimension(R.dimen.rdo6);
        }else if (mRadioButton[6].isChecked()) {
            return getResources().getDimension(R.dimen.rdo7);
        }else if (mRadioButton[7].isChecked()) {
            return getResources().getDimension(R.dimen.rdo8);
        }else if (mRadioButton[8].isChecked()) {
            return getResources().getDimension(R.dimen.rdo9);
        }
		// Reached only when no tab is checked, placing the marker at 0.
		return 0;
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		if (null!=exchangebean&&exchangebean.callBackContent != null){
			try {
				JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
				String code = jsonObject.optString("code");
				String message = jsonObject.optString("message");
				// Only code "200" fills the list, and other codes show the server message. A
				// teacherList that is absent or empty leaves the list empty.
				if (code.equals("200")){
					String bodyJson = jsonObject.optString("body");
					JSONObject objB = new JSONObject(bodyJson);
					JSONArray teacherArr = objB.optJSONArray("teacherList");
                    teacherList.clear();
                    if (null!=teacherArr&&teacherArr.length()>0){
                        for (int i=0;i<teacherArr.length();i++){
                            JSONObject jsonObject1 = teacherArr.optJSONObject(i);
                            String id = jsonObject1.optString("userId");
                            String name = jsonObject1.optString("nickName");
                            String schoolName = jsonObject1.optString("schoolName");
                            // This local subjectType shadows the field, so reading a teacher's
                            // subject never changes which tab is queried.
                            String subjectType = jsonObject1.optString("subjectType");
                            String grade = jsonObject1.optString("grade");
                            String className = jsonObject1.optString("className");
                            Teacher teacher = new Teacher();
                            teacher.setId(id);
                            teacher.setName(name);
                            teacher.setSchool(schoolName);
                            // getSubject turns the code into a display name. For example "sx"
                            // becomes 数学.
                            teacher.setSubjectType(getSubject(subjectType));
                            teacher.setGrade(grade);
                            teacher.setClassName(className);
                            // Appended to the same teacherList that the click listener indexes by
                            // tag, emptied above so the list holds only this subject's teachers.
                            teacherList.add(teacher);
                        }
                    }
                    // The adapter is handed the same list object it already holds, then redrawn.
                    adapter.setTeArrayList(teacherList);
                    adapter.notifyDataSetChanged();
				}else {
					ToastUtils.showLong(mContext,message);
				}
            } catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取学科
	 */
	private String getSubject(String subjectType){
		// The starting value is also the fallback, so an unknown or empty code such as "" shows
		// 语文, just like "yw".
		String subjectName = "语文";
		if (subjectType.equals("yw")){
			subjectName = "语文";
		}else if (subjectType.equals("sx")){
			subjectName = "数学";
		}else if (subjectType.equals("yy")){
			subjectName = "英语";
		}else if (subjectType.equals("wl")){
			subjectName = "物理";
		}else if (subjectType.equals("hx")){
			subjectName = "化学";
		}else if (subjectType.equals("sw")){
			subjectName = "生物";
		}else if (subjectType.equals("zz")){
			subjectName = "政治";
		}else if (subjectType.equals("ls")){
			subjectName = "历史";
		}else if (subjectType.equals("dl")){
			subjectName = "地理";
		}
		return subjectName;
	}

	private class mOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
				// fillAfter keeps the marker at its end position once the 100 ms slide finishes.
				// Without it the marker would snap back to its layout position.
				_AnimationSet = new AnimationSet(true);
				_AnimationSet.setFillBefore(false);
				_AnimationSet.setFillAfter(true);
				_AnimationSet.setDuration(100);
				Log.i("zj", "checkedid=" + checkedId);
				if (checkedId == R.id.btn1) {
					subjectType = "yw";
					// The start x is still the previous tab's offset, because
					// mCurrentCheckedRadioLeft is only updated after the animation starts.
					_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo1), 0, 0);
					_AnimationSet.addAnimation(_TranslateAnimation);
					mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
				} else if (checkedId == R.id.btn2) {
					subjectType = "sx";
					_TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo2), 0, 0);
					_AnimationSet.addAnimation(_TranslateAnimation);
					mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
				}else if (checkedId == R.id.btn3) {
                    subjectType = "yy";
                    _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo3), 0, 0);
                    _AnimationSet.addAnimation(_TranslateAnimation);
                    mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
                }else if (checkedId == R.id.btn4) {
                    subjectType = "wl";
                    _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo4), 0, 0);
                    _AnimationSet.addAnimation(_TranslateAnimation);
                    mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
                }else if (checkedId == R.id.btn5) {
                    subjectType = "hx";
                    _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo5), 0, 0);
                    _AnimationSet.addAnimation(_TranslateAnimation);
                    mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
                }else if (checkedId == R.id.btn6) {
                    subjectType = "sw";
                    _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo6), 0, 0);
                    _AnimationSet.addAnimation(_TranslateAnimation);
                    mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
                }else if (checkedId == R.id.btn7) {
                    subjectType = "zz";
                    _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo7), 0, 0);
                    _AnimationSet.addAnimation(_TranslateAnimation);
                    mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
                }else if (checkedId == R.id.btn8) {
                    subjectType = "ls";
                    _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo8), 0, 0);
                    _AnimationSet.addAnimation(_TranslateAnimation);
                    mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
                }else if (checkedId == R.id.btn9) {
                    subjectType = "dl";
                    _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo9), 0, 0);
                    _AnimationSet.addAnimation(_TranslateAnimation);
                    mImageView.startAnimation(_AnimationSet);//让ImageView开始这个动画
                }
				// The group has already checked the new button, so this now yields the new tab's
				// offset, and the next change slides from here.
				mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();//更新当前横条距离左边的距离
				Log.i("zj", "getCurrentCheckedRadioLeft=" + getCurrentCheckedRadioLeft());
				Log.i("zj", "getDimension=" + getResources().getDimension(R.dimen.rdo2));
				// Scrolls so the chosen tab sits one rdo2 offset from the strip's left edge. For
				// example btn2 scrolls to rdo2 - rdo2 = 0, and btn5 scrolls to rdo5 - rdo2.
				mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
			// Every tab change reloads, including the programmatic check of the first tab in
			// initDatas.
			loadData();
		}
	}

	private class mOnClickListener implements View.OnClickListener{
	    @Override
	    public void onClick(View view) {
	        // The tag must be an Integer set by the adapter. It indexes teacherList, so it is
	        // valid only while that list matches what is shown.
	        int tag = (int) view.getTag();
	        // Both button ids take the same path and open the same screen with the same data.
	        switch (view.getId()){
                case R.id.teacher_data_but:
                    teacher = teacherList.get(tag);
                    param = new BasicNameValuePair("id", teacher.getId());
                    param1 = new BasicNameValuePair("name", teacher.getName());
                    param2 = new BasicNameValuePair("schoolName", teacher.getSchool());
                    param3 = new BasicNameValuePair("className", teacher.getClassName());
                    // Passes the teacher's id, name, school and class name as four name/value
                    // pairs to the started activity.
                    IntentUtils.start_activity(mContext, TeacherDataActivity.class, param,param1,param2,param3);
                    break;
                case R.id.teacher_data_but2:
                    teacher = teacherList.get(tag);
                    param = new BasicNameValuePair("id", teacher.getId());
                    param1 = new BasicNameValuePair("name", teacher.getName());
                    param2 = new BasicNameValuePair("schoolName", teacher.getSchool());
                    param3 = new BasicNameValuePair("className", teacher.getClassName());
                    IntentUtils.start_activity(mContext, TeacherDataActivity.class, param,param1,param2,param3);
                    break;
            }
	    }
	}
	
}
