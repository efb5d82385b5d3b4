package cn.ixnolin.student.model;

/**
 * 支付凭据：result 为 charge 的 JSON 字符串
 */
public class PayResult {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
