/*
 * Holds a teacher's profile: name, ages, avatars, contact, prices, rating and comment count. It
 * also carries a DateSettingFilter for bookable days and hours and a list of TrainField objects.
 * Every member other than parseObject is a plain setter or getter, so any logic on these values
 * lives in DateSettingFilter or in callers. parseObject builds a Teacher from JSON through Model's
 * parser.
 */
package cn.ixnolin.student.model;

import java.util.ArrayList;

public class Teacher extends Model {



    /**
     * The rating is held as a float, unlike the int counters and prices below.
     */
    private float rate;


    private String name;

    private String profile;

    private int driving_age;

    private int teaching_age;

    private String avatar_thumb_url;

    private String avatar_url;

    private int status;

    /**
     * status and status_flag are separate ints, with no rule here linking them.
     */
    private int status_flag;

    /**
     * exam_type and tech_type are numeric codes; exam_type_word is stored independently, so
     * changing exam_type does not update it.
     */
    private int exam_type;

    private int tech_type;

    private String exam_type_word;

    private String mobile;

    private int age;

    /**
     * price and promo_price are plain ints; nothing here picks between them or checks that
     * promo_price is lower.
     */
    private int price;

    private int promo_price;

    private String address;

    /**
     * An int despite the has_ prefix, so callers read it as a number rather than a boolean.
     */
    private int has_hour;

    private int comment_count;

    /**
     * May be null. DateSettingFilter's own methods treat missing week or time data as every day
     * active and a 7 o'clock hour, but callers must check for a null filter before calling them.
     */
    private DateSettingFilter date_setting_filter;

    /**
     * Null until set; the getter returns the list reference as is, so changes made through
     * getTrain_fields affect this Teacher.
     */
    private ArrayList<TrainField> train_fields;

    /**
     * Calls Model's two-argument parseObject explicitly with Teacher.class, giving a one-argument
     * form for JSON text.
     */
    public static Teacher parseObject(String json) {
        return Model.parseObject(json, Teacher.class);
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setDriving_age(int driving_age) {
        this.driving_age = driving_age;
    }

    public void setTeaching_age(int teaching_age) {
        this.teaching_age = teaching_age;
    }

    public void setAvatar_thumb_url(String avatar_thumb_url) {
        this.avatar_thumb_url = avatar_thumb_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_flag(int status_flag) {
        this.status_flag = status_flag;
    }

    public void setExam_type(int exam_type) {
        this.exam_type = exam_type;
    }

    public void setTech_type(int tech_type) {
        this.tech_type = tech_type;
    }

    public void setExam_type_word(String exam_type_word) {
        this.exam_type_word = exam_type_word;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPromo_price(int promo_price) {
        this.promo_price = promo_price;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHas_hour(int has_hour) {
        this.has_hour = has_hour;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public float getRate() {
        return rate;
    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public int getDriving_age() {
        return driving_age;
    }

    public int getTeaching_age() {
        return teaching_age;
    }

    public String getAvatar_thumb_url() {
        return avatar_thumb_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getStatus() {
        return status;
    }

    public int getStatus_flag() {
        return status_flag;
    }

    public int getExam_type() {
        return exam_type;
    }

    public int getTech_type() {
        return tech_type;
    }

    public String getExam_type_word() {
        return exam_type_word;
    }

    public String getMobile() {
        return mobile;
    }

    public int getAge() {
        return age;
    }

    public int getPrice() {
        return price;
    }

    public int getPromo_price() {
        return promo_price;
    }

    public String getAddress() {
        return address;
    }

    public int getHas_hour() {
        return has_hour;
    }

    public int getComment_count() {
        return comment_count;
    }

    public DateSettingFilter getDate_setting_filter() {
        return date_setting_filter;
    }

    public void setDate_setting_filter(DateSettingFilter date_setting_filter) {
        this.date_setting_filter = date_setting_filter;
    }

    public ArrayList<TrainField> getTrain_fields() {
        return train_fields;
    }

    public void setTrain_fields(ArrayList<TrainField> train_fields) {
        this.train_fields = train_fields;
    }
}
