/*
 * Lists donor companies; each row shows an image loaded from the company's image address, its name
 * and its introduction. The list is held by reference from the constructor and getCount treats
 * null as empty. Each getView reads the company at the given position and fills the three views
 * through a Holder kept as the row's tag.
 */
package com.pribelio.ebag.teacher.adapter.fund;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Company;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.List;

/**
 * 捐助企业列表：每行企业图片、名称和简介。
 */
public class CompanyAdapter extends BaseAdapter {

    private Context mContext;
    private List<Company> mList;

    public CompanyAdapter(Context context, List<Company> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
            // New rows are inflated without a parent and tagged with their Holder, so findViewById
            // runs only once per inflated row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // All three fields are rewritten on each bind, since a recycled row still holds the last
        // company's image and text.
        Company company = mList.get(position);
        ImageLoadingUtil.loadingImg(holder.iv_company, company.getImage());
        holder.tv_company_name.setText(company.getCompanyName());
        holder.tv_introduce.setText(company.getIntroduce());
        return convertView;
    }

    class Holder {
        ImageView iv_company;
        TextView tv_company_name;
        TextView tv_introduce;

        public Holder(View v) {
            iv_company = (ImageView) v.findViewById(R.id.iv_company);
            tv_company_name = (TextView) v.findViewById(R.id.tv_company_name);
            tv_introduce = (TextView) v.findViewById(R.id.tv_introduce);
        }
    }
}
