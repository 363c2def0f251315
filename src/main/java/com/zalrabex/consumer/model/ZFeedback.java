/*
 * Holds one decline reason as an id, its display text and an int status. ZDeclineFeedbackAdapter
 * reads only the text. Fields start null or 0 until their setters run.
 */
package com.zalrabex.consumer.model;

public class ZFeedback {

    private String feedbackId;
    private String feedback;
    private int feedbackStatus;

    public ZFeedback() {
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public int getFeedbackStatus() {
        return feedbackStatus;
    }

    public void setFeedbackStatus(int feedbackStatus) {
        this.feedbackStatus = feedbackStatus;
    }
}
