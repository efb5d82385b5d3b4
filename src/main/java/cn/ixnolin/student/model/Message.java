/*
 * One notification about the user's tweets, parsed from snake_case keys through the underscore
 * getters.
 */
package cn.ixnolin.student.model;

/**
 * 消息：动态的评论、回复、点赞
 */
public class Message extends Model {

    /**
     * The kind comes as a free string from the server; nothing here checks it against a fixed set.
     */
    private String type;

    private User user;

    /**
     * Numeric status is passed through unchanged and reads 0 when the key is missing.
     */
    private int status;

    /**
     * Id of the tweet the message points to, 0 when absent.
     */
    private int tweet_id;

    private String content;

    private String created_at;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTweet_id() {
        return tweet_id;
    }

    public void setTweet_id(int tweet_id) {
        this.tweet_id = tweet_id;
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
}
