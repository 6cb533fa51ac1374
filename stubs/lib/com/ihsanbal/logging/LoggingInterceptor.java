// Stand-in for LoggingInterceptor (com.ihsanbal.logging): an okhttp3 interceptor that adds the builder's headers to
// every request and, when loggable, logs request and response (line, plus headers at HEADERS/BODY).
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder rb = chain.request().newBuilder();
        for (Map.Entry<String, String> h : builder.headers.entrySet()) rb.addHeader(h.getKey(), h.getValue());
        Request request = rb.build();
        boolean log = builder.loggable && builder.level != Level.NONE;
        if (log) {
            // Bodies are never logged, even at BODY, while the library prints request and response
            // bodies at that level.
            Log.println(builder.type, builder.requestTag, request.method() + " " + request.url()
                    + (builder.level == Level.BASIC ? "" : "\n" + request.headers()));
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (log) {
            Log.println(builder.type, builder.responseTag, response.code() + " " + request.url() + " ("
                    + (System.nanoTime() - start) / 1000000 + "ms)" + (builder.level == Level.BASIC ? "" : "\n" + response.headers()));
        }
        return response;
    }

    public static class Builder {
        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean loggable = true;
        private Level level = Level.BASIC;
        private int type = Log.DEBUG;
        private String requestTag = "LoggingI", responseTag = "LoggingI";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** Log priority, as android.util.Log's (4 = INFO). */
        public Builder log(int type) {
            this.type = type;
            return this;
        }

        public Builder request(String tag) {
            requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            responseTag = tag;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
