/*
 * Checks that GamePlatformContainer.intiFromJSON turns one game list JSON into one container per
 * platform type, in a fixed type order, and fills in play status, categories and custom entries.
 * It also checks that GamePlatform.Status decides open or maintenance from its status field. The
 * JSON is built inline, so no server or app start is needed.
 */
package com.obraro.gameplatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformContainerTest {
    /** Game list parsing: one container per type in fixed order, custom entries, play status, category filter. */
    @Test
    public void parsesGameList() throws Exception {
        // The keys arrive in the order lottery, game, live, and there is no sport key at all, so
        // the order and count checked below come from the parser, not from the JSON.
        String json = "{\"lottery\":[{\"gpid\":\"4\"}],"
                + "\"game\":[{\"gpid\":\"3\",\"playstatus\":[\"app\"],"
                + "\"category\":[{\"id\":\"1\",\"name\":\"Hot\"},{\"id\":\"2\",\"name\":\"New\"}],"
                + "\"child\":[{\"gpid\":\"3\",\"name\":\"A\",\"category\":[\"1\"]},{\"gpid\":\"3\",\"name\":\"B\",\"category\":[\"1\",\"2\"]}]},"
                + "{\"customgpid\":\"c1\",\"customgpname\":\"Picks\",\"isbig\":true,\"childgp\":[{\"gpid\":\"2\",\"playstatus\":[\"web\",\"app\"]}]}],"
                + "\"live\":[{\"gpid\":\"1\",\"playstatus\":[\"web\"]}]}";
        ArrayList<GamePlatformContainer> list = GamePlatformContainer.intiFromJSON(json);
        GamePlatformType[] types = {GamePlatformType.LIVE, GamePlatformType.SPORT, GamePlatformType.GAME, GamePlatformType.LOTTERY};
        // Expected sizes: live 1, sport 0 (absent key), game 2 (one plain platform plus the custom
        // entry), lottery 1.
        int[] sizes = {1, 0, 2, 1};
        assertEquals(4, list.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], list.get(i).getType());
            assertEquals(sizes[i], list.get(i).getGamePlatformList().size());
        }
        // Live's playstatus is ["web"] only, so the platform is not app-only.
        assertFalse(list.get(0).getGamePlatformList().get(0).isAppOnly());

        GamePlatform slots = list.get(2).getGamePlatformList().get(0);
        // playstatus ["app"] alone makes a platform app-only.
        assertTrue(slots.isAppOnly());
        assertEquals(GamePlatformType.GAME, slots.getGamePlatformType());
        // Category id 1 (Hot) is listed by both children, giving "A,B"; id 2 (New) only by B.
        assertEquals("A,B", names(slots.getChildListByCategory(slots.getCategoryArrayList().get(0))));
        assertEquals("B", names(slots.getChildListByCategory(slots.getCategoryArrayList().get(1))));

        // The entry carrying customgpid must be parsed as GamePlatformCustom, or this cast throws
        // ClassCastException.
        GamePlatformCustom custom = (GamePlatformCustom) list.get(2).getGamePlatformList().get(1);
        assertEquals("c1", custom.getCustomgpid());
        assertTrue(custom.isBig());
        GamePlatform inner = custom.getChildGpArrayList().get(0);
        assertEquals("2", inner.getGpid());
        // ["web","app"] still holds ENABLE_APP but is not app-only, because web play is also
        // allowed.
        assertFalse(inner.isAppOnly());
        assertTrue(inner.getPlayStatus().contains(GamePlatform.PlayStatus.ENABLE_APP));
    }

    /** Hall status (/kz/gp/v1/halls): 1 (number or text) is open, anything else is under maintenance. */
    @Test
    public void hallStatusOpenOrMaintenance() throws Exception {
        GamePlatform.Status open = GamePlatform.Status.newInstance(new JSONObject("{\"id\":\"7\",\"name\":\"Seven\",\"status\":1}"));
        assertTrue(open.isOpenStatus());
        assertEquals("Seven", open.getName());
        // A status of "1" given as text counts as open, just like the number 1.
        assertTrue(GamePlatform.Status.newInstance(new JSONObject("{\"status\":\"1\"}")).isOpenStatus());
        assertFalse(GamePlatform.Status.newInstance(new JSONObject("{\"status\":0}")).isOpenStatus());
        assertFalse(GamePlatform.Status.newInstance(new JSONObject("{\"status\":2}")).isOpenStatus());
        // With no status field the hall is treated as under maintenance.
        assertFalse(GamePlatform.Status.newInstance(new JSONObject("{}")).isOpenStatus());
    }

    /**
     * Joins the children's names with commas, with no leading separator; an empty list gives "".
     */
    private static String names(ArrayList<GamePlatformChild> children) {
        StringBuilder sb = new StringBuilder();
        for (GamePlatformChild child : children) {
            sb.append(sb.length() > 0 ? "," : "").append(child.getChildName());
        }
        return sb.toString();
    }
}
