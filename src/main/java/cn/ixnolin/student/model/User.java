/*
 * Holds a student's profile as deserialized from JSON, with nested Teacher, TrainField, School and
 * SignUp objects, and keeps the logged-in user in AppConfig string storage. The static helpers
 * form one path: setCurrentUser serializes a user, or stores an empty string for null, under the
 * "current_user" key. getCurrentUser parses it back on every call, and getCurrentId and
 * getCurrentToken build on that result. Because each lookup re-parses the stored JSON, changes
 * made to a returned User are not kept until setCurrentUser is called with it again.
 */
package cn.ixnolin.student.model;

import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.util.TextUtils;

public class User extends Model {

    public static int TYPE_BAOGUO = 1;

    /**
     * The three exam and licence flags are held as strings carrying "false" or "true" per the
     * getter comments, not as booleans, so callers must compare text.
     */
    private String pass_first_exam;
    private String pass_second_exam;
    private String get_licence;
    private String name;
    private String nickname;
    private String mobile;
    private String city;
    private int sex;
    /**
     * Numeric status code; status_flag_word is a separate field and is not derived from this code
     * here, so the two can disagree if only one is set.
     */
    private int status_flag;
    private int score;
    private String avatar_url;
    private String avatar_thumb_url;
    private String birthday;
    private String motto;
    private int type;
    private String type_word;
    private int exam_type;
    private String exam_type_word;
    private int has_hour;
    private String status_flag_word;
    private int pay_type;
    private String invite_code;
    private String invite_url;
    private String invite_text;
    private boolean has_assign;
    private Teacher teacher;
    private TrainField train_field;
    private String login_count;
    private String address;
    private School school;
    private SignUp signup;

    /**
     * Delegates to the generic Model parser with User.class so the result is typed without a cast.
     */
    public static User parseObject(String json) {
        return Model.parseObject(json, User.class);
    }

    public static User getCurrentUser() {
        // Returns a fresh parse on every call; an empty stored string, whether never set or
        // cleared by setCurrentUser(null), yields null instead of being parsed.
        String jsonUser = AppConfig.getString("current_user", "");
        return TextUtils.isEmpty(jsonUser) ? null : parseObject(jsonUser);
    }

    public static void setCurrentUser(User user) {
        // Null is stored as an empty string rather than removing the key, which getCurrentUser
        // reads back as no user.
        String jsonUser = "";
        if (null != user) {
            jsonUser = user.toJSONString();
        }
        AppConfig.putString("current_user", jsonUser);
    }

    public static int getCurrentId() {
        User user = getCurrentUser();
        // 0 stands for no logged-in user, so callers such as getCurrentToken still get a value
        // when logged out.
        return user != null ? user.getId() : 0;
    }

    public static String getCurrentToken() {
        // Formats the current id as a decimal followed by a fixed suffix and returns TextUtils.md5
        // of that text; with no user the id 0 is hashed, so a token is always produced. Each call
        // re-reads and re-parses the stored user.
        return TextUtils.md5(String.format("%d20150607mm", getCurrentId()));
    }

    /**
     * 科目1是否通过 false|true
     *
     * @return
     */
    public String getPass_first_exam() {
        return pass_first_exam;
    }

    public void setPass_first_exam(String pass_first_exam) {
        this.pass_first_exam = pass_first_exam;
    }

    /**
     * 科目2是否通过 false|true
     *
     * @return
     */
    public String getPass_second_exam() {
        return pass_second_exam;
    }

    public void setPass_second_exam(String pass_second_exam) {
        this.pass_second_exam = pass_second_exam;
    }

    /**
     * 是否已经拿证 false|true
     *
     * @return
     */
    public String getGet_licence() {
        return get_licence;
    }

    public void setGet_licence(String get_licence) {
        this.get_licence = get_licence;
    }

    /**
     * 姓名
     *
     * @return
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * 昵称
     *
     * @return
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 手机号码
     *
     * @return
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * 1 男 2 女 3 其他
     *
     * @return
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * 1032=>'未交费',1033=>'已交培训费',1034=>'已交试车费',1035=>'已交考试费',1036=>'科目一',1037=>'科目二',1038=>'科目三',1039=>'科目四'
     * 1040=>'已拿驾照', 1041, 1050
     *
     * @return
     */
    public int getStatus_flag() {
        return status_flag;
    }

    public void setStatus_flag(int status_flag) {
        this.status_flag = status_flag;
    }

    /**
     * 学员积分
     *
     * @return
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * 头像
     *
     * @return
     */
    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * 头像100X100
     *
     * @return
     */
    public String getAvatar_thumb_url() {
        // Derives the thumbnail lazily: when no thumbnail URL was set but an avatar URL exists, it
        // appends a 100x100 image-processing query, e.g. avatar "a/b.jpg" gives
        // "a/b.jpg?imageView2/1/w/100/h/100". The result is written back to the field, so later
        // calls return it even if avatar_url changes afterwards.
        if (TextUtils.isEmpty(avatar_thumb_url) && !TextUtils.isEmpty(avatar_url)) {
            avatar_thumb_url = avatar_url + "?imageView2/1/w/100/h/100";
        }
        return avatar_thumb_url;
    }

    public void setAvatar_thumb_url(String avatar_thumb_url) {
        this.avatar_thumb_url = avatar_thumb_url;
    }

    /**
     * 出生日期
     *
     * @return
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * 签名
     *
     * @return
     */
    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    /**
     * started_at is declared at the bottom of the class; these accessors read and write that
     * field.
     */
    public String getStarted_at() {
        return started_at;
    }

    public void setStarted_at(String started_at) {
        this.started_at = started_at;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getType_word() {
        return type_word;
    }

    public void setType_word(String type_word) {
        this.type_word = type_word;
    }

    /**
     * 1=>'C1',2=>'C2',3=>'B1',4=>'B2'
     *
     * @return
     */
    public int getExam_type() {
        return exam_type;
    }

    public void setExam_type(int exam_type) {
        this.exam_type = exam_type;
    }

    public String getExam_type_word() {
        return exam_type_word;
    }

    public void setExam_type_word(String exam_type_word) {
        this.exam_type_word = exam_type_word;
    }

    /**
     * 是否是报过，还是约过  1：是；0不是
     *
     * @return
     */
    public int getHas_hour() {
        return has_hour;
    }

    public void setHas_hour(int has_hour) {
        this.has_hour = has_hour;
    }

    //status_flag
    public String getStatus_flag_word() {
        return status_flag_word;
    }

    public void setStatus_flag_word(String status_flag_word) {
        this.status_flag_word = status_flag_word;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }

    public String getInvite_text() {
        return invite_text;
    }

    public void setInvite_text(String invite_text) {
        this.invite_text = invite_text;
    }

    public boolean getHas_assign() {
        return has_assign;
    }

    public void setHas_assign(boolean has_assign) {
        this.has_assign = has_assign;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public TrainField getTrain_field() {
        return train_field;
    }

    public void setTrain_field(TrainField train_field) {
        this.train_field = train_field;
    }

    public String getLogin_count() {
        return login_count;
    }

    public void setLogin_count(String login_count) {
        this.login_count = login_count;
    }

    /**
     * Returns the same has_assign value as getHas_assign; both getters read one field.
     */
    public boolean isHas_assign() {
        return has_assign;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public SignUp getSignup() {
        return signup;
    }

    public void setSignup(SignUp signup) {
        this.signup = signup;
    }

    /**
     * Backs getStarted_at and setStarted_at; its position in the class has no effect on behaviour.
     */
    private String started_at;

}
