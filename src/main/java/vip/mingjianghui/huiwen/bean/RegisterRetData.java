/*
 * Models the data-success-msg reply that several endpoints share; EvaluateActivity parses its
 * reply with it, and BuyCourseRetData reuses it by extending it.
 */
package vip.mingjianghui.huiwen.bean;

/**
 * 修改昵称、修改密码接口返回：{"data":{"success":true,"msg":"..."}}
 */
public class RegisterRetData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean success;
        private String msg;

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }
    }
}
