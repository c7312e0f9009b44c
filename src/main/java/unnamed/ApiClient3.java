package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's form-post client. Posts the fields of a map to BASE_URL + "user/index.php" (the
 * "route" field names the call) and parses the reply into the bean type that the callback names
 * as its type argument. State 0 goes to success, any other state to error(state, msg), a network
 * or parse failure to error(-1, message). Callbacks run on the main thread; when the context is an
 * RxAppCompatActivity they stop once it is destroyed.
 */
public class ApiClient3 {

    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .build();
    public static final Gson gson = new Gson();

    public final Context context;

    public ApiClient3(Context context) {
        this.context = context;
    }

    public static ApiClient3 getInstance(Context context) {
        return new ApiClient3(context);
    }

    public static ApiClient3 create(Context context) {
        return new ApiClient3(context);
    }

    public static ApiClient3 with(Context context) {
        return new ApiClient3(context);
    }

    public <T> void request(Map<String, ?> params, HttpCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        send(new Request.Builder().url(ApiConfig.BASE_URL + "user/index.php").post(form.build()).build(), callback);
    }

    public <T> void post(Map<String, ?> params, HttpCallback<T> callback) {
        request(params, callback);
    }

    /**
     * The reply's alPay field carries the order string for the Alipay client.
     */
    public <T> void requestAliPay(Map<String, ?> params, HttpCallback<T> callback) {
        request(params, callback);
    }

    /**
     * Runs the request off the main thread and hands its reply to the callback on the main thread.
     */
    public <T> void send(final Request request, final HttpCallback<T> callback) {
        Observable<Runnable> reply = Observable.fromCallable(() -> reply(request, callback))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (context instanceof RxAppCompatActivity) {
            reply = reply.compose(((RxAppCompatActivity) context).<Runnable>bindUntilEvent(ActivityEvent.DESTROY));
        }
        reply.subscribe(Runnable::run);
    }

    public static <T> Runnable reply(Request request, final HttpCallback<T> callback) {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return () -> callback.error(-1, "HTTP " + response.code());
            }
            String body = response.body().string();
            final ApiResponse2 envelope = gson.fromJson(body, ApiResponse2.class);
            if (envelope == null) {
                return () -> callback.error(-1, "empty reply");
            }
            if (envelope.state != 0) {
                return () -> callback.error(envelope.state, envelope.msg);
            }
            final T bean = gson.fromJson(body, beanType(callback));
            return () -> callback.success(bean);
        } catch (Exception e) {
            final String message = e.getMessage() != null ? e.getMessage() : e.toString();
            return () -> callback.error(-1, message);
        }
    }

    /**
     * The T of the callback's class as it implements HttpCallback&lt;T&gt;; ApiResponse2 when the
     * class does not name it.
     */
    public static Type beanType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == HttpCallback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : ApiResponse2.class;
                }
            }
        }
        return ApiResponse2.class;
    }
}
