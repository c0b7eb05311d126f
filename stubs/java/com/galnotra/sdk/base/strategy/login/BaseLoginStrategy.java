// Stand-in for the publisher SDK's core: the base of its third-party sign-in/share strategies. The
// SDK makes one per activity and type, pre-logs in through it (the result goes to the
// PreLoginListener) and hands it actions such as shares (results go to the ActionListener).
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.context.SDKContext;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseLoginStrategy {

    public interface PreLoginListener {
        void onPreLoginFinish(boolean success, int errorCode, Map<String, String> loginInfo);
    }

    public interface ActionListener {
        void onResult(boolean success, int code, Bundle data);
    }

    /** Set by a strategy once its sign-in has succeeded. */
    protected int mStrategyType;
    /** The strategy's watcher of its activity, if it has one. */
    protected ActivityLifeCycleObserver mActivityLifeCycleObserver;

    private final WeakReference<Activity> mActivity;
    private final LoginType mLoginType;
    private final PreLoginListener mPreLoginListener;

    /** The SDK context is not kept: nothing here needs it. */
    protected BaseLoginStrategy(SDKContext context, Activity activity, LoginType loginType,
                                PreLoginListener preLoginListener) {
        mActivity = new WeakReference<>(activity);
        mLoginType = loginType;
        mPreLoginListener = preLoginListener;
    }

    protected BaseLoginStrategy(Activity activity, LoginType loginType, PreLoginListener preLoginListener) {
        this(null, activity, loginType, preLoginListener);
    }

    public Activity getActivity() {
        return mActivity.get();
    }

    public String getLoginName() {
        return String.valueOf(mLoginType);
    }

    protected abstract void doPreLogin(Map<String, String> localLoginInfo);

    public abstract void doAction(int actionType, Bundle bundle, ActionListener listener);

    protected void notifyPreLoginFinish(boolean success, int errorCode, Map<String, String> localLoginInfo) {
        if (mPreLoginListener != null) {
            mPreLoginListener.onPreLoginFinish(success, errorCode, localLoginInfo);
        }
    }
}
