/*
 * Declares the Retrofit 1 interface the app uses to reach its backend. Each method binds one
 * endpoint path from URLs to an HTTP verb, and its parameter annotations decide what goes into the
 * path, the query string, a form-encoded body or a multipart body. Methods that end in a Callback
 * return void and run asynchronously, handing the parsed reply to the callback. Methods that
 * return a Result instead block the calling thread and return the parsed reply directly. Many
 * endpoints appear as overloads on the same path that differ only in which fields or query
 * parameters they send, or in which calling style they use.
 */
package cn.ixnolin.student.api;

import cn.ixnolin.student.model.BookInfo;
import cn.ixnolin.student.model.City;
import cn.ixnolin.student.model.Comment;
import cn.ixnolin.student.model.Config;
import cn.ixnolin.student.model.Coupon;
import cn.ixnolin.student.model.ExamInfo;
import cn.ixnolin.student.model.LCTheme;
import cn.ixnolin.student.model.Message;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.PayResult;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.model.Question;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.School;
import cn.ixnolin.student.model.SignUpResult;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.Token;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.model.TweetComment;
import cn.ixnolin.student.model.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ApiClientImpl {

	/**
	 * Login variant that also sends a device value: mobile, password, device, longitude and
	 * latitude all go in the form body to the login path. The user comes back as the payload of
	 * Result through the callback. Coordinates are passed as strings, so the caller controls their
	 * exact text.
	 */
	@FormUrlEncoded
	@POST(URLs.LOGIN)
	void login(@Field("mobile") String mobile,
			   @Field("password") String password,
			   @Field("device") String device,
			   @Field("longitude") String longitude,
			   @Field("latitude") String latitude,
               Callback<Result<User>> cb);

	/**
	 * Same login path without the device field. Java picks between the two overloads by argument
	 * count, five here against six above, so leaving out the device argument drops that field from
	 * the body entirely rather than sending it empty.
	 */
	@FormUrlEncoded
	@POST(URLs.LOGIN)
	void login(@Field("mobile") String mobile,
			   @Field("password") String password,
			   @Field("longitude") String longitude,
			   @Field("latitude") String latitude,
			   Callback<Result<User>> cb);

	/**
	 * Registration posts the nickname parameter under the form key "name". school_id is a
	 * primitive int, so it is always present in the body, even as 0. Unlike most replies here, the
	 * callback receives a SignUpResult directly rather than one wrapped in Result.
	 */
	@FormUrlEncoded
	@POST(URLs.SIGN_UP)
	void signUp(@Field("name") String nickname,
				@Field("mobile") String mobile,
				@Field("password") String password,
				@Field("school_id") int schoolid,
				@Field("validate_code") String validate_code,
				Callback<SignUpResult> cb);

	/**
	 * Synchronous call with no parameters: it blocks until the school list arrives and returns it.
	 * In Retrofit 1, a network or HTTP failure surfaces as a thrown RetrofitError rather than a
	 * null return, so callers that must survive a failure need to catch it.
	 */
	@GET(URLs.SELECTT_SCHOOL)
	Result<ArrayList<School>>  schools();

	/**
	 * Asynchronous product listing filtered only by the city query parameter. The blocking
	 * overload further down hits the same path but also adds school_id.
	 */
	@GET(URLs.PRODUCT_LIST)
	void products(@Query("city") String city,Callback<Result<ArrayList<Product>>> cb);


    /**
     * Issues a PUT to the same users/{id} path as the update overloads, with userId filling {id}.
     * For example, userId 42 targets /api/v1/users/42, with name, mobile, validate_code and
     * product_id in the form body. The updated user returns through the callback.
     */
    @FormUrlEncoded
    @PUT(URLs.UPDATE)
    void product_signUp_1(@Path("id") int userId,
						  @Field("name") String name,
						  @Field("mobile") String mobile,
                          @Field("validate_code") String validate_code,
						  @Field("product_id") int product_id,
                          Callback<Result<User>> cb);

    /**
     * Blocking overload of products on the same path. It always adds both city and school_id to
     * the query string; for example, schoolid 3 ends the query with school_id=3. It returns the
     * list directly instead of through a callback.
     */
    @GET(URLs.PRODUCT_LIST)
    Result<ArrayList<Product>> products(@Query("city") String city,@Query("school_id") int schoolid);

    /**
     * Password reset posts mobile, validate_code and the new password together in one form
     * request. The callback is declared with the raw Result type, which carries no payload type
     * parameter.
     */
    @FormUrlEncoded
    @POST(URLs.FORGET_PASSWORD)
    void  forget_password(@Field("mobile") String mobile,
                          @Field("validate_code") String validate_code,
                          @Field("password") String password,
                          Callback<Result> cb);

    /**
     * Logout is a plain GET that sends nothing of its own, so the request carries only what the
     * adapter adds to every call.
     */
    @GET(URLs.LOGOUT)
    void logout(Callback<Result> callback);

    /**
     * Posts only the mobile number as a form field. signUp, forget_password and product_signUp_1
     * are the calls here that send a validate_code alongside a mobile.
     */
    @FormUrlEncoded
	@POST(URLs.VALIDATE_SMS)
	void validate_sms(@Field("mobile") String mobile,Callback<Result> callback);


	//修改基本信息
	@FormUrlEncoded
	@PUT(URLs.UPDATE)
	void update(@Path("id") int userId,
			@Field("avatar") String avatar,
			@Field("name") String name,
			@Field("nickname") String nickname,
			@Field("sex") int sex,
			@Field("address") String address,
			Callback<Result<User>> cb);

	//修改基本信息
	@FormUrlEncoded
	@PUT(URLs.UPDATE)
	void update(@Path("id") int userId,
				@Field("name") String name,
				@Field("nickname") String nickname,
				@Field("sex") int sex,
				@Field("address") String address,
				Callback<Result<User>> cb);
	//更新用户位置信息
	@FormUrlEncoded
	@PUT(URLs.UPDATE)
	void update(@Path("id") int userId,
						  @Field("longitude") String longitude,
						  @Field("latitude") String latitude,
						  Callback<Result<User>> cb);

    //修改用户密码
    @FormUrlEncoded
    @PUT(URLs.CHANGE_PASSWROD)
    void change_password(@Path("id") int userId,
                            @Field("old_password") String old_password,
                            @Field("password") String password,
                            Callback<Result> cb);

	//获取上传token
	@GET(URLs.TAKE_TOKEN)
	public void  taketoken(Callback<Token> cb);

	//动态的列表
	@GET(URLs.TWEETS)
	public Result<ArrayList<Tweet>> tweets(@Query("last_id") int last_id,@Query("school_id") int schoolid);

	//用户动态的列表
    @GET(URLs.USER_TWEET)
    public Result<ArrayList<Tweet>> user_tweet(@Path("user_id") int userID,@Query("last_id") int last_id);

	//动态详情
	@GET(URLs.TWEET_DETAIL)
	Result<Tweet> tweets_show(@Path("tweet_id") int tweetid);

	//动态like接口
	@POST(URLs.TWEET_LIKE)
	public void liketweet(@Path("tweet_id") int tweet_id,Callback<Result> callback);

	//发布动态
	@Multipart
	@POST(URLs.TWEETS)
	void tweets(@Part("content") String content,
                @Part("photo1") String path1,
				@Part("photo2") String path2,
				@Part("photo3") String path3,
				@Part("photo4") String path4,
				@Part("photo5") String path5,
				@Part("photo6") String path6,
				@Part("photo7") String path7,
				@Part("photo8") String path8,
				@Part("photo9") String path9,
				Callback<Result<Tweet>> cb);

	//取动态评论列表
    @GET(URLs.TWEETS_COMMENT)
    public Result<ArrayList<TweetComment>> tweet_comments(@Path("tweet_id") int tweetid, @Query("last_id") int lastid);
    //传评论
    @FormUrlEncoded
    @POST(URLs.TWEETS_COMMENT)
    public void publishcomment (@Field("content") String content,@Path("tweet_id") int tweetid,Callback<Result> callback);
    //回复评论
    @FormUrlEncoded
    @POST(URLs.TWEETS_COMMENT)
    public void replycomment (@Field("content") String content,
							  @Path("tweet_id") int tweetid,
                              @Field("reply_user_id") int reply_user_id,
                              Callback<Result> callback);
    //删除评论
    @DELETE(URLs.DELETE_COMMENT)
    public void deletecomment(@Path("tweet_id") int tweetid, @Path("comment_id") int commentid,Callback<Result> callback);

    //删除动态
    @DELETE(URLs.TWEET_DETAIL)
    public void deletetweet(@Path("tweet_id") int tweetid,Callback<Result> callback);

	// 搜索训练场馆
	@GET(URLs.SEARCH_FIELD)
	Result<ArrayList<TrainField>> search_field(@Query("name") String name,@Query("page") int page);

	// 搜索教练
	@GET(URLs.SEARCH_COACH)
	Result<ArrayList<Teacher>> search_coach(@Query("name") String name,@Query("page") int page);

	//返回当前app需要的所有的训练场馆
	@GET(URLs.TRAIN_FIELD)
	Result<ArrayList<TrainField>> train_field();

	//返回当前app需要的所有的训练场馆
	@GET(URLs.TRAIN_FIELD)
	Result<ArrayList<TrainField>> train_field(@Query("type") String type,@Query("longitude") double longitude,@Query("latitude") double latitude,@Query("area_id") int area_id);

	//游客的训练场馆
	@GET(URLs.GUEST_TRAIN_FIELD)
	Result<ArrayList<TrainField>> guest_train_field(@Query("type") String type,@Query("longitude") double longitude,@Query("latitude") double latitude,@Query("city") String city);

	//通过经纬度返回附近的教练
	@GET(URLs.COACH_NEARBY)
	Result<ArrayList<Teacher>> coach_nearby(@Query("latitude") String latitude,
											@Query("longitude") String longitude,
											@Query("subject") int subject,
											@Query("city") String city,
											@Query("page") int page);

	//返回历史沟通场馆
	@GET(URLs.TRAIN_FIELD_HISTORY)
	Result<ArrayList<TrainField>> history_field(@Query("page") int page);


	//返回历史沟通教练
	@GET(URLs.HISTORY_TEACHER)
	Result<ArrayList<Teacher>>  history_teacher(@Query("page") int page);


	//教练详情
	@GET(URLs.TEACHERS_SHOW)
	Result<Teacher>  teachers_show(@Path("teacher_id") int teacher_id);

	// 发布订单评论接口
	@FormUrlEncoded
	@POST(URLs.TEACHERS_SHOW + "/comments")
	void comments(@Path("teacher_id") int teacher_id,
				  @Field("order_id") int order_id,
				  @Field("content") String content,
				  @Field("rate") int rate,
				  @Field("anonymous") int anonymous,
				  Callback<Result> cb);


	//教练获取时间
	@GET(URLs.TEACHER_SCHEDULE)
	Result<ArrayList<ArrayList<Integer>>>  teacher_schedule(@Path("teacher_id") int teacher_id);

	//教练获取评论
	@GET(URLs.COACH_COMMENTS)
	Result<ArrayList<Comment>>  getTeacherComments(@Path("teacher_id") int teacher_id, @Query("page") int page);

    //教练获取当前驾校的教练
    @GET(URLs.SCHOOL_COACH)
    Result<ArrayList<Teacher>>  school_teacher(@Path("school_id") int school_id,@Query("page") int page);

    //驾校的训练场馆
	@GET(URLs.SCHOOL_FIELD)
	Result<ArrayList<TrainField>>  school_field(@Path("school_id") int school_id,@Query("page") int page);
    /**
     * 返回当前驾校的产品列表
     */
    @GET(URLs.SCHOOL_PRODUCT)
    void  school_product(@Path("school_id") int school_id,Callback<Result<ArrayList<Product>>> cb);

    /**
     * 返回当前驾校的产品列表
     */
    @GET(URLs.SCHOOL_PRODUCT)
    Result<ArrayList<Product>>  school_product(@Path("school_id") int school_id);

	//教练获取训练场馆
	@GET(URLs.FIELD_TEACHER)
	Result<ArrayList<TrainField>>  teacher_fields(@Query("teacher_id") int teacher_id);

	//返回一个训练场地下的教练
	@GET(URLs.FIELD_TEACHERS)
	Result<ArrayList<Teacher>>  field_teachers(@Path("train_field_id") int train_field_id,@Query("page") int page);

	//返回某个城市的训练场馆
	@GET(URLs.TRAIN_FIELD_DISTRICT)
	Result<ArrayList<TrainField>>  train_field_city(@Query("city_num") String city_num,@Query("school_id") int school_id,@Query("page") int page);

	//返回某个区域的训练场馆
	@GET(URLs.TRAIN_FIELD_DISTRICT)
	Result<ArrayList<TrainField>>  train_field_district(@Query("area_num") String area_num,@Query("city_num") String city_num,@Query("subject") int subject,@Query("page") int page);

	//训练场馆的附近的
	@GET(URLs.TRAIN_FIELD_NEARBY)
	Result<ArrayList<TrainField>>   train_field_nearby(@Query("latitude") String latitude,@Query("longitude") String longitude,@Query("subject") int subject,@Query("city") String city,@Query("page") int page);

	//返回平台的拥有的所有城市
	@GET(URLs.CITY_LIST)
	Result<ArrayList<City>> city_list();

	//返回某个区域下的教练
	@GET(URLs.COACH_DISTRICT)
	Result<ArrayList<Teacher>> coach_district(@Query("area_num") String area_num,@Query("city_num") String city_num,@Query("subject") int subject,@Query("page") int page);

	//获取用户信息
	@GET(URLs.USER_INFO)
	void getInfo(Callback<Result<User>> cb);

	//优秀教练
	@GET(URLs.GREAT_TEACHER)
	Result<ArrayList<Teacher>>  great_teachers(@Query("page") int page,
											   @Query("longitude") String longitude,
											   @Query("latitude") String latitude,
											   @Query("subject") int subject,
											   @Query("city") String city);

	//驾考信息
	@GET(URLs.EXAM_INFO)
	Result<ExamInfo>  exam_info();

	//判断用户是否可以预约
	@POST(URLs.ORDERS_CAN_BOOK)
	void   orders_can_book(Callback<Result> cb);


	//未支付的订单
	@GET(URLs.ORDERS_NO_PAY)
	Result<ArrayList<Order>> no_pay();

	//未支付的订单
	@GET(URLs.ORDERS_NO_PAY)
	void no_pay(Callback<Result<ArrayList<Order>>> cb);

	//已完成未评价的订单
	@GET(URLs.ORDERS_DONE_NO_COMMENT)
	void done_no_comment(Callback<Result<ArrayList<Order>>> cb);

	//报名订单
	@GET(URLs.ORDERS_SIGN_UP)
	Result<ArrayList<Order>> sign_up_order(@Query("page") int page);

	//取订单详情
	@GET(URLs.ORDERS_BY_ID)
	Result<Order> orders_detail(@Path("order_no") int order_no);

	//取订单支付信息
	@FormUrlEncoded
	@POST(URLs.ORDERS_PAY)
	void orders_pay(@Path("order_id") int order_id,
					@Field("channel") String channel,
					@Field("is_live") int is_live,
					Callback<Result<PayResult>> cb);

	//取消订单
	@FormUrlEncoded
	@PUT(URLs.ORDERS + "/{order_no}")
	void  cancel_order(@Path("order_no") int order_no,@Field("status") String status,Callback<Result> cb);

	//订单
	@GET(URLs.ORDERS)
	Result<ArrayList<Order>> orders(@Query("page") int page, @Query("tab") String tab);

	//订单
	@GET(URLs.ORDERS)
	Result<ArrayList<Order>> orders(@Query("page") int page);

	//创建订单
	@FormUrlEncoded
	@POST(URLs.ORDERS)
	void orders(
			@Field("teacher_id") int teacher_id,
			@Field("book_date") String book_date,
			@Field("book_time") String book_time,
			@Field("quantity") int quantity,
			@Field("train_field_id") int train_field_id,
			@Field("coupon_code") String coupon_code,
			@Field("device") String device,
			@Field("longitude") String longitude,
			@Field("latitude") String latitude,
			@Field("theme") String theme,
			@Field("subject") String subject,
			@Field("note") String note,
			@Field("progress") int progress,
			Callback<Result<Order>> cb);

	//主题班
	@GET(URLs.ORDERS_THEME)
	void orders_theme(Callback<Result<ArrayList<LCTheme>>> cb);

	//反馈
	@FormUrlEncoded
	@POST(URLs.FEEDBACKS)
	void feedbacks(@Field("content") String content,Callback<Result> cb);

	//练车立减券
	@GET(URLs.COUPONS)
	Result<ArrayList<Coupon>> coupons_me();

	//练车立减券
	@GET(URLs.COUPONS)
	Result<ArrayList<Coupon>> coupons_me(@Query("type") String type);

	//考试题
	@GET(URLs.QUESTIONS)
	Result<ArrayList<Question>> questions(@Query("school_id") int school_id);

	//考试题
	@GET(URLs.QUESTIONS_STUDENT)
	Result<ArrayList<Question>> questions_student();

	//取支付组件的token
	@FormUrlEncoded
	@POST(URLs.SIGNUP_PAY)
	void signup_pay(@Field("channel") String channel,
						  @Field("is_live") int is_live,
						  Callback<Result<PayResult>> cb);
	//取支付组件的token
	@FormUrlEncoded
	@POST(URLs.SIGNUP_PAY)
	void signup_pay_mmd(@Field("channel") String channel,
				  @Field("is_live") int is_live,
				  @Field("id_no") String id_no,
				  Callback<Result<PayResult>> cb);

	//取预约信息
	@FormUrlEncoded
	@POST(URLs.BOOK_INFO)
	void book_info(@Field("teacher_id") int teacher_id,@Field("quantity") int quantity, Callback<Result<BookInfo>> cb);


	//取app配置
	@GET(URLs.APP_CONFIG)
	Result<ArrayList<Config>>  app_config(@Query("user_id") int user_id,@Query("token") String token,@Query("city") String city);

	//消息
	@GET(URLs.MESSAGES)
	Result<ArrayList<Message>> messages(@Query("page") int page);

	//首页，我的未读消息条数
	@GET(URLs.NO_READ_MESSAGES)
	Result<Integer> no_reads();

	//首页，我的未读消息条数
	@GET(URLs.NO_READ_MESSAGES)
	void no_reads(Callback<Result<Integer>> cb);

	//标记所有信件为已读
	@POST(URLs.READ_MESSAGES)
	void read_all_message(Callback<Result> cb);

	//标记当个消息为已读
	@FormUrlEncoded
	@POST(URLs.SINGLE_MESSAGE_READ)
	void read_single_messages(@Field("message_id") int message_id,Callback<Result> cb);

	//删除所有的已读消息和通知
	@DELETE(URLs.DELETE_ALL_MESSAGE)
	void  delete_all_message(Callback<Result> cb);

	//删除当个的已读消息和通知
	@DELETE(URLs.DELETE_SINGLE_MESSAGE)
	void  delete_single_message(@Path("message_id") int  message_id, Callback<Result> cb);

}
