/*
 * Provides one shared Retrofit-backed ApiService. SingletonHolder creates the instance when
 * getInstance first loads it, and the constructor builds the OkHttp client and the Retrofit proxy
 * against ApiConfig.BASE_URL.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {

    public ApiService api;

    public static class SingletonHolder {
        public static final ApiClient INSTANCE = new ApiClient();
        public static ApiClient getInstance(){
            return INSTANCE;
        }
    }

    public static ApiClient getInstance(){
        return SingletonHolder.getInstance();
    }

    public ApiClient() {
        // Only the connect timeout is set, to 20 seconds; read and write timeouts keep OkHttp's
        // defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS) //设置超时
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(ApiConfig.BASE_URL)
                .build();
        api = retrofit.create(ApiService.class);
    }

}
