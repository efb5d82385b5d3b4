/*
 * One community post with author, text, photos, like and comment counts and time, parsed through
 * Model; the like fields are also changed locally when the user toggles a like.
 */
package cn.ixnolin.student.model;

import java.util.ArrayList;

/**
 * 动态（圈子里的一条发布）
 */
public class Tweet extends Model {

    private User user;

    private String content;

    /**
     * Null when the JSON has no photos key.
     */
    private ArrayList<String> photos;

    /**
     * Raised or lowered by one on screen after a like toggle, without refetching.
     */
    private int like_count;

    /**
     * Whether the current user has liked the post; the like toggle reads it before the request and
     * flips it on success.
     */
    private boolean has_like;

    /**
     * The server's count; it stays 0 when the key is missing.
     */
    private int comment_count;

    private String created_at;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isHas_like() {
        return has_like;
    }

    public void setHas_like(boolean has_like) {
        this.has_like = has_like;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
