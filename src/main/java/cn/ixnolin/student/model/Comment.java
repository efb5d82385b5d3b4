/*
 * Holds one student's rating of a coach, filled by fastjson; underscore getters such as
 * getCreated_at map to snake_case JSON keys.
 */
package cn.ixnolin.student.model;

/**
 * 学员对教练的评价
 */
public class Comment extends Model {

    private User user;

    private String anonymous;

    private String content;

    /**
     * The server's date string is kept unparsed.
     */
    private String created_at;

    /**
     * A float, so fractional ratings survive parsing; it reads 0 when the key is missing.
     */
    private float rate;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}
