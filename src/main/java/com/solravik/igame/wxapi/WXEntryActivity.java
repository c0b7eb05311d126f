package com.solravik.igame.wxapi;

import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity;

/**
 * The activity WeChat opens in the app's package (&lt;package&gt;.wxapi.WXEntryActivity) to hand
 * back its answers and launch requests; the SDK's base class handles them.
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
