package com.obraro.haowin;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraro.util.SharePrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {
    /** Main screen: opening it moves every game balance back to the wallet and shows it; the drawer shows the member. */
    @Test
    public void transfersAllToWalletAndDrawerShowsAccount() {
        MainActivity main = login("demo01", "demo123");
        // The balance shows only once every game balance has been moved back to the wallet.
        waitUntil(() -> text(main, R.id.mainPageMoney).equals("1050.00"));

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.mainViewDrawerLayout);
        click(main, R.id.mainPageMenu);
        waitUntil(() -> {
            // Each poll moves the main looper on 50 ms, which the drawer's animation needs in
            // order to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll(); // what a drawn frame runs; Robolectric draws none
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        assertEquals("demo01", text(main, R.id.accountFragmentName));
        assertEquals("$1050.00", text(main, R.id.accountFragmentBalance));
        // The last bonus comes from its own reply, so it is waited for; the rebate is read after
        // it.
        waitUntil(() -> text(main, R.id.accountFragmentLastBonus).equals("Last bonus: 50.00"));
        assertEquals("Last rebate: 1.25", text(main, R.id.accountFragmentLastReturn));
    }

    /** A stored hall status reply without a data list: the app still starts and the main screen opens. */
    @Test
    public void startsWithStoredStatusWithoutData() throws Exception {
        // A status reply with code 0 and no data list, stored before startApp so that start-up
        // reads it.
        SharePrefUtil.putString(RuntimeEnvironment.getApplication(), "PREF_com.obraro", "PREF_GAME_PLATFORM_STATUS_JSON", "{\"c\":0}");
        startApp();
        assertEquals("demo02", text(login("demo02", "demo456"), R.id.walletFragmentUsername));
    }

    /** Main screen tabs: four tabs, a tap switches the page; the games tab also starts the first sport. */
    @Test
    public void tabsSwitchPages() {
        MainActivity main = login("demo02", "demo456");
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mainTabPageIndicator);
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
        assertEquals(4, tabs.getChildCount());
        String[] titles = {"Home", "Wallet", "Games", "Helper"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Opening the games tab also starts the web view for the first sport.
        Intent web = nextStarted(main);
        assertEquals(GeneralWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/kz/gp/v1/play/sb", web.getStringExtra("url"));
        waitUntil(tabs::isEnabled); // the games tab holds the strip a moment; a tap before then is ignored
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
