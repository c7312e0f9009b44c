package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts text fields and files as multipart/form-data to BASE_URL + "user/index.php"; the files map
 * gives each part name its local file path. The reply is handled as ApiClient3 handles it.
 */
public class FileUploadApi {

    public final Context context;

    public FileUploadApi(Context context) {
        this.context = context;
    }

    public static FileUploadApi getInstance(Context context) {
        return new FileUploadApi(context);
    }

    public <T> void upload(Map<String, String> params, Map<String, String> files, HttpCallback<T> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<String, String> entry : files.entrySet()) {
            File file = new File(entry.getValue());
            body.addFormDataPart(entry.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        Request request = new Request.Builder().url(ApiConfig.BASE_URL + "user/index.php")
                .post(body.build()).build();
        new ApiClient3(context).send(request, callback);
    }
}
