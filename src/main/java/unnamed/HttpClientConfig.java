package unnamed;

import android.app.Application;
import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * Global settings of the transfer layer, set once by BaseApplication: the application context (for
 * the task tables), cache mode, cache time and the retry count of the shared OkHttp client that
 * downloads (TaskUtils, FileRequest) and uploads (TaskUtil, CosUploader) use.
 */
public class HttpClientConfig {
    private static final HttpClientConfig instance = new HttpClientConfig();

    private Context context;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;
    private volatile int retryCount = 3;
    private OkHttpClient client;

    public static HttpClientConfig getInstance() {
        return instance;
    }

    public HttpClientConfig init(Application app) {
        context = app;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public HttpClientConfig setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public HttpClientConfig setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** A request that fails with an I/O error is sent again up to this many times. */
    public HttpClientConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                IOException failure = null;
                for (int i = 0; i <= retryCount && !chain.call().isCanceled(); i++) {
                    try {
                        return chain.proceed(chain.request());
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                throw failure != null ? failure : new IOException("Canceled");
            }).build();
        }
        return client;
    }
}
