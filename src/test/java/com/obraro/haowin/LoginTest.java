package com.obraro.haowin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /** Start: the launcher intent opens the login screen with its fields, on the site MyApplication restored. */
    @Test
    public void launcherOpensLoginScreenOnStoredSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent rather than being named, so the test also
        // checks which screen launches.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(type, launch).setup().get();
        assertTrue(login instanceof LoginActivity);
        for (int id : new int[]{R.id.loginUsernameEdittext, R.id.loginPasswordEdittext, R.id.loginRememberPasswordCheckbox,
                R.id.loginAutoLoginCheckbox, R.id.loginLoginButton, R.id.loginSignUpButton}) {
            // isShown is true only when the view and all its ancestors are visible.
            assertTrue(login.findViewById(id).isShown());
        }
        assertEquals(SITE, API.domain);
        assertEquals(BaseRetrofit.Protocol.http, BaseRetrofit.getStaticProtocol());
    }

    /** Login errors: empty name or password give the screen's messages; a wrong password the server code's message. */
    @Test
    public void emptyFieldsAndWrongPasswordShowMessages() {
        LoginActivity login = openLogin();
        // With both fields empty only the user name message shows: the name is checked first.
        click(login, R.id.loginLoginButton);
        waitToast("Please enter your user name");
        type(login, R.id.loginUsernameEdittext, "demo01");
        click(login, R.id.loginLoginButton);
        waitToast("Please enter your password");
        type(login, R.id.loginPasswordEdittext, "wrong99");
        click(login, R.id.loginLoginButton);
        waitToast("Wrong user name or password");
        // Waits for the wrong-password reply to end before checking that nothing started and no
        // member is in the session.
        waitUntil(() -> !login.isLoading());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(session("member"));
    }

    /** Login: remember + auto-login checked, a good login reaches the main screen; a fresh start logs in by itself. */
    @Test
    public void loginRemembersAndAutoLogsIn() throws Exception {
        LoginActivity login = openLogin();
        // Ticking auto-login also ticks remember password, as the next line asserts.
        login.findViewById(R.id.loginAutoLoginCheckbox).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.loginRememberPasswordCheckbox)).isChecked());
        type(login, R.id.loginUsernameEdittext, "demo01");
        type(login, R.id.loginPasswordEdittext, "demo123");
        click(login, R.id.loginLoginButton);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("demo01", session("member"));

        // The dialog shown so far; the wait below ends when a newer one replaces it.
        AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        // A fresh login screen, as on a restart: it fills the stored password and logs in without
        // a click.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo123", text(again, R.id.loginPasswordEdittext));
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // the update check beside the auto-login clears cookies and member info when it ends: read them after it
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offered);
        assertEquals("demo01", session("member"));
        assertEquals("demo01", MyApplication.mainPageInfo.getName());
    }

    /** BaseRetrofit rule: a member request without a session ("c":999) sends the user to login with a toast. */
    @Test
    public void memberRequestWithoutSessionGoesToLogin() {
        // Opened without any login, so its search request carries no session.
        BonusReturnActivity bonus = Robolectric.buildActivity(BonusReturnActivity.class).setup().get();
        click(bonus, R.id.bonusReturnSearchButton);
        Intent next = nextStarted(bonus);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes the login screen replace the whole task, so back cannot return to the
        // member screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(bonus.getString(R.string.util_login_expired), ShadowToast.getTextOfLatestToast());
    }

    /** AbsActivity rule: an alert posted just before the screen is destroyed is dropped, not shown on the dead screen. */
    @Test
    public void alertPostedBeforeDestroyIsDropped() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Start-up loading ends first, so the late alert is the only thing left pending.
        waitUntil(() -> !controller.get().isLoading());
        controller.get().setAlertDialog("Late message", "OK");
        // The screen is destroyed before the looper idles, so the posted alert runs only after the
        // screen is gone.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown so far is checked, not only the latest.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                assertNotEquals("Late message", String.valueOf(shadowOf((AlertDialog) shown).getMessage()));
            }
        }
    }
}
