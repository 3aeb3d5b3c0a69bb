package com.obraro.haowin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import stub.site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {
    /**
     * Atomic because scheduled tasks run and decrement on threads other than the test's.
     */
    private final AtomicInteger rxTasks = new AtomicInteger();

    /** Register: the sign-up form (fields per regParam) rejects a taken name, registers a new one that then logs in. */
    @Test
    public void registersAccountThatLogsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.loginSignUpButton);
        Intent form = nextStarted(login);
        MemberRegActivity reg = start(MemberRegActivity.class, form);
        // The phone field hidden shows that the regParam reply has been applied; only then are the
        // other fields checked.
        waitUntil(() -> reg.findViewById(R.id.memberRegPhoneContainer).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.memberRegEmailContainer).getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.memberRegWithdrawPasswordContainer).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.memberRegQQContainer).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.memberRegBirthdayContainer).getVisibility());

        fill(reg, "demo01");
        submit(reg);
        waitToast("This user name is already taken");

        type(reg, R.id.memberRegUsernameEdittext, "newbie7");
        submit(reg);
        // The form finishes only after a successful sign-up.
        waitUntil(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Robolectric does not pass the result back by itself, so it is delivered to the login
        // screen with the form's intent.
        shadowOf(login).receiveResult(form, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals("newbie7", text(login, R.id.loginUsernameEdittext));
        assertEquals("", text(login, R.id.loginPasswordEdittext));

        type(login, R.id.loginPasswordEdittext, "pass1234");
        click(login, R.id.loginLoginButton);
        MainActivity main = start(MainActivity.class, nextStarted(login));
        assertEquals("newbie7", session("member"));
        assertEquals("0.00", text(main, R.id.mainPageMoney));
    }

    /** A sign-up that fails without a reply (the site down) ends the screen's loading state. */
    @Test
    public void failedSignUpEndsLoading() throws Exception {
        MemberRegActivity reg = start(MemberRegActivity.class, new Intent());
        fill(reg, "newbie8");
        // Start-up requests must end before the server stops, so that only the sign-up meets the
        // stopped site.
        waitUntil(() -> rxTasks.get() == 0 && !reg.isLoading());
        server.stop();
        try {
            click(reg, R.id.memberRegButton);
            // The test passes only if the loading state ends with no Rx task left.
            waitUntil(() -> rxTasks.get() == 0 && !reg.isLoading());
        } finally {
            // Started again in finally so later tests have the site even when the wait fails.
            server = new SiteServer(80);
            server.start();
        }
    }

    /** Fills the sign-up form with a good entry under the given user name and ticks the legal-age box. */
    private static void fill(MemberRegActivity reg, String name) {
        type(reg, R.id.memberRegUsernameEdittext, name);
        type(reg, R.id.memberRegPasswordEdittext, "pass1234");
        type(reg, R.id.memberRegPasswordConfirmEdittext, "pass1234");
        type(reg, R.id.memberRegRealnameEdittext, "New Player");
        type(reg, R.id.memberRegEmailEdittext, "new@example.com");
        type(reg, R.id.memberRegWithdrawPasswordEdittext, "draw1234");
        reg.findViewById(R.id.memberRegLegalAgeCheckbox).performClick();
    }

    /** Counts the app's Rx tasks (requests and their replies) that are scheduled and not yet run. */
    @Before
    public void countRxTasks() {
        // Each scheduled task is wrapped: the count rises when it is scheduled and falls in
        // finally, so a task that throws still counts as ended.
        RxJavaPlugins.setScheduleHandler(task -> {
            rxTasks.incrementAndGet();
            return () -> {
                try {
                    task.run();
                } finally {
                    rxTasks.decrementAndGet();
                }
            };
        });
    }

    @After
    public void stopCounting() {
        // Null removes the hook, so tasks in later tests are not counted.
        RxJavaPlugins.setScheduleHandler(null);
    }

    /**
     * Once the screen's requests have all ended (at its start an https probe fails and loads a second code; a failed
     * sign-up loads a new one), types the verify code the stand-in holds for the app's session and submits.
     */
    private void submit(MemberRegActivity reg) {
        waitUntil(() -> rxTasks.get() == 0 && !reg.isLoading());
        // Read only after requests end, because a failed sign-up replaces the code.
        type(reg, R.id.memberRegCodeEdittext, session("code"));
        click(reg, R.id.memberRegButton);
    }
}
