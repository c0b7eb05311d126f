// Stand-in for the publisher SDK's file-upload (FAU) kit: hands out the one upload service.
package com.galnotra.sdk.gamekit.fau;

public class FauKitServiceFactory {
    private static final FauKitService SERVICE = new FauKitService();

    public static FauKitService getInstance() {
        return SERVICE;
    }
}
