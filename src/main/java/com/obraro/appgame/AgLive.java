package com.obraro.appgame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obraro.baseclass.AbsFragment;
import com.obraro.gameplatform.GamePlatform;

/** Logs in with the account the app-link-info call returns. */
public class AgLive extends BaseAppGame implements FromAppLinkApi {
    /** Set from the game json ("ag_app"."android"). */
    public static String DOWNLOAD_URL = "";

    private String username = "";
    private String password = "";

    protected AgLive(Context context, GamePlatform gameParam) {
        super(context, gameParam);
    }

    @Override
    public String getDownloadUrl() {
        return DOWNLOAD_URL;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void play(AbsFragment newFragment, DialogInterface.OnClickListener appOnClickListener, DialogInterface.OnClickListener htmlOnClickListener) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("aglive://login?u=" + Uri.encode(username) + "&p=" + Uri.encode(password)));
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(intent);
        } else {
            handleNotInstallAppYet(newFragment, appOnClickListener, htmlOnClickListener);
        }
    }
}
