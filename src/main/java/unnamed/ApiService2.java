/*
 * Declares the app's HTTP calls as a Retrofit interface, and each method returns an RxJava
 * Observable that runs its request when subscribed. Every method except loginByApi targets the
 * same user/index.php path, so the entries the caller puts in the map are all that tell those
 * requests apart. Most calls send the map as a form-encoded POST body. getTaskStatus and
 * queryResult send it as a GET query string, and uploadIdCard sends multipart parts. Each
 * Observable emits the reply parsed into the bean named as its type argument.
 */
package unnamed;

import com.velnorel.qzl.bean.BuyStorageBean;
import com.velnorel.qzl.bean.CreateUserTaskBean;
import com.velnorel.qzl.bean.EvidenceDetailBean;
import com.velnorel.qzl.bean.EvidenceListBean;
import com.velnorel.qzl.bean.FlowBean;
import com.velnorel.qzl.bean.GetCode;
import com.velnorel.qzl.bean.IDCardBean;
import com.velnorel.qzl.bean.IsAuthenticationBean;
import com.velnorel.qzl.bean.LoginBean;
import com.velnorel.qzl.bean.MsgBean;
import com.velnorel.qzl.bean.OrderListBean;
import com.velnorel.qzl.bean.PersonAttestBean;
import com.velnorel.qzl.bean.StatisticsBean;
import com.velnorel.qzl.bean.TaskStatusBean;
import com.velnorel.qzl.bean.TimeBean;
import com.velnorel.qzl.bean.UpAppBean;
import com.velnorel.qzl.bean.UserInfoBean;
import com.velnorel.qzl.bean.WxPayBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * Retrofit turns each map value into text with toString and rejects a null key or value when it
 * builds the request, so callers must leave absent parameters out of the map.
 */
public interface ApiService2 {
    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<GetCode> getVerifyCode(@FieldMap Map<String, Object> map);

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<LoginBean> login(@FieldMap Map<String, Object> map);

    /**
     * 上传身份证
     */
    @POST("user/index.php")
    @Multipart
    @Headers("tag:upload")
    Observable<IDCardBean> uploadIdCard(@PartMap Map<String, RequestBody> requestBody);

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<UserInfoBean> getUserInfo(@FieldMap Map<String, Object> map);

    /**
     * 获取统计数据
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<StatisticsBean> getStatistics(@FieldMap Map<String, Object> map);

    /**
     * 获取任务状态
     */
    @GET("user/index.php")
    Observable<TaskStatusBean> getTaskStatus(@QueryMap Map<String, Object> map);

    /**
     * Shares its annotations and response type with fetchResult, so only the map contents the
     * caller builds make the two requests differ.
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<ApiResponse2> fetchData(@FieldMap Map<String, Object> map);

    /**
     * 判断用户是否认证
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<IsAuthenticationBean> checkAuthentication(@FieldMap Map<String, Object> map);

    /**
     * 获取时间
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<TimeBean> getTime(@FieldMap Map<String, Object> map);

    /**
     * 微信支付
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<WxPayBean> getWxPay(@FieldMap Map<String, Object> map);

    /**
     * 检查更新
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<UpAppBean> checkUpdate(@FieldMap Map<String, Object> map);

    /**
     * 获取消息列表
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<MsgBean> getMessage(@FieldMap Map<String, Object> map);

    /**
     * 创建用户任务
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<CreateUserTaskBean> createUserTask(@FieldMap Map<String, Object> map);

    /**
     * 获取证据列表
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<EvidenceListBean> getEvidenceList(@FieldMap Map<String, Object> map);

    /**
     * 获取证据详情
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<EvidenceDetailBean> getEvidenceDetail(@FieldMap Map<String, Object> map);

    /**
     * 获取流水
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<FlowBean> getFlow(@FieldMap Map<String, Object> map);

    /**
     * 购买存储空间
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<BuyStorageBean> buyStorage(@FieldMap Map<String, Object> map);

    /**
     * Sends the same kind of form POST as fetchData and expects the same ApiResponse2 shape in
     * reply.
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<ApiResponse2> fetchResult(@FieldMap Map<String, Object> map);


    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("api/index.php")
    Observable<LoginBean> loginByApi(@FieldMap Map<String, Object> map);

    /**
     * 个人认证
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<PersonAttestBean> getPersonAttest(@FieldMap Map<String, Object> map);

    /**
     * Sends the same response type as fetchData and fetchResult, but as a GET with the map in the
     * query string.
     */
    @GET("user/index.php")
    Observable<ApiResponse2> queryResult(@QueryMap Map<String, Object> map);
    /**
     * 获取订单列表
     */
    @FormUrlEncoded
    @POST("user/index.php")
    Observable<OrderListBean>  getOrderList(@FieldMap Map<String, Object> map);

}
