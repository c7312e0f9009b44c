/*
 * Describes one HTTP call for OkHttp, put together through the nested Builder. The Builder gathers
 * the URL pieces, headers, method, body provider, callback and tag. prepare() sets the built URL,
 * the cache policy and a default callback, and the HttpRequest constructor then reads the body and
 * sets method and body on the shared Request.Builder. Every header goes both into that
 * Request.Builder and into a name-to-values map, which serves getHeader, addHeaderIfAbsent and
 * isCheckMd5.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest<T> {
    public final ResponseCallback<T> callback;
    public final boolean checkMd5;
    public final RequestBody body;
    public final Request.Builder requestBuilder;
    public final Object tag;
    /**
     * Mirror of the headers given to requestBuilder. It is a HashMap keyed by the exact name, so
     * lookups are case-sensitive, and its values are stored trimmed.
     */
    public final Map<String,List<String>> headers;
    public final String method;
    public final URL url;

    /**
     * Appends like appendHeader, so an earlier value for the name is kept, not replaced.
     */
    public static void putHeader(Map headers,String name,String value){
        appendHeader(headers, name, value);
    }

    /**
     * Creates the list on first use, so a name in the map always has a value. Adding Accept as a
     * and then b gives [a, b].
     */
    public static void appendHeader(Map<String,List<String>> headers, String name, String value) {
        List<String> list = headers.get(name);
        if (list == null) {
            list = new ArrayList<>(2);
            headers.put(name, list);
        }
        list.add(value.trim());
    }

    public HttpRequest(Builder<T> builder){
        this.requestBuilder = builder.requestBuilder;
        this.callback = builder.callback;
        this.headers = builder.headers;
        this.method = builder.method;
        this.checkMd5 = builder.checkMd5;
        Object tag = builder.tag;
        if (tag == null)
        {
            // A missing tag falls back to this object's toString(), so getTag never returns null.
            tag = this.toString();
        }
        this.tag = tag;
        // HttpUrl.Builder.build throws if the scheme or host is unset, so setScheme and setHost,
        // or setUrl, must come before construction.
        this.url = builder.urlBuilder.build().url();
        if (builder.bodyProvider != null)
        {
            // The provider is asked for the body once, here; getBody and getContentType reuse this
            // instance.
            body = builder.bodyProvider.getBody();
        }else{
            body = null;
        }

        // OkHttp rejects a null method, a body on GET or HEAD, and a missing body on methods such
        // as POST or PUT, so the method and the provider must match.
        requestBuilder.method(builder.method,body);

    }

    public void addHeaderIfAbsent(String name, String value)
    {
        // A header counts as present only if the map holds a value under exactly this name; in
        // that case nothing is added.
        List<String> list = headers.get(name);
        if(list != null && list.size() >= 1){
            return;
        }
        requestBuilder.addHeader(name,value);
        appendHeader(headers, name, value);
    }

    public Request buildRequest()
    {
        // The URL reaches requestBuilder only through Builder.prepare(); without it, OkHttp's
        // build throws for the missing URL.
        return requestBuilder.build();
    }

    public long getContentLength() throws IOException
    {
        RequestBody body = this.body;
        return body.contentLength();
    }

    public String getContentType()
    {
        MediaType mediaType = body != null ? body.contentType() : null;
        return mediaType != null ? mediaType.toString() : null;
    }

    public RequestBody getBody()
    {
        return body;
    }

    public ResponseCallback<T> getCallback()
    {
        return callback;
    }

    public String getHeader(String name)
    {
        List<String> list = headers.get(name);
        // Returns the first value of a repeated header, or null if the name was never added.
        return list != null ? list.get(0) : null;
    }

    public Map<String,List<String>> getHeaders()
    {
        return headers;
    }

    public String getMethod()
    {
        return method;
    }

    public void removeHeader(String name){
        requestBuilder.removeHeader(name);
        // Removes every value for the name, from both the OkHttp builder and the map.
        headers.remove(name);
    }

    public void setTag(String tag)
    {
        // Changes only the OkHttp request's tag; getTag keeps the tag fixed at construction.
        requestBuilder.tag(tag);
    }

    public boolean isCheckMd5()
    {
        // True only when the builder asked for checking and CommonUtil.isEmpty holds for the first
        // Content-MD5 value, which is null when that header was never added.
        return checkMd5 && CommonUtil.isEmpty(getHeader("Content-MD5"));
    }

    public Object getTag()
    {
        return tag;
    }

    public URL getUrl()
    {
        return url;
    }

    public Response2 execute() throws RequestException {
        throw null;
    }

    public static class Builder<T>{
        /**
         * Queried once, in the HttpRequest constructor; null means the request has no body.
         */
        public AppRequestBody bodyProvider;
        public ResponseCallback<T> callback;
        public boolean checkMd5;
        public Map<String,List<String>> headers = new HashMap<>(10);
        public String method;
        public Object tag;
        /**
         * When false, prepare() adds FORCE_NETWORK so the response cache is bypassed.
         */
        public boolean useCache = true;
        public HttpUrl.Builder urlBuilder =new HttpUrl.Builder();
        public Request.Builder requestBuilder = new Request.Builder();
        public Builder(){
        }

        public Builder<T> addHeader(String name, String value) {
            if (name != null && value != null) {
                requestBuilder.addHeader(name, value);
                putHeader(this.headers, name, value);
            }
            return this;
        }

        public Builder<T> addHeaders(Map<String, List<String>> headers) {
        if (headers != null) {
          for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String name = entry.getKey();
            for (String s: entry.getValue()){
                if (name != null && s!= null) {
                    requestBuilder.addHeader(name, s);
                    HttpRequest.putHeader(this.headers, name,s);
                }
            }
          }
        }
          return this;
        }

        public Builder<T> setBodyProvider(AppRequestBody bodyProvider) {
            this.bodyProvider = bodyProvider;
            return this;
        }

        public Builder<T> setCheckMd5() {
            this.checkMd5 = true;
            return this;
        }

        public Builder<T> setCallback(ResponseCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Builder<T> setHost(String host) {
            urlBuilder.host(host);
            return this;
        }

        public Builder<T> setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder<T> addPathSegment(String pathSegment) {
            if (pathSegment.startsWith("/"))
                pathSegment = pathSegment.substring(1);
            if (pathSegment.length() > 0) {
                urlBuilder.addPathSegments(pathSegment);
            }
            return this;
        }

        public Builder<T> setPort(int port) {
            urlBuilder.port(port);
            return this;
        }

        /**
         * Call this before constructing HttpRequest, which copies the default callback set here.
         * The URL is fixed from the current urlBuilder, so later URL edits would make getUrl
         * differ from the URL that is sent.
         */
        public void prepare()
        {
            requestBuilder.url(urlBuilder.build());
            if(!this.useCache){
                requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
            }
            if (callback == null) {
                callback = (ResponseCallback<T>) ResponseCallback.defaultCallback();
            }
        }

        public Builder<T> addQueryParams(Map<String,String> params){
            if(params != null){
                for(Map.Entry<String,String>  entry: params.entrySet()){
                    String key = entry.getKey();
                    // Entries with a null key are skipped; values are passed on as given, null
                    // included.
                    if (key != null) {
                        urlBuilder.addQueryParameter(key, entry.getValue());
                    }
                }
            }
            return this;
        }

        public Builder<T> setScheme(String scheme) {
            urlBuilder.scheme(scheme);
            return this;
        }

        public Builder<T> setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder<T> setUrl(URL url) {
            HttpUrl httpUrl = HttpUrl.get(url);
            // HttpUrl.get yields null for a URL it can't take as http or https.
            if(httpUrl == null){
                throw new IllegalArgumentException("url is not legal : " + url);
            }
            // Replaces the whole URL builder, which drops any earlier host, port, path or query,
            // so call this first.
            urlBuilder = httpUrl.newBuilder();
            return this;
        }

        public Builder<T> setUserAgent(String userAgent) {
            // Adds another User-Agent value rather than replacing one. userAgent must be non-null,
            // because appendHeader trims it.
            requestBuilder.addHeader("User-Agent",userAgent);
            putHeader(this.headers,"User-Agent",userAgent);
            return this;
        }
    }


}
