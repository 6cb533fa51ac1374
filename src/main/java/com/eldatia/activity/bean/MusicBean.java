package com.eldatia.activity.bean;

import java.util.Date;

/** A music package: a library entry (name, type, OSS key as url) or a downloaded folder on disk. */
public class MusicBean {
    private String musicPackageName;
    private String type;
    private String url;
    private Date lastModifyTime;
    private boolean used;

    public String getMusicPackageName() { return musicPackageName; }
    public void setMusicPackageName(String musicPackageName) { this.musicPackageName = musicPackageName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public Date getLastModifyTime() { return lastModifyTime; }
    public void setLastModifyTime(Date lastModifyTime) { this.lastModifyTime = lastModifyTime; }
    public boolean isUsed() { return used; }
    public void setUsed(boolean used) { this.used = used; }
}
