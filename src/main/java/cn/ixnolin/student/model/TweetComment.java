/*
 * One comment on a tweet: author, text, creation string, and a second user when it answers
 * someone.
 */
package cn.ixnolin.student.model;

/**
 * 动态的评论，回复时带被回复的用户
 */
public class TweetComment extends Model {

    private User user;

    /**
     * Null for a plain comment; when set, the comment row shows a reply prefix with this user's
     * nickname.
     */
    private User reply_user;

    private String content;

    private String created_at;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getReply_user() {
        return reply_user;
    }

    public void setReply_user(User reply_user) {
        this.reply_user = reply_user;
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
