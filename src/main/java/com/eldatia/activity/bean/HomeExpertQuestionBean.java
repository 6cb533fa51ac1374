/*
 * Mutable holder for one answered question, passed through unchanged by its setters and getters.
 */
package com.eldatia.activity.bean;

/** A question with the doctor's answer (/appInterLocution/findQuestionAll). */
public class HomeExpertQuestionBean {
    /**
     * Each string stays null until its setter runs, and the getters do not turn null into an empty
     * string.
     */
    private String questionTitle, doctorName, doctorJob, doctorAnswer;

    public String getQuestionTitle() { return questionTitle; }
    public void setQuestionTitle(String questionTitle) { this.questionTitle = questionTitle; }
    public String getDoctorName() { return doctorName; }
    public void setDoctorName(String doctorName) { this.doctorName = doctorName; }
    public String getDoctorJob() { return doctorJob; }
    public void setDoctorJob(String doctorJob) { this.doctorJob = doctorJob; }
    public String getDoctorAnswer() { return doctorAnswer; }
    public void setDoctorAnswer(String doctorAnswer) { this.doctorAnswer = doctorAnswer; }
}
