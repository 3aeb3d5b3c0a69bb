/*
 * Opens the transfer records screen from the drawer and sets its days tab to the second entry
 * once. It then searches the deposit, withdraw and transfer types in turn, checking row counts and
 * row texts; the type tab keeps its pick between searches, so each search depends on the taps
 * before it.
 */
package com.obraro.haowin;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecordTest extends AppTestBase {
    /** Records: deposit, withdraw and transfer records of the chosen days, with their status texts. */
    @Test
    public void listsDepositWithdrawAndTransferRecords() {
        MainActivity main = login("demo01", "demo123");
        TransferRecordListActivity records = fromDrawer(main, R.id.accountFragmentRecordButton, TransferRecordListActivity.class);
        TabLayout types = (TabLayout) records.findViewById(R.id.transferRecordTypeTab);
        // The days choice is made once, before any search, and holds for all three types.
        tap((TabLayout) records.findViewById(R.id.transferRecordDaysTab).findViewById(R.id.fixedDaysTabLayout), 1);
        ListView lv = (ListView) records.findViewById(R.id.transferRecordListView);

        // No type tab has been tapped yet, so this search lists deposit rows, read through the
        // deposit row ids.
        search(records);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("D1002", row(lv, 0, R.id.depositListNumber));
        assertEquals("Awaiting", row(lv, 0, R.id.depositListStatus));
        assertEquals("Success", row(lv, 1, R.id.depositListStatus));

        tap(types, 1);
        search(records);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Processing", row(lv, 0, R.id.withdrawListStatus));
        assertEquals("200.00", row(lv, 0, R.id.withdrawListAmount));
        assertEquals("W1001", row(lv, 0, R.id.withdrawListNumber));

        tap(types, 2);
        search(records);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("eBET Live", row(lv, 0, R.id.transferListOutGpName));
        assertEquals("Wallet", row(lv, 0, R.id.transferListInGpName));
        assertEquals("50.00", row(lv, 0, R.id.transferListAmount));
        assertEquals("T1001", row(lv, 1, R.id.transferListNumber));
        assertEquals("Wallet", row(lv, 1, R.id.transferListOutGpName));
        assertEquals("eBET Live", row(lv, 1, R.id.transferListInGpName));
        assertEquals("Success", row(lv, 1, R.id.transferListStatus));
    }

    /**
     * A TabLayout's first child is the strip of tab views; clicking the view at index selects that
     * tab, and an index past the last tab gives a null child and a NullPointerException.
     */
    private static void tap(TabLayout tabs, int index) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    private static void search(TransferRecordListActivity records) {
        click(records, R.id.transferRecordSearchButton);
        waitUntil(() -> !records.isLoading());
    }
}
