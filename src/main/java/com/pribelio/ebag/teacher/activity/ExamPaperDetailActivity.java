/*
 * Shows one student answer to a question, laid out by the "type" extra: 0 is writing with the
 * answer loaded as an image, 1 is a composition, 2 is a fill-in and 3 is an application question.
 * Requirement and key-point texts are rendered from HTML and shown only when present. When the
 * "homework_type" extra is 1, the release text becomes a scoring button. It opens a dialog whose
 * accepted score is returned to the caller through setResult, with mType as the result code, and
 * the activity then closes. The fields are bound through @ViewInject.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_workpaper_write)
public class ExamPaperDetailActivity extends NoSwipeBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_release)
	private TextView mSubmitText;

	@ViewInject(R.id.tv_requirements)
	private TextView mTvRequirements;

	@ViewInject(R.id.tv_content)
	private TextView mTvContent;

	@ViewInject(R.id.tv_main_point)
	private TextView mTvMainPoint;

	@ViewInject(R.id.image_write)
	private ImageView mImageWrite;

	/**
	 * Images are center-cropped, and the launcher icon is shown both while loading and when
	 * loading fails.
	 */
	private ImageOptions mImageOptions;
	/**
	 * Selects the question kind. Values outside 0 to 3 leave the title and content unset.
	 */
	private int mType;
	private Question mQuestion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mImageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.ic_launcher)
				.setFailureDrawableId(R.drawable.ic_launcher).build();

		findViewById(R.id.back_text).setOnClickListener(this);
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 0);
		int homeworkType = intent.getIntExtra("homework_type", 0);
		// Only homework_type 1 shows and wires the scoring button. Any other value leaves the
		// button as the layout defines it.
		if (homeworkType == 1) {
			mSubmitText.setText("评分");
			mSubmitText.setVisibility(View.VISIBLE);
			mSubmitText.setOnClickListener(this);
		}

		TextView title = (TextView) findViewById(R.id.title_text);
		mQuestion = (Question) intent.getExtras().get("question");
		if(mQuestion != null) {
			String studentAnswer = mQuestion.getStudentAnswer();
			String requirements = mQuestion.getRequirements();
			String mainPoint = mQuestion.getMainPoint();
			if (mType == 0) { // 书写
				title.setText("书写");
				if (!TextUtils.isEmpty(requirements)) {
					mTvRequirements.setVisibility(View.VISIBLE);
					mTvRequirements.setText("书写要求: " + Html.fromHtml(requirements));
				}
				if (!TextUtils.isEmpty(studentAnswer)) {
					// Only a leading double quote is removed before the answer is used as the
					// image source. For example, "\"a.png" becomes "a.png", while a trailing quote
					// is kept.
					if (studentAnswer.startsWith("\"")) {
						studentAnswer = studentAnswer.substring(1, studentAnswer.length());
					}
					mImageWrite.setVisibility(View.VISIBLE);
					x.image().bind(mImageWrite, studentAnswer, mImageOptions);
				}
			} else if (mType == 1) { // 作文
				title.setText("作文");
				if (!TextUtils.isEmpty(requirements)) {
					mTvRequirements.setVisibility(View.VISIBLE);
					mTvRequirements.setText("作文要求: " + Html.fromHtml(requirements));
				}
				mTvContent.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(studentAnswer)) {
					// Joining the Spanned from Html.fromHtml with a String turns it into plain
					// text. The view shows the rendered text, a newline, and then the raw answer.
					mTvContent.setText(Html.fromHtml(studentAnswer) + "\n" + studentAnswer);
				}
			} else if (mType == 2) { // 填空
				title.setText("填空");
				String content = mQuestion.getContent();
				if (!TextUtils.isEmpty(requirements)) {
					mTvRequirements.setVisibility(View.VISIBLE);
					mTvRequirements.setText("填空要求: " + Html.fromHtml(requirements));
				}
				if (!TextUtils.isEmpty(mainPoint)) {
					mTvMainPoint.setVisibility(View.VISIBLE);
					mTvMainPoint.setText("填空要点: " + Html.fromHtml(mainPoint));
				}
				mTvContent.setVisibility(View.VISIBLE);
				mTvContent.setText(Html.fromHtml(content) + "\n" + studentAnswer);
			} else if (mType == 3) { // 应用
				title.setText("应用");
				String content = mQuestion.getContent();
				if (!TextUtils.isEmpty(requirements)) {
					mTvRequirements.setVisibility(View.VISIBLE);
					mTvRequirements.setText("应用要求: " + Html.fromHtml(requirements));
				}
				if (!TextUtils.isEmpty(mainPoint)) {
					mTvMainPoint.setVisibility(View.VISIBLE);
					mTvMainPoint.setText("应用要点: " + Html.fromHtml(mainPoint));
				}

				mTvContent.setVisibility(View.VISIBLE);
				mTvContent.setText(Html.fromHtml(content) + "\n" + studentAnswer);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			finish();
			break;
		case R.id.tv_release: // 评分
			// Type 2 has no case here, so a fill-in question opens no dialog even when the button
			// is visible.
			switch (mType) {
			case 0:
				scoreDialog("请给书写作业打分", "满分100分");
				break;
			case 1:
				scoreDialog("请给作文作业打分", "满分100分");
				break;
			case 3:
				scoreDialog("请给应用作业打分", "满分100分");
				break;
			}
			break;
		}
	}

	void scoreDialog(final String title, final String message) {
		final View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
		final EditText edit = (EditText) view.findViewById(R.id.editText);
		final MaterialDialog alert = new MaterialDialog(this).setTitle(title + "\n" + message).setContentView(view);
		// The button labelled cancel ("取消") only dismisses the dialog. The one labelled confirm
		// ("确定") reads and returns the score.
		alert.setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		}).setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the input is checked, so a rejected score means tapping
				// the score button again.
				alert.dismiss();
				String scoreStr = edit.getText().toString();
				if (!TextUtils.isEmpty(scoreStr)) {
					// Non-numeric input, or a value beyond the int range, makes Integer.valueOf
					// throw NumberFormatException; it is told as a wrong score.
					int score;
					try {
						score = Integer.valueOf(scoreStr);
					} catch (NumberFormatException e) {
						ToastUtils.showShort(ExamPaperDetailActivity.this,"请输入正确的分数");
						return;
					}
					// The bounds are inclusive. For example, 0 and 100 are accepted, while 101 or
					// -1 only shows the toast.
					if( score >= 0 && score <= 100) {
						Score sco = new Score();
						// The Score object ties the grade to the question's id, so the caller can
						// tell which question it belongs to.
						sco.setId(mQuestion.getId());
						sco.setScore(score);
						Intent intent = new Intent();
						// The score is also put under a key for its kind. Only types 0, 1 and 3
						// can open the dialog, so no other case is needed.
						switch (mType) {
							case 0:
								intent.putExtra("write_score", score);
								break;
							case 1:
								intent.putExtra("composition_score", score);
								break;
							case 3:
								intent.putExtra("problems_score", score);
								break;
							}
						intent.putExtra("score", sco);
						setResult(mType, intent);
						finish();
					} else {
						ToastUtils.showShort(ExamPaperDetailActivity.this,"请输入正确的分数");
					}
				} else {
					Intent intent = new Intent();
					// Empty input returns -1 under "score" as an int. Otherwise that key carries a
					// Score object, so the receiver has to handle both forms.
					intent.putExtra("score", -1);
					setResult(mType, intent);
					finish();
				}
			}
		});
		alert.show();
	}
}
