// Stand-in for the publisher SDK's file-upload (FAU) service: instead of uploading, it checks the
// file, works out its MD5 and writes what it got to ReportLog, then answers on the main thread.
package com.galnotra.sdk.gamekit.fau;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.report.ReportLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FauKitService {
    /** Failure codes. */
    static final int ERR_FILE_NOT_FOUND = 1;
    static final int ERR_FILE_TOO_LARGE = 2;
    static final int ERR_READ_FAILED = 3;


    /**
     * Uploads the file; {@code sizeLimit} is the largest size in bytes it may have (0 or less: no
     * limit). Success answers (true, 0, {"file_key","name","size","md5"}).
     */
    public void uploadFile(String filePath, long sizeLimit, FauResultCallback callback) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            answer(callback, false, ERR_FILE_NOT_FOUND, "file not found: " + filePath);
            return;
        }
        long size = file.length();
        if (sizeLimit > 0 && size > sizeLimit) {
            answer(callback, false, ERR_FILE_TOO_LARGE, "file is " + size + " bytes, over the limit of " + sizeLimit);
            return;
        }
        try {
            String md5 = md5(file);
            JSONObject result = new JSONObject()
                    .put("file_key", md5 + "_" + file.getName())
                    .put("name", file.getName())
                    .put("size", size)
                    .put("md5", md5);
            ReportLog.write("fau_upload", new JSONObject(result.toString()).put("path", file.getAbsolutePath()));
            new Handler(Looper.getMainLooper()).post(() -> callback.onProgress(1f));
            answer(callback, true, 0, result.toString());
        } catch (IOException | JSONException e) {
            answer(callback, false, ERR_READ_FAILED, "reading " + filePath + " failed: " + e.getMessage());
        }
    }

    private void answer(FauResultCallback callback, boolean success, int code, String message) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(success, code, message));
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
