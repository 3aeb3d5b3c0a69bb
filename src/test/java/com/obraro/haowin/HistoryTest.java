/*
 * Drives the bet history screen opened from the main screen's order container, with its shared
 * platform list, the wheel that picks a platform and the date pickers that bound a search. Helpers
 * set a picker some days back, run a search and wait for loading to end, and tap a wheel row with
 * touch events; the first test's searches build on each other's settings.
 */
package com.obraro.haowin;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformContainer;
import com.obraro.gameplatform.GamePlatformCustom;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {
    /** Bet history: the range and platform picked give the member's bets; a range without bets shows the empty view. */
    @Test
    public void searchesByRangeAndPlatform() {
        MainActivity main = login("demo01", "demo123");
        click(main, R.id.mainFragmentOrderContainer);
        // The reference taken before the screen starts lets the wait below see when the shared
        // list has been replaced.
        Object before = MyApplication.gamePlatformContainerList;
        HistoryListActivity history = start(HistoryListActivity.class, nextStarted(main));
        WheelView types = (WheelView) history.findViewById(R.id.historyPlatformTypeWheel);
        // The check uses ==, so the wheel's row 1 must hold the very platform object at the head
        // of shared container 0: wheel rows sit one place after the shared containers.
        waitUntil(() -> MyApplication.gamePlatformContainerList != before
                && MyApplication.gamePlatformContainerList.get(0).getGamePlatformList().get(0) == ((HistoryListActivity
                .HistoryWheelTypeAdapter) types.getAdapter()).getContentList().get(1).getGamePlatformList().get(0));
        ListView lv = (ListView) history.findViewById(R.id.historyListListView);

        pick(history, R.id.startDatePicker, 3);
        search(history);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("B1001", row(lv, 0, R.id.historyListNumber));
        assertEquals("B1002", row(lv, 1, R.id.historyListNumber));
        assertEquals("B1003", row(lv, 2, R.id.historyListNumber));
        assertEquals("1320.00", text(history, R.id.historyPageTotalBetTextView));
        assertEquals("+75.00", text(history, R.id.historyPageTotalWinTextView));

        click(history, R.id.historyPlatformToggler);
        tapRow(types, 1);
        assertEquals("eBET Live", text(history, R.id.historyPlatformGpNameTextView));
        search(history);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("eBET Live", row(lv, 0, R.id.historyListName));
        assertEquals("+95.00", row(lv, 0, R.id.historyListWin));

        // The platform stays eBET Live and the range now ends a day ago, which leaves no bets, so
        // the empty view expands.
        pick(history, R.id.endDatePicker, 1);
        search(history);
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(((ExpandableRelativeLayout) history.findViewById(R.id.historyListExpandableEmptyView)).isExpanded());
    }

    /** Opening the screen leaves the app's shared platform list as it was: "Picks" (no status entry of its own) stays. */
    @Test
    public void keepsSharedPlatformList() {
        MainActivity main = login("demo01", "demo123");
        GamePlatformContainer games = MyApplication.gamePlatformContainerList.get(2);
        GamePlatform picks = games.getGamePlatformList().get(1);
        assertEquals("Picks", ((GamePlatformCustom) picks).getCustomgpname());
        click(main, R.id.mainFragmentOrderContainer);
        start(HistoryListActivity.class, nextStarted(main));
        assertEquals(2, games.getGamePlatformList().size());
        assertNotNull(picks.getStatus());
    }

    /**
     * Calendar.add rolls across month and year, so 3 days before March 2 of a non-leap year gives
     * February 27; MONTH is zero-based, as updateDate takes it, so no +1 is needed.
     */
    static void pick(android.app.Activity activity, int pickerId, int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        ((DatePicker) activity.findViewById(pickerId)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static void search(HistoryListActivity history) {
        click(history, R.id.historyPlatformSearchButton);
        waitUntil(() -> !history.isLoading());
    }

    private static void tapRow(WheelView wheel, int index) {
        View row = wheel.getChildAt(index);
        // The row's vertical centre in the wheel's visible coordinates: top 120, height 40 and
        // scrollY 80 give 120 + 20 - 80 = 60.
        float y = row.getTop() + row.getHeight() / 2f - wheel.getScrollY();
        // A down and an up 20 ms apart at x = 10 make one tap; idling the main looper for 600 ms
        // then lets the wheel's posted work run before the caller reads the pick.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
