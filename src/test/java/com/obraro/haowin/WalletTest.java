/*
 * Robolectric tests of the wallet tab in MainActivity, for two members and for a guest. walletTab
 * clicks the second tab of the page indicator and waits for the wallet list to exist. names reads
 * every row's title, and clickRow clicks a row and returns the intent it started. loadedUrl reads
 * what a web page activity loaded, which checks the site page each row opens.
 */
package com.obraro.haowin;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTestBase {
    /** Wallet tab: the member's name, balance and rows; deposit and withdraw open their site pages. */
    @Test
    public void walletShowsMemberAndOpensPages() {
        MainActivity main = walletTab(login("demo02", "demo456"));
        assertEquals("demo02", text(main, R.id.walletFragmentUsername));
        assertEquals("$200.00", text(main, R.id.walletFragmentBalance));
        ListView list = (ListView) main.findViewById(R.id.walletFragmentListview);
        assertEquals(Arrays.asList("Deposit", "Withdraw", "Transfer", "Bank cards"), names(list));
        Intent deposit = clickRow(main, list, 0);
        assertEquals(DepositWebViewActivity.class.getName(), deposit.getComponent().getClassName());
        // DepositWebViewActivity is passed to loadedUrl, which takes GeneralWebViewActivity, so
        // the deposit page is that web activity's subtype.
        assertEquals("https://127.0.0.1/walletmkz/deposit", loadedUrl(start(DepositWebViewActivity.class, deposit)));
        Intent withdraw = clickRow(main, list, 1);
        assertEquals(GeneralWebViewActivity.class.getName(), withdraw.getComponent().getClassName());
        // Withdraw opens the general web activity itself, titled Withdraw, at the site's withdraw
        // path.
        GeneralWebViewActivity page = start(GeneralWebViewActivity.class, withdraw);
        assertEquals("Withdraw", page.getTitle().toString());
        assertEquals("https://127.0.0.1/walletmkz/withdraw", loadedUrl(page));
    }

    /** Wallet tab: a member with a withdrawal password gets its row; reload shows the balance after games are drawn back. */
    @Test
    public void passwordRowAndBalanceReload() {
        MainActivity main = walletTab(login("demo01", "demo123"));
        // Waits for the main page to show 1050.00 first, so the reload that follows is checked
        // against the settled balance.
        waitUntil(() -> text(main, R.id.mainPageMoney).equals("1050.00"));
        click(main, R.id.walletFragmentReloadBalanceButton);
        waitUntil(() -> text(main, R.id.walletFragmentBalance).equals("$1050.00"));
        ListView list = (ListView) main.findViewById(R.id.walletFragmentListview);
        // Index 4 is the fifth row, after the four rows demo02 has, so it appears only for a
        // member with a withdrawal password.
        assertEquals("Withdrawal password", names(list).get(4));
        assertEquals("https://127.0.0.1/walletmkz/wdPassword", clickRow(main, list, 4).getStringExtra("url"));
    }

    /** Wallet tab for a guest: the guest block; rows ask to log in and the login button opens the login screen. */
    @Test
    public void guestSeesLoginBlock() {
        // Builds login directly and waits for its loading to end before the guest button is used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> !login.isLoading());
        click(login, R.id.loginAsGuessLoginButton);
        MainActivity main = walletTab(start(MainActivity.class, nextStarted(login)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.walletFragmentGuestContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.walletFragmentLoginedContainer).getVisibility());
        ListView list = (ListView) main.findViewById(R.id.walletFragmentListview);
        // Rows are clicked with a freshly built view; id 0 matches position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please log in first.", shadowOf(dialog).getMessage().toString());
        // A guest's row click only shows the log-in alert and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.walletFragmentLoginButton);
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK must be among the flags, so going to login clears the task it starts in.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static MainActivity walletTab(MainActivity main) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mainTabPageIndicator);
        // The wallet is the second child, index 1; performClick returns true only when the tab has
        // a click listener.
        assertTrue(tabs.getChildAt(1).performClick());
        // The list is looked up by id until it exists, since the wallet's views appear only after
        // the tab is shown.
        waitUntil(() -> main.findViewById(R.id.walletFragmentListview) != null);
        return main;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row with no view to reuse and reads its walletListName text, so the
            // titles come from the adapter, not the screen.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.walletListName)).getText().toString());
        }
        return names;
    }

    private static Intent clickRow(MainActivity main, ListView list, int position) {
        // Position is also used as the row id; the started intent is the one nextStarted returns
        // for main.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return nextStarted(main);
    }

    /**
     * Package-private and static so other tests can check a page's URL through the shadow
     * WebView's last loaded URL.
     */
    static String loadedUrl(GeneralWebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.generalWebPageWebview)).getLastLoadedUrl();
    }
}
