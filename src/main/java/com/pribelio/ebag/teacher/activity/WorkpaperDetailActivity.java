/*
 * Shows one student's answer to a written homework question and, when opened for marking, collects
 * a score and returns it to the caller. onCreate reads the type, the question and homework_type
 * from the launching intent. The type picks the title and which fields are shown, and later the
 * dialog text and the result extras. In marking mode the top-right text becomes a button that
 * opens scoreDialog, whose confirm handler sets the result with the type as result code and
 * finishes. Inline images in question content come through imgGetter, which reads them from a
 * local cache, downloads missing files and then re-renders the content.
 */
package com.pribelio.ebag.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.NoSwipeBaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Question;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.common.Constants;
import com.pribelio.ebag.teacher.util.AsynImageGetter;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.widget.MaterialDialog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_workpaper_write)
public class WorkpaperDetailActivity extends NoSwipeBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_student_answer)
    private TextView mTvStudentAnswer;
    @ViewInject(R.id.tv_requirements)
    private TextView mTvRequirements;
    @ViewInject(R.id.tv_substance)
    private TextView mTvSubstance;
    @ViewInject(R.id.image_write)
    private ImageView mImageWrite;
    @ViewInject(R.id.tv_release)
    private TextView mSubmitText;
    @ViewInject(R.id.tv_main_point)
    private TextView mTvMainPoint;
    @ViewInject(R.id.tv_content)
    private TextView mTvContent;

    /**
     * Placeholder and failure image for the student's handwriting picture; it is built in onCreate
     * before the bind call that uses it.
     */
    private ImageOptions mImageOptions;
    private Question mQuestion;
    /**
     * Question kind from the intent extra "type", defaulting to 0. onCreate branches on 0 to 3,
     * onClick offers a dialog only for 0, 1 and 3, and scoreDialog passes the value on as the
     * result code.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.ic_launcher).setFailureDrawableId(R.drawable.ic_launcher).build();
        findViewById(R.id.back_text).setOnClickListener(this);

        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);
        mQuestion = (Question) intent.getExtras().get("question");
        int homeworkType = intent.getIntExtra("homework_type", 0);
        // homework_type 1 is marking mode: the text reads 评分 and is the only way into scoreDialog.
        // Any other value just shows the stored student score (for example 85 shows as 85分) and
        // attaches no click listener.
        if (homeworkType == 1) {
            mSubmitText.setText("评分");
            mSubmitText.setVisibility(View.VISIBLE);
            mSubmitText.setOnClickListener(this);
        } else {
            if (mQuestion != null) {
                mSubmitText.setVisibility(View.VISIBLE);
                mSubmitText.setText(mQuestion.getStudentScore() + "分");
            }
        }
        TextView title = (TextView) findViewById(R.id.title_text);
        // With no question, the title text and every optional view stay as the layout sets them.
        if (mQuestion != null) {
            String studentAnswer = mQuestion.getStudentAnswer();
            String requirements = mQuestion.getRequirements();
            String mainPoint = mQuestion.getMainPoint();
            String content = mQuestion.getContent();
            if (mType == 0) {// 书写

                // Each field is shown only when non-empty. Appending the Spanned from
                // Html.fromHtml to a String keeps only its text.
                if (!TextUtils.isEmpty(requirements)) {
                    mTvRequirements.setVisibility(View.VISIBLE);
                    mTvRequirements.setText("书写要求: " + Html.fromHtml(requirements));
                }
                if (!TextUtils.isEmpty(content)) {
                    mTvSubstance.setVisibility(View.VISIBLE);
                    mTvSubstance.setText("书写内容: " + Html.fromHtml(content));
                }
                if (!TextUtils.isEmpty(studentAnswer)) {
                    // If the answer begins with a double-quote character, substring(1) drops just
                    // that first character; a quote at the end is kept.
                    if (studentAnswer.startsWith("\"")) {
                        studentAnswer = studentAnswer.substring(1, studentAnswer.length());
                    }

                    mImageWrite.setVisibility(View.VISIBLE);
                    // xUtils loads the image into mImageWrite asynchronously, showing ic_launcher
                    // while loading and on failure, as mImageOptions sets.
                    x.image().bind(mImageWrite, studentAnswer, mImageOptions);
                }
                title.setText("书写");
            } else if (mType == 1) {// 作文
                title.setText("作文");
                if (!TextUtils.isEmpty(requirements)) {
                    mTvRequirements.setVisibility(View.VISIBLE);
                    mTvRequirements.setText("作文要求: " + Html.fromHtml(requirements));
                }
                if (!TextUtils.isEmpty(studentAnswer)) {
                    mTvContent.setVisibility(View.VISIBLE);
                    // The composition answer is rendered as HTML on its own, with no label in
                    // front.
                    mTvContent.setText(Html.fromHtml(studentAnswer));
                }
            } else if (mType == 2) {// 填空
                title.setText("填空");
                if (!TextUtils.isEmpty(requirements)) {
                    mTvRequirements.setVisibility(View.VISIBLE);
                    mTvRequirements.setText("填空要求: " + Html.fromHtml(requirements));
                }

                if (!TextUtils.isEmpty(mainPoint)) {
                    mTvMainPoint.setVisibility(View.VISIBLE);
                    mTvMainPoint.setText("填空要点: " + Html.fromHtml(mainPoint));
                }

                if (!TextUtils.isEmpty(content)) {
                    mTvContent.setVisibility(View.VISIBLE);
                    // Only the question text of types 2 and 3 is parsed with imgGetter, so only
                    // there are img tags looked up in the image cache.
                    mTvContent.setText("题目: " + Html.fromHtml(content, imgGetter, null));
                }
                if (!TextUtils.isEmpty(studentAnswer)) {
                    mTvStudentAnswer.setVisibility(View.VISIBLE);
                    mTvStudentAnswer.setText("答案: " + Html.fromHtml(studentAnswer));
                }
            } else if (mType == 3) {//应用
                title.setText("应用");

                if (!TextUtils.isEmpty(requirements)) {
                    mTvRequirements.setVisibility(View.VISIBLE);
                    mTvRequirements.setText("应用要求: " + Html.fromHtml(requirements));
                }

                if (!TextUtils.isEmpty(mainPoint)) {
                    mTvMainPoint.setVisibility(View.VISIBLE);
                    mTvMainPoint.setText("应用要点: " + Html.fromHtml(mainPoint));
                }

                if (!TextUtils.isEmpty(content)) {
                    mTvContent.setVisibility(View.VISIBLE);
                    mTvContent.setText("题目: " + Html.fromHtml(content, imgGetter, null));
                }
                if (!TextUtils.isEmpty(studentAnswer)) {
                    mTvStudentAnswer.setVisibility(View.VISIBLE);
                    mTvStudentAnswer.setText("答案: " + Html.fromHtml(studentAnswer));
                }
            }

        }
    }

    /**
     * Resolves each img source from the local cache, under the name AsynImageGetter.cacheName
     * gives it.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Stays null while the cache file is missing. Html.fromHtml calls this getter once for
            // each img tag it meets.
            Drawable drawable = null;

            String imageName = AsynImageGetter.cacheName(source);
            // The same source always maps to the same file name. The download below writes that
            // file, and the next call for that source reads it.
            String fileString = Constants.IMG_CACHE_PATH + imageName;
            Log.i("DEBUG", "" + fileString);
            Log.i("DEBUG", "" + source);
            if (new File(fileString).exists()) {
                Log.i("DEBUG", fileString + "  eixts");
                drawable = Drawable.createFromPath(fileString);
                // A drawable's bounds start empty, so without setBounds it would take no space in
                // the text. The bitmap's pixel size is used when there is one, otherwise the
                // intrinsic size.
                if (drawable != null) {
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    if (bd != null) {
                        Bitmap bitmap = bd.getBitmap();
                        if (bitmap != null)
                            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        else
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    } else
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            } else {// 若图片文件不存在，则重新从网络获取图片
                Log.i("DEBUG", fileString + " Do not eixts");
                String bitmapCache = Constants.IMG_CACHE_PATH + imageName;
                // The download saves straight to the cache file. Auto-resume and auto-rename are
                // off, so the file lands at exactly the path this getter checks.
                RequestParams params = new RequestParams(source);
                params.setAutoResume(false);
                params.setAutoRename(false);
                params.setSaveFilePath(bitmapCache);
                x.http().get(params, new Callback.CommonCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        // On success the whole content is parsed again. This time the file exists,
                        // so the getter returns a drawable. TextUtils.concat keeps the spans,
                        // image spans included. With several missing images, each finished
                        // download triggers its own re-render.
                        String content = mQuestion.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            mTvContent.setText(TextUtils.concat("题目: ", Html.fromHtml(content, imgGetter, null)));
                        }
                    }

                    // Failures and cancellations leave the image absent; nothing is retried from
                    // here.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }

                });
            }
            return drawable;
        }
    };

    @Override
    public void onClick(View v) {
        // Only back_text and, in marking mode, tv_release are registered with this listener.
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.tv_release:
                // Type 2 has no case, so tapping the score text for a fill-in question does
                // nothing.
                switch (mType) {
                    case 0:
                        scoreDialog("请给书写作业打分", "满分100分");
                        return;
                    case 1:
                        scoreDialog("请给作文作业打分", "满分100分");
                        return;
                    case 3:
                        scoreDialog("请给应用作业打分", "满分100分");
                        return;
                }
                break;
        }
    }


    /**
     * Builds a score-entry dialog around editbox_layout, with title and message joined on a new
     * line. The entered value becomes the activity result, so confirming is the last step before
     * finish().
     */
    void scoreDialog(String title, String message) {

        View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout, null);
        final EditText edit = (EditText) view.findViewById(R.id.editText);

        final MaterialDialog alert = new MaterialDialog(this)

                .setTitle(title + "\n" + message)

                .setContentView(view);

        // The button labelled 取消 is set as positive and only dismisses. The one labelled 确定 is set
        // as negative and carries the submit logic.
        alert.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                String scoreStr = edit.getText().toString();

                // For example, "85" parses to 85 and is accepted, while "abc" fails to parse,
                // becomes -1 and takes the toast path.
                if (!TextUtils.isEmpty(scoreStr)) {
                    int score;
                    try {
                        score = Integer.valueOf(scoreStr);
                    } catch (NumberFormatException e) {
                        score = -1;
                    }
                    // An out-of-range or non-numeric value shows a toast. The dialog is already
                    // dismissed and the activity stays open without a result.
                    if (score >= 0 && score <= 100) {
                        Score sco = new Score();
                        sco.setId(mQuestion.getId());
                        sco.setScore(score);
                        Intent intent = new Intent();

                        // Besides the Score object under "score", a type-specific int extra
                        // carries the raw score. Type 2 never reaches this point because onClick
                        // opens no dialog for it.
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
                        // The result code is the type itself (0, 1 or 3), so the caller tells the
                        // kinds apart by that code.
                        setResult(mType, intent);
                        finish();
                    } else {
                        ToastUtils.showShort(WorkpaperDetailActivity.this, "请输入正确的分数");
                    }

                } else {
                    // Confirming an empty field still finishes, but "score" then holds the int -1
                    // instead of a Score object, so the caller has to handle both extra types.
                    Intent intent = new Intent();
                    intent.putExtra("score", -1);
                    setResult(mType, intent);
                    finish();
                }
            }
        });

        alert.show();
    }


}
