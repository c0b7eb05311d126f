package jaldalix.optional.applog;

import android.content.Context;

import com.bytedance.applog.event.EventBasicData;
import com.bytedance.applog.event.EventPolicy;
import com.bytedance.applog.event.IEventHandler;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler.IParamsAddHandler;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.bytedance.applog.event.EventPolicy.ACCEPT;
import static com.bytedance.applog.event.EventPolicy.DENY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLogEventHandlerTest {
    private AppLogEventHandler events;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void registerCoreData() {
        ServiceManager.registerService(ICoreDataService.class, new ICoreDataService() {
            public String getLaunchId() { return "launch-1"; }
            public Context getAppContext() { return null; }
            public String getChannel() { return ""; }
        });
        events = AppLogEventHandler.INSTANCE;
    }

    private EventPolicy send(int type, JSONObject params) {
        return events.onReceive(type, "purchase", params, new EventBasicData());
    }

    private IEventHandler handler(String name, int type, EventPolicy policy) {
        return new IEventHandler() {
            public int acceptType() { return type; }
            public EventPolicy onReceive(int eventType, String eventName, JSONObject params, EventBasicData data) {
                calls.add(name);
                return policy;
            }
        };
    }

    @Test
    public void eventsGetTheAddedParamsWithoutRemovedKeysAFreshEventIdAndTheLaunchId() throws Exception {
        events.addParamsInfo("p_absent", "static", false);
        events.addParamsInfo(Map.of("p_replace", "static"), true);
        events.addParamsInfo("p_handler", (IParamsAddHandler) () -> "handler", true);
        events.addParamsInfo("p_lambda", (Function0<Object>) () -> "lambda", false);
        events.addParamsInfo("p_replace", (Function0<Object>) () -> "lambda", true);
        events.addParamsInfo("p_removed", "static", true);
        events.addParamsInfo("p_removed", (Function0<Object>) () -> "lambda", true);
        events.removeParams("p_removed");

        JSONObject params = new JSONObject().put("p_absent", "own").put("p_lambda", "own").put("p_removed", "own");
        assertEquals(ACCEPT, send(1, params));
        assertEquals("own", params.get("p_absent"));
        assertEquals("own", params.get("p_lambda"));
        assertEquals("lambda", params.get("p_replace"));
        assertEquals("handler", params.get("p_handler"));
        assertFalse(params.has("p_removed"));
        assertEquals("launch-1", params.get("launch_id"));
        JSONObject next = new JSONObject();
        send(1, next);
        assertNotEquals(params.getString("event_id"), next.getString("event_id"));
    }

    @Test
    public void handlersGetTheirTypesByPriorityAndOneDenialDeniesTheEvent() {
        IEventHandler all = handler("all", Integer.MAX_VALUE, ACCEPT);
        IEventHandler denying = handler("denying", 1, DENY);
        IEventHandler other = handler("other", 2, ACCEPT);
        IEventHandler twin = handler("twin", 1, ACCEPT);
        try {
            assertTrue(events.registerEventHandler(all, 1));
            assertTrue(events.registerEventHandler(denying, 10));
            assertTrue(events.registerEventHandler(other, 5));
            assertTrue(events.registerEventHandler(twin, 10));
            assertFalse(events.registerEventHandler(all, 20));

            assertEquals(DENY, send(1, new JSONObject()));
            assertEquals(List.of("denying", "twin", "all"), calls);
            calls.clear();
            assertEquals(ACCEPT, send(2, new JSONObject()));
            assertEquals(List.of("other", "all"), calls);

            events.unregisterEventHandler(denying);
            assertEquals(ACCEPT, send(1, new JSONObject()));
        } finally {
            events.unregisterEventHandler(all);
            events.unregisterEventHandler(denying);
            events.unregisterEventHandler(other);
            events.unregisterEventHandler(twin);
        }
    }
}
