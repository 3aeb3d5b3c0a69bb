/*
 * Lists the site's downloadable apps and taps the first one. It confirms the download question,
 * then checks that the screen asks for storage permission before starting any service. Once the
 * permission result arrives, it checks the DownloadService intent and its extras built from the
 * app's entry.
 */
package com.obraro.haowin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppDownloadTest extends AppTestBase {
    /** App downloads: lists the site's apps; download asks for storage permission, then starts DownloadService. */
    @Test
    public void downloadStartsServiceAfterPermission() {
        MainActivity main = login("demo01", "demo123");
        AppDownloadListActivity apps = fromDrawer(main, R.id.accountFragmentAppDownloadButton, AppDownloadListActivity.class);
        ListView list = (ListView) apps.findViewById(R.id.appDownloadListView);
        // The site lists two apps, shown in the order AG Live, eBET.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("AG Live", row(list, 0, R.id.appDownloadListAppName));
        assertEquals("eBET", row(list, 1, R.id.appDownloadListAppName));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download AG Live now?", shadowOf(dialog).getMessage().toString());
        // Confirming asks for permission first, so no service may have started yet (checked at the
        // next assertNull).
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        waitUntil(() -> shadowOf(apps).getLastRequestedPermission() != null);
        assertArrayEquals(storage, shadowOf(apps).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(apps).getNextStartedService());

        // The permission is granted in the shadow application as well, so a later permission check
        // by the activity also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The result is delivered by hand with request code 1, the code this test expects the
        // activity to use.
        apps.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(apps).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The download URL sits on the test site's host; the file name extra matches the last path
        // segment of that URL.
        assertEquals("http://127.0.0.1/files/ag-live.apk", service.getStringExtra("com.obraro.obraro.extra.downloadUrl"));
        assertEquals("ag-live.apk", service.getStringExtra("com.obraro.obraro.extra.downloadFileName"));
        // The notification title is "Downloading " followed by the app's name.
        assertEquals("Downloading AG Live", service.getStringExtra("com.obraro.obraro.extra.downloadNotiTitle"));
    }
}
