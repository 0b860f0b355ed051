/*
 * Binds a list of Circle items to list rows, one row per circle, each showing the circle's image,
 * name and member count. getView reuses a recycled row when the list view passes one, reading the
 * cached Holder from its tag. Otherwise it inflates circle_item and attaches a new Holder, then
 * loads the image through xUtils with a placeholder.
 */
package com.pribelio.ebag.teacher.adapter.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Circle;
import com.pribelio.ebag.teacher.custom.RoundImageViewByXfermode;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Circle> circleList;

	/**
	 * Replaces the backing list without notifying anyone, so the rows refresh only after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setCircleList(ArrayList<Circle> circleList) {
		this.circleList = circleList;
	}

	public CircleAdapter(Context mContext, ArrayList<Circle> circleList) {
		this.mContext = mContext;
		this.circleList = circleList;
	}

	@Override
	public int getCount() {
		return circleList.size() > 0 ? circleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return circleList.size() > 0 ? circleList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.circle_item, null);
			holder = new Holder(convertView);
			// Storing the holder as the view's tag is what lets the else branch recover the child
			// views without another round of findViewById calls.
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		// The same default image is used while loading and on failure. A recycled row therefore
		// shows the placeholder rather than the previous circle's picture until the new image
		// arrives.
		ImageOptions options = new ImageOptions.Builder()
				.setFailureDrawableId(R.drawable.default_image)
				.setLoadingDrawableId(R.drawable.default_image).build();
		Circle circle = circleList.get(position);
		x.image().bind(holder.flock_head_images, circle.getImage(), options);
		holder.flock_names_text.setText(circle.getCircleName());
		// String concatenation turns the count into text, so a count of 12 is shown as "12人".
		holder.number_text.setText(circle.getPeopleCount() + "人");
		return convertView;
	}

	class Holder {
		RoundImageViewByXfermode flock_head_images;
		TextView flock_names_text, number_text;

		private Holder(View v) {
			flock_head_images = (RoundImageViewByXfermode) v
					.findViewById(R.id.flock_head_images);
			flock_names_text = (TextView) v.findViewById(R.id.flock_names_text);
			number_text = (TextView) v.findViewById(R.id.number_text);
		}
	}
}
