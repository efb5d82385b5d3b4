/*
 * Collects server paths and outside page addresses as string constants. Most API paths are built
 * by prefixing API_VERSION to a segment, giving values such as "/api/v1/login". Many contain
 * {name} placeholders that ApiClientImpl fills through @Path parameters of the same name. Every
 * field is a compile-time constant, which is what lets ApiClientImpl use them, and even
 * concatenations of them, inside its Retrofit annotations.
 */
package cn.ixnolin.student.api;

public class URLs {

	/**
	 * Scheme and host with no trailing slash, so appending a path that starts with a slash yields
	 * a well-formed address.
	 */
	public final static String API_URL ="https://www.drivingapp.example";
	public final static String API_VERSION = "/api/v1";
	
	
	public final static String LOGIN = URLs.API_VERSION + "/login";
	public final static String SIGN_UP = URLs.API_VERSION + "/signup";
	public final static String FORGET_PASSWORD = URLs.API_VERSION + "/users/forget_password";
	public final static String LOGOUT = URLs.API_VERSION + "/logout";
	public final static String VALIDATE_SMS = URLs.API_VERSION + "/users/validate_sms";
	public final static String SELECTT_SCHOOL = URLs.API_VERSION + "/schools";

	public final static String PRODUCT_LIST = URLs.API_VERSION + "/products";
    public final static String PRODUCT_DETAIL = URLs.API_VERSION + "/products/{product_id}";

	/**
	 * Shared by product_signUp_1 and every update overload, all as PUT, with {id} taken from the
	 * userId argument. Those methods differ only in the form fields they send.
	 */
	public final static String UPDATE =URLs.API_VERSION + "/users/{id}";
	public final static String CHANGE_PASSWROD =URLs.API_VERSION + "/users/{id}/password";

	public final static String TAKE_TOKEN = URLs.API_VERSION + "/uptoken";

	public final static String TWEETS = URLs.API_VERSION + "/tweets";
    /**
     * The user id is the last path segment here; for example, user 7 gives
     * "/api/v1/tweets/list/7".
     */
    public final static String USER_TWEET = URLs.API_VERSION + "/tweets/list/{user_id}";

	public final static String TWEET_DETAIL = URLs.API_VERSION + "/tweets/{tweet_id}";
	public final static String TWEET_LIKE = URLs.API_VERSION + "/tweets/{tweet_id}/like";

	public final static String APP_CONFIG = URLs.API_VERSION + "/app_config";

	public final static String TWEETS_COMMENT = URLs.API_VERSION + "/tweets/{tweet_id}/comments";
    public final static String DELETE_COMMENT = URLs.API_VERSION + "/tweets/{tweet_id}/comments/{comment_id}";
	//m站url
	public final static String MMXUECHE_SITE = "http://www.mobilesite.example";
	public final static String SCORE_RECORD = "http://mobilesite.example/m/score_record";
	public final static String HERO_URL = "http://mobilesite.example/m/hero";

	/**
	 * Built from API_URL with the version segment written out literally instead of through
	 * API_VERSION. A change to API_VERSION therefore does not reach this value, which stays the
	 * API host followed by "/api/v1/history".
	 */
	public final static String EXAM_RECORD_URL = URLs.API_URL + "/api/v1/history";
    public final static String URL_EXPERIENCE_SHARE = "http://www.baidu.com";
	public final static String URL_QUESTION_ANSWER = "http://www.baidu.com";
	public final static String URL_SUBJECT_TIPS = "http://www.baidu.com";
	public final static String URL_EXAMINATION_STANDARD = "http://www.baidu.com";



	public final static String SEARCH_FIELD = URLs.API_VERSION + "/train_fields/search";
    public final static String SEARCH_COACH = URLs.API_VERSION + "/teachers/search";
  
	/**
	 * Singular segment, distinct from the plural /train_fields/... paths below. Both train_field
	 * overloads use it, one with no query parameters and one with type, coordinates and area_id.
	 */
	public final static String TRAIN_FIELD = URLs.API_VERSION + "/train_field";
	public final static String TRAIN_FIELD_HISTORY = URLs.API_VERSION + "/train_fields/history";
	public final static String TRAIN_FIELD_NEARBY = URLs.API_VERSION + "/train_fields/nearby";
	public final static String TRAIN_FIELD_DISTRICT = URLs.API_VERSION + "/train_fields/area";

