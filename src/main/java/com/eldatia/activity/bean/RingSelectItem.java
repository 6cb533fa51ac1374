package com.eldatia.activity.bean;

/** The ring currently chosen in RingSelectFragment (name and URL), shared in the process. */
public class RingSelectItem {
    private static final RingSelectItem INSTANCE = new RingSelectItem();
    private String name;
    private String url;

    public static RingSelectItem getInstance() {
        return INSTANCE;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }
}
