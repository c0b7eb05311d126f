// Stand-in for the app-update library's file provider (androidx FileProvider is not served): it
// serves, read-only, the files under the roots of the XML its manifest entry names in the meta-data
// "android.support.FILE_PROVIDER_PATHS" (files-path, cache-path, external-files-path,
// external-cache-path), as content://<authority>/<root name>/<path under the root>.
package com.azhon.appupdate.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppUpdateFileProvider extends ContentProvider {
    private static final String META_DATA_PATHS = "android.support.FILE_PROVIDER_PATHS";

    private Map<String, File> roots;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Unlike androidx FileProvider, there is no check that the provider is not exported and
        // grants URI permissions. FileProvider throws SecurityException when either fails.
        super.attachInfo(context, info);
        roots = readRoots(context, info);
    }

    /** The content URI of a file under one of the provider's roots; throws for any other file. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("no provider declared for " + authority);
        }
        File target = canonical(file);
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : readRoots(context, info).entrySet()) {
            if (isUnder(target, root.getValue())
                    && (best == null || root.getValue().getPath().length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException(file + " is under none of the roots of " + authority);
        }
        String path = target.getPath();
        String rootPath = best.getValue().getPath();
        String relative = path.length() > rootPath.length() ? path.substring(rootPath.length() + 1) : "";
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + "/" + Uri.encode(relative, "/")).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // FileProvider also opens files for writing in the other modes
        // ParcelFileDescriptor.parseMode accepts. Here only "r" is allowed.
        if (!"r".equals(mode)) {
            throw new SecurityException("read-only provider, mode " + mode);
        }
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        // Requested columns other than display name and size stay in the cursor with null values.
        // FileProvider drops them from the cursor.
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase();
            if (ext.equals("apk")) {
                return "application/vnd.android.package-archive";
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // FileProvider's delete removes the file and returns 1 if it was deleted, else 0. This one
        // always throws.
        throw new UnsupportedOperationException("read-only provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only provider");
    }

    private File fileFor(Uri uri) {
        String encoded = uri.getEncodedPath();
        int slash = encoded == null ? -1 : encoded.indexOf('/', 1);
        if (slash < 0) {
            throw new IllegalArgumentException("not a file URI of this provider: " + uri);
        }
        File root = roots.get(Uri.decode(encoded.substring(1, slash)));
        if (root == null) {
            throw new IllegalArgumentException("unknown root in " + uri);
        }
        File file = canonical(new File(root, Uri.decode(encoded.substring(slash + 1))));
        if (!isUnder(file, root)) {
            throw new SecurityException(uri + " leaves its root");
        }
        return file;
    }

    private static Map<String, File> readRoots(Context context, ProviderInfo info) {
        Bundle meta = info.metaData;
        int xml = meta == null ? 0 : meta.getInt(META_DATA_PATHS);
        if (xml == 0) {
            throw new IllegalArgumentException("provider " + info.authority + " has no " + META_DATA_PATHS);
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(xml)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseDir(context, parser.getName());
                String name = parser.getAttributeValue(null, "name");
                if (base != null && name != null) {
                    String path = parser.getAttributeValue(null, "path");
                    roots.put(name, canonical(path == null ? base : new File(base, path)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("unreadable paths of " + info.authority, e);
        }
        return roots;
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                // The root-path, external-path and external-media-path tags, which FileProvider
                // also accepts, land here. Their roots are skipped without an error.
                return null;
        }
    }

    /** Whether the canonical file is the canonical root or inside it. */
    private static boolean isUnder(File file, File root) {
        String path = file.getPath();
        String rootPath = root.getPath();
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }
}
