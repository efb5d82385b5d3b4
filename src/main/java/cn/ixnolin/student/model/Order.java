/*
 * Holds one order: identifiers, prices, timestamps as strings, a numeric status, and nested
 * Teacher, School, User and TrainField objects. Besides plain accessors, it turns the status code
 * into a Chinese label with getStatusString and into a badge drawable with getStatusBgResId; both
 * switch on the codes listed on the status field. parseObject builds an Order from JSON through
 * Model's parser.
 */
package cn.ixnolin.student.model;

import cn.ixnolin.student.R;

public class Order extends Model {

    /**
     * The value of type for the one order kind that has a named constant; other type values have
     * no constant here.
     */
    public static final int TYPE_BAOGUO = 1;
    private String order_no;

    private String subject;

    /**
     * The money fields below are ints, and nothing here computes amount from price, quantity or
     * promotion_amount or checks that they agree.
     */
    private int quantity;

    /**
     * 原始价格
     */
    private int price;

    /**
     * 最终价格
     */
    private int amount;

    /**
     * 活动减价
     */
    private int promotion_amount;

    /**
     * 教练id
     */
    private int teacher_id;

    private String note;

    private int user_id;

    private String device;

    /**
     * 支付时间
     */
    private String pay_at;

    /**
     * 完成时间
     */
    private String done_at;

    /**
     * 取消时间
     */
    private String cancel_at;

    /**
     * 1：未支付 2：已预约 3：已完成 4：已确定 5：退款中 6：已退款 7：已取消
     */
    private int status;

    /**
     * A status text carried as its own field, separate from the label getStatusString derives from
     * status; the two are not kept in sync.
     */
    private String status_word;

    private Teacher teacher;

    private School school;

    private User user;

    private String created_at;

    /**
     * Booking times are kept as raw strings, and no parsing or ordering of them happens in this
     * class.
     */
    private String book_time;

    private String other_book_time;

    private boolean has_coupon;

    /**
     * has_coupon and can_comment are stored flags; neither is derived from status here.
     */
    private boolean can_comment;

    /**
     * A float, unlike the int money fields, and nothing here applies it to price or amount.
     */
    private float discount;

    /**
     * 订单类型
     */
    private int type;

    /**
     * 训练场信息
     */
    private TrainField train_field;

    /**
     * 订单确认状态
     */
    private int accept_status;

    /**
     * Convenience overload that fixes the class to Order for Model's two-argument parseObject.
     */
    public static Order parseObject(String json) {
        return parseObject(json, Order.class);
    }

    /**
     * Maps codes 1 to 7 to the labels listed on the status field; any other code, including the
     * int default 0 of an unset status, gives 未知. It reads the field directly, while
     * getStatusBgResId goes through getStatus().
     */
    public String getStatusString(){
        String statusString = "未知";
        switch (status) {
            case 1:
                statusString = "未支付";
                break;
            case 2:
                statusString = "已预约";
                break;
            case 3:
                statusString = "已完成";
                break;
            case 4:
                statusString = "已确定";
                break;
            case 5:
                statusString = "退款中";
                break;
            case 6:
                statusString = "已退款";
                break;
            case 7:
                statusString = "已取消";
                break;
        }
        return statusString;
    }

    /**
     * Groups statuses into three badge colours: 1 and 5 are red, 2 and 4 are blue, and 7 is gray.
     * Codes 3 and 6, 0 and any unknown code fall to the default and are also gray, so the initial
     * red value is always overwritten.
     */
    public int getStatusBgResId(){
        int bgResId = R.drawable.order_status_red;
        switch (getStatus()) {
            case 1:
            case 5:
                bgResId = R.drawable.order_status_red;
                break;
            case 2:
            case 4:
                bgResId = R.drawable.order_status_blue;
                break;
            case 7:
                bgResId = R.drawable.order_status_gray;
                break;
            default:
                bgResId = R.drawable.order_status_gray;
                break;
        }
        return bgResId;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPromotion_amount() {
        return promotion_amount;
    }

    public void setPromotion_amount(int promotion_amount) {
        this.promotion_amount = promotion_amount;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getPay_at() {
        return pay_at;
    }

    public void setPay_at(String pay_at) {
        this.pay_at = pay_at;
    }

    public String getDone_at() {
        return done_at;
    }

    public void setDone_at(String done_at) {
        this.done_at = done_at;
    }

    public String getCancel_at() {
        return cancel_at;
    }

    public void setCancel_at(String cancel_at) {
        this.cancel_at = cancel_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_word() {
        return status_word;
    }

    public void setStatus_word(String status_word) {
        this.status_word = status_word;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getBook_time() {
        return book_time;
    }

    public void setBook_time(String book_time) {
        this.book_time = book_time;
    }

    public String getOther_book_time() {
        return other_book_time;
    }

    public void setOther_book_time(String other_book_time) {
        this.other_book_time = other_book_time;
    }

    public boolean isHas_coupon() {
        return has_coupon;
    }

    public void setHas_coupon(boolean has_coupon) {
        this.has_coupon = has_coupon;
    }

    public boolean isCan_comment() {
        return can_comment;
    }

    public void setCan_comment(boolean can_comment) {
        this.can_comment = can_comment;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TrainField getTrain_field() {
        return train_field;
    }

    public void setTrain_field(TrainField train_field) {
        this.train_field = train_field;
    }

    public int getAccept_status() {
        return accept_status;
    }

    public void setAccept_status(int accept_status) {
        this.accept_status = accept_status;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }
}
