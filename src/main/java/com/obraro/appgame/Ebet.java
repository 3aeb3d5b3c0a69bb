/*
 * Opens the platform's companion app through a deep link that carries the member's site-prefixed
 * name and session token. If no activity can take the link, it falls back to the base class's
 * not-installed dialog. getDownloadUrl returns a fixed static URL.
 */
package com.obraro.appgame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obraro.baseclass.AbsFragment;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.haowin.MyApplication;

import java.util.List;

public class Ebet extends BaseAppGame {
    /**
     * Public and not final, so other code can replace it; getDownloadUrl reads it on every call.
     */
    public static String DOWNLOAD_URL = "https://www.ebetapp.com/applib/2815/ebet.apk";

    /**
     * BaseAppGame.getInstance compares gpid against this value to create an Ebet.
     */
    public static final String GPID = "940256904101";

    protected Ebet(Context context, GamePlatform gameParam) {
        super(context, gameParam);
    }

    @Override
    public String getDownloadUrl() {
        return DOWNLOAD_URL;
    }

    @Override
    public void play(AbsFragment fragment, DialogInterface.OnClickListener appOnClickListener, DialogInterface.OnClickListener htmlOnClickListener) {
        //obraro://login?u={user_name}&p={password}
        boolean isIntentSafe = true;

        // The site id and member name are joined by an underscore: site "s1" and name "bob" give
        // "s1_bob". The token is passed as p.
        String username = MyApplication.siteInfo.getSiteId() + "_" + MyApplication.mainPageInfo.getName();
        String token = MyApplication.mainPageInfo.getToken();
        final String deepLinkUrl = String.format("kzing://login?u=%s&p=%s", username, token);

        //canOpenUrl
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
        PackageManager packageManager = context.getPackageManager();
        // With MATCH_DEFAULT_ONLY, only activities that accept a default ACTION_VIEW for this link
        // are listed. An empty list means no handler app is installed.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() <= 0) {
            isIntentSafe = false;
        }

        if (isIntentSafe) {
            context.startActivity(intent);
        } else {
            // Bring user to the market or let them choose an app?
            handleNotInstallAppYet(fragment, appOnClickListener, htmlOnClickListener);
        }
    }
}
