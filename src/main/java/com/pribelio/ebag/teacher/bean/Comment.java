/*
 * A read-only comment record parsed by field name. Replies nest through items, which holds more
 * Comment objects, so a thread can be walked recursively until items is null or empty. replyBy is
 * a numeric user id, while replyName and userName are text.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 话题的评论（disList 的一项）；items 是对这条评论的回复，结构相同。
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 4087637361835905264L;

    private int id;// 评论ID
    private int replyBy;// 评论人ID
    private String replyName;
    private String userName;
    private String replyContent;
    private String content;
    private List<Comment> items;// 回复列表

    public int getId() {
        return id;
    }

    public int getReplyBy() {
        return replyBy;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getUserName() {
        return userName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getContent() {
        return content;
    }

    public List<Comment> getItems() {
        return items;
    }
}
