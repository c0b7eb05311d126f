// Stand-in for the publisher SDK's core: what the SDK hands its parts (the application).
package com.galnotra.sdk.context;

import android.app.Application;

public class SDKContext {
    private final Application application;

    public SDKContext(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
