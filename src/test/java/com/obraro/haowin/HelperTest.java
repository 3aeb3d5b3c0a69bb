/*
 * Logs in, opens the fourth main tab and checks its four-row help list, then taps the second row
 * and follows the started intent into GeneralWebViewActivity. There it checks the title and URL,
 * uses the refresh and hide menu items, and taps the show button to bring the action bar back;
 * each step needs the screen the step before produced.
 */
package com.obraro.haowin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelperTest extends AppTestBase {
    /** Helper tab: lists the help pages; one opens on the site in the web view, whose menu reloads and hides the bar. */
    @Test
    public void helperPageOpensOnSite() {
        MainActivity main = login("demo02", "demo456");
        // performClick returns true only when a click listener ran, so this also proves the fourth
        // tab is wired.
        assertTrue(((ViewGroup) main.findViewById(R.id.mainTabPageIndicator)).getChildAt(3).performClick());
        ListView list = (ListView) main.findViewById(R.id.helperFragmentListView);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Deposit help", ((TextView) row.findViewById(R.id.helperSiteListName)).getText().toString());
        assertEquals("How to deposit", ((TextView) row.findViewById(R.id.helperSiteListContent)).getText().toString());
        list.performItemClick(row, 1, 1);
        Intent intent = nextStarted(main);
        assertEquals(GeneralWebViewActivity.class.getName(), intent.getComponent().getClassName());
        GeneralWebViewActivity page = start(GeneralWebViewActivity.class, intent);
        assertEquals("Deposit help", page.getTitle().toString());
        assertEquals("http://127.0.0.1/help/deposit", WalletTest.loadedUrl(page));
        shadowOf(page).clickMenuItem(R.id.generalWebPageRefreshMenu);
        // Refresh reloads through a javascript: URL in the web view instead of loading the page
        // address again.
        assertEquals("javascript:window.location.reload( true )", WalletTest.loadedUrl(page));
        shadowOf(page).clickMenuItem(R.id.generalWebPageHiddenMenu);
        assertFalse(page.getSupportActionBar().isShowing());
        click(page, R.id.generalWebPageShowActionbarButton);
        waitUntil(() -> page.getSupportActionBar().isShowing());
        assertEquals(View.GONE, page.findViewById(R.id.generalWebPageShowActionbarButton).getVisibility());
    }
}
