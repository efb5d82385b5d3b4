/*
 * Generic reply wrapper that fastjson fills: status, code, msg, a typed data payload and a total
 * count.
 */
package cn.ixnolin.student.model;

/**
 * Envelope of every server reply: status "success" marks success, msg tells why not.
 */
public class Result<T> {

    private String status;

    /**
     * An int that stays 0 when the reply omits it; total behaves the same way.
     */
    private int code;

    private String msg;

    private T data;

    private int total;

    /**
     * Case-sensitive and null-safe: a null or "SUCCESS" status both give false.
     */
    public boolean isSuccess() {
        return "success".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
