/*
 * Fills a list of topic posts, one row per topic. Each row shows the poster's avatar, name, text,
 * time and like count, up to four attached images, and an always-expanded tree of comments and
 * their replies. getView binds a recycled or new ViewHolder, then builds a fresh inner
 * ReplyAdapter from the topic's comment list for the row's nested expandable list. Taps on the
 * like icon, the reply icon and a comment row all go to the host's
 * CallBackListener.showDiscussDialog, with identifying data stored in the tapped view's tags.
 * Tapping an attached image opens ScanImgActivity with that image's path.
 */
package com.pribelio.ebag.teacher.adapter.circle;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.myclass.ScanImgActivity;
import com.pribelio.ebag.teacher.bean.CircleTopic;
import com.pribelio.ebag.teacher.bean.Comment;
import com.pribelio.ebag.teacher.bean.Reply;
import com.pribelio.ebag.teacher.custom.CircleImageView;
import com.pribelio.ebag.teacher.custom.NoScrollExpandableListView;
import com.pribelio.ebag.teacher.util.ImageLoadingUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleTopicAdapter extends BaseAdapter implements
        View.OnClickListener {
    private Context mContext;
    private ArrayList<CircleTopic> topics;
    private View.OnClickListener mClickListener;
    private CallBackListener listener;

    /**
     * Swaps the data without notifying anyone; notifyDataSetChanged must be called afterwards for
     * the list to redraw.
     */
    public void setTopics(ArrayList<CircleTopic> topics) {
        this.topics = topics;
    }

    public CircleTopicAdapter(Context mContext,
                              ArrayList<CircleTopic> topics, CallBackListener listener,
                              View.OnClickListener mClickListener) {
        this.mContext = mContext;
        this.topics = topics;
        this.listener = listener;
        this.mClickListener = mClickListener;
    }

    @Override
    public int getCount() {
        // A null topic list is reported as zero rows.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row looks up all its child views once and keeps them in the holder, so recycled
        // rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_class_topic,
                    null);

            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.name_text);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.content_text);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_topic_time);
            holder.like_count = (TextView) convertView
                    .findViewById(R.id.like_count);
            holder.like_img = (ImageView) convertView
                    .findViewById(R.id.like_img);
            holder.reply_content = (LinearLayout) convertView
                    .findViewById(R.id.reply_content);
            holder.img_layout = (LinearLayout) convertView
                    .findViewById(R.id.img_layout);
            holder.head_img = (CircleImageView) convertView
                    .findViewById(R.id.head_img);
            holder.reply_img = (ImageView) convertView
                    .findViewById(R.id.reply_img);
            // The four post-image slots are kept in an array so binding can loop over them by
            // index. Their count of four is the most images a row can show.
            holder.posts_img = new ImageView[4];
            holder.posts_img[0] = (ImageView) convertView
                    .findViewById(R.id.posts_img1);
            holder.posts_img[1] = (ImageView) convertView
                    .findViewById(R.id.posts_img2);
            holder.posts_img[2] = (ImageView) convertView
                    .findViewById(R.id.posts_img3);
            holder.posts_img[3] = (ImageView) convertView
                    .findViewById(R.id.posts_img4);

            holder.expandableListView = (NoScrollExpandableListView) convertView
                    .findViewById(R.id.reply_list);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Both sections are hidden first because a recycled row keeps the visibility it had for
        // its previous topic. They are made visible again below only when this topic has comments
        // or images.
        holder.img_layout.setVisibility(View.GONE);
        holder.reply_content.setVisibility(View.GONE);
        final CircleTopic circleTopic = topics.get(position);

        final List<Comment> disList = circleTopic.getDisList();
        if (circleTopic.getDisList().size() > 0) {
            holder.reply_content.setVisibility(View.VISIBLE);
            // An ARGB color with a low alpha, giving the comment block a faint dark tint.
            holder.reply_content.setBackgroundColor(0x20000000);
        }
        holder.expandableListView.setGroupIndicator(null);
        // A new ReplyAdapter is built on every bind, so the nested list always reflects this
        // topic's current comment list.
        ReplyAdapter replyAdapter = new ReplyAdapter(disList);
        holder.expandableListView.setAdapter(replyAdapter);

        // Every group is expanded so each comment's replies show without a tap. Because the group
        // click listener below returns true, the groups are never collapsed by a click.
        for (int i = 0; i < replyAdapter.getGroupCount(); i++) {
            holder.expandableListView.expandGroup(i);
        }
        holder.expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // The plain tag carries the topic, and the tag keyed by R.id.reply_list
                        // carries the comment's group index, so the dialog handler receives both.
                        // Returning true consumes the click, so ExpandableListView does not toggle
                        // the group.
                        v.setTag(circleTopic);
                        v.setTag(R.id.reply_list, groupPosition);
                        listener.showDiscussDialog(v);
                        return true;
                    }
                });

        // The reply icon carries the topic as its plain tag. This adapter's own onClick forwards
        // it to showDiscussDialog.
        holder.reply_img.setTag(circleTopic);
        holder.reply_img.setOnClickListener(this);
        // 有图片信息加载并显示
        for (ImageView postsImg : holder.posts_img) {
            // All four slots are hidden first so a recycled row does not keep images left over
            // from another topic.
            postsImg.setVisibility(View.GONE);
        }
        String urlList = circleTopic.getUrlList();
        // The urlList string has the form ["a","b"]. A value of two characters or fewer, such as
        // "[]", means there are no images.
        if (urlList != null && urlList.length() > 2) {
            holder.img_layout.setVisibility(View.VISIBLE);
            // Dropping the first two and last two characters strips the [" and "], and splitting
            // on "," separates the URLs. For example, ["a.jpg","b.jpg"] becomes a.jpg","b.jpg and
            // then {a.jpg, b.jpg}.
            String[] split = urlList.substring(2, urlList.length() - 2).split(
                    "\",\"");

            // len counts in step with i and stops the loop at four, the number of image slots.
            // With five URLs, only the first four are shown.
            for (int i = 0, len = 0; i < split.length && len != 4; i++, len++) {
                holder.posts_img[i].setVisibility(View.VISIBLE);
                // Each slot gets its own listener holding its own URL, so a tap opens the image
                // shown in that slot.
                holder.posts_img[i].setOnClickListener(new ScanimgListener(split[i]));
                ImageLoadingUtil.loadingImg(holder.posts_img[i], split[i]);
            }
        }
        // 发帖人头像
        ImageLoadingUtil.loadingImg(holder.head_img,
                circleTopic.getHeadUrl(), R.drawable.default_img);
        holder.tv_name.setText(circleTopic.getNickName());
        holder.tv_content.setText(circleTopic.getContent());
        holder.tv_time.setText(circleTopic.getCreateDate());
        // Appending "" converts the like count to a String for setText.
        holder.like_count.setText(circleTopic.getLikeCount() + "");
        holder.like_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The like icon carries the topic id and the row position under keyed tags. These
                // keys differ from the tags set on comment rows and on the reply icon, which all
                // go to the same showDiscussDialog.
                v.setTag(R.id.like_count, circleTopic.getId());
                v.setTag(R.id.like_img, position);
                listener.showDiscussDialog(v);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so a recycled row can be rebound without repeated lookups.
     */
    class ViewHolder {
        TextView tv_name, tv_content, tv_time, like_count;
        ImageView like_img, reply_img;
        LinearLayout img_layout, reply_content;
        ImageView[] posts_img;
        NoScrollExpandableListView expandableListView;
        CircleImageView head_img;
    }

    /**
     * Presents one topic's comments as groups and each comment's getItems() list as that group's
     * children. Both kinds of row use the reply_item layout.
     */
    class ReplyAdapter extends BaseExpandableListAdapter {
        private List<Comment> disList;


        public ReplyAdapter(List<Comment> disList) {
            this.disList = disList;

        }

        @Override
        public int getGroupCount() {
            // Same as disList.size(); an empty comment list gives no groups.
            return disList.size() > 0 ? disList.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Same as the size of the group comment's item list; a comment with no items has no
            // children.
            return disList.get(groupPosition).getItems().size() > 0 ? disList.get(groupPosition).getItems().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return disList.get(groupPosition) == null ? null : disList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return disList.get(groupPosition).getItems().get(childPosition) == null ? null : disList.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so nothing from another
            // comment carries over.
            View view = View.inflate(mContext, R.layout.reply_item, null);
            TextView send_name = (TextView) view.findViewById(R.id.send_name);
            TextView reply_name = (TextView) view.findViewById(R.id.reply_name);
            TextView reply_content = (TextView) view.findViewById(R.id.content);
            // A top-level comment row hides reply_temp and the reply_name label, which leaves
            // "sender: content". Child rows keep both views.
            view.findViewById(R.id.reply_temp).setVisibility(View.GONE);
            reply_name.setVisibility(View.GONE);
            Comment comment = disList.get(groupPosition);
            // 0x70FFFFFF is a partly transparent white in ARGB.
            send_name.setTextColor(0x70FFFFFF);
            send_name.setText(comment.getReplyName() + ":");
            reply_content.setText(comment.getContent());
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.reply_item, null);
            TextView send_name = (TextView) view.findViewById(R.id.send_name);
            TextView reply_name = (TextView) view.findViewById(R.id.reply_name);
            TextView reply_content = (TextView) view.findViewById(R.id.content);
            send_name.setTextColor(0x70FFFFFF);
            reply_name.setTextColor(0x70FFFFFF);
            // A child row reads replyName, then userName followed by a colon, then the content.
            Comment comment = disList.get(groupPosition).getItems().get(childPosition);
            send_name.setText(comment.getReplyName());
            reply_name.setText(comment.getUserName() + ":");
            reply_content.setText(comment.getContent());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }

    /**
     * Implemented by the host screen. Within this adapter only showDiscussDialog is called: from
     * the reply icon, the like icon and comment group rows.
     */
    public interface CallBackListener {
        void showDiscussDialog(View v);

        void flush();

        void saveReply(Reply reply);

        void getViewPosition(int position);

        void handReply(Reply reply);

        void getReplyByTrendId(Object id);
    }

    /**
     * Holds one image URL and, when clicked, starts ScanImgActivity with that URL under the
     * "img_path" extra.
     */
    class ScanimgListener implements View.OnClickListener {
        private String path;

        public ScanimgListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ScanImgActivity.class);
            intent.putExtra("img_path", path);
            mContext.startActivity(intent);
        }
    }

    /**
     * Only the reply icon registers this adapter as its click listener; any other id falls to the
     * default branch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_img:
                listener.showDiscussDialog(v);
                break;
            default:
                break;
        }
    }
}
