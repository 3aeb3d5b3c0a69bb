/*
 * Opens a game app through a custom link that carries the stored account as login credentials.
 * setUsername and setPassword must run before play, because the fields start empty and play reads
 * them as they stand. Subclasses supply only the scheme.
 */
package com.obraro.appgame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obraro.baseclass.AbsFragment;
import com.obraro.gameplatform.GamePlatform;

/** A game app that logs in with the account the app-link-info call returns, through its own link scheme. */
abstract class AppLinkGame extends BaseAppGame implements FromAppLinkApi {
    private String username = "";
    private String password = "";

    protected AppLinkGame(Context context, GamePlatform gameParam) {
        super(context, gameParam);
    }

    protected abstract String getScheme();

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void play(AbsFragment fragment, DialogInterface.OnClickListener appOnClickListener, DialogInterface.OnClickListener htmlOnClickListener) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getScheme() + "://login?u=" + Uri.encode(username) + "&p=" + Uri.encode(password)));
        // An empty match list means no installed app handles the link, and startActivity would
        // then throw, so the not-installed handling runs instead.
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(intent);
        } else {
            handleNotInstallAppYet(fragment, appOnClickListener, htmlOnClickListener);
        }
    }
}
