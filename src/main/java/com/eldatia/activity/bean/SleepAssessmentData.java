/*
 * Serializable holder of two private strings that have no accessors here.
 */
package com.eldatia.activity.bean;

import java.io.Serializable;

public class SleepAssessmentData implements Serializable {
    private String allSleepTime;
    private String allSleepTimeJudge;


    private static final long serialVersionUID = -4738953559121139543L;
}
