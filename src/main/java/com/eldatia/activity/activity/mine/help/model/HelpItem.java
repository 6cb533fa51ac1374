package com.eldatia.activity.activity.mine.help.model;

/** A FAQ row: type 0 is a question title, type 1 its answer; item links an answer to its title. */
public class HelpItem {
    private String id;
    private int type;
    private String title;
    private String content;
    private HelpItem item;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public HelpItem getItem() { return item; }
    public void setItem(HelpItem item) { this.item = item; }
}
