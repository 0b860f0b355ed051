/*
 * Binds a list of StudentAnswer rows for batch grading in one of two modes, chosen by the atLast
 * flag. The summary mode shows each student's per-skill scores plus a total and lets the teacher
 * write a review. The answer mode shows the student's answer as text, an image or audio and lets
 * the teacher set a score. One MyOnClickListener class handles every click by view id and writes
 * results back into the StudentAnswer objects, which getView reads on the next bind. Audio goes
 * through the static MediaPlayer held by BatchCorrectActivity, while the playing, paused and
 * current-path state lives in this adapter and is shared by all rows.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.learn.BatchCorrectActivity;
import com.pribelio.ebag.teacher.bean.Score;
import com.pribelio.ebag.teacher.bean.StudentAnswer;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;
import com.pribelio.ebag.teacher.util.StringUtils;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.view.SetScoreDialog;
import com.pribelio.ebag.teacher.widget.HorizontalListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BatchAnswerAdapter extends BaseAdapter {
	/**
	 * Held by reference, so scores and reviews set in click handlers land in the caller's objects.
	 * It is null when the two-argument constructor is used, which makes getCount return 0.
	 */
	private List<StudentAnswer> mStudentAnswers;
	private Context mContext;
	/**
	 * Standard answer shown under every auto-judged row; the same string is used for all students.
	 */
	private String mRightAnswer;
	/**
	 * Created on the first play and reused for each later buffering prompt.
	 */
	private ProgressDialog mProgressDialog;
	/**音频播放*/
	private String currentVoice;
	/**
	 * Together with currentVoice, these flags track a single playback for the whole adapter.
	 * currentVoice holds the raw answer path last handed to play(), and isPlayying is set when
	 * play() starts preparing it. A pause flips both flags, so a second tap on the same row
	 * resumes instead of reloading.
	 */
	private boolean isPause;
	private boolean isPlayying;
	/**
	 * When true, getView builds summary rows with the score strip and the review editor; when
	 * false, it builds answer rows with the scoring control.
	 */
	private boolean atLast;

	/**
	 * Caches the row's child views once per inflated layout. markText keeps the layout's original
	 * bt_mark label so that a recycled row with no review can be reset to it.
	 */
	private class ViewHolder {
		Button bt_cancel;
		Button bt_confirm;
		EditText et_mark;
		LinearLayout ll_mark;
		LinearLayout ll_memo;
		TextView tv_comment_3;
		TextView tv_comment_2;
		TextView tv_comment_1;
		Button bt_mark;
		CircleImageView headImg;
		TextView nameText;
		TextView timeText;
		TextView answerText;
		ImageView answerImg;
		Button playBtn;
		LinearLayout stateLayout;
		TextView scoreText;
		TextView tipsText;
		TextView reviewsText;
		Button confrimBtn;
		Button cancelBtn;
		TextView rightAnswer;
		HorizontalListView listview;
		CharSequence markText;

		public ViewHolder(View view) {
			headImg = (CircleImageView) view.findViewById(R.id.iv_head);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			timeText = (TextView) view.findViewById(R.id.tv_time);
			answerText = (TextView) view.findViewById(R.id.tv_answer);
			answerImg = (ImageView) view.findViewById(R.id.iv_answer);
			playBtn = (Button) view.findViewById(R.id.btn_play);
			listview = (HorizontalListView) view.findViewById(R.id.progressbarlistview);
			stateLayout = (LinearLayout) view.findViewById(R.id.layout_state);
			scoreText = (TextView) view.findViewById(R.id.tv_score);
			tipsText = (TextView) view.findViewById(R.id.tv_tips);
			reviewsText = (TextView) view.findViewById(R.id.tv_reviews);
			confrimBtn = (Button) view.findViewById(R.id.btn_confirm);
			cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
			rightAnswer = (TextView) view.findViewById(R.id.tv_right_answer);
			tv_comment_1 = (TextView) view.findViewById(R.id.tv_comment_1);
			tv_comment_2 = (TextView) view.findViewById(R.id.tv_comment_2);
			tv_comment_3 = (TextView) view.findViewById(R.id.tv_comment_3);
			ll_mark = (LinearLayout) view.findViewById(R.id.ll_mark);
			ll_memo = (LinearLayout) view.findViewById(R.id.ll_memo);
			et_mark = (EditText) view.findViewById(R.id.et_mark);
			bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
			bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
			bt_mark = (Button)view.findViewById(R.id.bt_mark);
			markText = bt_mark.getText();

		}
	}

	public BatchAnswerAdapter(Context context, boolean atLast) {
		mContext = context;
		this.atLast = atLast;

	}

	public BatchAnswerAdapter(Context context, List<StudentAnswer> mStudentAnswers, boolean atLast, String mRightAnswer) {
		mContext = context;
		this.atLast = atLast;
		this.mStudentAnswers = mStudentAnswers;
		this.mRightAnswer = mRightAnswer;

	}

	@Override
	public int getCount() {
		return null == mStudentAnswers ? 0 : mStudentAnswers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each branch sets every visibility explicitly because a recycled convertView may still show
	 * the state another row or mode left behind, such as an open review editor.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_batch_topic_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (atLast) {
			holder.bt_mark.setVisibility(View.VISIBLE);
			// INVISIBLE hides the editor areas but keeps their layout space, and it also closes an
			// editor left open on a recycled row.
			holder.ll_memo.setVisibility(View.INVISIBLE);
			holder.ll_mark.setVisibility(View.INVISIBLE);
			final StudentAnswer studentAnswer = mStudentAnswers.get(position);
			holder.listview.setVisibility(View.VISIBLE);
			List<Score> list=new ArrayList<>();
			int  score=0;
			// Each sub-score is listed only when it is not -1, and the total sums just the listed
			// ones. Example: lx 80, ld -1, tx 90 and the rest -1 give three entries: 练习 80, 听写 90
			// and 总得分 170.
			if(studentAnswer.getLxScore()!=-1){
				list.add(new Score("练习",studentAnswer.getLxScore()));
				score+=studentAnswer.getLxScore();
			}
			if(studentAnswer.getLdScore()!=-1){
				list.add(new Score("朗读",studentAnswer.getLdScore()));
				score+=studentAnswer.getLdScore();
			}
			if(studentAnswer.getTxScore()!=-1){
				list.add(new Score("听写",studentAnswer.getTxScore()));
				score+=studentAnswer.getTxScore();
			}
			if(studentAnswer.getMxScore()!=-1){
				list.add(new Score("默写",studentAnswer.getMxScore()));
				score+=studentAnswer.getMxScore();
			}
			if(studentAnswer.getSxScore()!=-1){
				list.add(new Score("书写",studentAnswer.getSxScore()));
				score+=studentAnswer.getSxScore();
			}
			if(studentAnswer.getZwScore()!=-1){
				list.add(new Score("作文",studentAnswer.getZwScore()));
				score+=studentAnswer.getZwScore();
			}

			// The total entry is always appended, so a student whose sub-scores are all -1 still
			// shows 总得分 0.
			list.add(new Score("总得分",score));
			holder.listview.setAdapter(new BatchFractionAdapter(mContext,list));
			// With no review, bt_mark shows the text it had in the layout.
			if(!TextUtils.isEmpty(studentAnswer.getReviews())){
				holder.bt_mark.setText(studentAnswer.getReviews());
			} else {
				holder.bt_mark.setText(holder.markText);
			}
			holder.answerText.setVisibility(View.GONE);
			holder.stateLayout.setVisibility(View.GONE);
			ImageLoadingUtil.loadingImg(holder.headImg, studentAnswer.getHeadUrl());
			holder.nameText.setText(studentAnswer.getNickname());
			// Each target gets its own listener bound to this row's answer and holder, and the
			// holder-based cases in onClick depend on that second argument.
			holder.bt_mark.setOnClickListener(new MyOnClickListener(studentAnswer, holder));
			holder.et_mark.setOnClickListener(new MyOnClickListener(studentAnswer, holder));
			holder.tv_comment_1.setOnClickListener(new MyOnClickListener(studentAnswer, holder));
			holder.tv_comment_2.setOnClickListener(new MyOnClickListener(studentAnswer, holder));
			holder.tv_comment_3.setOnClickListener(new MyOnClickListener(studentAnswer, holder));
			holder.bt_confirm.setOnClickListener(new MyOnClickListener(studentAnswer, holder));
			holder.bt_cancel.setOnClickListener(new MyOnClickListener(studentAnswer, holder));
		} else {
			final StudentAnswer studentAnswer = mStudentAnswers.get(position);
			holder.listview.setVisibility(View.GONE);
			holder.ll_mark.setVisibility(View.GONE);
			holder.stateLayout.setVisibility(View.VISIBLE);
			ImageLoadingUtil.loadingImg(holder.headImg, studentAnswer.getHeadUrl());
			holder.nameText.setText(studentAnswer.getNickname());
			String type = studentAnswer.getQuestionType();
			String answer = studentAnswer.getAnswer();
			// An answer that StringUtils.isEmptyPlus reports as empty shows a placeholder text,
			// whatever the question type.
			if (StringUtils.isEmptyPlus(answer)) {
				holder.answerText.setVisibility(View.VISIBLE);
				holder.answerImg.setVisibility(View.GONE);
				holder.playBtn.setVisibility(View.GONE);
				holder.answerText.setText("答案空");

			} else {
				// The type code picks the display. These codes and the next group show the text
				// answer, the sx, tx and mx group shows an image loaded from the answer, and ld
				// shows a play button.
				if ("dx".equals(type) || "dxs".equals(type) || "pd".equals(type) || "zw".equals(type)) {
					holder.answerText.setVisibility(View.VISIBLE);
					holder.playBtn.setVisibility(View.GONE);
					holder.answerImg.setVisibility(View.GONE);
					holder.answerText.setText("学生答案：" + answer);

				} else if ("tk".equals(type) || "yd".equals(type)) {
					holder.answerText.setVisibility(View.VISIBLE);
					holder.answerImg.setVisibility(View.GONE);
					holder.playBtn.setVisibility(View.GONE);
					holder.answerText.setText("学生答案：" + answer);

				} else if ("sx".equals(type) || "tx".equals(type) || "mx".equals(type)) {
					if ("mx".equals(type) || "tx".equals(type)) {
						// For mx and tx, the image path is the second "___"-separated part, so
						// "x___y" yields "y".
						answer = answer.split("___")[1];
					}
					holder.answerText.setVisibility(View.GONE);
					holder.answerImg.setVisibility(View.VISIBLE);
					holder.playBtn.setVisibility(View.GONE);
					ImageLoadingUtil.loadingImg(holder.answerImg, answer);
				} else if ("ld".equals(type)) {
					holder.answerText.setVisibility(View.GONE);
					holder.answerImg.setVisibility(View.GONE);
					holder.playBtn.setVisibility(View.VISIBLE);
					// This listener has no holder, which is enough because the btn_play case never
					// reads it.
					holder.playBtn.setOnClickListener(new MyOnClickListener(studentAnswer));
				}

			}
			/** 错误答案，老师标准答案 */
			String right = studentAnswer.getRight();
			// tx and mx always show the stored score and are never opened for manual scoring. A
			// right value other than "A" adds the auto-judge tip and the standard answer.
			if ("tx".equals(type) || "mx".equals(type)) {
				holder.scoreText.setText(studentAnswer.getScore() + "分");
				holder.scoreText.setOnClickListener(null);
				if ("A".equals(right)) {
					holder.tipsText.setVisibility(View.GONE);
					holder.rightAnswer.setVisibility(View.GONE);

				} else {
					holder.tipsText.setVisibility(View.VISIBLE);
					holder.tipsText.setText("云书包自动判断");
					holder.rightAnswer.setVisibility(View.VISIBLE);
					holder.rightAnswer.setText("标准答案：" + mRightAnswer);
				}
			} else {

				// An empty right value turns the score label into a button that opens
				// SetScoreDialog through the tv_score case. Clearing the listener in the other
				// branch stops a recycled row from keeping it.
				if (TextUtils.isEmpty(right)) {
					holder.scoreText.setText("打分");
					holder.scoreText.setOnClickListener(new MyOnClickListener(studentAnswer));
					holder.tipsText.setVisibility(View.GONE);
					holder.rightAnswer.setVisibility(View.GONE);
				} else {
					holder.scoreText.setText(studentAnswer.getScore() + "分");
					holder.scoreText.setOnClickListener(null);
					if ("A".equals(right)) {
						holder.tipsText.setVisibility(View.GONE);
						holder.rightAnswer.setVisibility(View.GONE);

					} else {
						holder.tipsText.setVisibility(View.VISIBLE);
						holder.tipsText.setText("云书包自动判断");
						holder.rightAnswer.setVisibility(View.VISIBLE);
						holder.rightAnswer.setText("标准答案：" + mRightAnswer);
					}
				}
			}
		}
		return convertView;
	}


	/**
	 * The holder is null when the one-argument constructor is used, so that form is attached only
	 * to the play button and the score label, whose cases do not touch the holder.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private StudentAnswer mStudentAnswer;
		/**
		 * Set by the tv_score case, which also registers this same listener on the dialog. The two
		 * dialog-button cases therefore arrive only after that case has run on this instance.
		 */
		private SetScoreDialog mSetScoreDialog;
		private ViewHolder holder;

		public MyOnClickListener(StudentAnswer studentAnswer) {
			mStudentAnswer = studentAnswer;
		}

		public MyOnClickListener(StudentAnswer studentAnswer, ViewHolder holder) {
			mStudentAnswer = studentAnswer;
			this.holder = holder;

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_confirm_dialog:
					// Accepted scores run from 0 to 100 inclusive. Text that is not an int, such as a
					// number too large for one, gets the same toast as an out-of-range score.
					String score = mSetScoreDialog.getScore();
					int scoreValue;
					try {
						scoreValue = Integer.valueOf(score);
					} catch (NumberFormatException e) {
						scoreValue = -1;
					}
					// The empty check comes first, so blank input, which also fails parsing, gets
					// the "请输入分数" toast rather than the range one.
					if (TextUtils.isEmpty(score)) {
						ToastUtils.showShort(mContext, "请输入分数");
					} else if (scoreValue > 100 || scoreValue < 0) {
						ToastUtils.showShort(mContext, "请输入正确的分数");
					} else {
						// For example, after 85 is entered, marking right as "A" makes the rebind
						// started by notifyDataSetChanged show "85分" with no tip and no scoring
						// button.
						mStudentAnswer.setScore(scoreValue);
						mStudentAnswer.setRight("A");// 等于A表示老师打分
						notifyDataSetChanged();
						mSetScoreDialog.dismiss();
						// The broadcast goes out only after a score is accepted or the dialog is
						// cancelled, not after a rejected entry.
						sendBroadcast();
					}
					break;
				case R.id.btn_cancel_dialog:
					mSetScoreDialog.dismiss();
					sendBroadcast();
					break;
				case R.id.btn_play:
					// A tap on the row whose answer equals currentVoice toggles the playback:
					// playing pauses and paused resumes. Any other case, including another row's
					// answer, reloads the audio through play().
					if (BatchCorrectActivity.mPlayer != null && currentVoice.equals(mStudentAnswer.getAnswer())) {
						if (BatchCorrectActivity.mPlayer != null && isPlayying) {
							BatchCorrectActivity.mPlayer.pause();
							isPause = true;
							isPlayying = false;
							v.setBackgroundResource(R.drawable.button_play);
						} else if (BatchCorrectActivity.mPlayer != null && isPause) {
							BatchCorrectActivity.mPlayer.start();
							isPause = false;
							isPlayying = true;
							v.setBackgroundResource(R.drawable.button_pause);
						} else {
							play(mStudentAnswer.getAnswer(), v);
							v.setBackgroundResource(R.drawable.button_pause);
						}
					} else {
						play(mStudentAnswer.getAnswer(), v);
						v.setBackgroundResource(R.drawable.button_pause);
					}
					break;
				case R.id.tv_score:
					mSetScoreDialog = new SetScoreDialog(mContext);
					mSetScoreDialog.setClickListener(this);
					mSetScoreDialog.show();
					break;
				// The three preset comments copy their text into et_mark, replacing whatever was
				// typed.
				case R.id.tv_comment_1:
					holder.et_mark.setText(holder.tv_comment_1.getText().toString());
					break;
				case R.id.tv_comment_3:
					holder.et_mark.setText(holder.tv_comment_3.getText().toString());
					break;
				case R.id.tv_comment_2:
					holder.et_mark.setText(holder.tv_comment_2.getText().toString());
					break;
				// Opens this row's editor by swapping the review button for the mark and memo
				// areas.
				case R.id.bt_mark:
					v.setVisibility(View.GONE);
					holder.ll_mark.setVisibility(View.VISIBLE);
					holder.ll_memo.setVisibility(View.VISIBLE);
					break;
				case R.id.bt_confirm:
					// The text is trimmed, so whitespace-only input counts as empty; it is
					// rejected with a toast and the editor stays open.
					String mark = holder.et_mark.getText().toString().trim();
					if(TextUtils.isEmpty(mark)){
						ToastUtils.showShort(mContext,"请输入评语");
						return ;
					}
					mStudentAnswer.setEditing(false);
					// Stored on the answer, so the next bind of this row shows the review on
					// bt_mark.
					mStudentAnswer.setReviews(mark);
					holder.bt_mark.setText(mStudentAnswer.getReviews());
					holder.bt_mark.setVisibility(View.VISIBLE);
					holder.ll_mark.setVisibility(View.INVISIBLE);
					break;
				// Closes the editor without touching the stored review.
				case R.id.bt_cancel:
					holder.bt_mark.setVisibility(View.VISIBLE);
					holder.ll_mark.setVisibility(View.INVISIBLE);
					mStudentAnswer.setEditing(false);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Resets the shared player, sets the new source and prepares it asynchronously. The progress
	 * dialog stays up until onPrepared starts playback or onError dismisses it.
	 */
	private void play(String voicePath, final View v) {
		if (BatchCorrectActivity.mPlayer == null) {
			BatchCorrectActivity.mPlayer = new MediaPlayer();
		}
		if (isPause) {
			BatchCorrectActivity.mPlayer.start();
			isPause = false;
			isPlayying = true;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setMessage("正在缓冲");
		mProgressDialog.show();
		String answerPath = voicePath;
		// A leading double quote is dropped from the path given to the player. currentVoice keeps
		// the unstripped value, so it still equals getAnswer() in the btn_play check.
		if (voicePath.startsWith("\"")) {
			voicePath = voicePath.substring(1, voicePath.length());
		}
		try {
			BatchCorrectActivity.mPlayer.reset();
			BatchCorrectActivity.mPlayer.setDataSource(voicePath);
			// prepareAsync returns at once, and playback begins in onPrepared.
			BatchCorrectActivity.mPlayer.prepareAsync();
			currentVoice = answerPath;
			isPlayying = true;
			BatchCorrectActivity.mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
			BatchCorrectActivity.mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mProgressDialog.dismiss();
					mp.start();

				}
			});
			BatchCorrectActivity.mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mProgressDialog.dismiss();
					isPlayying = false;
					ToastUtils.showShort(mContext, "播放失败,请稍后重试!");
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener.
					return true;
				}
			});
			BatchCorrectActivity.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Only the button passed in for this playback switches back to the play icon.
					v.setBackgroundResource(R.drawable.button_play);
				}
			});
		} catch (IOException e) {
			mProgressDialog.dismiss();
			ToastUtils.showShort(mContext, "播放失败,请稍后重试!");
		}

	}

	/**
	 * Goes through LocalBroadcastManager, so only receivers registered in this process for the
	 * CLOSE action get it.
	 */
	protected void sendBroadcast() {
		Intent intent = new Intent("com.pribelio.ebag.teacher.CLOSE");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

}
