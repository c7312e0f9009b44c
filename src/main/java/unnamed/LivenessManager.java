/*
 * Fetches API credentials and product values from a server into LivenessConfig's static fields,
 * then launches the motion liveness activity with those values as extras. init must run first
 * because it builds the ApiService used by fetchProducts and the preferences read by
 * startLiveness. startLiveness reads whatever LivenessConfig holds when it is called, so calling
 * it before the fetch completes sends earlier or unset values. Every failure goes to
 * LivenessCallback.onError with a message string.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sensetime.liveness.motion.MotionLivenessActivity;

import java.util.List;

import library.cdpdata.com.cdplibrary.bean.CheckUserModel;
import library.cdpdata.com.cdplibrary.bean.InterfaceProduct;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LivenessManager {

    public static final LivenessManager instance = new LivenessManager();

    /**
     * Evaluated once, when the class loads.
     */
    public static final String sdkDir =
            Environment.getExternalStorageDirectory().getPath() + "/" + "sensetime" + "/";

    static {
        String livenessDir = sdkDir + "interactive_liveness" + "/";
    }

    public ApiService api;
    public SharedPreferences preferences;

    public static LivenessManager getInstance() {
        return instance;
    }

    /**
     * PrefsUtil is given the preferences before the fetch starts, so later PrefsUtil reads such as
     * "notice" in startLiveness use this store.
     */
    public void init(Context context, String url, final LivenessCallback callback) {
        ConfigInitializer.init();
        api = ApiService.create();
        ApiClient.getInstance();
        //初始化SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PrefsUtil.init(preferences);
        // 获取可用的产品
        fetchProducts(url, callback);
    }

    public void fetchProducts(String url, final LivenessCallback callback) {
        // The request runs asynchronously and this method returns at once. The results arrive
        // later in onResponse or onFailure.
        api.checkUser(url).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null for a non-success HTTP response, so the NullPointerException
                    // here lands in the catch and reports the generic server-error message instead
                    // of the product message.
                    String body = new String(response.body().bytes());
                    ApiResponse<CheckUserModel> apiResponse = GsonHelper.getInstance().fromJson(body, CheckUserModel.class);
                    if (apiResponse == null || apiResponse.data == null) {
                        callback.onError("未获取产品信息，请联系服务人员！");
                        return;
                    } else {
                        // The credentials are stored before the emptiness check below, so a
                        // rejected response still overwrites the earlier key and secret, possibly
                        // with empty values.
                        LivenessConfig.secondaryExtraValue = apiResponse.data.apiSecret;
                        LivenessConfig.primaryExtraValue = apiResponse.data.apiKey;
                    }

                    // If either value is empty, the products cannot be used.
                    if (TextUtils.isEmpty(apiResponse.data.apiKey) || TextUtils.isEmpty(apiResponse.data.apiSecret)) {
                        callback.onError("未获取产品信息，请联系服务人员！");
                        return;
                    }
                    if (apiResponse.data.interfaceProductOne == null && apiResponse.data.interfaceProductTwo == null) {
                        callback.onError("未获取产品信息，请联系服务人员！");
                        return;
                    }

                    // onSuccess fires before the product values below are copied, so a callback
                    // that reads the LivenessConfig product fields at once sees the old values. If
                    // onSuccess throws, the catch also calls onError.
                    callback.onSuccess(body);

                    if (apiResponse.data.interfaceProductOne != null) {
                        List<InterfaceProduct> productList = apiResponse.data.interfaceProductOne;
                        // Each matching id overwrites its field, so when a list holds two entries
                        // with id 1882, the later entry's productValue wins. Unmatched ids are
                        // ignored.
                        for (InterfaceProduct interfaceProduct : productList) {
                            if (interfaceProduct.productId == 1985) {
                                LivenessConfig.product1985 = interfaceProduct.productValue;
                            }
                            if (interfaceProduct.productId == 1882) {
                                LivenessConfig.product1882 = interfaceProduct.productValue;
                            }
                            if (interfaceProduct.productId == 2061) {
                                LivenessConfig.product2061 = interfaceProduct.productValue;
                            }
                        }
                    }
                    if (apiResponse.data.interfaceProductTwo != null) {
                        List<InterfaceProduct> productList = apiResponse.data.interfaceProductTwo;
                        // The second list is checked for 1882 and 2061 only, so an entry with id
                        // 1985 here is ignored.
                        for (InterfaceProduct interfaceProduct : productList) {
                            if (interfaceProduct.productId == 1882) {
                                LivenessConfig.extraProduct1882 = interfaceProduct.productValue;
                            }
                            if (interfaceProduct.productId == 2061) {
                                LivenessConfig.extraProduct2061 = interfaceProduct.productValue;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // getMessage() can be null, so onError may receive null.
                callback.onError(t.getMessage());
            }

        });

    }

    public void startLiveness(Activity activity, Context context) {

        // Defaults to true when no "notice" value has been stored. The cast needs the stored value
        // to be a Boolean.
        boolean voice = (boolean) PrefsUtil.get("notice", true);

        // 创建跳转Intent
        Intent intent = new Intent(activity, MotionLivenessActivity.class);
        intent.putExtra(LivenessConfig.primaryExtraKey, LivenessConfig.primaryExtraValue);
        intent.putExtra(LivenessConfig.secondaryExtraKey, LivenessConfig.secondaryExtraValue);
        intent.putExtra(
                "extra_difficulty",
                LivenessSettings.INSTANCE.getDifficulty(context, preferences)
        );
        intent.putExtra("extra_voice", voice);
        intent.putExtra(
                "extra_sequences",
                LivenessSettings.INSTANCE.getSequences(context, preferences)
        );

        // The result comes back to the given activity's onActivityResult with request code 0.
        activity.startActivityForResult(intent, 0);

    }

}
