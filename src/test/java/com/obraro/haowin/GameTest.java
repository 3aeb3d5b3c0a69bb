package com.obraro.haowin;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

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
        assertEquals(3, ((TabLayout) main.findViewById(R.id.gameFragmentTabs)).getTabCount());
        Intent intent = openFromBlock(main, R.id.mainFragmentGameBlockGame1);
        assertEquals("11964220589608960", intent.getStringExtra("toGoGpid"));
        assertFalse(intent.getBooleanExtra("isCustom", true));

        GameActivity game = start(GameActivity.class, intent);
        TabLayout tabs = (TabLayout) game.findViewById(R.id.gameFragmentTabs);
        waitUntil(() -> tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() == 1);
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
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent web = nextStarted(game);
        assertEquals(GeneralWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/kz/gp/v1/play/mg?game=mg2", web.getStringExtra("url"));
        assertEquals("Gold Rush", web.getStringExtra("title"));
        tabs.getTabAt(0).select();
        idle(10);
        assertEquals("Gold Rush", names(game));
    }

    /** A custom entry opens on its own tab listing its platforms; back first leaves the search, then the screen. */
    @Test
    public void customEntryAndBack() {
        MainActivity main = login("demo02", "demo456");
        Intent intent = openFromBlock(main, R.id.mainFragmentGameBlockGame2);
        assertEquals("c1", intent.getStringExtra("toGoGpid"));
        assertTrue(intent.getBooleanExtra("isCustom", false));

        GameActivity game = start(GameActivity.class, intent);
        TabLayout tabs = (TabLayout) game.findViewById(R.id.gameFragmentTabs);
        waitUntil(() -> tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() == 2);
        idle(10);
        assertEquals("Sports", names(game));

        TextView search = (TextView) game.findViewById(R.id.gameFragmentSearchEditText);
        assertTrue(search.requestFocus());
        game.onBackPressed();
        assertFalse(search.hasFocus());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    private static Intent openFromBlock(MainActivity main, int block) {
        main.findViewById(block).findViewById(R.id.gameBlockPlayButton).performClick();
        Intent intent = nextStarted(main);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String names(GameActivity game) {
        GridView grid = (GridView) game.findViewById(R.id.gameFragmentGridView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) grid.getChildAt(i).findViewById(R.id.gameSiteListName)).getText());
        }
        return sb.toString();
    }
}
