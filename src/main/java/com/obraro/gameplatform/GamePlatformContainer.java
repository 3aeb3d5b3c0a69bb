package com.obraro.gameplatform;

import com.obraro.haowin.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The platforms of one type.
 */
public class GamePlatformContainer {
    private GamePlatformType type;
    private ArrayList<GamePlatform> gamePlatformList = new ArrayList<>();

    public GamePlatformContainer(GamePlatformType type) {
        this.type = type;
    }

    /**
     * Parses the game list: one container per type other than ALL, in the order of the types,
     * filled from the array under the type's lower-case name (missing array: empty container).
     * The maintenance and app download data of the same object go to MyApplication.
     */
    public static ArrayList<GamePlatformContainer> intiFromJSON(String json) throws JSONException {
        JSONObject rootObject = new JSONObject(json);
        // Runs before the per-type parsing, so the static data is already updated even if a later
        // item throws JSONException.
        MyApplication.updateStaticDataFromGameJson(rootObject);
        ArrayList<GamePlatformContainer> list = new ArrayList<>();
        for (GamePlatformType type : GamePlatformType.values()) {
            // ALL has no array in the game list and gets no container.
            if (type == GamePlatformType.ALL) continue;
            GamePlatformContainer container = new GamePlatformContainer(type);
            // Keyed by the constant's name, so LIVE reads "live".
            JSONArray array = rootObject.optJSONArray(type.name().toLowerCase());
            for (int i = 0; array != null && i < array.length(); i++) {
                // getJSONObject, unlike the opt calls, throws on a non-object item and fails the
                // whole parse.
                JSONObject item = array.getJSONObject(i);
                // Any item with a "customgpid" key, even an empty one, becomes a
                // GamePlatformCustom.
                container.gamePlatformList.add(item.has("customgpid") ?
                        GamePlatformCustom.newInstance(item, type) : GamePlatform.newInstance(item, type));
            }
            // Added even when empty, so there is always one container per non-ALL type, in enum
            // order.
            list.add(container);
        }
        return list;
    }

    public GamePlatformType getType() {
        return type;
    }

    public ArrayList<GamePlatform> getGamePlatformList() {
        return gamePlatformList;
    }
}
