/*
 * Opens customer service from the login screen twice. The first time no site info is stored, so
 * the screen shows its error panel. Before the second time, the test fetches the site info over
 * HTTP and stores it, then restarts the app, so the support page loads in the web view. Pressing
 * back must then ask before leaving.
 */
package com.obraro.haowin;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.obraro.util.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CsTest extends AppTestBase {
    /** Customer service from the login screen: error panel without a support URL, the site's support page, exit question. */
    @Test
    public void csButtonOpensSupportPage() throws Exception {
        CsActivity cs = openCs();
        // No support URL is known yet, so the error container is shown in place of the page.
        assertEquals(View.VISIBLE, cs.findViewById(R.id.csErrorContainer).getVisibility());
        try (InputStream in = new URL("http://" + SITE + "/account/getInfo").openStream()) {
            // the site info a scan stores (GetSiteInfoRx), read back on the next start
            SharePrefUtil.putString(RuntimeEnvironment.getApplication(), "PREF_com.obraro", "PREF_SITE_INFO_JSON",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Reruns the app's start so it reads back the site info just stored.
        startApp();
        CsActivity support = openCs();
        assertEquals(View.GONE, support.findViewById(R.id.csErrorContainer).getVisibility());
        // The support page URL comes from the stored site info.
        assertEquals("http://127.0.0.1/cs", shadowOf((WebView) support.findViewById(R.id.csWebview)).getLastLoadedUrl());
        support.onBackPressed();
        // String.valueOf turns a missing message into "null", so the wait keeps polling instead of
        // throwing.
        waitUntil(() -> "Leave customer service?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // Confirming the dialog finishes the screen.
        waitUntil(support::isFinishing);
    }

    /**
     * Waits for the login screen to finish loading before tapping its support button, then checks
     * the intent targets CsActivity.
     */
    private static CsActivity openCs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> !login.isLoading());
        click(login, R.id.loginCsButton);
        Intent intent = nextStarted(login);
        assertEquals(CsActivity.class.getName(), intent.getComponent().getClassName());
        return start(CsActivity.class, intent);
    }
}
