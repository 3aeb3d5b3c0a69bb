/*
 * One game within a platform or group, read from an element of a "child" array. It keeps the
 * source JSONObject and the ids of the categories it belongs to, which GamePlatformCategory.filter
 * checks.
 */
package com.obraro.gameplatform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One game of a platform. The JSON it was read from is kept, since the play history stores it.
 */
public class GamePlatformChild {
    /**
     * The same object that was passed in is stored here, so later changes to that JSONObject show
     * through this reference.
     */
    private JSONObject rawObject;
    private String gpid = "";
    private String childName = "";
    private String image = "";
    private String urlSuffix = "";
    private ArrayList<String> categoryIdList = new ArrayList<>();

    public static GamePlatformChild newInstance(JSONObject rootObject) {
        GamePlatformChild child = new GamePlatformChild();
        child.rawObject = rootObject;
        child.gpid = rootObject.optString("gpid");
        child.childName = rootObject.optString("name");
        child.image = rootObject.optString("image");
        child.urlSuffix = rootObject.optString("appurl_suffix");
        // Here "category" is an array of id strings, unlike the array of category objects at
        // platform level; optString turns a numeric entry into its string form, so 3 becomes "3".
        JSONArray array = rootObject.optJSONArray("category");
        for (int i = 0; array != null && i < array.length(); i++) {
            child.categoryIdList.add(array.optString(i));
        }
        return child;
    }

    /**
     * A missing "child" array gives an empty list, never null.
     */
    static ArrayList<GamePlatformChild> listFrom(JSONObject rootObject) {
        ArrayList<GamePlatformChild> list = new ArrayList<>();
        JSONArray array = rootObject.optJSONArray("child");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(newInstance(array.optJSONObject(i)));
        }
        return list;
    }

    public JSONObject getRawObject() {
        return rawObject;
    }

    public String getGpid() {
        return gpid;
    }

    public String getChildName() {
        return childName;
    }

    public String getImage() {
        return image;
    }

    public String getUrlSuffix() {
        return urlSuffix;
    }

    ArrayList<String> getCategoryIdList() {
        return categoryIdList;
    }
}
