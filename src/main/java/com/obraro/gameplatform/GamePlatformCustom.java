/*
 * Custom entry of the game list, used when an item has "customgpid". The shared GamePlatform
 * fields are read first, then its own ids, names, banner and size flag. Each "childgp" element
 * becomes a plain GamePlatform of the same type.
 */
package com.obraro.gameplatform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A site-made entry that gathers other platforms ("childgp") under its own id and names; it may
 * be shown big with a banner.
 */
public class GamePlatformCustom extends GamePlatform {
    private String customgpid = "";
    private String customgpname = "";
    private String customgpename = "";
    private String banner = "";
    private boolean big = false;
    private ArrayList<GamePlatform> childGpArrayList = new ArrayList<>();

    static GamePlatformCustom newInstance(JSONObject rootObject, GamePlatformType type) {
        GamePlatformCustom custom = new GamePlatformCustom();
        custom.read(rootObject, type);
        custom.customgpid = rootObject.optString("customgpid");
        custom.customgpname = rootObject.optString("customgpname");
        custom.customgpename = rootObject.optString("customgpename");
        custom.banner = rootObject.optString("banner");
        // optBoolean gives false when "isbig" is absent, and it also accepts the strings "true"
        // and "false".
        custom.big = rootObject.optBoolean("isbig");
        JSONArray array = rootObject.optJSONArray("childgp");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Children take the parent's type and are always built as plain GamePlatform, even
            // when they carry their own "customgpid".
            custom.childGpArrayList.add(GamePlatform.newInstance(array.optJSONObject(i), type));
        }
        return custom;
    }

    public String getCustomgpid() {
        return customgpid;
    }

    public String getCustomgpname() {
        return customgpname;
    }

    public String getCustomgpename() {
        return customgpename;
    }

    public String getBanner() {
        return banner;
    }

    public boolean isBig() {
        return big;
    }

    public ArrayList<GamePlatform> getChildGpArrayList() {
        return childGpArrayList;
    }
}
