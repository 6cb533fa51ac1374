/*
 * A Serializable track record made of public string fields plus two Integer position fields,
 * mapped to sqlite through afinal annotations with musicCode as the id column. Identity rests on
 * musicCode alone: equals and hashCode ignore every other field, so a copy with a changed position
 * or status still matches the queued bean. The getters for currPostion, totalHours and author
 * lazily replace a missing value with 0 or an empty string and write that value back into the
 * field. The remaining accessors are plain pass-throughs of the public fields.
 */
package com.eldatia.activity.audio.model;

import android.text.TextUtils;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class AudioBean implements Serializable {
    /**
     * The fixed serialVersionUID lets beans passed as Intent extras deserialize as long as the
     * class stays compatible; the annotation keeps it out of the table mapping.
     */
    @Transient
    private static final long serialVersionUID = -8656543208440745507L;
    /**
     * 音乐编码
     */
    @Id(column = "id")
    public String musicCode;
    /**
     * 音乐名称
     */
    public String musicName;
    /**
     * 音乐类别
     */
    public String musicType;
    /**
     * 音乐路径
     */
    public String musicPath;
    /**
     * 音乐列表封面
     */
    public String musicImg;
    /**
     * 是否已收藏
     */
    public String collectStatus;
    /**
     * 是否已听
     */
    public String listenStatus;
    /**
     * 收听次数
     */
    public String listenNum;
    /**
     * 音乐作者
     */
    public String author;
    /**
     * 音源总时长
     */
    public String totalTime;

    /**
     * 播放频率
     */
    public String frequency;
    /**
     * 声音大小
     */
    public String volume;

    /**
     * Both are Integer so that null can mean "not set". BottomMusicView passes them to setProgress
     * as the current position and the total length.
     */
    public Integer currPostion;
    public Integer totalHours;


    /**
     * Returns 0 in place of null and stores it, so callers can unbox and compare with > 0 without
     * a NullPointerException.
     */
    public Integer getCurrPostion() {
        if (currPostion == null) {
            currPostion = 0;
        }
        return currPostion;
    }

    public void setCurrPostion(Integer currPostion) {
        this.currPostion = currPostion;
    }

    public Integer getTotalHours() {
        if (totalHours == null) {
            totalHours = 0;
        }
        return totalHours;
    }

    public void setTotalHours(Integer totalHours) {
        this.totalHours = totalHours;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getMusicType() {
        return musicType;
    }

    public void setMusicType(String musicType) {
        this.musicType = musicType;
    }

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

    public String getAuthor() {
        // Null or empty both become an empty string, so callers can call equals on the result; the
        // field itself is changed as a side effect.
        if (TextUtils.isEmpty(author)) {
            author = "";
        }
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AudioBean)) {
            return false;
        }
        // Only musicCode takes part in equality; names, paths and positions are ignored.
        return ((AudioBean) obj).musicCode.equals(this.musicCode);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, with 0 for a null code, so equal beans hash alike
        // in sets and maps.
        return musicCode == null ? 0 : musicCode.hashCode();
    }
}
