/*
 * Mirrors the nested reply shape with a static inner Data class; either level stays null if the
 * reply leaves it out.
 */
package vip.mingjianghui.huiwen.bean;

import java.util.List;

/**
 * 课程评价列表接口返回：{"data":{"list":[...]}}
 */
public class CourseEvalutionTotalData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<CourseEvalutionData> list;

        public List<CourseEvalutionData> getList() {
            return list;
        }
    }
}
