package unnamed;

import android.content.Context;

import com.velnorel.qzl.bean.UpAppBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server whether a newer app version exists. Unlike a plain request, every state the
 * server answers goes to success (1 = up to date, 0 = a new version); only a network or parse
 * failure goes to error.
 */
public class UpdateApiClient {

    public final Context context;

    public UpdateApiClient(Context context) {
        this.context = context;
    }

    public static UpdateApiClient getInstance(Context context) {
        return new UpdateApiClient(context);
    }

    public void checkUpdate(final HttpCallback<UpAppBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("route", "userCenter/account/isNewEdition");
        params.put("edition_id", VersionUtil.getVersionName(context));
        params.put("type", "1");
        ApiClient3.getInstance(context).request(params, new HttpCallback<UpAppBean>() {
            @Override
            public void success(UpAppBean data) {
                callback.success(data);
            }

            @Override
            public void error(int code, String msg) {
                if (code == -1) {
                    callback.error(code, msg);
                    return;
                }
                UpAppBean data = new UpAppBean();
                data.state = code;
                data.msg = msg;
                callback.success(data);
            }
        });
    }
}
