/*
 * Renders crowdfunding projects as list rows. Each row has an image, title, raised sum, progress
 * bar and percentage, end date, total target, introduction, a list of supporters, and like and
 * share buttons. getView binds a recycled or freshly inflated Holder, rebuilds the supporter rows
 * from the project's user list, and computes the funded percentage from the sum and the amount.
 * Both buttons are tagged with their CrowFund and share the click listener passed to the
 * constructor.
 */
package com.pribelio.ebag.teacher.adapter.fund;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.CrowFund;
import com.pribelio.ebag.teacher.bean.CrowSupportUser;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.custom.SpringProgressView;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.text.NumberFormat;
import java.util.List;

public class CrowFundAdapter extends BaseAdapter {

	private Context mContext;
	private List<CrowFund> mList;
	private View.OnClickListener clickListener;

	public CrowFundAdapter(Context context, List<CrowFund> list,
			View.OnClickListener clickListener) {
		mContext = context;
		mList = list;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_crow_fund_layout, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// Supporter rows are added dynamically, so a recycled row is cleared first; otherwise it
		// would keep the previous project's supporters. Likewise, the image is cleared when the
		// project has none.
		holder.layout_support.removeAllViews();
		CrowFund crowFund = mList.get(position);
		// 加载图片
		if (!TextUtils.isEmpty(crowFund.getImage()))
			ImageLoadingUtil.loadingImg(holder.iv_crow, crowFund.getImage());
		else
			holder.iv_crow.setImageDrawable(null);

		// 加载当前支持的用户
		List<CrowSupportUser> users = crowFund.getCrowdfundingUserList();
		// One LayoutParams object, with a 5-pixel top margin, is shared by every supporter row
		// added below.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = 5;
		for (int i = 0; i < users.size(); i++) {
			CrowSupportUser user = users.get(i);
			View view = View.inflate(mContext, R.layout.item_crow_fund_support,
					null);
			view.setLayoutParams(params);
			CircleImageView iv = (CircleImageView) view
					.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_count = (TextView) view.findViewById(R.id.tv_count);

			ImageLoadingUtil.loadingImg(iv, user.getHeadUrl(),
					R.drawable.default_img);
			tv_name.setText(user.getNickname());
			// For example, an amount of 50 is shown as "支持50 ¥".
			tv_count.setText("支持" + user.getAmount() + " ¥");
			holder.layout_support.addView(view);
		}
		holder.tv_title.setText(crowFund.getProjectName());
		holder.tv_count.setText("¥ " + crowFund.getSum());

		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		// The funded percentage is the sum divided by the target, times 100. For example, sum 1
		// and amount 3 give 33.333…, which the default-locale NumberFormat, capped at two
		// decimals, renders as "33.33".
		float percent = (float) crowFund.getSum()
				/ (float) crowFund.getAmount() * (float) 100;
		String result = numberFormat.format(percent);
		
		// 进度
		holder.progressBar.setMaxCount(100f);
		// The bar is given the percent rounded to two decimals, so it shows the same rounded
		// figure as the label.
		holder.progressBar.setCurrentCount(Math.round(percent * 100) / 100f);
		holder.tv_schedule.setText("当前进度:" + result + "%");

		// Keeps the first ten characters of the expiry date string, which must be at least that
		// long.
		holder.tv_so_far.setText("截至日期:"
				+ crowFund.getExpireDate().substring(0, 10));
		holder.tv_sum.setText("总金额:" + crowFund.getAmount());

		holder.tv_introduce.setText(crowFund.getIntro());
		// Both buttons use the same listener, and the clicked button's tag gives the handler the
		// project for that row.
		holder.btn_like.setTag(crowFund);
		holder.btn_like.setOnClickListener(clickListener);

		holder.btn_share.setTag(crowFund);
		holder.btn_share.setOnClickListener(clickListener);

		return convertView;
	}

	/**
	 * Looks up each child view once per inflated row so recycled rows are rebound directly.
	 */
	private class Holder {
		TextView tv_title, tv_count, tv_schedule, tv_so_far, tv_sum,
				tv_introduce;
		ImageView iv_crow, iv_state;
		Button btn_like, btn_share;
		SpringProgressView progressBar;
		LinearLayout layout_support;

		private Holder(View view) {
			iv_state = (ImageView) view.findViewById(R.id.iv_state);
			iv_crow = (ImageView) view.findViewById(R.id.iv_crow_img);
			tv_title = (TextView) view.findViewById(R.id.tv_crow_title);
			tv_count = (TextView) view.findViewById(R.id.tv_finish_count);
			tv_schedule = (TextView) view.findViewById(R.id.tv_current_schedule);
			tv_so_far = (TextView) view.findViewById(R.id.tv_so_far);
			tv_sum = (TextView) view.findViewById(R.id.tv_sum);
			tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
			btn_like = (Button) view.findViewById(R.id.btn_like);
			btn_share = (Button) view.findViewById(R.id.btn_share);
			progressBar = (SpringProgressView) view.findViewById(R.id.progress);
			layout_support = (LinearLayout) view.findViewById(R.id.support_layout);
		}
	}
}
