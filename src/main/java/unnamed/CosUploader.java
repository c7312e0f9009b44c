package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads a file to the server's object store: a multipart POST to ApiConfig.BASE_URL +
 * "cos/upload" with the file as part "file" and the object name as text part "key". The server
 * answers {"state":0,"msg":"ok","key":..,"url":..}.
 */
public class CosUploader {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static CosUploader create(Context context) {
        return new CosUploader();
    }

    /** Uploads localPath under the name fileName on a new thread; the listener hears on the main thread. */
    public void startUpload(String fileName, String localPath, UploadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                upload(newCall(fileName, new File(localPath), (current, total) ->
                        main.post(() -> listener.onProgress(current, total))));
                main.post(listener::onSuccess);
            } catch (IOException e) {
                main.post(() -> listener.onError(e.getMessage() == null ? "上传失败" : e.getMessage()));
            }
        }).start();
    }

    /** Progress of the bytes sent, reported about every 300 ms and at the end. */
    interface Progress {
        void update(long current, long total);
    }

    /** The upload call of file under key; progress runs on the sending thread. */
    static Call newCall(String key, File file, Progress progress) throws IOException {
        if (!file.isFile()) throw new IOException("文件不存在: " + file);
        final long length = file.length();
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return OCTET_STREAM;
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long sent = 0;
                long last = System.nanoTime();
                try (Source source = Okio.source(file)) {
                    Buffer buffer = new Buffer();
                    long n;
                    while ((n = source.read(buffer, 8192)) != -1) {
                        sink.write(buffer, n);
                        sent += n;
                        if (sent == length || System.nanoTime() - last >= 300_000_000L) {
                            last = System.nanoTime();
                            progress.update(sent, length);
                        }
                    }
                }
            }
        };
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("file", key, fileBody)
                .build();
        Request request = new Request.Builder().url(ApiConfig.BASE_URL + "cos/upload").post(body).build();
        return HttpClientConfig.getInstance().getClient().newCall(request);
    }

    /** Runs the call; returns the stored file's URL, or throws when the server refuses it. */
    static String upload(Call call) throws IOException {
        JsonObject reply = execute(call);
        return reply.has("url") ? reply.get("url").getAsString() : null;
    }

    /** Runs a call whose reply is the server's JSON envelope; throws unless state is 0. */
    static JsonObject execute(Call call) throws IOException {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            JsonObject reply;
            try {
                reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("bad reply", e);
            }
            int state = reply.has("state") ? reply.get("state").getAsInt() : -1;
            if (state != 0) {
                throw new IOException(reply.has("msg") ? reply.get("msg").getAsString() : "state " + state);
            }
            return reply;
        }
    }
}
