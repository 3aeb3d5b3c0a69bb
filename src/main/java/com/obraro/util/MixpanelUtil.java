/*
 * Keeps one process-wide Mixpanel client, which init creates and every other call requires.
 */
package com.obraro.util;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.obraro.haowin.BuildConfig;

import org.json.JSONObject;

public class MixpanelUtil {
    /**
     * The Mixpanel project token is taken from the app's application id.
     */
    private static final String PROJECT_TOKEN = BuildConfig.APPLICATION_ID;
    private static MixpanelAPI mixpanel;

    /**
     * Later calls keep the first instance, whatever context they pass.
     */
    public static void init(Context context) {
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(context, PROJECT_TOKEN);
        }
    }

    /**
     * Throws the checked MixPanelException instead of returning null when init has not run, so
     * trackAction and flush fail the same way.
     */
    public static MixpanelAPI getMixPanel() throws MixPanelException {
        if (mixpanel == null) {
            throw new MixPanelException("MixpanelUtil is not initialised");
        }
        return mixpanel;
    }

    public static void trackAction(String action, JSONObject props) throws MixPanelException {
        getMixPanel().track(action, props);
    }

    public static void flush() throws MixPanelException {
        getMixPanel().flush();
    }

    public static class MixPanelException extends Exception {
        public MixPanelException(String message) {
            super(message);
        }
    }
}
