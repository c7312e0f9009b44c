package unnamed;

import android.content.Context;

import com.velnorel.qzl.bean.TimeBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the server clock, so evidence start and stop times come from the server, not the device.
 */
public class TimeApiClient {

    public final Context context;

    public TimeApiClient(Context context) {
        this.context = context;
    }

    public static TimeApiClient getInstance(Context context) {
        return new TimeApiClient(context);
    }

    public void getServerTime(HttpCallback<TimeBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("route", "evidencePreservation/evidence/getServerTime");
        ApiClient3.getInstance(context).request(params, callback);
    }
}
