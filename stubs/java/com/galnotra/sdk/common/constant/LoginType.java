// Stand-in for the publisher SDK's core: the ways an account signs in.
package com.galnotra.sdk.common.constant;

public enum LoginType {
    TYPE_GUEST_LOGIN,
    TYPE_MOBILE_LOGIN,
    TYPE_WECHAT_LOGIN,
    TYPE_XIAOHONGSHU_LOGIN
}
