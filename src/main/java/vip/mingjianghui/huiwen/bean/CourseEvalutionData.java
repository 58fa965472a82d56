/*
 * One evaluation as read from JSON; STAR is a float so that half stars reach the RatingBar, and
 * CREATETIME is shown exactly as delivered.
 */
package vip.mingjianghui.huiwen.bean;

/**
 * 一条课程评价
 */
public class CourseEvalutionData {
    private String USERNAME;
    private float STAR;
    private String CONTENT;
    private String CREATETIME;

    public String getUSERNAME() {
        return USERNAME;
    }

    public float getSTAR() {
        return STAR;
    }

    public String getCONTENT() {
        return CONTENT;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }
}
