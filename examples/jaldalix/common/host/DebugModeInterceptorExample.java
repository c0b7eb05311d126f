/*
 * Runs DebugModeInterceptor once per canned answer and prints what it returned or threw, plus
 * which activity it started. main registers an ICoreDataService before any run, carrying the app
 * context and the channel. run wraps one answer in an Interceptor.Chain whose proceed returns or
 * throws it. It then calls intercept on a new interceptor and takes the latest started intent from
 * Robolectric to see which page the call opened. Each run builds its own interceptor.
 */
package jaldalix.common.host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException;
import com.bytedance.retrofit2.Header;
import com.bytedance.retrofit2.Request;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the ByteDance SDK core's part for DebugModeInterceptor: registers the core data (context,
 * channel: args[0], default Android_Merge), runs the interceptor in the call chain of a few answers
 * and prints the page each one opened.
 * Run: ./run jaldalix.common.host.DebugModeInterceptorExample [channel]
 */
public class DebugModeInterceptorExample {
    /**
     * Lets a lambda return a response or throw IOException, which Supplier cannot.
     */
    interface Answer {
        SsResponse<?> get() throws IOException;
    }

    public static void main(String[] args) {
        Application app = RuntimeEnvironment.getApplication();
        // args[0] picks the channel, and without it the default is used.
        String channel = args.length > 0 ? args[0] : "Android_Merge";
        // Registered before the first run, so it is in place whenever an interceptor works.
        ServiceManager.registerService(ICoreDataService.class, new ICoreDataService() {
            public String getLaunchId() { return "example-launch"; }
            public Context getAppContext() { return app; }
            public String getChannel() { return channel; }
        });
        System.out.println("channel " + channel);
        // The same two headers go with every canned response.
        List<Header> headers = List.of(new Header("Content-Type", "application/json"), new Header("X-Tt-Logid", "20240101abc"));
        // Four answers reach the interceptor as responses: three with a status of 200 and
        // different body codes, and one with a non-200 status and an HTML body.
        run("/osdk/account/info", () -> new SsResponse<>(200, headers, Map.of("code", 0, "data", Map.of())));
        run("/osdk/account/login", () -> new SsResponse<>(200, headers, Map.of("code", 201101, "message", "need verify")));
        run("/osdk/pay/order", () -> new SsResponse<>(200, headers, Map.of("code", 500, "message", "server busy")));
        run("/osdk/notice", () -> new SsResponse<>(502, headers, "<html>Bad Gateway</html>"));
        // The last two fail instead: a CronetIOException carrying a status, and a plain
        // IOException.
        run("/osdk/config", () -> { throw new CronetIOException("net::ERR_HTTP_RESPONSE", 503); });
        run("/osdk/heartbeat", () -> { throw new IOException("connection reset"); });
    }

    private static void run(String path, Answer answer) {
        Interceptor.Chain chain = new Interceptor.Chain() {
            // request builds a fresh Request from the path on each call, and proceed ignores its
            // argument and gives back the canned answer.
            public Request request() { return new Request(path); }
            public SsResponse<?> proceed(Request request) throws IOException { return answer.get(); }
        };
        String outcome;
        try {
            // Any exception becomes the outcome line, so one failing path does not stop the rest.
            SsResponse<?> response = new DebugModeInterceptor().intercept(chain);
            outcome = "returned " + response.code() + " " + response.body();
        } catch (Exception e) {
            outcome = "failed " + e;
        }
        // Read after intercept returns or throws, and taking it removes it from the record. Null
        // means the call started nothing.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println(path + ": " + outcome);
        if (page == null) {
            System.out.println("  opened nothing");
        } else {
            // A TreeMap sorts the extras by key, so the printed order does not vary.
            Map<String, Object> extras = new TreeMap<>();
            for (String key : page.getExtras().keySet()) {
                extras.put(key, page.getExtras().get(key));
            }
            System.out.println("  opened " + page.getComponent().getShortClassName() + " " + extras);
        }
    }
}
