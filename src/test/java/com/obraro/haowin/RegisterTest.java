package com.obraro.haowin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {
    /** Register: the sign-up form (fields per regParam) rejects a taken name, registers a new one that then logs in. */
    @Test
    public void registersAccountThatLogsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.loginSignUpButton);
        Intent form = nextStarted(login);
        MemberRegActivity reg = start(MemberRegActivity.class, form);
        waitUntil(() -> reg.findViewById(R.id.memberRegPhoneContainer).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.memberRegEmailContainer).getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.memberRegWithdrawPasswordContainer).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.memberRegQQContainer).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.memberRegBirthdayContainer).getVisibility());

        type(reg, R.id.memberRegUsernameEdittext, "demo01");
        type(reg, R.id.memberRegPasswordEdittext, "pass1234");
        type(reg, R.id.memberRegPasswordConfirmEdittext, "pass1234");
        type(reg, R.id.memberRegRealnameEdittext, "New Player");
        type(reg, R.id.memberRegEmailEdittext, "new@example.com");
        type(reg, R.id.memberRegWithdrawPasswordEdittext, "draw1234");
        reg.findViewById(R.id.memberRegLegalAgeCheckbox).performClick();
        submit(reg);
        waitToast("This user name is already taken");

        type(reg, R.id.memberRegUsernameEdittext, "newbie7");
        submit(reg);
        waitUntil(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        shadowOf(login).receiveResult(form, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals("newbie7", text(login, R.id.loginUsernameEdittext));
        assertEquals("", text(login, R.id.loginPasswordEdittext));

        type(login, R.id.loginPasswordEdittext, "pass1234");
        click(login, R.id.loginLoginButton);
        MainActivity main = start(MainActivity.class, nextStarted(login));
        assertEquals("newbie7", session("member"));
        assertEquals("0.00", text(main, R.id.mainPageMoney));
    }

    /** Types the verify code the stand-in holds for the app's session, once the screen has settled, and submits. */
    private static void submit(MemberRegActivity reg) {
        ImageView image = (ImageView) reg.findViewById(R.id.memberRegCodeImageview);
        Object[] last = new Object[2];
        int[] steady = new int[1];
        waitUntil(() -> {
            String code = session("code");
            Drawable shown = image.getDrawable();
            boolean same = code != null && shown != null && !reg.isLoading() && code.equals(last[0]) && shown == last[1];
            last[0] = code;
            last[1] = shown;
            steady[0] = same ? steady[0] + 1 : 0;
            return steady[0] >= 25;
        });
        type(reg, R.id.memberRegCodeEdittext, (String) last[0]);
        click(reg, R.id.memberRegButton);
    }
}
