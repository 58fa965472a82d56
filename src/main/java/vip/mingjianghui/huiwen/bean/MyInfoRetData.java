/*
 * Holds the personal info reply: a numeric status code plus the user's balance and VIP value.
 */
package vip.mingjianghui.huiwen.bean;

/**
 * 个人用户信息接口返回，success为101时登录失效
 */
public class MyInfoRetData {
    private int success;
    private Data data;

    /**
     * Returns the int code, not a boolean, despite the is prefix; compare it with codes such as
     * 101.
     */
    public int isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private double money;
        private int VIP;

        public double getMoney() {
            return money;
        }

        public int getVIP() {
            return VIP;
        }
    }
}
