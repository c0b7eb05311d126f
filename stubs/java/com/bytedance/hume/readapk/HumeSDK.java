// Stand-in for ByteDance's Hume channel reader: the channel the packer wrote into the installed
// APK, read as the VasDolly reader stand-in reads it (the APK's zip comment), or null.
package com.bytedance.hume.readapk;

import android.content.Context;

import com.tencent.vasdolly.helper.ChannelReaderUtil;

public class HumeSDK {
    public static String getChannel(Context context) {
        return ChannelReaderUtil.getChannel(context);
    }
}
