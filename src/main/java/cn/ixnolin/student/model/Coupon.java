/*
 * One coupon: its code, its end date as the server's string, and an amount.
 */
package cn.ixnolin.student.model;

/**
 * 优惠券
 */
public class Coupon extends Model {

    private String code;

    /**
     * Kept as raw text, so it must be parsed before any date comparison.
     */
    private String end_at;

    /**
     * Whole-number amount that stays 0 when the key is missing.
     */
    private int money;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }
}
