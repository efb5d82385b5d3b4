/*
 * Holds the upload token string returned by the server.
 */
package cn.ixnolin.student.model;

/**
 * 七牛上传凭据
 */
public class Token {

    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }
}
