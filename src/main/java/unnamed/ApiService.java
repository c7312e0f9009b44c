package unnamed;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * ApiClient's Retrofit interface: fetches the liveness credential (key, secret, products) from
 * the given address.
 */
public interface ApiService {

    static ApiService create() {
        return ApiClient.getInstance().api;
    }

    @GET
    Call<ResponseBody> checkUser(@Url String url);
}
