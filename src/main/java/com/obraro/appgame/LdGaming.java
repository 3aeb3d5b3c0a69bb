/*
 * Opens the LD gaming app through an "ldgaming" link that logs in as the current member, with the
 * session token as the password. When no app answers the link, play falls back to the
 * not-installed handling.
 */
package com.obraro.appgame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obraro.baseclass.AbsFragment;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.haowin.MyApplication;

public class LdGaming extends BaseAppGame {
    /** Set from the game json ("ld_app"."android"). */
    public static String DOWNLOAD_URL = "";

    protected LdGaming(Context context, GamePlatform gameParam) {
        super(context, gameParam);
    }

    @Override
    public String getDownloadUrl() {
        return DOWNLOAD_URL;
    }

    @Override
    public void play(AbsFragment fragment, DialogInterface.OnClickListener appOnClickListener, DialogInterface.OnClickListener htmlOnClickListener) {
        // The login name joins the site id and the member name with an underscore; for example,
        // site "12" and name "bob" give "12_bob". Both MyApplication objects must be set before
        // play runs.
        String username = MyApplication.siteInfo.getSiteId() + "_" + MyApplication.mainPageInfo.getName();
        String token = MyApplication.mainPageInfo.getToken();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("ldgaming://login?u=%s&p=%s", username, token)));
        // No matching activity means the app is not installed; startActivity would throw in that
        // case, so the check comes first.
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(intent);
        } else {
            handleNotInstallAppYet(fragment, appOnClickListener, htmlOnClickListener);
        }
    }
}
