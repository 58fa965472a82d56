/*
 * One category with its id and display name; SecondCategoryAdapter shows the name and passes the
 * whole object on when a row is tapped.
 */
package vip.mingjianghui.huiwen.bean;

/**
 * 课程分类
 */
public class ThreeLevelClassificationData {
    private String id;
    private String knowledgeName;

    public String getId() {
        return id;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }
}
