/*
 * Game app reached through the "allbet" link scheme; AppLinkGame builds and opens the login link,
 * and getDownloadUrl reports the class-wide DOWNLOAD_URL, which is empty until assigned.
 */
package com.obraro.appgame;

import android.content.Context;

import com.obraro.gameplatform.GamePlatform;

public class AllBet extends AppLinkGame {
    /** Set from the game json ("allbet_app"."android"). */
    public static String DOWNLOAD_URL = "";

    protected AllBet(Context context, GamePlatform gameParam) {
        super(context, gameParam);
    }

    @Override
    public String getDownloadUrl() {
        return DOWNLOAD_URL;
    }

    @Override
    protected String getScheme() {
        return "allbet";
    }
}
