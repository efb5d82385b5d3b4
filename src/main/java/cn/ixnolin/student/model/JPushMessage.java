/*
 * Holds one push notification: a type string matched against the TYPE_ constants, a message text,
 * and a tweet id and an order id that point to the item the message concerns.
 */
package cn.ixnolin.student.model;

public class JPushMessage {

    /**
     * 评论
     */
    public static final String TYPE_TWEET_COMMENT = "tweet_comment";
    /**
     * 回复
     */
    public static final String TYPE_TWEET_REPLY = "tweet_reply";
    /**
     * 点赞
     */
    public static final String TYPE_TWEET_LIKE = "tweet_like";

    /**
     * 订单提醒
     */
    public static final String TYPE_ORDER_REMIND = "order_remind";

    /**
     * 订单取消
     */
    public static final String TYPE_ORDER_CANCEL = "order_cancel";

    /**
     * 考试提醒
     */
    public static final String TYPE_EXAM_TIP = "exam_tip";


    /**
     * Compared against the TYPE_ constants above; a value outside them matches none of them.
     */
    private String type;

    private String msg;

    /**
     * Unset ids stay at Java's default of 0, and no check here ties either id to the type.
     */
    private int tweet_id;

    private int order_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTweet_id() {
        return tweet_id;
    }

    public void setTweet_id(int tweet_id) {
        this.tweet_id = tweet_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
