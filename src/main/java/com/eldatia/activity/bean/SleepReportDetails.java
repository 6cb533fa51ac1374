/*
 * Holds one sleep report's values as plain fields, each with a getter and a setter, so a caller
 * fills it through the setters and reads it back through the getters. No method computes, parses
 * or checks anything. Most values are kept as text, including times, scores, ratios, counts and
 * descriptions, while maxPositionStatus, heartMax, heartMin and sleepScoreStatus are Integer. Many
 * metrics have a measured value, a status field and an indexDetails text field beside each other,
 * and nothing here keeps the three in step. Every field starts as null until its setter runs,
 * since all of them are String or Integer.
 */
package com.eldatia.activity.bean;

public class SleepReportDetails {
	/**
	 * beginTime and endTime are kept as text exactly as set; the class fixes no date format and
	 * never compares or orders the two.
	 */
	private String beginTime; //开始时间
	private String endTime;	   //结束时间
	/**
	 * Kept as a String, while its companion sleepScoreStatus is an Integer, so the score and its
	 * status use different types and are set separately.
	 */
	private String sleepScore;  //睡眠评分
	private String fallStatus; //辗转反侧频率状态
	private String fallTime;	//辗转反侧频率
	
	/**
	 * An Integer, unlike most status fields here, which are Strings; reading it into an int before
	 * setMaxPositionStatus has run throws NullPointerException on unboxing.
	 */
	private Integer maxPositionStatus; //最长位置 状态
	private String maxPositionMinuteStr; //最长位置 
	
	private String indexDetailsPOSITION; //体位
	private String indexDetailsFALL_TIME; //辗转反侧
	
	private String deepStatus;			//深睡比例状态
	private String deepTime;			//深睡比例
	
	private String awakenStatus;		//觉醒次数状态
	private String awakenTimes;			//觉醒次数
	
	/**
	 * haveMinute, userAllTime and norsMinute are separate durations, each set on its own; none is
	 * derived from another in this class.
	 */
	private String haveMinute; //在床时长
	
	/**
	 * heartMax and heartMin are Integer, so unboxing either one before its setter has run throws
	 * NullPointerException, while their status companions are plain Strings.
	 */
	private Integer heartMax;  //心率最大值
	private String heartMaxStatus; //最大心率状态
	
	private Integer heartMin; 	//最小心率
	private String heartMinStatus; //最小心率状态
	
	/**
	 * An Integer, so code that compares it to an int must first handle null, the value it holds
	 * until setSleepScoreStatus is called.
	 */
	private Integer sleepScoreStatus;	//睡眠评分状态
	
	private String indexDetailsSLEEP_EFFICENCY; //睡眠效率
	
	private String indexDetailsW_TIME;			//醒来时间
	
	/**
	 * Because the name starts with two capitals, java.beans.Introspector leaves it unchanged when
	 * deriving the property name from getREMlurkTime, giving REMlurkTime rather than rEMlurkTime;
	 * the same holds for REMlurkStatus.
	 */
	private String REMlurkTime;			//快速眼动时间
	
	private String oxygenSaturationMinStatus; //血氧最小值状态
	
	private String indexDetailsSleepAll;  //睡眠概括
	/**
	 * Both the minimum value and its indexDetailsBLOOD text are Strings; nothing parses them, so a
	 * non-numeric value is stored and returned unchanged.
	 */
	private String oxygenSaturationMin;   //血氧最小值
	private String indexDetailsBLOOD;   //最小血氧
	private String userAllTimeStatus;   	//总时长是否正常状态
	private String REMlurkStatus;			//快速眼动时间状态
	private String sleepEfficiencyStatus; 	//睡眠效率状态
	private String indexDetailsN3_TIME;		//深睡时间
	private String userAllTime;				//总时长
	private String lurkStatus;				//打鼾状态
	
	private String indexDetailsW_AND_N1;				//浅睡描述
	private String lurkTime;				//打鼾时间
	
