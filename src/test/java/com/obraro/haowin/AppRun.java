package com.obraro.haowin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (mvn -q test -Dtest=AppRun): opens the app from its launcher against the site server
 * stand-in, logs in (-Drun.user / -Drun.password, default demo01 / demo123) and prints what the login screen and
 * the main screen show. Not part of the test suite (surefire picks up *Test classes only).
 */
public class AppRun extends AppTestBase {
    @Test
    public void run() {
        // This login screen is opened only to print it. login() below opens a fresh one of its
        // own.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> !loginScreen.isLoading());
        print("Login screen", loginScreen);
        MainActivity main = login(System.getProperty("run.user", "demo01"), System.getProperty("run.password", "demo123"));
        waitUntil(() -> !main.isLoading());
        print("Main screen", main);
    }

    private static void print(String name, Activity activity) {
        StringBuilder out = new StringBuilder("== " + name + ": " + activity.getTitle() + "\n");
        collect(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view is skipped along with all its children, so only what a user can see gets
        // printed.
        if (!view.isShown()) {
            return;
        }
        // TextViews with empty text, such as blank fields, are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