	public final static String COACH_NEARBY = URLs.API_VERSION + "/teachers/nearby";
    public final static String COACH_DISTRICT = URLs.API_VERSION + "/teachers/area";

	public final static String HISTORY_TEACHER = URLs.API_VERSION + "/teachers/history";

	public final static String  FIELD_TEACHER = URLs.API_VERSION + "/field_teacher";

	/**
	 * The comments method in ApiClientImpl appends "/comments" to this constant, producing the
	 * same path as COACH_COMMENTS. A POST there publishes an order comment, while
	 * getTeacherComments reads the list with GET.
	 */
	public final static String TEACHERS_SHOW = URLs.API_VERSION + "/teachers/{teacher_id}";
	public final static String COACH_COMMENTS = URLs.API_VERSION + "/teachers/{teacher_id}/comments";
    public final static String SCHOOL_COACH = URLs.API_VERSION + "/teachers_via_school/{school_id}";
	public final static String SCHOOL_FIELD = URLs.API_VERSION + "/fields_via_school/{school_id}";
	 public final static String SCHOOL_PRODUCT = URLs.API_VERSION + "/products_via_school/{school_id}";

	public final static String TEACHER_SCHEDULE = URLs.API_VERSION + "/teachers/{teacher_id}/schedule";

	public final static String FIELD_TEACHERS = URLs.API_VERSION + "/train_fields/{train_field_id}/teachers";
	public final static String CITY_LIST = URLs.API_VERSION + "/city_list";

	public final static String USER_INFO = URLs.API_VERSION + "/users";
	public final static String GREAT_TEACHER = URLs.API_VERSION + "/teachers/great";
	public final static String EXAM_INFO = URLs.API_VERSION + "/exam_info";
	public final static String ORDERS_CAN_BOOK = URLs.API_VERSION + "/orders/can_book";
	public final static String ORDERS_NO_PAY = URLs.API_VERSION + "/orders/no_pay";
	public final static String ORDERS_DONE_NO_COMMENT = URLs.API_VERSION + "/orders/done_no_comment";
	/**
	 * cancel_order builds ORDERS + "/{order_no}", which equals this string. Both fill {order_no}
	 * from an int argument.
	 */
	public final static String ORDERS_BY_ID = URLs.API_VERSION + "/orders/{order_no}";
	public final static String ORDERS = URLs.API_VERSION + "/orders";
	public final static String ORDERS_SIGN_UP = URLs.API_VERSION + "/orders/vip";
	public final static String ORDERS_THEME = URLs.API_VERSION + "/orders/theme";
	public final static String ORDERS_PAY = URLs.API_VERSION + "/orders/{order_id}/pay";
	public final static String FEEDBACKS = URLs.API_VERSION + "/feedbacks";
    public final static String COUPONS = URLs.API_VERSION + "/coupons";
    public final static String QUESTIONS = URLs.API_VERSION + "/questions";
    public final static String QUESTIONS_STUDENT = URLs.API_VERSION + "/questions/student";
    public final static String BOOK_INFO = URLs.API_VERSION + "/orders/book_info";
    public final static String MESSAGES = URLs.API_VERSION + "/users/messages";
    public final static String NO_READ_MESSAGES = URLs.API_VERSION + "/users/messages_no_reads";
    public final static String READ_MESSAGES = URLs.API_VERSION + "/users/read_messages";
    public final static String SINGLE_MESSAGE_READ = URLs.API_VERSION + "/users/simple_messages";
    /**
     * Same path as MESSAGES; only the verb separates listing, a GET, from deleting all, a DELETE.
     */
    public final static String DELETE_ALL_MESSAGE = URLs.API_VERSION + "/users/messages";
    public final static String DELETE_SINGLE_MESSAGE = URLs.API_VERSION + "/users/messages/{message_id}";

    public final static String GUEST_TRAIN_FIELD = URLs.API_VERSION + "/guest_train_field";

	public final static String SIGNUP_PAY = URLs.API_VERSION + "/signups/pay";


    /**
     * RELEASE_URL holds the same host as API_URL over HTTPS, while DEBUG_URL points at plain HTTP
     * on an explicit port.
     */
    public final static String RELEASE_URL = "https://www.drivingapp.example";
	public final static String DEBUG_URL = "http://www.drivingapp.example:8989";

}
