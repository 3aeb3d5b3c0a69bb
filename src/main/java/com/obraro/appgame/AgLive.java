/*
 * Game app reached through the "aglive" link scheme; AppLinkGame builds and opens the login link,
 * and getDownloadUrl reports the class-wide DOWNLOAD_URL, which is empty until assigned.
 */
package com.obraro.appgame;

import android.content.Context;

import com.obraro.gameplatform.GamePlatform;

public class AgLive extends AppLinkGame {
    /** Set from the game json ("ag_app"."android"). */
    public static String DOWNLOAD_URL = "";

    protected AgLive(Context context, GamePlatform gameParam) {
        super(context, gameParam);
    }

    @Override
    public String getDownloadUrl() {
        return DOWNLOAD_URL;
    }

    @Override
    protected String getScheme() {
        return "aglive";
    }
}
