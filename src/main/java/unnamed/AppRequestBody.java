package unnamed;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class AppRequestBody {
  public abstract RequestBody getBody();

  public static final class RequestBodyWrapper extends AppRequestBody {
    public final RequestBody body;

    public RequestBodyWrapper(RequestBody body) {
      this.body = body;
    }

    @Override
    public RequestBody getBody() {
      return body;
    }
  }

  /** Returns a new request body that transmits {@code content}. */
  public static AppRequestBody create(String mediaType, byte[] content) {
    return createRange(mediaType, content, 0, -1);
  }

  /**
   * Returns a new request body that transmits a range of {@code fileContent}. Small ranges are
   * sent directly, larger ones through a range-aware body.
   */
  public static AppRequestBody createRange(
      String contentType, byte[] fileContent, long start, long len) {
    long maxLength = fileContent.length - start;

    long length = len >= 0 ? Math.min(len, maxLength) : maxLength;
    final RequestBody body;
    if (length < 200 * 1024) {
      body = RequestBody.create(parseMediaType(contentType), fileContent, (int) start, (int) length);
      return new RequestBodyWrapper(body);
    } else {
      body = FileRequestBodies.fromBytes(fileContent, contentType, start, len);

      return new RequestBodyWrapper(body);
    }
  }

  /** Returns a new request body that transmits the content of {@code file}. */
  public static AppRequestBody createFromFile(String contentType, File file) {
    return createFromFileRange(contentType, file, 0, -1);
  }

  /** Returns a new request body that transmits the content of {@code file}. */
  public static AppRequestBody createFromFileRange(
      String contentType, File file, long start, long len) {

    String contentTypeOfFile = contentType;

    if (TextUtils.isEmpty(contentType)) {
      String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
      contentTypeOfFile =
          MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }

    RequestBody requestBody =
        FileRequestBodies.fromFile(file, contentTypeOfFile, start, len);

    return new RequestBodyWrapper(requestBody);
  }

  /** Wraps an existing request body. */
  public static AppRequestBody wrap(ProgressRequestBody requestBody) {

    return new RequestBodyWrapper(requestBody);
  }

  public static MediaType parseMediaType(String contentType) {
    MediaType mediaType = null;
    if (contentType != null) {
      mediaType = MediaType.parse(contentType);
    }

    return mediaType;
  }

  /** Returns a new request body that transmits the content of {@code stream}. */
  public static AppRequestBody createFromStream(
      String contentType, File file, InputStream stream) {

    return createFromStreamRange(contentType, file, stream, 0, -1);
  }

  /** Returns a new request body that transmits the content of {@code stream}. */
  public static AppRequestBody createFromStreamRange(
      String contentType, File tmpFile, InputStream stream, long start, long len) {

    RequestBody requestBody =
        FileRequestBodies.fromStream(stream, tmpFile, contentType, start, len);

    return new RequestBodyWrapper(requestBody);
  }

  /** Returns a new request body that transmits the content of {@code fileUrl}. */
  public static AppRequestBody createFromUrl(String contentType, URL fileUrl) {
    return createFromUrlRange(contentType, fileUrl, 0, -1);
  }

  /** Returns a new request body that transmits the content of {@code fileUrl}. */
  public static AppRequestBody createFromUrlRange(
      String contentType, URL fileUrl, long start, long len) {

    String contentTypeOfFile = contentType;

    if (TextUtils.isEmpty(contentType)) {
      String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl.toString());
      contentTypeOfFile =
          MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }

    RequestBody requestBody =
        FileRequestBodies.fromUrl(fileUrl, contentTypeOfFile, start, len);

    return new RequestBodyWrapper(requestBody);
  }
}
