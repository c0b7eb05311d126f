/*
 * Walks the one-key login service through init, a pre-fetch and two launches of the vendor's login
 * page under Robolectric, printing every callback. Each launch leaves a started intent in
 * Robolectric's record, and startPage builds the page from that intent, so the two calls must come
 * in that order. The first launch uses the vendor's default page. The second sets a UI delegate
 * first, then prints the button and privacy texts and presses login with the box unchecked and
 * then checked. One listener serves both launches, and close runs before the second page is torn
 * down.
 */
package com.galnotra.sdk.base.strategy.login.shanyan;

import android.app.Application;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.view.OneKeyLoginActivity;
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener;
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.plugin_login.login_shanyan.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import kotlin.Unit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the account module, the one-key login service's host: makes the service, inits it,
 * pre-fetches, opens the vendor's page and then the page styled by a UI delegate, and presses login.
 * Run: ./run com.galnotra.sdk.base.strategy.login.shanyan.OneKeyLoginExample
 */
public class OneKeyLoginExample {
    public static void main(String[] args) {
        Application app = RuntimeEnvironment.getApplication();
        ShanyanOneKeyLoginAuthService service = new ShanyanOneKeyLoginAuthService();
        // Prints each event, so the output shows which callbacks fire and in what order.
        OneKeyAuthListener listener = new OneKeyAuthListener() {
            @Override public void onLaunchAuthPage(boolean success) { System.out.println("onLaunchAuthPage " + success); }
            @Override public void onAuthSuccess(String token) { System.out.println("onAuthSuccess " + token); }
            @Override public void onAuthFailed() { System.out.println("onAuthFailed"); }
            @Override public void onAuthCanceled() { System.out.println("onAuthCanceled"); }
        };

        // init reports its outcome through the callback, and describe turns it into one word or an
        // error line.
        service.init(app, "example-app-id", r -> System.out.println("init -> " + describe(r)));
        System.out.println("isAvailable -> " + service.isAvailable() + ", vendor -> " + service.vendor());
        // The pre-fetch runs before the first launch, and its result prints the same way as
        // init's.
        service.accelerate(3, r -> System.out.println("accelerate -> " + describe(r)));

        System.out.println("-- the vendor's page");
        service.launchAuthPage(listener);
        // This must follow launchAuthPage, because the intent that the launch left is what the
        // page is built from.
        ActivityController<OneKeyLoginActivity> page = startPage(app);
        // Checks the privacy box first, so the login press that follows is made with the terms
        // agreed.
        page.get().findViewById(R.id.shanyan_view_privacy_checkbox).performClick();
        page.get().findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
        // Ends the first page's lifecycle before the second launch.
        page.pause().stop().destroy();

        System.out.println("-- the page with a UI delegate");
        // The delegate supplies the button text, one privacy item and the alert. It is set before
        // the second launch, so that page is built with it.
        OneKeyLoginUIDelegate delegate = new OneKeyLoginUIDelegate();
        delegate.setOnGetButtonText(c -> "本机号码登录");
        delegate.setOnGetPrivacyList(c -> List.of(new OneKeyLoginUIDelegate.PrivacyItem("用户协议", "http://localhost/terms")));
        // The alert returns Unit.INSTANCE because the setter takes a Kotlin function.
        delegate.setOnAlertPrivacyState((activity, box) -> {
            System.out.println("delegate alert: agree to the terms first");
            return Unit.INSTANCE;
        });
        service.setUiDelegate(delegate);
        service.launchAuthPage(listener);
        page = startPage(app);
        // Read while the second page is up, to show the state the service publishes during it.
        System.out.println("ui state -> " + service.getUiStateFlow().getValue());
        TextView privacy = page.get().findViewById(R.id.shanyan_view_privacy_text);
        System.out.println("privacy text -> " + privacy.getText());
        TextView login = page.get().findViewById(R.id.shanyan_view_bt_one_key_login);
        // With the box unchecked, the delegate's alert is expected to print instead of a login
        // going ahead.
        System.out.println("press " + login.getText() + " with the box unchecked");
        login.performClick();
        // Checks the box, then presses login again on the same view.
        page.get().findViewById(R.id.shanyan_view_privacy_checkbox).performClick();
        System.out.println("press " + login.getText() + " with the box checked");
        login.performClick();
        // close comes before the page's teardown, and the state read after both shows what the
        // service is left in.
        service.close();
        page.pause().stop().destroy();
        System.out.println("ui state -> " + service.getUiStateFlow().getValue());
    }

    /** Android's part: starts the page the vendor asked for. */
    private static ActivityController<OneKeyLoginActivity> startPage(Application app) {
        // getNextStartedActivity takes the most recently started intent off Robolectric's record.
        // Here that is the one the latest launch left, and setup runs it through create, start and
        // resume.
        return Robolectric.buildActivity(OneKeyLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Any result that is not a CallResult.Error counts as success, so a success payload is never
     * printed.
     */
    private static String describe(CallResult<?, ?> result) {
        if (result instanceof CallResult.Error) {
            CallResult.Error<?> error = (CallResult.Error<?>) result;
            return "error " + error.getErrCode() + " " + error.getErrMsg();
        }
        return "success";
    }
}
