/*
 * Logs in, opens the account detail screen from the drawer and reads its list rows through the
 * adapter. It then follows one row to a web page and taps the footer's logout button. Finally it
 * confirms that the session is gone by sending a base info request that must fail.
 */
package com.obraro.haowin;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obraro.asynchttpclient.GetBaseInfoRx;
import com.obraro.asynchttpclient.MyRxException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {
    /** Account detail from the drawer shows the member's data; logout returns to login and member calls stop working. */
    @Test
    public void detailShowsMemberAndLogoutEndsSession() {
        MainActivity main = login("demo01", "demo123");
        AccountDetailActivity detail = fromDrawer(main, R.id.accountFragmentDetailButton, AccountDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.accountDetailListView);
        ListAdapter rows = list.getAdapter();
        // Adapter position 0 is the header holding the account name, so data rows start at 1,
        // hence i + 1 below.
        assertEquals("demo01", text(rows.getView(0, null, list), R.id.accountDetailListHeaderAccountName));
        String[][] expected = {{"Real name", "Demo One"}, {"Registered", "2024-03-01 10:00:00"}, {"Birthday", "1990-05-20"}};
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getView(i + 1, null, list);
            assertEquals(expected[i][0], text(row, R.id.accountDetailListName));
            assertEquals(expected[i][1], text(row, R.id.accountDetailListContent));
        }
        // Position 9 is a row that opens a web page; the URL it passes is built on the test site's
        // host.
        list.performItemClick(rows.getView(9, null, list), 9, 9);
        assertEquals("http://127.0.0.1/walletmkz/pswset", nextStarted(detail).getStringExtra("url"));

        // The last adapter position is the footer with the logout button; performClick returns
        // true only if a listener is set.
        assertTrue(rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.accountDetailListFooterButton).performClick());
        Intent next = nextStarted(detail);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(detail.isFinishing());
        // Logout clears the cached main page info held on MyApplication.
        assertNull(MyApplication.mainPageInfo);
        Throwable[] error = new Throwable[1];
        // The error is kept in a one-slot array because the lambda can only capture effectively
        // final variables.
        new GetBaseInfoRx(RuntimeEnvironment.getApplication()).execute().subscribe(info -> { }, e -> error[0] = e);
        waitUntil(() -> error[0] != null);
        // The app's status code expected for a base info call made after logout.
        assertEquals(999, ((MyRxException) error[0]).getObraroStatusCode());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
