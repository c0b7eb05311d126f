// Stand-in for ByteDance's network library (retrofit2 fork): a response with its HTTP status,
// headers and converted body, as the network stack hands it to its interceptors.
package com.bytedance.retrofit2;

import java.util.List;

public class SsResponse<T> {
    private final int code;
    private final List<Header> headers;
    private final T body;

    public SsResponse(int code, List<Header> headers, T body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public List<Header> headers() {
        return headers;
    }

    public T body() {
        return body;
    }
}
