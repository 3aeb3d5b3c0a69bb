/*
 * Opens the bonus and rebate screen from the drawer and searches with the default date range, then
 * with an earlier start date picked through the date picker. Each search waits for loading to end
 * before it reads the rows the adapter draws.
 */
package com.obraro.haowin;

import android.widget.ListView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BonusTest extends AppTestBase {
    /** Bonus list: the start date row opens its picker; the bonuses and rebates in the picked range, newest first. */
    @Test
    public void listsBonusesInRange() {
        MainActivity main = login("demo01", "demo123");
        BonusReturnActivity bonus = fromDrawer(main, R.id.accountFragmentBonusReturnButton, BonusReturnActivity.class);
        ListView lv = (ListView) bonus.findViewById(R.id.bonusReturnListView);

        // The default range holds only record R1002.
        search(bonus);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("R1002", row(lv, 0, R.id.bonusReturnListNumber));

        // The toggler expands the start date container that holds the picker.
        click(bonus, R.id.startDateToggler);
        assertTrue(((ExpandableRelativeLayout) bonus.findViewById(R.id.startDateContainer)).isExpanded());
        // The shared helper from HistoryTest moves the start date picker; the later search then
        // also finds R1001.
        HistoryTest.pick(bonus, R.id.startDatePicker, 2);
        search(bonus);
        assertEquals(2, lv.getAdapter().getCount());
        // R1002, the rebate, comes first and R1001, the bonus, second, so the newer record leads.
        assertEquals("Rebate", row(lv, 0, R.id.bonusReturnListType));
        assertEquals("+1.25", row(lv, 0, R.id.bonusReturnListAmount));
        assertEquals("R1001", row(lv, 1, R.id.bonusReturnListNumber));
        assertEquals("Bonus", row(lv, 1, R.id.bonusReturnListType));
        assertEquals("+50.00", row(lv, 1, R.id.bonusReturnListAmount));
    }

    /**
     * Taps search and blocks until the screen reports it has stopped loading.
     */
    private static void search(BonusReturnActivity bonus) {
        click(bonus, R.id.bonusReturnSearchButton);
        waitUntil(() -> !bonus.isLoading());
    }
}
