/*
 * Mutable holder for one inbox message; its setters store values unchanged and do not check them.
 */
package com.eldatia.activity.bean;

/** afinal entity: one pushed message in the inbox (readMark 0 = unread, 1 = read). */
public class MessageBean {
    private int id;
    private String title;
    private String messageContent;
    private String messageTime;
    /**
     * Stored as a plain int, so values other than 0 and 1 are accepted, and messageTime stays the
     * raw string it was given.
     */
    private int readMark;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessageContent() { return messageContent; }
    public void setMessageContent(String messageContent) { this.messageContent = messageContent; }
    public String getMessageTime() { return messageTime; }
    public void setMessageTime(String messageTime) { this.messageTime = messageTime; }
    public int getReadMark() { return readMark; }
    public void setReadMark(int readMark) { this.readMark = readMark; }
}
