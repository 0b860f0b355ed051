/*
 * Comment or reply assembled field by field through setters. type is a public field that is
 * written and read directly. userId and replyUserId can be set but have no getters here.
 */
package com.pribelio.ebag.teacher.bean;

/**
 * 话题下的一条评论或回复，由页面组装；type "0" 为评论，"1" 为回复。
 */
public class Reply {

    /**
     * Public, so it is read and written without accessors. The marker is text, so compare it as a
     * string.
     */
    public String type;
    private String userId;
    private String replyUserId;
    private String replyName;
    private String sendName;
    private String content;
    /**
     * An int, so a reply whose target was never set reads as 0.
     */
    private int friendId;// 所回复评论的ID

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }
}
