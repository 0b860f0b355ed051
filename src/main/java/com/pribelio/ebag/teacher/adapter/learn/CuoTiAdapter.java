/*
 * Lists question items. Each row shows the question's HTML topic, a button for its analysis, which
 * is enabled only when one exists, and a delete button. Both buttons share the listener given to
 * the constructor and carry tags that identify the row and the item. addItem, clearAll and
 * setSlist change the data without notifying the list, so the owner refreshes the view afterwards.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.ShiTi;

import java.util.ArrayList;

public class CuoTiAdapter extends BaseAdapter {

    private ArrayList<ShiTi> shiTiList;

    /**
     * Both mutators act on the same list object the adapter was given, so the caller's list
     * changes too, and they throw if that list is null.
     */
    public void addItem(ShiTi st) {
        shiTiList.add(st);
    }

    public void clearAll() {
        shiTiList.clear();
    }

    public void setSlist(ArrayList<ShiTi> slist) {
        this.shiTiList = slist;
    }

    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public CuoTiAdapter(Context mContext, ArrayList<ShiTi> shiTiList,
                        View.OnClickListener l) {
        this.mContext = mContext;
        this.shiTiList = shiTiList;
        mOnClickListener = l;
    }

    @Override
    public int getCount() {
        return shiTiList == null ? 10 : shiTiList.size();
    }

    @Override
    public Object getItem(int position) {
        return shiTiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.tihai_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (shiTiList != null) {
            // The topic is parsed as HTML, so markup in the question text renders as styled text
            // rather than as raw tags.
            holder.topic_text.setText(Html
                    .fromHtml(shiTiList.get(position).topic));
            // An empty value and the literal text "null" both count as having no analysis, which
            // disables the button and greys it out.
            if (TextUtils.isEmpty(shiTiList.get(position).analytical)
                    || shiTiList.get(position).analytical.equals("null")) {
                holder.check_parsing_btn.setText("暂无解析");
                holder.check_parsing_btn.setEnabled(false);
                holder.check_parsing_btn.setBackgroundResource(R.drawable.gray_selector);
            } else {
                // The analysis text is placed in parsing_text here; this method does not change
                // that view's visibility.
                holder.parsing_text.setText(shiTiList.get(position).analytical);
                holder.check_parsing_btn.setText("查看解析");
                holder.check_parsing_btn.setEnabled(true);
                holder.check_parsing_btn.setBackgroundResource(R.drawable.login_selector);
            }
            // The button's tag is the row's parsing_text view, and that view's tag is the row
            // position, so a button click can reach both the text view and the position.
            holder.parsing_text.setTag(position);
            holder.check_parsing_btn.setTag(holder.parsing_text);
            holder.check_parsing_btn.setOnClickListener(mOnClickListener);
            // The delete button carries the item's id rather than its position.
            holder.collect_btn.setTag(shiTiList.get(position).id);
            holder.collect_btn.setText("删除");
            holder.collect_btn.setOnClickListener(mOnClickListener);
        }
        return convertView;
    }

    class Holder {
        TextView topic_text, parsing_text;
        Button check_parsing_btn, collect_btn;

        public Holder(View v) {
            topic_text = (TextView) v.findViewById(R.id.topic_text);
            parsing_text = (TextView) v.findViewById(R.id.parsing_text);
            check_parsing_btn = (Button) v.findViewById(R.id.check_parsing_btn);
            collect_btn = (Button) v.findViewById(R.id.collect_btn);
        }
    }

}
