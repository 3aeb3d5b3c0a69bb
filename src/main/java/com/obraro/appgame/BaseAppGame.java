/*
 * Base for platform games that are played through a separately installed app. Each subclass
 * supplies its download URL and its play behavior. The base derives the display name, the
 * downloading message and the APK file name from the status name or from gpname. getInstance picks
 * a subclass by matching gpid against four fixed ids and returns null for any other id, so callers
 * must check the result for null. handleNotInstallAppYet is the shared fallback dialog, which
 * offers a download and, unless the platform is app-only, direct play.
 */
package com.obraro.appgame;

import android.content.Context;
import android.content.DialogInterface;

import com.obraro.baseclass.AbsFragment;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.haowin.R;

public abstract class BaseAppGame {
    protected Context context;
    protected GamePlatform gameParam;

    protected BaseAppGame(Context context, GamePlatform gameParam) {
        this.context = context;
        this.gameParam = gameParam;
    }

    public abstract String getDownloadUrl();

    public GamePlatform getGameParam() {
        return gameParam;
    }

    public String getAppName() {
        // The status name wins whenever a status object exists, even when that name is empty. The
        // grid adapter differs here: it also checks that the length is non-zero.
        return gameParam.getStatus() == null ? gameParam.getGpname() : gameParam.getStatus().getName();
    }

    public String getDownloadingMsg() {
        return context.getString(R.string.util_downloading_app, getAppName());
    }

    public String getFileName() {
        // For example, an app name of "Foo" gives "Foo.apk".
        return getAppName() + ".apk";
    }

    public static BaseAppGame getInstance(Context context, GamePlatform gameParam) {
        // Matches use equals on gpid, so a null gpid throws NullPointerException. An id matching
        // none of the four gives null.
        return gameParam.getGpid().equals("952038801201") ? new LdGaming(context, gameParam) :
                gameParam.getGpid().equals(Ebet.GPID) ? new Ebet(context, gameParam) :
                        gameParam.getGpid().equals("38712217599873024") ? new AgLive(context, gameParam) :
                                gameParam.getGpid().equals("9283948292830") ? new AllBet(context, gameParam) :
                                        null;
    }

    /**
     * For callers that only have an id. The other fields of the new GamePlatform keep their
     * defaults, so the name-based methods reflect those defaults.
     */
    public static BaseAppGame getInstance(Context context, String gpid) {
        GamePlatform gameParam = new GamePlatform();
        gameParam.setGpid(gpid);
        return getInstance(context, gameParam);
    }

    public abstract void play(AbsFragment fragment, DialogInterface.OnClickListener appOnClickListener, DialogInterface.OnClickListener htmlOnClickListener);

    protected void handleNotInstallAppYet(AbsFragment fragment,
                                          DialogInterface.OnClickListener appOnClickListener,
                                          DialogInterface.OnClickListener htmlOnClickListener) {
        // App-only platforms get a plain cancel button. Other platforms get a direct-play button,
        // which is tied to htmlOnClickListener.
        String cancelButtonText = gameParam.isAppOnly() ?
                context.getString(R.string.util_cancel) : context.getString(R.string.main_fragment_direct_play);

        // The positive "go download" button goes to appOnClickListener. The message names the app
        // through getAppName.
        fragment.setCancelableAlertDialog(
                context.getString(R.string.util_hint_entertain),
                context.getString(R.string.main_fragment_app_not_installed_yet, getAppName()),
                context.getString(R.string.main_fragment_go_download),
                appOnClickListener,
                cancelButtonText,
                htmlOnClickListener);
    }
}
