/*
 * Serves one page view per local image path, in list order, with getItem returning the raw path.
 * Each view pairs the page image with a PaintPad for drawing. The Holder and its fields are public
 * so code outside the adapter can reach the pad of the page on screen.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.draw.PaintPad;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;

/**
 * 电子教材的页面：每页一张本地图片，上面叠一层画板（PaintPad）做笔记。
 * The page view carries its Holder as tag, so the reader reaches the current page's paint_view
 * through PageView.getCurrentView().getTag().
 */
public class PageViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Local file paths of the page images, in page order.
     */
    private ArrayList<String> imagePaths;

    public PageViewAdapter(Context mContext, ArrayList<String> imagePaths) {
        this.mContext = mContext;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflated against the parent with attach set to false, so the root's layout params
            // from the XML apply while the PageView adds the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_page_view, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageLoadingUtil.loadingImg(holder.page_img, "file://" + imagePaths.get(position));
        return convertView;
    }

    public class Holder {
        public ImageView page_img;
        public PaintPad paint_view;

        public Holder(View v) {
            page_img = (ImageView) v.findViewById(R.id.page_img);
            paint_view = (PaintPad) v.findViewById(R.id.paint_view);
        }
    }
}
