package jaldalix.common.host;

import android.content.Context;
import android.content.Intent;

import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException;
import com.bytedance.retrofit2.Header;
import com.bytedance.retrofit2.Request;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.main.debug.InterceptorActivity;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugModeInterceptorTest {

    private static void onChannel(String channel) {
        ServiceManager.registerService(ICoreDataService.class, new ICoreDataService() {
            public String getLaunchId() { return "launch"; }
            public Context getAppContext() { return RuntimeEnvironment.getApplication(); }
            public String getChannel() { return channel; }
        });
    }

    private static Interceptor.Chain chain(String path, Callable<SsResponse<?>> answer) {
        return new Interceptor.Chain() {
            public Request request() { return new Request(path); }
            public SsResponse<?> proceed(Request request) throws Exception { return answer.call(); }
        };
    }

    private static Intent nextPage() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the interceptor on a response with this body and answers the page it opened, or null. */
    private static Intent opened(String path, Object body) throws Exception {
        SsResponse<?> response = new SsResponse<>(200, List.of(new Header("X-Tt-Logid", "2024abc")), body);
        assertSame(response, new DebugModeInterceptor().intercept(chain(path, () -> response)));
        return nextPage();
    }

    /** Runs the interceptor on a failing call, sent once, which reaches the caller, and answers the page it opened. */
    private static Intent failed(String path, IOException failure) {
        int[] sent = {0};
        assertSame(failure, assertThrows(IOException.class,
                () -> new DebugModeInterceptor().intercept(chain(path, () -> { sent[0]++; throw failure; }))));
        assertEquals(1, sent[0]);
        return nextPage();
    }

    @Test
    public void anErrorCodeOpensThePageWithTheRequestAndAnswerAndReturnsTheResponse() throws Exception {
        onChannel("Android_Merge");
        Intent page = opened("/osdk/pay/order", Map.of("code", 500, "message", "server busy"));
        assertEquals(InterceptorActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, page.getFlags());
        assertEquals("/osdk/pay/order", page.getStringExtra("path"));
        assertEquals(200, page.getIntExtra("status_code", 0));
        assertEquals(500, page.getIntExtra("code", 0));
        assertEquals("server busy", page.getStringExtra("msg"));
        assertEquals("X-Tt-Logid: 2024abc", page.getStringExtra("logid"));
    }

    @Test
    public void normalCodesBodiesWithoutCodeAndNonJsonBodiesOpenNothing() throws Exception {
        onChannel("Android_Merge");
        assertNull(opened("/a", Map.of("code", 0)));
        assertNull(opened("/a", Map.of("code", -1)));
        assertNull(opened("/a", Map.of("data", 1)));
        assertNull(opened("/a", "<html>bad gateway</html>"));
    }

    @Test
    public void code201101IsWhitelistedOnTheLoginPathsOnlyOnTheMergedChannel() throws Exception {
        onChannel("Android_Merge");
        assertNull(opened("/osdk/account/login", Map.of("code", 201101)));
        assertNull(opened("/osdk/account/auto_login", Map.of("code", 201101)));
        assertEquals(201101, opened("/osdk/account/bind", Map.of("code", 201101)).getIntExtra("code", 0));
        onChannel("official");
        assertEquals(201101, opened("/osdk/account/login", Map.of("code", 201101)).getIntExtra("code", 0));
    }

    @Test
    public void ioFailuresOpenThePageWithTheirStatusAndReachTheCaller() {
        onChannel("Android_Merge");
        Intent page = failed("/osdk/a", new CronetIOException("bad gateway", 502));
        assertEquals("/osdk/a", page.getStringExtra("path"));
        assertEquals(502, page.getIntExtra("status_code", 0));
        assertEquals(-1, failed("/osdk/b", new IOException("reset")).getIntExtra("status_code", 0));
        // A Cronet failure without a status opens nothing.
        assertNull(failed("/osdk/c", new CronetIOException("closed", 0)));
    }
}
