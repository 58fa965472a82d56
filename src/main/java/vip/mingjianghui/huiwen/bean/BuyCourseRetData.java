package vip.mingjianghui.huiwen.bean;

/**
 * 加入课程、购买课程接口返回，与RegisterRetData同形：{"data":{"success":true,"msg":"..."}}
 */
public class BuyCourseRetData extends RegisterRetData {
}
