/*
 * Pages a fixed emoji set through a ViewPager. The constructor builds every emoji string once, and
 * each page inflates a GridView showing its slice plus a trailing delete cell. A click on any cell
 * is forwarded to the single OnEmojiClickListener. setupWithPagerPoint adds a row of
 * page-indicator dots and keeps them in step with the pager. The pager creates pages through
 * instantiateItem and removes them through destroyItem, and the page view itself is the key object
 * that isViewFromObject compares.
 */
package com.pribelio.ebag.teacher.adapter.myclass;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：每页一格格表情（Unicode 表情符号 U+1F600 到 U+1F64F），每页最后一格是删除。
 * 点击表情回调表情字符串，点击删除回调 "del"。
 */
public class EmojiVpAdapter extends PagerAdapter {

    // 删除键回调的值
    private static final String DEL = "del";
    // 每页 3 行 7 列，最后一格留给删除
    private static final int PAGE_SIZE = 20;
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;

    private Context mContext;
    private List<String> mEmojis = new ArrayList<>();
    private OnEmojiClickListener mOnEmojiClickListener;

    public EmojiVpAdapter(Context context) {
        this.mContext = context;
        // The range holds 0x50 code points, 80 emojis in all. Each lies above U+FFFF, so
        // Character.toChars yields a surrogate pair and each string has two chars.
        for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
            mEmojis.add(new String(Character.toChars(codePoint)));
        }
    }

    /**
     * Read at click time, so it may be set after the adapter is attached.
     */
    public void setOnEmojiClickListener(OnEmojiClickListener onEmojiClickListener) {
        this.mOnEmojiClickListener = onEmojiClickListener;
    }

    /**
     * Fills pointLayout with one dot per page and keeps the dot of the current page highlighted
     * as the pager turns.
     */
    public void setupWithPagerPoint(ViewPager viewPager, final LinearLayout pointLayout) {
        pointLayout.removeAllViews();
        // This is 6 dp converted to pixels by the screen density. Half of it goes on each side, so
        // the dots sit one dot-width apart.
        int size = (int) (6 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < getCount(); i++) {
            View point = new View(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            pointLayout.addView(point, params);
        }
        // Colours the dot for the page already showing, because onPageSelected fires only on later
        // changes.
        selectPoint(pointLayout, viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(pointLayout, position);
            }
        });
    }

    private void selectPoint(LinearLayout pointLayout, int position) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            // Exactly one dot, the one whose index equals the page, gets the darker colour; a
            // position beyond the dot count leaves all dots light.
            pointLayout.getChildAt(i).setBackgroundColor(i == position ? Color.parseColor("#666666") : Color.parseColor("#CCCCCC"));
        }
    }

    @Override
    public int getCount() {
        // Ceiling division: (80 + 19) / 20 = 4 pages. A partial last page would still get its own
        // page.
        return (mEmojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.item_emoji_grid, container, false);
        int start = position * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, mEmojis.size());
        // The slice is copied into a new list because adding DEL to the subList view itself would
        // insert it into mEmojis and shift every later emoji.
        final List<String> pageEmojis = new ArrayList<>(mEmojis.subList(start, end));
        pageEmojis.add(DEL);
        gridView.setAdapter(new EmojiGridAdapter(pageEmojis));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the cell index within this page, so it indexes pageEmojis,
                // where the last cell is DEL.
                if (mOnEmojiClickListener != null) {
                    mOnEmojiClickListener.onClick(pageEmojis.get(position));
                }
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 一页表情的网格，最后一格显示删除键。
     */
    class EmojiGridAdapter extends BaseAdapter {
        private List<String> mPageEmojis;

        public EmojiGridAdapter(List<String> pageEmojis) {
            this.mPageEmojis = pageEmojis;
        }

        @Override
        public int getCount() {
            return mPageEmojis.size();
        }

        @Override
        public Object getItem(int position) {
            return mPageEmojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emoji, null);
            }
            // There is no holder here, so the TextView is looked up on every bind. The text is
            // always reset, which keeps recycled cells correct.
            TextView tv_emoji = (TextView) convertView.findViewById(R.id.tv_emoji);
            String emoji = mPageEmojis.get(position);
            // U+232B 是删除符号
            tv_emoji.setText(DEL.equals(emoji) ? "\u232B" : emoji);
            return convertView;
        }
    }

    public interface OnEmojiClickListener {
        void onClick(String emoji);
    }
}
