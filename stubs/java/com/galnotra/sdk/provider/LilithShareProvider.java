// Stand-in for the publisher SDK's share file provider: the same read-only file provider as the
// update library's (the roots of the XML its manifest entry names), under the SDK's own name and
// authority ("<package>.lilith_file_provider").
package com.galnotra.sdk.provider;

import android.content.Context;
import android.net.Uri;

import com.azhon.appupdate.provider.AppUpdateFileProvider;

import java.io.File;

public class LilithShareProvider extends AppUpdateFileProvider {
    /** The content URI of a file under one of the provider's roots; throws for any other file. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return AppUpdateFileProvider.getUriForFile(context, authority, file);
    }
}