	private String indexDetailsREM_TIME;				//快速眼动时间
	private String sleepEfficiency;           //睡眠效率
	private String norsMinute;                 //睡眠时长
	private String indexDetailsHEART;				//心率
	private String indexDetailsFRONTAL;		//额肌张力
	private String highMinute; //血氧最小时间
	/**
	 * Each accessor reads or replaces one field with no side effects, so calling a setter twice
	 * keeps the last value and the order of setter calls has no effect.
	 */
	public Integer getSleepScoreStatus() {
		return sleepScoreStatus;
	}
	public void setSleepScoreStatus(Integer sleepScoreStatus) {
		this.sleepScoreStatus = sleepScoreStatus;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getSleepScore() {
		return sleepScore;
	}
	public void setSleepScore(String sleepScore) {
		this.sleepScore = sleepScore;
	}
	public String getFallStatus() {
		return fallStatus;
	}
	public void setFallStatus(String fallStatus) {
		this.fallStatus = fallStatus;
	}
	public Integer getMaxPositionStatus() {
		return maxPositionStatus;
	}
	public void setMaxPositionStatus(Integer maxPositionStatus) {
		this.maxPositionStatus = maxPositionStatus;
	}
	public String getMaxPositionMinuteStr() {
		return maxPositionMinuteStr;
	}
	public void setMaxPositionMinuteStr(String maxPositionMinuteStr) {
		this.maxPositionMinuteStr = maxPositionMinuteStr;
	}
	public String getIndexDetailsPOSITION() {
		return indexDetailsPOSITION;
	}
	public String getIndexDetailsFALL_TIME() {
		return indexDetailsFALL_TIME;
	}
	public void setIndexDetailsFALL_TIME(String indexDetailsFALL_TIME) {
		this.indexDetailsFALL_TIME = indexDetailsFALL_TIME;
	}
	public void setIndexDetailsPOSITION(String indexDetailsPOSITION) {
		this.indexDetailsPOSITION = indexDetailsPOSITION;
	}
	public String getDeepStatus() {
		return deepStatus;
	}
	public void setDeepStatus(String deepStatus) {
		this.deepStatus = deepStatus;
	}
	public String getAwakenTimes() {
		return awakenTimes;
	}
	public void setAwakenTimes(String awakenTimes) {
		this.awakenTimes = awakenTimes;
	}
	public String getAwakenStatus() {
		return awakenStatus;
	}
	public void setAwakenStatus(String awakenStatus) {
		this.awakenStatus = awakenStatus;
	}
	public String getHaveMinute() {
		return haveMinute;
	}
	public void setHaveMinute(String haveMinute) {
		this.haveMinute = haveMinute;
	}
	public Integer getHeartMax() {
		return heartMax;
	}
	public void setHeartMax(Integer heartMax) {
		this.heartMax = heartMax;
	}
	public String getDeepTime() {
		return deepTime;
	}
	public void setDeepTime(String deepTime) {
		this.deepTime = deepTime;
	}
	public String getHeartMaxStatus() {
		return heartMaxStatus;
	}
	public void setHeartMaxStatus(String heartMaxStatus) {
		this.heartMaxStatus = heartMaxStatus;
	}
	public String getHeartMinStatus() {
		return heartMinStatus;
	}
	public void setHeartMinStatus(String heartMinStatus) {
		this.heartMinStatus = heartMinStatus;
	}
	public Integer getHeartMin() {
		return heartMin;
	}
	public void setHeartMin(Integer heartMin) {
		this.heartMin = heartMin;
	}
	public String getIndexDetailsSLEEP_EFFICENCY() {
		return indexDetailsSLEEP_EFFICENCY;
	}
	public void setIndexDetailsSLEEP_EFFICENCY(String indexDetailsSLEEP_EFFICENCY) {
		this.indexDetailsSLEEP_EFFICENCY = indexDetailsSLEEP_EFFICENCY;
	}
	public String getIndexDetailsW_TIME() {
		return indexDetailsW_TIME;
	}
	public void setIndexDetailsW_TIME(String indexDetailsW_TIME) {
		this.indexDetailsW_TIME = indexDetailsW_TIME;
	}
	public String getREMlurkTime() {
		return REMlurkTime;
	}
	/**
	 * The parameter is spelled in lower case as remlurkTime, so the bare name REMlurkTime on the
	 * left still refers to the field and no this qualifier is needed.
	 */
	public void setREMlurkTime(String remlurkTime) {
		REMlurkTime = remlurkTime;
	}
	public String getOxygenSaturationMinStatus() {
		return oxygenSaturationMinStatus;
	}
	public void setOxygenSaturationMinStatus(String oxygenSaturationMinStatus) {
		this.oxygenSaturationMinStatus = oxygenSaturationMinStatus;
	}
	public String getIndexDetailsSleepAll() {
		return indexDetailsSleepAll;
	}
	public void setIndexDetailsSleepAll(String indexDetailsSleepAll) {
		this.indexDetailsSleepAll = indexDetailsSleepAll;
	}
	public String getOxygenSaturationMin() {
		return oxygenSaturationMin;
	}
	public void setOxygenSaturationMin(String oxygenSaturationMin) {
		this.oxygenSaturationMin = oxygenSaturationMin;
	}
	public String getIndexDetailsBLOOD() {
		return indexDetailsBLOOD;
	}
	public void setIndexDetailsBLOOD(String indexDetailsBLOOD) {
		this.indexDetailsBLOOD = indexDetailsBLOOD;
	}
	public String getUserAllTimeStatus() {
		return userAllTimeStatus;
	}
	public void setUserAllTimeStatus(String userAllTimeStatus) {
		this.userAllTimeStatus = userAllTimeStatus;
	}
	public String getREMlurkStatus() {
		return REMlurkStatus;
	}
	/**
	 * The same case difference between parameter and field lets this assignment reach the field
	 * without this.
	 */
	public void setREMlurkStatus(String remlurkStatus) {
		REMlurkStatus = remlurkStatus;
	}
	public String getSleepEfficiencyStatus() {
		return sleepEfficiencyStatus;
	}
	public void setSleepEfficiencyStatus(String sleepEfficiencyStatus) {
		this.sleepEfficiencyStatus = sleepEfficiencyStatus;
	}
	public String getIndexDetailsN3_TIME() {
		return indexDetailsN3_TIME;
	}
	public void setIndexDetailsN3_TIME(String indexDetailsN3_TIME) {
		this.indexDetailsN3_TIME = indexDetailsN3_TIME;
	}
	public String getUserAllTime() {
		return userAllTime;
	}
	public void setUserAllTime(String userAllTime) {
		this.userAllTime = userAllTime;
	}
	public String getFallTime() {
		return fallTime;
	}
	public void setFallTime(String fallTime) {
		this.fallTime = fallTime;
	}
	public String getLurkStatus() {
		return lurkStatus;
	}
	public void setLurkStatus(String lurkStatus) {
		this.lurkStatus = lurkStatus;
	}
	
	public String getIndexDetailsW_AND_N1() {
		return indexDetailsW_AND_N1;
	}
	public void setIndexDetailsW_AND_N1(String indexDetailsW_AND_N1) {
		this.indexDetailsW_AND_N1 = indexDetailsW_AND_N1;
	}
	public String getLurkTime() {
		return lurkTime;
	}
	public void setLurkTime(String lurkTime) {
		this.lurkTime = lurkTime;
	}
	public String getIndexDetailsREM_TIME() {
		return indexDetailsREM_TIME;
	}
	public void setIndexDetailsREM_TIME(String indexDetailsREM_TIME) {
		this.indexDetailsREM_TIME = indexDetailsREM_TIME;
	}
	public String getSleepEfficiency() {
		return sleepEfficiency;
	}
	public void setSleepEfficiency(String sleepEfficiency) {
		this.sleepEfficiency = sleepEfficiency;
	}
	public String getNorsMinute() {
		return norsMinute;
	}
	public void setNorsMinute(String norsMinute) {
		this.norsMinute = norsMinute;
	}
	public String getIndexDetailsHEART() {
		return indexDetailsHEART;
	}
	public void setIndexDetailsHEART(String indexDetailsHEART) {
		this.indexDetailsHEART = indexDetailsHEART;
	}
	public String getIndexDetailsFRONTAL() {
		return indexDetailsFRONTAL;
	}
	public void setIndexDetailsFRONTAL(String indexDetailsFRONTAL) {
		this.indexDetailsFRONTAL = indexDetailsFRONTAL;
	}
	public String getHighMinute() {
		return highMinute;
	}
	public void setHighMinute(String highMinute) {
		// Like every other setter here, it stores null or an empty string as given.
		this.highMinute = highMinute;
	}
}
