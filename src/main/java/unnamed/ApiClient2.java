/*
 * Builds the Retrofit service lazily and caches it along with the base URL it was built for.
 * Callers get the cached instance until ApiConfig.BASE_URL changes, and then a new one is built.
 * The static fields are shared by all callers, and the method is synchronized so that concurrent
 * first calls build only one service.
 */
package unnamed;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out ApiService2 on ApiConfig.BASE_URL; its Observables run their request on the io
 * scheduler. BasePresenter.bindLifecycle brings the results back to the main thread.
 */
public class ApiClient2 {

    public static String baseUrl;
    public static ApiService2 service;

    public static synchronized ApiService2 getInstance() {
        // Comparing against the cached URL means a base URL changed at runtime takes effect on the
        // next call, without a restart.
        if (service == null || !ApiConfig.BASE_URL.equals(baseUrl)) {
            baseUrl = ApiConfig.BASE_URL;
            // Only the connect timeout is raised to 20 seconds; OkHttp's default read and write
            // timeouts still apply.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .build();
            // The new service replaces the old one. Callers that kept the old instance still send
            // to the previous URL.
            service = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(ApiService2.class);
        }
        return service;
    }
}
