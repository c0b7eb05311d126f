// Stand-in for ByteDance's network library (retrofit2 fork): the request an interceptor sees.
package com.bytedance.retrofit2;

public class Request {
    private final String path;

    public Request(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
