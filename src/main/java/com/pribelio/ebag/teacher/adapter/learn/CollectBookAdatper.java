/*
 * Packs a list of books two per row, so row r shows books 2r and 2r+1, and the second slot is
 * blank when the list has an odd length. A Holder stored in each row view's tag avoids repeating
 * the view lookups on recycled rows.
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

import java.util.ArrayList;

/**
 * List adapter for collected books. Each row is inflated from book_item and shows two books by
 * their names and authors (BookFragment keeps the author in published).
 */
public class CollectBookAdatper extends BaseAdapter {

    private ArrayList<Book> bookList;
    private Context mContext;

    public void setBookList(ArrayList<Book> bookList) {
        this.bookList = bookList;
    }

    public CollectBookAdatper(Context mContext, ArrayList<Book> bookList) {
        this.mContext = mContext;
        this.bookList = bookList;
    }

    @Override
    public int getCount() {
        // Rounds up, so 5 books give (5+1)/2 = 3 rows with the last holding only book 4, 4 books
        // give 2 rows, and a null list gives none.
        return bookList == null ? 0 : (bookList.size() + 1) / 2;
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
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.book_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // For row 2 of a 5-book list, 2*2+1 = 5 is not below 5, so second is null and the
        // right-hand slot is blanked.
        Book second = position * 2 + 1 < bookList.size() ? bookList.get(position * 2 + 1) : null;
        holder.book_text1.setText(bookList.get(position * 2).getBookName());
        // Setting empty strings, rather than skipping setText, keeps a recycled row from showing a
        // previous row's second book.
        holder.book_text2.setText(second == null ? "" : second.getBookName());
        holder.author_text1.setText(bookList.get(position * 2).getPublished());
        holder.author_text2.setText(second == null ? "" : second.getPublished());
        // INVISIBLE rather than GONE keeps the space of the second image in the row.
        holder.book_image2.setVisibility(second == null ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /**
     * Caches the six views of one row; it is created once per inflated view and read back through
     * getTag.
     */
    class Holder {
        ImageView book_image1, book_image2;
        TextView book_text1, book_text2;
        TextView author_text1, author_text2;

        public Holder(View v) {
            book_image1 = (ImageView) v.findViewById(R.id.book_img1);
            book_image2 = (ImageView) v.findViewById(R.id.book_img2);
            book_text1 = (TextView) v.findViewById(R.id.book_name_text1);
            book_text2 = (TextView) v.findViewById(R.id.book_name_text2);
            author_text1 = (TextView) v.findViewById(R.id.author_text1);
            author_text2 = (TextView) v.findViewById(R.id.author_text2);
        }
    }

}
