/*
 * Runs the update offer end to end with Robolectric. Opening login shows an Update alert for
 * version 2.0.05, and its positive button starts DownloadService with the download URL as an
 * extra. The test then builds and runs that service by hand. It checks the install intent, the
 * saved file's text and the single completion notification.
 */
package com.obraro.haowin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {
    /** Update: the login screen offers the newer version; Download runs DownloadService, which saves and offers it. */
    @Test
    public void downloadsOfferedUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the download to external storage goes ahead without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = openLogin();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 2.0.05 is ready to download.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One-slot array so the polling lambda can keep the service intent it finds.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedService()) != null);
        assertEquals(DownloadService.class.getName(), started[0].getComponent().getClassName());
        assertEquals("http://appsite.example/files/haowin-2.0.05.apk", started[0].getStringExtra(DownloadService.EXTRA_DOWNLOAD_URL));

        // Robolectric only records startService calls, so the service is created and run here;
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("ObraRo.apk", install[0].getData().getLastPathSegment());
        // The download lands in the app's external Downloads directory as ObraRo.apk, the same
        // name the install intent points at.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ObraRo.apk");
        assertEquals("HaoWin 2.0.05 stand-in package\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected, so no separate progress notification remains
        // posted after completion.
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.download_complete), posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Downloading the new version", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
