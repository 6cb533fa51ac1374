/*
 * Carries one sleep record's code, user name, stage durations and start and end times, all in
 * seconds, through plain accessors with no checks. The numeric fields default to 0, and sleepCode
 * and userName default to null until set.
 */
package com.eldatia.activity.bean;

public class SleepStateResultBean {
	private String sleepCode; 		//睡眠数据编码
	private String userName; 		//用户名
	/**
	 * Nothing requires totalSeconds to equal wakeSeconds plus remSeconds plus the three n-stage
	 * values; each is stored as given, negative values included.
	 */
	private long totalSeconds; 	//总时长
	private long wakeSeconds; 	//清醒时长
	private long remSeconds; 		//快速眼动时长
	private long n1Seconds;  		//深睡1时长
	private long n2Seconds; 		//深睡2时长
	private long n3Seconds;		 	//深睡3时长
	/**
	 * startTime and endTime are independent fields; their difference is never computed here or
	 * checked against totalSeconds.
	 */
	private long startTime;     		//开始时间秒
	private long endTime;     		//结束时间秒
	/**
	 * Public as well as exposed through getId and setId, so code can write it directly without
	 * going through setId.
	 */
	public int id;
	/**
	 * An int defaulting to 0, unlike the String score in SleepReportDetails, so an unset score and
	 * a score of 0 look the same.
	 */
	private int sleepScore; //睡眠评分
	
	/**
	 * An int used as a flag, but setIsNew accepts any int value, not only 0 or 1.
	 */
	private int isNew;			//该次睡眠数据是否是新产生的
	
	public int getSleepScore() {
		return sleepScore;
	}
	public void setSleepScore(int sleepScore) {
		this.sleepScore = sleepScore;
	}
	
	public int getIsNew() {
		return isNew;
	}
	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSleepCode() {
		return sleepCode;
	}
	public void setSleepCode(String sleepCode) {
		this.sleepCode = sleepCode;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getTotalSeconds() {
		return totalSeconds;
	}
	public void setTotalSeconds(long totalSeconds) {
		this.totalSeconds = totalSeconds;
	}
	public long getWakeSeconds() {
		return wakeSeconds;
	}
	public void setWakeSeconds(long wakeSeconds) {
		this.wakeSeconds = wakeSeconds;
	}
	public long getRemSeconds() {
		return remSeconds;
	}
	public void setRemSeconds(long remSeconds) {
		this.remSeconds = remSeconds;
	}
	public long getN1Seconds() {
		return n1Seconds;
	}
	public void setN1Seconds(long n1Seconds) {
		this.n1Seconds = n1Seconds;
	}
	public long getN2Seconds() {
		return n2Seconds;
	}
	public void setN2Seconds(long n2Seconds) {
		this.n2Seconds = n2Seconds;
	}
	public long getN3Seconds() {
		return n3Seconds;
	}
	public void setN3Seconds(long n3Seconds) {
		this.n3Seconds = n3Seconds;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
