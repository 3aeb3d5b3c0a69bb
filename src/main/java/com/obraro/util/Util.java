/*
 * Static helpers with no shared state apart from the two permission request codes. The permission
 * checks return false while the system dialog is pending, so a caller must continue in its
 * onRequestPermissionsResult, matching these codes, rather than right after the call.
 */
package com.obraro.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obraro.haowin.DownloadService;
import com.obraro.haowin.LoginActivity;
import com.obraro.haowin.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    /**
     * Request codes passed to requestPermissions; the activity tells which permission was answered
     * by comparing against these.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 0;
    public static final int PERMISSIONS_REQUEST_WRITE_FILE = 1;

    public static void showRequestLoginDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.util_hint)
                .setMessage(R.string.util_request_login)
                .setPositiveButton(R.string.util_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK removes
                        // every activity in the task, so the login screen is alone and back does
                        // not return to the screen that needed a login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.util_cancel, null)
                .show();
    }

    /** Returns the raw resource parsed as JSON, or an empty object if it can't be read. */
    public static JSONObject readRawJsonObject(Context context, int rawId) {
        // try-with-resources closes the stream on success and on every exception.
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1, so a resource of any size is read
            // completely.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding the whole buffer as UTF-8 at once keeps a multi-byte character from being
            // split across chunk boundaries.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure, including invalid JSON, gives an empty object, so opt lookups on it
            // return their defaults.
            return new JSONObject();
        }
    }

    public static void downloadApkService(Context context, String notiTitle, String downloadUrl, String fileName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_DOWNLOAD_URL, downloadUrl);
        intent.putExtra(DownloadService.EXTRA_DOWNLOAD_FILE_NAME, fileName);
        intent.putExtra(DownloadService.EXTRA_DOWNLOAD_NOTI_TITLE, notiTitle);
        // The service gets the url, file name and notification title through these extras, and the
        // download runs in DownloadService, not in the caller.
        context.startService(intent);
    }

    /** True if granted; otherwise requests it (code 1) and the caller waits for onRequestPermissionsResult. */
    public static boolean checkWriteFilePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_FILE);
    }

    /** True if granted; otherwise requests it (code 0) and the caller waits for onRequestPermissionsResult. */
    public static boolean checkCameraPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.CAMERA, PERMISSIONS_REQUEST_CAMERA);
    }

    private static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Asks for only this one permission; the answer is delivered later under requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        // False here means requested, not refused; the user may still grant it.
        return false;
    }

    public static void hideKeyboard(View view, Context context) {
        // A null view has no window token to pass, so the call is skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels of the current display, which changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Blocking; returns null when the image can't be loaded. */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            // Runs on the calling thread; Android throws for network calls on the main thread, so
            // callers must run this in the background.
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                // Disconnects whether decoding succeeds or the stream throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Covers a malformed url, a failed connection and error responses whose input stream
            // throws; decodeStream itself returns null for data it cannot decode.
            return null;
        }
    }

    public static String getAppsVersion(Context context) throws PackageManager.NameNotFoundException {
        // versionName from the manifest; throws if the package lookup fails.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** Compares dotted versions part by part as numbers: <0 if v1 is older than v2, 0 if equal, >0 if newer. */
    public static int versionCompare(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        // Loops over the longer list while versionPart pads the shorter one with 0, so "1.0" and
        // "1" compare equal.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Numeric comparison: "1.10" against "1.9" compares 10 with 9 and returns 1, where
            // string order would call 1.10 older.
            int diff = Long.compare(versionPart(parts1, i), versionPart(parts2, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // Non-digit characters are removed, so "3-beta" reads as 3 and a part with no digits as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
