/*
 * One FAQ entry with title, body and tag, plus a showing flag.
 */
package cn.ixnolin.student.model;

/**
 * 常见问题
 */
public class Question extends Model {

    private String title;

    private String content;

    private String tag;

    /**
     * False after parsing unless the JSON sets it; setShowing can flip it afterwards.
     */
    private boolean showing;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
