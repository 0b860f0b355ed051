/*
 * Wraps one list of ClassTalk messages in a serializable object. The setter stores the caller's
 * list reference and the getter returns it.
 */
package com.pribelio.ebag.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class MessageList implements Serializable {

    /**
     * messageList
     */
    private List<ClassTalk> messageList;

    public void setMessageList(List<ClassTalk> messageList) {
        this.messageList = messageList;
    }

    public List<ClassTalk> getMessageList() {
        return messageList;
    }


}
