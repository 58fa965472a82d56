/*
 * Models the course detail reply: a numeric success code next to a nested Data object. That object
 * holds the course name, student count, rating, teacher name and photo, texts, cost, join state,
 * type, images and share link. Callers are expected to check getSuccess before using getData, per
 * the class note.
 */
package vip.mingjianghui.huiwen.bean;

/**
 * 课程详情接口返回，success为0时data有效，101为登录失效
 */
public class DetailRetData {
    private int success;
    private Data data;

    public int getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String LE_NAME;
        private int STUDYNUM;
        /**
         * A float, so a fractional average rating survives parsing.
         */
        private float COURSE_REVIEW;
        private String NAME;
        private String PHOTO;
        private String MAINLEARNEX;
        /**
         * The cost is a string, so whatever formatting the server sends is kept untouched.
         */
        private String LESSONCOST;
        /**
         * An int flag rather than a boolean, so the JSON must carry a number here.
         */
        private int isJoinStudy;
        private int KJ_TYPE;
        private String LESSONIMG;
        private String REMARK;
        private String shareUrl;

        public String getLE_NAME() {
            return LE_NAME;
        }

        public int getSTUDYNUM() {
            return STUDYNUM;
        }

        public float getCOURSE_REVIEW() {
            return COURSE_REVIEW;
        }

        public String getNAME() {
            return NAME;
        }

        public String getPHOTO() {
            return PHOTO;
        }

        public String getMAINLEARNEX() {
            return MAINLEARNEX;
        }

        public String getLESSONCOST() {
            return LESSONCOST;
        }

        public int getIsJoinStudy() {
            return isJoinStudy;
        }

        public int getKJ_TYPE() {
            return KJ_TYPE;
        }

        public String getLESSONIMG() {
            return LESSONIMG;
        }

        public String getREMARK() {
            return REMARK;
        }

        public String getShareUrl() {
            return shareUrl;
        }
    }
}
