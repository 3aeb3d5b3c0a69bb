/*
 * Drives choosing a site on an app with none stored, using Robolectric. openScanner opens login,
 * clicks Log in, accepts the not-scanned-yet alert and starts the scanner with the intent login
 * sent. Each test then sets a site, either from a QR image picked through the chooser or from a
 * typed code. returnToLogin hands the scanner's result back to that same login activity, so the
 * stored preferences can be checked. The fields login and scan are filled by openScanner and read
 * by returnToLogin, so openScanner must run first.
 */
package com.obraro.haowin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obraro.customview.EditTextDialog;
import com.obraro.util.SharePrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Real pixels: native graphics, and MediaStore's getBitmap as the framework has it (Robolectric stubs it blank). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SiteScanTest.FrameworkGetBitmap.class)
public class SiteScanTest extends AppTestBase {
    private LoginActivity login;
    /**
     * The intent login started the scanner with; receiveResult is given this same intent so it
     * reaches the request that login made.
     */
    private Intent scan;

    /**
     * openScanner waits for the not-scanned-yet message, which needs login to have no site; this
     * base-class hook returns false for that.
     */
    @Override
    protected boolean storeSite() {
        return false;
    }

    /** Site by QR code: without a site Log in asks to scan; an agent's QR image file sets the site and agent code. */
    @Test
    public void qrImageFileSetsSite() throws Exception {
        QrcodeScannerActivity scanner = openScanner();
        click(scanner, R.id.qrcodeScannerPageFromImageButton);
        Intent chooser = nextStarted(scanner);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The address and clientsite both carry SITE, and code carries A77. The test then expects
        // SITE as PREF_DOMAIN, http as PREF_PROTOCOL and A77 as PREF_AGENT_CODE.
        String agentQr = "http://" + SITE + "/?clientsite=" + SITE + "&code=A77";
        // Encodes at 240 by 240, so each BitMatrix cell maps to one pixel: black (0) where set,
        // white (0xFFFFFF) elsewhere.
        BitMatrix code = new QRCodeWriter().encode(agentQr, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = new File(scanner.getCacheDir(), "site.png");
        ImageIO.write(image, "png", png);
        // Answers the chooser as if the PNG were picked; FrameworkGetBitmap below lets the app
        // decode its real pixels.
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The scanner finishing marks that it has set its result, which returnToLogin then reads.
        waitUntil(scanner::isFinishing);

        returnToLogin(scanner);
        assertEquals(SITE, SharePrefUtil.getString(login, "PREF_com.obraro", "PREF_DOMAIN", ""));
        assertEquals("http", SharePrefUtil.getString(login, "PREF_com.obraro", "PREF_PROTOCOL", ""));
        assertEquals("A77", SharePrefUtil.getString(login, "PREF_com.obraro", "PREF_AGENT_CODE", ""));
        type(login, R.id.loginUsernameEdittext, "demo01");
        type(login, R.id.loginPasswordEdittext, "demo123");
        // With a site now stored, valid credentials must lead login to start MainActivity.
        click(login, R.id.loginLoginButton);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /** Site by typed code: an unknown code shows the invalid-code dialog; the site's code returns its address. */
    @Test
    public void typedSiteCode() {
        QrcodeScannerActivity scanner = openScanner();
        click(scanner, R.id.qrcodeScannerPageCodeButton);
        // The same input dialog is used for both codes, so after "nosuch" is rejected it still
        // takes the second code.
        Dialog input = ShadowDialog.getLatestDialog();
        enterCode(input, "nosuch");
        waitUntil(() -> "Invalid code".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        enterCode(input, "haowin");
        waitUntil(scanner::isFinishing);
        // The scanner returns the address for the "haowin" code in the URL extra, and login keeps
        // its host as PREF_DOMAIN.
        assertEquals("http://appsite.example", shadowOf(scanner).getResultIntent().getStringExtra("URL"));
        returnToLogin(scanner);
        assertEquals("appsite.example", SharePrefUtil.getString(login, "PREF_com.obraro", "PREF_DOMAIN", ""));
    }

    /** The code input dialog opens again after it was closed. */
    @Test
    public void codeDialogShowsAgain() {
        // Shows, dismisses and shows again, then checks that the second show left the dialog
        // visible.
        EditTextDialog dialog = new EditTextDialog(openLogin());
        dialog.show();
        dialog.dismiss();
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    private QrcodeScannerActivity openScanner() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        login = openLogin();
        // Log in is clicked only once PREF_WEB_SITE_JSON is non-empty, so the stored site list is
        // in place before the scanner path starts.
        waitUntil(() -> !SharePrefUtil.getString(app, "PREF_com.obraro", "PREF_WEB_SITE_JSON", "").isEmpty());
        click(login, R.id.loginLoginButton);
        // Waits for an alert whose message is login_not_scan_qrcode_yet; its positive button
        // starts the scanner intent read next.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && login.getString(R.string.login_not_scan_qrcode_yet)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        scan = nextStarted(login);
        return start(QrcodeScannerActivity.class, scan);
    }

    private void returnToLogin(QrcodeScannerActivity scanner) {
        // Requires RESULT_OK from the scanner, then delivers its result intent to login for the
        // scan request.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    private static void enterCode(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edittext_preview_sms_dialog)).setText(text);
        dialog.findViewById(R.id.button_preview_sms_dialog_yes).performClick();
    }

    @Implements(MediaStore.Images.Media.class)
    public static class FrameworkGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Goes through reflector's @Direct call, so the framework's own getBitmap runs instead
            // of this shadow.
            return reflector(Media.class).getBitmap(resolver, uri);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface Media {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
    }
}
