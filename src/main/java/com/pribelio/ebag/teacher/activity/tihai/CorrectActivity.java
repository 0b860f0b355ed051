/*
 * Lets a teacher send a correction note about one question: the question id comes in the "id"
 * extra, the note is typed into a text box, and submitting posts both to the service. correct()
 * builds the request tagged QUESTION_CORRECT, and onAfterUIRun matches that tag on the reply,
 * closing the screen on code "200" and otherwise showing the server's message.
 */
package com.pribelio.ebag.teacher.activity.tihai;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectActivity extends BaseActivity {

	private TextView mTv_number;
	private EditText mEt_remark;
	private Button mBtn_submit;
	private int mQuestionId;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.activity_correct;
	}

	@Override
	protected void initViews() {
		this.setTitle("试题纠错");
		mTv_number = (TextView) findViewById(R.id.number_text);
		mEt_remark = (EditText) findViewById(R.id.et_remark);
		mBtn_submit = (Button) findViewById(R.id.btn_submit);

	}

	@Override
	protected void bindEvents() {
		mBtn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mEt_remark.getText().toString();
				// Empty input is stopped here with a prompt, so correct() only runs once some text
				// has been entered.
				if(TextUtils.isEmpty(content)){
					ToastUtils.showShort(mContext, "请填写反馈内容");
				}else{
					correct();
				}
			}
		});
	}

	@Override
	protected void initDatas() {
		mQuestionId = getIntent().getIntExtra("id", 0);
		// An id of 0, which is also the default when the extra is missing, leaves the number label
		// as the layout has it; mQuestionId is still sent as it is.
		if (mQuestionId != 0) {
			mTv_number.setText("试题编号:" + mQuestionId);
		}
	}

	private void correct() {
		JSONObject json = new JSONObject();
		try {
			json.put("millis", System.currentTimeMillis());
			json.put("token", StorageUtil.getInstance().getJsonToken(mContext));
			JSONObject jsonBody;
			jsonBody = new JSONObject();
			jsonBody.put("questionId", mQuestionId);
			jsonBody.put("remark", mEt_remark.getText().toString().trim());
			// The body goes in as a serialized JSON string, not a nested object, inside the
			// envelope with the timestamp and the stored token.
			json.put("body", jsonBody.toString());
			ExchangeBean exchangeBean = new ExchangeBean();
			exchangeBean.setUrl("https://www.service.example/ebag-portal/services/question/addQuestionError");
			exchangeBean.setAction("QUESTION_CORRECT");
			exchangeBean.setPostContent(json.toString());
			// Request type and start go through the inherited exchangeBase, and the reply comes
			// back through onAfterUIRun.
			exchangeBase.setRequestType("2");
			exchangeBase.start(this, exchangeBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangebean) {
		super.onAfterUIRun(exchangebean);
		if (exchangebean != null && exchangebean.getCallBackContent() != null) {
			// Only replies tagged with the action set in correct() are handled here; any other
			// reply gets just the superclass call.
			if (exchangebean.getAction().equals("QUESTION_CORRECT")) {
				try {
					JSONObject object = new JSONObject(exchangebean.getCallBackContent());
					// optString returns an empty string for a missing key, so a reply without a
					// code counts as a failure and shows its message, which may be empty.
					String code = object.optString("code");
					String message = object.optString("message");
					if("200".equals(code)){
						ToastUtils.showShort(mContext, "提交反馈成功，我们会及时处理!");
						finish();
					}else{
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply body that is not valid JSON ends up here with a generic failure
					// toast, and the screen stays open.
					ToastUtils.showShort(mContext, "提交反馈失败");
				}
			}
		}
	}

	@Override
	protected boolean setImmersionType() {
		return false;
	}
}
