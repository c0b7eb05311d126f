// Stand-in for the publisher SDK's core: the signed-in account.
package com.galnotra.sdk.base.model;

public class User {
    public final long appUid;
    public final String appToken;
    public final UserInfo userInfo;

    public User(long appUid, String appToken, UserInfo userInfo) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.userInfo = userInfo;
    }
}
