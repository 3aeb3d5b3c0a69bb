package com.obraro.haowin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.loopj.android.http.PersistentCookieStore;
import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.util.SharePrefUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.cookie.Cookie;
import stub.site.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the site server stand-in, which listens on this machine's port 80 (the app's
 * cookie code takes the site as a plain host name); the update host the app names is routed to it by the JVM's
 * http proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Plain host with no scheme or port. The site therefore has to sit on http's default port 80.
     */
    protected static final String SITE = "127.0.0.1";
    protected static SiteServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // On many systems, binding port 80 needs elevated rights on the machine running the tests.
        server = new SiteServer(80);
        server.start();
        // These proxy properties are set once per class and never cleared in stopServer, so they
        // stay in force for later classes in the same JVM.
        System.setProperty("http.proxyHost", SITE);
        System.setProperty("http.proxyPort", "80");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A fresh start of the app with the site stored as a user's earlier scan left it. */
    @Before
    public void startApp() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The app keeps its state in static fields that outlive each test. The private flag and
        // the cached data are cleared before onCreate, so no earlier test's login or lists leak
        // in.
        Field done = MyApplication.class.getDeclaredField("finishedInti");
        done.setAccessible(true);
        done.set(null, false);
        MyApplication.siteInfo = null;
        MyApplication.mainPageInfo = null;
        MyApplication.gamePlatformContainerList = null;
        MyApplication.gamePlatformStatusList = null;
        MyApplication.errorMsgMap = null;
        // Domain and protocol are reset so that only the preferences written below tell the app
        // where the site is and that it uses http.
        API.domain = "";
        BaseRetrofit.setProtocol(BaseRetrofit.Protocol.https);
        // An override returning false starts the app with no site stored.
        if (storeSite()) {
            SharePrefUtil.putString(app, "PREF_com.obraro", "PREF_DOMAIN", SITE);
            SharePrefUtil.putString(app, "PREF_com.obraro", "PREF_PROTOCOL", "http");
        }
        app.onCreate();
    }

    protected boolean storeSite() {
        return true;
    }

    /**
     * Polls for up to 15 s. Each round first drains the main looper so posted results are seen,
     * then sleeps 20 ms to let background HTTP threads progress. On timeout the test fails.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        // Each getNextStartedActivity call takes the intent off the queue, so the first non-null
        // one is kept. The array lets the lambda store it.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when no click listener ran, so a view that ignores clicks
        // fails the test.
        assertTrue(view.performClick());
    }

    /** Logs in through the login screen as a user does and opens the main screen it goes to. */
    protected static MainActivity login(String name, String password) {
        // openLogin waits until the login screen stops loading before any text is typed.
        LoginActivity login = openLogin();
        type(login, R.id.loginUsernameEdittext, name);
        type(login, R.id.loginPasswordEdittext, password);
        click(login, R.id.loginLoginButton);
        Intent main = nextStarted(login);
        return start(MainActivity.class, main);
    }

    /** Opens the drawer's account panel from the action bar and taps one of its buttons; returns the screen it opens. */
    protected static <T extends Activity> T fromDrawer(MainActivity main, int button, Class<T> screen) {
        click(main, R.id.mainPageMenu);
        click(main, button);
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The text of one view in a list row, as the list's adapter draws it. */
    protected static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    protected static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> !login.isLoading());
        return login;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The stand-in's site data, which a test may change under the server's lock and must restore. */
    protected static JsonObject siteData() {
        // Field.get returns the server's live object, so changes show in its later responses.
        // Edits and their restore must hold the server's lock.
        try {
            Field data = SiteServer.class.getDeclaredField("data");
            data.setAccessible(true);
            return (JsonObject) data.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the stand-in's session for the session cookie the app holds (null without one). */
    protected static String session(String field) {
        try {
            String sid = null;
            // If more than one "sid" cookie exists, the last one wins. sid stays null when the app
            // holds none.
            for (Cookie c : new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies()) {
                if (c.getName().equals("sid")) {
                    sid = c.getValue();
                }
            }
            Field sessions = SiteServer.class.getDeclaredField("sessions");
            sessions.setAccessible(true);
            // The lock on the server keeps the sessions map from being read while a request is
            // changing it.
            synchronized (server) {
                Object s = ((Map<?, ?>) sessions.get(server)).get(sid);
                if (s == null) {
                    return null;
                }
                // The named field must be a String field, or the cast below fails.
                Field f = s.getClass().getDeclaredField(field);
                f.setAccessible(true);
                return (String) f.get(s);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
