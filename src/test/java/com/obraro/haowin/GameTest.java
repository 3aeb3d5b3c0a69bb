/*
 * Drives GameActivity from the main screen's game blocks against the test site's game list. The
 * tests cover the platform tabs, the category spinner, playing a game, a custom entry, and back
 * handling. They also cover groups added to the game list at run time, which are restored
 * afterwards under the server lock. Search suggestions and the play history kept in shared
 * preferences are checked last. Grid contents are read from the views the GridView has laid out,
 * after the main looper has run long enough.
 */
package com.obraro.haowin;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obraro.util.SharePrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTestBase {
    /** Game tab and GameActivity: platform tabs from the game list, the chosen platform's games, category filter, play. */
    @Test
    public void showsPlatformGamesFiltersAndPlays() {
        MainActivity main = login("demo01", "demo123");
        // The main screen's game tabs come from the game list; three are expected here.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.gameFragmentTabs)).getTabCount());
        Intent intent = openFromBlock(main, R.id.mainFragmentGameBlockGame1);
        // The block's platform gpid is passed as the "toGoGpid" extra; isCustom is read with a
        // default of true, so false proves the extra was set.
        assertEquals("11964220589608960", intent.getStringExtra("toGoGpid"));
        assertFalse(intent.getBooleanExtra("isCustom", true));

        GameActivity game = start(GameActivity.class, intent);
        TabLayout tabs = (TabLayout) game.findViewById(R.id.gameFragmentTabs);
        // Tab 1 is the block's platform, selected once the tabs are built.
        waitUntil(() -> tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() == 1);
        // Runs the main looper 300 ms ahead, so posted and delayed work that fills the grid has
        // run.
        idle(300);
        assertEquals("Hot", text(game, R.id.gameFragmentCatagoryTextView));
        assertEquals("Lucky Wheel,Gold Rush", names(game));
        ((Spinner) game.findViewById(R.id.gameFragmentCatagorySpinner)).setSelection(2);
        idle(10);
        assertEquals("New", text(game, R.id.gameFragmentCatagoryTextView));
        assertEquals("Gold Rush", names(game));
        ((Spinner) game.findViewById(R.id.gameFragmentCatagorySpinner)).setSelection(0);
        idle(10);
        assertEquals("All", text(game, R.id.gameFragmentCatagoryTextView));
        assertEquals("Lucky Wheel,Gold Rush", names(game));

        GridView grid = (GridView) game.findViewById(R.id.gameFragmentGridView);
        // The grid's second cell is Gold Rush; playing it opens GeneralWebViewActivity with a play
        // URL on the site's host ending in the game's suffix.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent web = nextStarted(game);
        assertEquals(GeneralWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/kz/gp/v1/play/mg?game=mg2", web.getStringExtra("url"));
        assertEquals("Gold Rush", web.getStringExtra("title"));
        // Tab 0 is the play history, which now holds the game just played.
        tabs.getTabAt(0).select();
        idle(10);
        assertEquals("Gold Rush", names(game));
    }

    /** A custom entry opens on its own tab listing its platforms; back first leaves the search, then the screen. */
    @Test
    public void customEntryAndBack() {
        // User demo02 gets a main page whose second block is the custom entry c1.
        MainActivity main = login("demo02", "demo456");
        Intent intent = openFromBlock(main, R.id.mainFragmentGameBlockGame2);
        assertEquals("c1", intent.getStringExtra("toGoGpid"));
        // isCustom is read with a default of false, so true here proves the extra was set.
        assertTrue(intent.getBooleanExtra("isCustom", false));

        GameActivity game = start(GameActivity.class, intent);
        TabLayout tabs = (TabLayout) game.findViewById(R.id.gameFragmentTabs);
        // The custom entry is selected on its own tab, at position 2.
        waitUntil(() -> tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() == 2);
        idle(10);
        assertEquals("Sports", names(game));

        TextView search = (TextView) game.findViewById(R.id.gameFragmentSearchEditText);
        // The first back press only clears the search field's focus; the second finishes the
        // screen.
        assertTrue(search.requestFocus());
        game.onBackPressed();
        assertFalse(search.hasFocus());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    /** A custom entry with games gets one tab; group tabs show their own groups; switching to history at once is fine. */
    @Test
    public void customAndGroupTabs() throws Exception {
        // The server's data is changed only under its lock, because the server thread reads it
        // too. A deep copy is kept, and the finally block restores the "game" key, the only key
        // changed.
        JsonObject gameList = siteData().getAsJsonObject("gameList");
        JsonObject saved = gameList.deepCopy();
        try {
            synchronized (server) {
                JsonObject mg = gameList.getAsJsonArray("game").get(0).getAsJsonObject();
                // Adds two groups to the first platform; only the second has a child, Dragon Gate.
                mg.add("group", JsonParser.parseString("[{\"image\": \"/images/gp/g1_normal.png\"}, {\"image\": \"/images/gp/g2_normal.png\","
                        + " \"child\": [{\"gpid\": \"11964220589608960\", \"name\": \"Dragon Gate\", \"appurl_suffix\": \"?game=mg3\"}]}]"));
                // The second game entry gets the first platform's child list as well.
                gameList.getAsJsonArray("game").get(1).getAsJsonObject().add("child", mg.get("child"));
            }
            GameActivity game = start(GameActivity.class, openFromBlock(login("demo01", "demo123"), R.id.mainFragmentGameBlockGame1));
            TabLayout tabs = (TabLayout) game.findViewById(R.id.gameFragmentTabs);
            waitUntil(() -> tabs.getSelectedTabPosition() == 1);
            assertEquals(3, tabs.getTabCount());
            idle(10);
            // The platform's tab shows only Dragon Gate, the one child found in its groups.
            assertEquals("Dragon Gate", names(game));
            tabs.getTabAt(0).select();
            // Switches to history at once and idles 600 ms; the test passes if nothing throws
            // along the way.
            idle(600);
        } finally {
            synchronized (server) {
                gameList.add("game", saved.get("game"));
            }
        }
    }

    /** Search widens again as the query changes; history keeps the latest games; an unlisted platform's entry shows maintenance. */
    @Test
    public void searchAndHistory() throws Exception {
        // Builds 51 history entries, "Old 0" to "Old 50", all with gpid 999, a platform absent
        // from the game list.
        JSONArray old = new JSONArray();
        for (int i = 0; i <= 50; i++) {
            old.put(new JSONObject().put("gpid", "999").put("name", "Old " + i).put("appurl_suffix", "?game=" + i));
        }
        // Stored before the screen starts, so the history tab loads these entries.
        SharePrefUtil.putString(RuntimeEnvironment.getApplication(), "PREF_com.obraro", "PREF_GAME_PLATFORM_CHILD_HISTORY", old.toString());
        GameActivity game = start(GameActivity.class, openFromBlock(login("demo01", "demo123"), R.id.mainFragmentGameBlockGame1));
        TabLayout tabs = (TabLayout) game.findViewById(R.id.gameFragmentTabs);
        waitUntil(() -> tabs.getSelectedTabPosition() == 1);
        idle(300);

        AutoCompleteTextView search = (AutoCompleteTextView) game.findViewById(R.id.gameFragmentSearchEditText);
        search.setText("Gold");
        waitUntil(() -> "Gold Rush".equals(suggestions(search)));
        search.setText("Lucky");
        // Changing the query from "Gold" to "Lucky" must find Lucky Wheel, so suggestions come
        // from the full list again, not from the earlier matches.
        waitUntil(() -> "Lucky Wheel".equals(suggestions(search)));

        GridView grid = (GridView) game.findViewById(R.id.gameFragmentGridView);
        // Plays Gold Rush (cell 1) and then Lucky Wheel (cell 0), waiting after each for the
        // progress bar to go before the next tap.
        for (int position : new int[]{1, 0}) {
            grid.performItemClick(grid.getChildAt(position), position, position);
            nextStarted(game);
            waitUntil(() -> game.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        }
        tabs.getTabAt(0).select();
        idle(10);
        // The two new games lead, the newest first, followed by the stored entries starting from
        // "Old 50", the last one in the stored array.
        assertTrue(names(game).startsWith("Lucky Wheel,Gold Rush,Old 50,"));
        // Cell 2 is "Old 50", whose gpid 999 is not listed, so playing it shows the maintenance
        // dialog.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "This game is under maintenance."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /**
     * Draws each suggestion row through the adapter with no recycled view and no parent, then
     * joins the names with commas.
     */
    private static String suggestions(AutoCompleteTextView search) {
        ListAdapter adapter = search.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) adapter.getView(i, null, null).findViewById(R.id.gameCatagorySearchName)).getText());
        }
        return sb.toString();
    }

    private static Intent openFromBlock(MainActivity main, int block) {
        // The play button is looked up inside the given block, since every block holds its own
        // gameBlockPlayButton.
        main.findViewById(block).findViewById(R.id.gameBlockPlayButton).performClick();
        Intent intent = nextStarted(main);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due,
     * including delayed posts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads only the child views the grid has laid out, so it reflects what is drawn, not the
     * whole adapter.
     */
    private static String names(GameActivity game) {
        GridView grid = (GridView) game.findViewById(R.id.gameFragmentGridView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) grid.getChildAt(i).findViewById(R.id.gameSiteListName)).getText());
        }
        return sb.toString();
    }
}
