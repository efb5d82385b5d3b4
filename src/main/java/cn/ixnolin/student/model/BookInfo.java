/*
 * Holds a booking quota record: a boolean user limit plus three int values for standard hours,
 * current hours and pay money, each exposed through a plain setter and getter with no checks or
 * derived values.
 */
package cn.ixnolin.student.model;

public class BookInfo extends Model{

    private boolean user_limit;

    private int standard_hours;

    /**
     * Nothing ties current_hours to standard_hours, so any comparison or limit check between them
     * is left to callers.
     */
    private int current_hours;

    private int pay_money;

    public void setUser_limit(boolean user_limit) {
        this.user_limit = user_limit;
    }

    public void setStandard_hours(int standard_hours) {
        this.standard_hours = standard_hours;
    }

    public void setCurrent_hours(int current_hours) {
        this.current_hours = current_hours;
    }

    public void setPay_money(int pay_money) {
        this.pay_money = pay_money;
    }

    public boolean isUser_limit() {
        return user_limit;
    }

    public int getStandard_hours() {
        return standard_hours;
    }

    public int getCurrent_hours() {
        return current_hours;
    }

    public int getPay_money() {
        return pay_money;
    }
}
