/*
 * Describes one community entry by icon, label and target url; as a Model it also carries the
 * server id and the JSON round trip.
 */
package cn.ixnolin.student.model;

/**
 * 社区功能入口
 */
public class Config extends Model {

    private String icon;

    private String name;

    private String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
