/*
 * Read-only holder for one course chapter, with no setters. Its fields are filled from the
 * server's JSON keys of the same names, so renaming a field breaks the mapping. KJ_TYPE selects
 * how the chapter is opened, per the class note.
 */
package vip.mingjianghui.huiwen.bean;

/**
 * 课程章节：KJ_TYPE 2直播，6视频，7文档
 */
public class CourseChapterData {
    private String ID;
    private String LE_ID;
    private String LE_NAME;
    private int KJ_TYPE;
    private String BJVID;
    private String BJTOKEN;
    /**
     * The hour and the start and end times are kept as raw strings; nothing here parses them.
     */
    private String HOUR;
    private int STUDYPLAN;
    private int liveState;
    private String starttime;
    private String endtime;
    private String liveUrl;
    private String ENTER_URL;

    public String getID() {
        return ID;
    }

    public String getLE_ID() {
        return LE_ID;
    }

    public String getLE_NAME() {
        return LE_NAME;
    }

    public int getKJ_TYPE() {
        return KJ_TYPE;
    }

    public String getBJVID() {
        return BJVID;
    }

    public String getBJTOKEN() {
        return BJTOKEN;
    }

    public String getHOUR() {
        return HOUR;
    }

    public int getSTUDYPLAN() {
        return STUDYPLAN;
    }

    public int getLiveState() {
        return liveState;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getENTER_URL() {
        return ENTER_URL;
    }
}
