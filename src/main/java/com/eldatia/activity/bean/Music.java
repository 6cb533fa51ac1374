/*
 * Holds one music entry: six descriptive strings for name, type, path, image, synopsis and type
 * code, plus check, playing and download flags and a float volume. The flags start false and the
 * volume 0.0 until set, and the class implements Serializable so an instance can be passed whole
 * where Java serialization is used.
 */
package com.eldatia.activity.bean;

import java.io.Serializable;

public class Music implements Serializable {
    /**
     * Keeping this value fixed lets serialized instances load after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -3939555699259797723L;
    private String musicName;
    private String musicType;
    private String musicPath;
    private String musicImg;
    private String musicSynopsis;
    private String musicTypeCode;

    /**
     * These three booleans are independent; nothing here ties playing to check or download, so
     * callers keep them consistent.
     */
    private boolean check;
    private boolean playing;
    private boolean download;


    /**
     * setVolume accepts any float; no range such as 0 to 1 is enforced here.
     */
    private float volume;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicType() {
        return musicType;
    }

    public void setMusicType(String musicType) {
        this.musicType = musicType;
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

    public String getMusicSynopsis() {
        return musicSynopsis;
    }

    public void setMusicSynopsis(String musicSynopsis) {
        this.musicSynopsis = musicSynopsis;
    }

    public String getMusicTypeCode() {
        return musicTypeCode;
    }

    public void setMusicTypeCode(String musicTypeCode) {
        this.musicTypeCode = musicTypeCode;
    }
}
