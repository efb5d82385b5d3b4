/*
 * Sign-up record carrying an amount and a typed parse shortcut.
 */
package cn.ixnolin.student.model;

/**
 * 报名
 */
public class SignUp extends Model {

    private int amount;

    /**
     * Same as Model.parseObject with SignUp.class.
     */
    public static SignUp parseObject(String json) {
        return Model.parseObject(json, SignUp.class);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
