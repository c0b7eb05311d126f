// Stand-in for Tencent VasDolly's channel reader: the channel the packer wrote into the installed
// APK (here: its zip comment), or null when there is none.
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        try (ZipFile zip = new ZipFile(apk)) {
            // VasDolly also reads the APK signing block; this stub takes only the whole zip
            // comment.
            String comment = zip.getComment();
            return comment == null || comment.isEmpty() ? null : comment;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
