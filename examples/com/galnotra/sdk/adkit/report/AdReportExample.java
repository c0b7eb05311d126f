/*
 * Drives two ad reporters through one shared call sequence under Robolectric, standing in for the
 * SDK core. It first registers a params provider and a callback with ServiceManager. It then
 * builds one AdContext, one params map and one Activity. Each reporter takes them through
 * initChannelInfo, start, three report calls and a resume. Registration comes first, so both
 * services are in the registry before any reporter starts.
 */
package com.galnotra.sdk.adkit.report;

import android.app.Activity;
import android.app.Application;

import com.galnotra.sdk.adkit.api.AdContext;
import com.galnotra.sdk.adkit.api.BaseAdStrategy;
import com.galnotra.sdk.adkit.model.AdUserInfo;
import com.galnotra.sdk.adkit.report.gdt.GdtAdReporter;
import com.galnotra.sdk.adkit.report.toutiao.ToutiaoAdReporter;
import com.galnotra.sdk.base.adapi.AdParamsProvider;
import com.galnotra.sdk.base.adapi.AdSDKCallback;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.context.SDKContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Plays the SDK core around the ad kit's GDT and Toutiao reporters (the settings file gives their
 * keys): gives them a channel filter and the SLS callback, starts them with "sdklogin" in GDT's
 * white list, then hands each an event, a purchase, a register and a resume. GDT and AppLog print
 * what they are told.
 * Run: ./run com.galnotra.sdk.adkit.report.AdReportExample
 */
public class AdReportExample {

    public static void main(String[] args) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager.getInstance().register(AdParamsProvider.class, new AdParamsProvider() {
            @Override
            public boolean isChannelFiltered(String channel) {
                // No channel is ever reported as filtered.
                return false;
            }

            @Override
            public void saveChannelInfo(String channel) {
                System.out.println("channel to save: " + channel);
            }

            @Override
            public boolean isLogDebug() {
                // Debug logging is reported as on for the whole run.
                return true;
            }
        });
        // The callback only prints its five arguments, so each line shows what a reporter handed
        // on.
        ServiceManager.getInstance().register(AdSDKCallback.class, (type, event, params, code, needReport) ->
                System.out.println("SLS report " + type + " " + event + " " + params + " code=" + code + " needReport=" + needReport));
        // One white-list entry maps the key "gdt" to a set holding "sdklogin", and the same
        // context goes to both reporters.
        AdContext adContext = new AdContext(Collections.singletonMap("gdt", Collections.singleton("sdklogin")));
        Map<String, String> params = Collections.singletonMap("event_value1", "3");
        // A real, resumed Activity from Robolectric, needed only for the resume call at the end of
        // each pass.
        Activity activity = Robolectric.setupActivity(Activity.class);
        // initChannelInfo runs before start for each reporter, and every report call comes after
        // start.
        for (BaseAdStrategy reporter : Arrays.asList(new GdtAdReporter("gdt"), new ToutiaoAdReporter("toutiao"))) {
            System.out.println("-- " + reporter.getReportType());
            reporter.initChannelInfo(app);
            reporter.start(new SDKContext(app), adContext);
            reporter.report("level_up", null, params);
            // The same params map as the plain event, with 6.0 as the revenue and CNY as the
            // currency.
            reporter.reportWithRevenue("Purchase", null, "CNY", 6.0, params);
            // User id 42, stamped with the current time in milliseconds.
            reporter.reportRegister(new AdUserInfo(42, System.currentTimeMillis()));
            reporter.onGameActivityResume(activity);
        }
    }
}
