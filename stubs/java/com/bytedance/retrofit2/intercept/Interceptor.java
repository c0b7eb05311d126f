// Stand-in for ByteDance's network library (retrofit2 fork): an interceptor of the call chain.
// The chain gives the request and sends it on (proceed), answering the response or failing with an
// I/O error.
package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.Request;
import com.bytedance.retrofit2.SsResponse;

public interface Interceptor {
    SsResponse<?> intercept(Chain chain) throws Exception;

    interface Chain {
        Request request();

        SsResponse<?> proceed(Request request) throws Exception;
    }
}
