/*
 * Turns a list of Book into cover-and-title item views, one per book, from a list held by
 * reference; a null list counts as empty. Each getView loads the cover from getImages and sets the
 * book name. getItem returns the Book at a position.
 */
package com.pribelio.ebag.teacher.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.bean.Book;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.List;

/**
 * 热门书籍：每项一本书的封面和书名。BookLayout asks for every item view with a null
 * convertView and a null parent, so each call inflates a new view.
 */
public class HotBookAdapter extends BaseAdapter {

    private Context mContext;
    private List<Book> bookList;

    public HotBookAdapter(Context mContext, List<Book> bookList) {
        this.mContext = mContext;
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
            // Each new view gets a Holder tag; the reuse branch below only runs for callers that
            // pass back a view this adapter built, since only those carry that tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_book, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Book book = bookList.get(position);
        // getImages supplies the cover address, which is handed unchanged to the image loader.
        ImageLoadingUtil.loadingImg(holder.iv_book_cover, book.getImages());
        holder.tv_book_name.setText(book.getBookName());
        return convertView;
    }

    class Holder {
        ImageView iv_book_cover;
        TextView tv_book_name;

        public Holder(View v) {
            iv_book_cover = (ImageView) v.findViewById(R.id.iv_book_cover);
            tv_book_name = (TextView) v.findViewById(R.id.tv_book_name);
        }
    }
}
