package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Request bodies that send the part of some bytes, a file, a stream or a URL's content that starts
 * at start and is len long (len < 0: to the end).
 */
public class FileRequestBodies {

    /** Opens the content from its start. */
    interface Opener {
        InputStream open() throws IOException;
    }

    public static RequestBody fromBytes(byte[] bytes, String contentType, long start, long len) {
        return range(contentType, () -> new ByteArrayInputStream(bytes), bytes.length, start, len);
    }

    public static RequestBody fromFile(File file, String contentType, long start, long len) {
        return range(contentType, () -> new FileInputStream(file), file.length(), start, len);
    }

    /** The stream is copied into tmpFile when the body is first sent, so it can be sent again. */
    public static RequestBody fromStream(InputStream stream, File tmpFile, String contentType, long start, long len) {
        final boolean[] copied = {false};
        return range(contentType, () -> {
            if (!copied[0]) {
                try (BufferedSink sink = Okio.buffer(Okio.sink(tmpFile))) {
                    sink.writeAll(Okio.source(stream));
                }
                copied[0] = true;
            }
            return new FileInputStream(tmpFile);
        }, -1, start, len);
    }

    public static RequestBody fromUrl(URL url, String contentType, long start, long len) {
        return range(contentType, url::openStream, -1, start, len);
    }

    /** total is the content's length, or -1 when it is not known in advance. */
    static RequestBody range(String contentType, Opener opener, long total, long start, long len) {
        MediaType type = AppRequestBody.parseMediaType(contentType);
        long length = total < 0 ? len : len < 0 ? total - start : Math.min(len, total - start);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (BufferedSource source = Okio.buffer(Okio.source(opener.open()))) {
                    source.skip(start);
                    if (length < 0) {
                        sink.writeAll(source);
                    } else {
                        sink.write(source, length);
                    }
                }
            }
        };
    }
}
