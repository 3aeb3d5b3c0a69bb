/*
 * Opens the activity list from the main screen's promotions block and filters it by the "Rebate"
 * type button. It then opens the one remaining activity and checks its HTML content. It applies
 * once, expecting a success dialog, and applies again, expecting a toast that refuses the repeat.
 */
package com.obraro.haowin;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityTest extends AppTestBase {
    /** Activities: the list filtered by type, the detail's content, apply and applying again. */
    @Test
    public void listsOpensAndApplies() {
        MainActivity main = login("demo01", "demo123");
        click(main, R.id.mainFragmentPromotionsContainer);
        ActivityListActivity list = start(ActivityListActivity.class, nextStarted(main));
        ListView lv = (ListView) list.findViewById(R.id.activityListListView);
        // The server's list has two activities; waiting on the count keeps the checks below from
        // running against an empty adapter.
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        LinearLayout types = (LinearLayout) list.findViewById(R.id.activityListTypeContainer);
        // Three type buttons are drawn; the loop finds "Rebate" by its label, so the buttons may
        // appear in any order.
        assertEquals(3, types.getChildCount());
        for (int i = 0; i < 3; i++) {
            Button button = (Button) types.getChildAt(i);
            if (button.getText().toString().equals("Rebate")) {
                // The filter is driven here by a touch-down event sent straight to the button, not
                // by a click.
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            }
        }
        // Only one of the two activities has the Rebate type.
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Daily rebate", ((TextView) row.findViewById(R.id.activityItemListName)).getText().toString());
        lv.performItemClick(row, 0, 0);

        ActivityDetailActivity detail = start(ActivityDetailActivity.class, nextStarted(list));
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.activityDetailWebView));
        // The detail's body is loaded with loadDataWithBaseURL, so the shadow's last data call
        // carries the HTML.
        waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("0.5% of yesterday's valid bets"));
        // Waits until the detail's own loading is over before the apply button is pressed.
        waitUntil(() -> !detail.isLoading());

        // Keeps the latest dialog from before the tap, so the wait below can tell a new dialog
        // from an older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(detail, R.id.activityDetailApplyButton);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !detail.isLoading());
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(detail.getString(R.string.activity_detail_apply_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A second apply for the same activity is answered with a toast, not a dialog.
        click(detail, R.id.activityDetailApplyButton);
        waitUntil(() -> "You have already applied for this activity".equals(ShadowToast.getTextOfLatestToast()));
    }
}
