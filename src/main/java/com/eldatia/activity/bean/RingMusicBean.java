/*
 * Holds one music item: name, code, path, image, collect status, listen status and listen count as
 * strings, plus a download flag. The statuses and count are text, so a caller comparing or
 * incrementing them must parse and re-format the string itself.
 */
package com.eldatia.activity.bean;

import java.io.Serializable;

public class RingMusicBean implements Serializable {
    /**
     * Fixed so stored or passed instances stay compatible across compatible class changes.
     */
    private static final long serialVersionUID = -8209462146287548659L;
    private String musicName;
    private String musicCode;
    private String musicPath;
    private String musicImg;
    private String collectStatus;
    private String listenStatus;
    /**
     * A string, so compared as text "10" sorts before "9".
     */
    private String listenNum;

    /**
     * False until setDownload(true) is called.
     */
    private boolean download;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicCode() {
        return musicCode;
    }

    public void setMusicCode(String musicCode) {
        this.musicCode = musicCode;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getMusicImg() {
        return musicImg;
    }

    public void setMusicImg(String musicImg) {
        this.musicImg = musicImg;
    }

    public String getCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(String collectStatus) {
        this.collectStatus = collectStatus;
    }

    public String getListenStatus() {
        return listenStatus;
    }

    public void setListenStatus(String listenStatus) {
        this.listenStatus = listenStatus;
    }

    public String getListenNum() {
        return listenNum;
    }

    public void setListenNum(String listenNum) {
        this.listenNum = listenNum;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
