/*
 * Holds one feedback question type as an int id, a code, a display name, and creation and update
 * times kept as strings. It declares no constructor, so instances start with id 0 and null strings
 * and are filled through setters that store values without checks.
 */
package com.eldatia.activity.bean;

public class FeedBackQuestionType {

    /**
     * An int, so an absent id reads as 0 rather than null.
     */
    private int questionFeedbackTypeId;
    private String questionFeedbackTypeCode;
    private String questionFeedbackTypeName;
    private String createTime;
    private String updateTime;

    public int getQuestionFeedbackTypeId() {
        return questionFeedbackTypeId;
    }

    public String getQuestionFeedbackTypeCode() {
        return questionFeedbackTypeCode;
    }

    public String getQuestionFeedbackTypeName() {
        return questionFeedbackTypeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setQuestionFeedbackTypeId(int questionFeedbackTypeId) {
        this.questionFeedbackTypeId = questionFeedbackTypeId;
    }

    public void setQuestionFeedbackTypeCode(String questionFeedbackTypeCode) {
        this.questionFeedbackTypeCode = questionFeedbackTypeCode;
    }

    public void setQuestionFeedbackTypeName(String questionFeedbackTypeName) {
        this.questionFeedbackTypeName = questionFeedbackTypeName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
