/*
 * Process-wide setup and static caches. onCreate runs once per process, guarded by a static flag.
 * It starts the image loader, then restores site info, member info, game platform data and
 * platform status from shared preferences. Site info falls back to a bundled raw JSON and the
 * platform lists fall back to empty. It also builds an error-code-to-message map from a raw
 * resource and sets the API domain and protocol from preferences. The fields are public static so
 * any code in the process can read them. updateStaticDataFromGameJson refreshes the maintenance
 * flags and per-game download URLs from a server JSON object.
 */
package com.obraro.haowin;

import android.app.Application;

import com.obraro.appgame.AgLive;
import com.obraro.appgame.AllBet;
import com.obraro.appgame.Ebet;
import com.obraro.appgame.LdGaming;
import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;
import com.obraro.gameplatform.GamePlatform;
import com.obraro.gameplatform.GamePlatformContainer;
import com.obraro.object.MainPageInfo;
import com.obraro.object.SiteInfo;
import com.obraro.util.SharePrefUtil;
import com.obraro.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    public static final boolean debug = false;
    public static boolean isMaintain = false;
    public static String maintainUrl = "";
    public static String maintainCsUrl = "";
    /**
     * Static, so it lasts as long as the process. It is set after the first onCreate.
     */
    private static boolean finishedInti = false;
    public static SiteInfo siteInfo = null;
    public static MainPageInfo mainPageInfo = null;
    public static ArrayList<GamePlatformContainer> gamePlatformContainerList = null;
    public static ArrayList<GamePlatform.Status> gamePlatformStatusList = null;
    public static HashMap<Integer, String> errorMsgMap = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each block below checks its own field for null, so a value that is already set is kept
        // and not re-read.
        if (!finishedInti) {
            //for ImageLoader
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.img_default_60)
                    .showImageForEmptyUri(R.drawable.img_default_60)
                    .showImageOnFail(R.drawable.img_default_60)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);


            //for SiteInfo
            if (siteInfo == null) {
                String siteInfoJsonString = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_SITE_INFO_JSON", "");
                // Stored text that isn't valid JSON throws JSONException and leaves siteInfo null.
                // The null check below then also covers newInstance returning null.
                try {
                    siteInfo = SiteInfo.newInstance(new JSONObject(siteInfoJsonString));
                } catch (JSONException e) {
                    siteInfo = null;
                }
                if (siteInfo == null) {
                    // Bundled default site info, used when nothing usable is stored.
                    siteInfo = SiteInfo.newInstance(Util.readRawJsonObject(this, R.raw.default_site_info));
                }
            }

            //for PREF_MEMBER_INFO
            if (mainPageInfo == null) {
                String mainPageInfoJsonString = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_MEMBER_INFO", "");
                // Unlike siteInfo, there is no bundled fallback here. mainPageInfo stays null if
                // the stored text won't parse.
                try {
                    mainPageInfo = MainPageInfo.newInstance(new JSONObject(mainPageInfoJsonString));
                } catch (JSONException e) {
                    mainPageInfo = null;
                }
            }

            //for errorMsgMap
            if (errorMsgMap == null) {
                errorMsgMap = new HashMap<>();
                // Every key in the raw JSON must be an integer string: "1001" maps to Integer
                // 1001. Any other key makes Integer.parseInt throw NumberFormatException, which
                // nothing here catches.
                JSONObject errorJsonObject = Util.readRawJsonObject(this, R.raw.request_error_msg);
                Iterator<?> keys = errorJsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String msg = errorJsonObject.optString(key);
                    errorMsgMap.put(Integer.parseInt(key), msg);
                }
            }

            //for gamePlatformContainerList
            if (gamePlatformContainerList == null) {
                String gamePlatformJsonString = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_GAME_PLATFORM_JSON", "");
                try {
                    gamePlatformContainerList = GamePlatformContainer.intiFromJSON(gamePlatformJsonString);
                } catch (JSONException e) {
                    // Parse failure gives an empty list, not null, so callers can iterate without
                    // a null check.
                    gamePlatformContainerList = new ArrayList<>();
                }
            }

            //for PREF_GAME_PLATFORM_STATUS_JSON
            if (gamePlatformStatusList == null) {
                // Created before parsing, so a response without a "data" array still leaves an
                // empty list.
                gamePlatformStatusList = new ArrayList<>();
                String gamePlatformStatusListJsonString = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_GAME_PLATFORM_STATUS_JSON", "");
                try {
                    JSONObject response = new JSONObject(gamePlatformStatusListJsonString);
                    JSONArray dataArray = response.optJSONArray("data");
                    // The null test sits in the loop condition, so a missing array ends the loop
                    // at once.
                    for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                        GamePlatform.Status item = GamePlatform.Status.newInstance(dataArray.optJSONObject(i));
                        gamePlatformStatusList.add(item);
                    }
                } catch (JSONException e) {
                    // A parse failure replaces the list with a fresh empty one.
                    gamePlatformStatusList = new ArrayList<>();
                }
            }
            API.domain = SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_DOMAIN", "");
            // Protocol defaults to "https". The stored string must exactly match a Protocol
            // constant name, or Enum.valueOf throws IllegalArgumentException.
            BaseRetrofit.setProtocol(BaseRetrofit.Protocol.valueOf(SharePrefUtil.getString(this, "PREF_com.obraro", "PREF_PROTOCOL", "https")));

        }
        // Set outside the if block, so it is true after any onCreate.
        finishedInti = true;
    }

    /**
     * Missing maintenance keys reset the flags to false and empty strings. A download URL is
     * overwritten only when its app object exists and has an "android" key, so otherwise the
     * earlier URL is kept.
     */
    public static void updateStaticDataFromGameJson(JSONObject gameSiteMainJson) {
        MyApplication.isMaintain = gameSiteMainJson.optBoolean("is_maintain", false);
        MyApplication.maintainUrl = gameSiteMainJson.optString("maintain_url", "");
        MyApplication.maintainCsUrl = gameSiteMainJson.optString("maintain_cs_url", "");

        if (gameSiteMainJson.optJSONObject("ebet_app") != null && gameSiteMainJson.optJSONObject("ebet_app").has("android")) {
            Ebet.DOWNLOAD_URL = gameSiteMainJson.optJSONObject("ebet_app").optString("android");
        }
        if (gameSiteMainJson.optJSONObject("ld_app") != null && gameSiteMainJson.optJSONObject("ld_app").has("android")) {
            LdGaming.DOWNLOAD_URL = gameSiteMainJson.optJSONObject("ld_app").optString("android");
        }
        if (gameSiteMainJson.optJSONObject("ag_app") != null && gameSiteMainJson.optJSONObject("ag_app").has("android")) {
            AgLive.DOWNLOAD_URL = gameSiteMainJson.optJSONObject("ag_app").optString("android");
        }
        if (gameSiteMainJson.optJSONObject("allbet_app") != null && gameSiteMainJson.optJSONObject("allbet_app").has("android")) {
            AllBet.DOWNLOAD_URL = gameSiteMainJson.optJSONObject("allbet_app").optString("android");
        }
    }
}
