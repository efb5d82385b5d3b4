/*
 * A training ground: name, address, coach count, coordinates and tag text, read from JSON with
 * snake_case keys through underscore accessors.
 */
package cn.ixnolin.student.model;

/**
 * 训练场
 */
public class TrainField extends Model {

    private String name;

    private String address;

    /**
     * Stays 0 when the key is missing.
     */
    private int teacher_num;

    /**
     * Longitude and latitude are kept as strings, so they must be parsed to numbers before any map
     * or distance use.
     */
    private String longitude;

    private String latitude;

    /**
     * Each tag field is a single string; nothing here splits it.
     */
    private String good_tags;

    private String bad_tags;

    /**
     * Shortcut for Model.parseObject(json, TrainField.class), used when a training ground is
     * passed as JSON text.
     */
    public static TrainField parseObject(String json) {
        return Model.parseObject(json, TrainField.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTeacher_num() {
        return teacher_num;
    }

    public void setTeacher_num(int teacher_num) {
        this.teacher_num = teacher_num;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getGood_tags() {
        return good_tags;
    }

    public void setGood_tags(String good_tags) {
        this.good_tags = good_tags;
    }

    public String getBad_tags() {
        return bad_tags;
    }

    public void setBad_tags(String bad_tags) {
        this.bad_tags = bad_tags;
    }
}
