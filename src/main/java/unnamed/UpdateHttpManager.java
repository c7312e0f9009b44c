/*
 * Sends the update dialog's requests through the shared ApiClient3.client. asyncGet and asyncPost
 * both go through enqueue, which passes a 2xx body as text to onResponse and any other status as
 * "HTTP code" to onError. download writes the body to path/fileName, reporting progress after each
 * chunk and the file at the end.
 */
package unnamed;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The update dialog's network side over OkHttp: the version check as GET or form POST, and the
 * download of the package with its progress. Callbacks come on OkHttp's threads.
 */
public class UpdateHttpManager implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, final HttpManager.Callback callBack) {
        // Each entry becomes a query parameter that HttpUrl encodes.
        HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(query.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.Callback callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), callBack);
    }

    public void enqueue(Request request, final HttpManager.Callback callBack) {
        ApiClient3.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes only the exception message on.
                callBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body here releases the connection in both branches.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        callBack.onResponse(body.string());
                    } else {
                        callBack.onError("HTTP " + response.code());
                    }
                }
            }
        });
    }

    @Override
    public void download(String url, final String path, final String fileName, final HttpManager.FileCallback callback) {
        ApiClient3.client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // The failed response is closed by hand, since no try block owns it on this
                    // path.
                    response.close();
                    callback.onError("HTTP " + response.code());
                    return;
                }
                File dir = new File(path);
                // Makes the folder first, so FileOutputStream can create the file.
                dir.mkdirs();
                File file = new File(dir, fileName);
                try (ResponseBody body = response.body();
                     InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is the fraction of contentLength: 250 of 1000 bytes gives 0.25.
                        // An unknown length (-1) reports 0 each time.
                        callback.onProgress(total > 0 ? (float) done / total : 0f, total);
                    }
                } catch (IOException e) {
                    callback.onError(e.getMessage());
                    // Returning here keeps onResponse from running after an error; the partly
                    // written file is left where it is.
                    return;
                }
                callback.onResponse(file);
            }
        });
    }
}
