/*
 * Opens the messages screen from the account drawer and searches twice. The first search uses the
 * default range, which finds nothing and expands the empty view; the second follows a tap on the
 * second days tab and lists two rows in order.
 */
package com.obraro.haowin;

import android.view.ViewGroup;
import android.widget.ListView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessageTest extends AppTestBase {
    /** Messages: today's range has none (empty view); the 3-day range lists the member's and everyone's messages. */
    @Test
    public void messagesByDateRange() {
        MainActivity main = login("demo01", "demo123");
        MessageListActivity messages = fromDrawer(main, R.id.accountFragmentMessageButton, MessageListActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.messageListView);
        ExpandableRelativeLayout empty = (ExpandableRelativeLayout) messages.findViewById(R.id.messageExpandableEmptyView);

        click(messages, R.id.messageSearchButton);
        // The wait ensures the empty view is checked only after the reply.
        waitUntil(() -> !messages.isLoading());
        assertTrue(empty.isExpanded());
        assertEquals(0, list.getAdapter().getCount());

        // The days tab layout's first child holds the tab views; child 1 is the second tab, and
        // performClick returns true only if it had a listener.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) messages.findViewById(R.id.fixedDaysTabLayout)).getChildAt(0);
        assertTrue(tabs.getChildAt(1).performClick());
        click(messages, R.id.messageSearchButton);
        waitUntil(() -> !messages.isLoading());
        assertFalse(empty.isExpanded());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Maintenance notice", row(list, 0, R.id.messageListName));
        assertEquals("Deposit received", row(list, 1, R.id.messageListName));
    }
}
