/*
 * Shows every item of a HotBookAdapter as a horizontal row of child views and reports taps by item
 * position to a registered listener.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pribelio.ebag.teacher.adapter.learn.HotBookAdapter;

public class BookLayout extends LinearLayout {

    private HotBookAdapter adapter;
    private Context context;
    private OnMyItemClickListener onMyItemClickListener;

    public BookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Builds children once from the adapter's current count and does not watch it for changes; a
     * second call appends another full set after the existing ones.
     */
    public void setAdapter(HotBookAdapter adapter) {
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            final View v = adapter.getView(i, null, null);
            // Padding is in raw pixels, so it looks narrower on denser screens.
            v.setPadding(20, 0, 20, 0);
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set before or after
                    // setAdapter.
                    if (onMyItemClickListener != null) {
                        onMyItemClickListener.onItemClick((Integer) v.getTag());

                    }
                }
            });
            setOrientation(LinearLayout.HORIZONTAL);
            addView(v, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }


    public interface OnMyItemClickListener {
        void onItemClick(int index);
    }
}
