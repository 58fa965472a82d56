/*
 * Wraps the chapter list of the reply; data stays null when the reply has no such field.
 */
package vip.mingjianghui.huiwen.bean;

import java.util.List;

/**
 * 课程章节接口返回
 */
public class CourseChapterRetData {
    private List<CourseChapterData> data;

    public List<CourseChapterData> getData() {
        return data;
    }
}
