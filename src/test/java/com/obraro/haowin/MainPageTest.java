/*
 * Covers the main page for a guest and for members: the announcement, the named game blocks and
 * the banner pager. It checks what a block's Play button leads to, which is a login prompt, a
 * maintenance dialog, a game web page or a download offer, and how edits to the site's JSON change
 * which rows and banner pages appear. Helpers read a block's name, press its Play button and wait
 * for an alert with a given message. The last test edits the served data under the server's lock
 * and puts it back in finally.
 */
package com.obraro.haowin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obraro.object.ActivityItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainPageTest extends AppTestBase {
    /** Main page for a guest: banner, announcement and game blocks; a banner opens its activity, Play asks to log in. */
    @Test
    public void guestSeesPageAndIsAskedToLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen's loading state must end before the guest button is tapped.
        waitUntil(() -> !login.isLoading());
        click(login, R.id.loginAsGuessLoginButton);
        MainActivity main = start(MainActivity.class, nextStarted(login));

        assertEquals("Welcome to HaoWin. New members get a 10% first deposit bonus.",
                text(main, R.id.mainFragmentAnnouncementTextview));
        assertEquals(View.GONE, main.findViewById(R.id.mainPageMoney).getVisibility());
        assertEquals("eBET Live", blockName(main, R.id.mainFragmentGameBlockLive1));
        assertEquals("AG Live", blockName(main, R.id.mainFragmentGameBlockLive2));
        assertEquals("Sports", blockName(main, R.id.mainFragmentGameBlockSport1));
        // INVISIBLE, not GONE: the empty second sport slot keeps its space in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainFragmentGameBlockSport2).getVisibility());
        assertEquals("MG Slots", blockName(main, R.id.mainFragmentGameBlockGame1));
        assertEquals("Picks", blockName(main, R.id.mainFragmentGameBlockGame2));
        assertEquals("Lottery", blockName(main, R.id.mainFragmentGameBlockLottery1));

        ViewPager banner = (ViewPager) main.findViewById(R.id.mainFragmentBanner);
        assertEquals(4, banner.getAdapter().getCount());
        // The adapter has 4 pages, but only some exist as children, so the child whose tag is the
        // Integer 0 is searched for and clicked; the loop stops at the first match.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(banner.getChildAt(i).getTag())) {
                banner.getChildAt(i).performClick();
                break;
            }
        }
        Intent detail = nextStarted(main);
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        ActivityItem item = detail.getParcelableExtra(ActivityDetailActivity.EXTRA_ACTIVITY_ITEM);
        assertEquals("a1", item.getActId());

        play(main, R.id.mainFragmentGameBlockSport1);
        dialog("Please log in first.");
        // The prompt must not start anything; a null next intent proves no screen was opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Play on the main page: a closed platform shows maintenance; an open one is registered, entered and opened. */
    @Test
    public void playEntersGameOrShowsMaintenance() {
        MainActivity main = login("demo01", "demo123");
        // The balance text confirms the member's page has loaded before any Play button is
        // pressed.
        waitUntil(() -> text(main, R.id.mainPageMoney).equals("1050.00"));

        play(main, R.id.mainFragmentGameBlockLottery1);
        dialog("This game is under maintenance.");
        assertNull(shadowOf(main).getNextStartedActivity());

        play(main, R.id.mainFragmentGameBlockLive1);
        Intent web = nextStarted(main);
        assertEquals(GeneralWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/kz/gp/v1/play/ebet", web.getStringExtra("url"));
        assertEquals("eBET Live", web.getStringExtra("title"));
        assertEquals("101", web.getStringExtra("gameId"));
        GeneralWebViewActivity page = start(GeneralWebViewActivity.class, web);
        WebView webView = (WebView) page.findViewById(R.id.generalWebPageWebview);
        // The web view loads exactly the url extra the main screen put in the intent.
        assertEquals("http://127.0.0.1/kz/gp/v1/play/ebet", shadowOf(webView).getLastLoadedUrl());

        click(main, R.id.walletFragmentReloadBalanceButton);
        // After the game is entered, the reloaded wallet reads $0.00; the value is polled because
        // the reload finishes later.
        waitUntil(() -> text(main, R.id.walletFragmentBalance).equals("$0.00"));
    }

    /** App game not installed: the download is offered and, when chosen, the app's package download starts. */
    @Test
    public void appGameNotInstalledOffersDownload() {
        // The permission is granted up front, so any check the app makes for storage writing
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = login("demo02", "demo456");
        play(main, R.id.mainFragmentGameBlockLive2);
        AlertDialog dialog = dialog("AG Live is not installed yet. Download it now?");
        assertEquals("Play in browser", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda store the intent; each getNextStartedService call takes
        // the intent off the queue, so it must be kept when first seen.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedService()) != null);
        Intent download = started[0];
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1/files/ag-live.apk", download.getStringExtra("com.obraro.obraro.extra.downloadUrl"));
    }

    /** A type whose platforms all lack a hall status hides its row; banners skip short covers and page over the rest. */
    @Test
    public void rowsAndBannersFollowWhatIsShown() throws Exception {
        JsonObject data = siteData();
        // A deep copy keeps the untouched values so the finally block can restore them for later
        // tests.
        JsonObject saved = data.deepCopy();
        try {
            // Editing while holding the server's lock keeps these changes from interleaving with
            // other code synchronized on it.
            synchronized (server) {
                JsonArray games = data.getAsJsonObject("gameList").getAsJsonArray("game");
                games.get(0).getAsJsonObject().remove("child"); // no games: no status
                games.get(1).getAsJsonObject().remove("childgp");
                // A copy of the first activity with an empty cover string is appended; the banner
                // is expected to leave it out.
                JsonObject noCover = data.getAsJsonArray("activities").get(0).getAsJsonObject().deepCopy();
                noCover.addProperty("cover", "");
                data.getAsJsonArray("activities").add(noCover);
            }
            MainActivity main = login("demo02", "demo456");
            assertEquals(View.GONE, main.findViewById(R.id.mainFragmentGameGameContainer).getVisibility());

            List<Integer> shown = new ArrayList<>();
            ((ViewPager) main.findViewById(R.id.mainFragmentBanner)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    shown.add(position);
                }
            });
            waitUntil(() -> shown.size() == 2); // pages 1, 2, 1 every 5 s
            // The listener is attached after page 1 is already selected, so only the moves to 2
            // and back to 1 are recorded.
            assertEquals(Arrays.asList(2, 1), shown);
        } finally {
            // Only the two edited keys are put back, each from the deep copy.
            synchronized (server) {
                data.add("gameList", saved.get("gameList"));
                data.add("activities", saved.get("activities"));
            }
        }
    }

    private static String blockName(MainActivity main, int id) {
        // Looks up the name view inside the given block, since every block reuses the same
        // gameBlockName id.
        return ((TextView) main.findViewById(id).findViewById(R.id.gameBlockName)).getText().toString();
    }

    private static void play(MainActivity main, int block) {
        main.findViewById(block).findViewById(R.id.gameBlockPlayButton).performClick();
    }

    /** Waits for a dialog with this message (the login screen may have shown the update dialog before). */
    private static AlertDialog dialog(String message) {
        // Both checks run on each poll: no alert yet gives null, and the message is compared as a
        // String.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
