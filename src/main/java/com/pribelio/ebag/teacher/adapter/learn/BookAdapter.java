/*
 * Lists editions by publisher name, one row per Book, reading a list that setBookList can swap
 * out. getCount treats a null list as empty, while getItem and getView index it directly.
 * Positions must therefore stay below getCount.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Book;

import java.util.ArrayList;

/**
 * 选择版本：每行一个出版社名称（Book.published）。
 */
public class BookAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Book> bookList;

    public BookAdapter(Context mContext, ArrayList<Book> bookList) {
        this.mContext = mContext;
        this.bookList = bookList;
    }

    /**
     * Replaces the list by reference. Nothing is redrawn until the caller notifies the adapter.
     */
    public void setBookList(ArrayList<Book> bookList) {
        this.bookList = bookList;
    }

    @Override
    public int getCount() {
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // New rows are inflated without a parent and tagged with their Holder, so a recycled
            // row only needs its text rewritten.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_published, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Only the publisher is displayed; the full Book stays reachable through getItem at the
        // same position.
        holder.tv_published.setText(bookList.get(position).getPublished());
        return convertView;
    }

    class Holder {
        TextView tv_published;

        public Holder(View v) {
            tv_published = (TextView) v.findViewById(R.id.tv_published);
        }
    }
}
