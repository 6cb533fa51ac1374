package com.eldatia.activity.bean;

/** EventBus event: a tag naming the event, a message and an optional payload. */
public class EventBean {
    private String tag;
    private String msg;
    private Object obj;

    public EventBean() {}
    public EventBean(String tag) { this(tag, "", null); }
    public EventBean(String tag, String msg) { this(tag, msg, null); }

    public EventBean(String tag, String msg, Object obj) {
        this.tag = tag;
        this.msg = msg;
        this.obj = obj;
    }

    public String getTag() { return tag; }
    public String getMsg() { return msg; }
    public Object getObj() { return obj; }
}
