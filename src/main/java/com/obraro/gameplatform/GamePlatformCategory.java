/*
 * Game category read from the objects of a "category" array. filter picks the children whose own
 * category id list holds this category's id.
 */
package com.obraro.gameplatform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A category of games (e.g. hot, new) that children can belong to.
 */
public class GamePlatformCategory {
    private String categoryId = "";
    private String categoryName = "";

    private static GamePlatformCategory newInstance(JSONObject rootObject) {
        GamePlatformCategory category = new GamePlatformCategory();
        category.categoryId = rootObject.optString("id");
        category.categoryName = rootObject.optString("name");
        return category;
    }

    /**
     * A missing or non-array "category" key gives an empty list.
     */
    static ArrayList<GamePlatformCategory> listFrom(JSONObject rootObject) {
        ArrayList<GamePlatformCategory> list = new ArrayList<>();
        JSONArray array = rootObject.optJSONArray("category");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(newInstance(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * The children of the list that belong to this category, in list order.
     */
    ArrayList<GamePlatformChild> filter(ArrayList<GamePlatformChild> childList) {
        ArrayList<GamePlatformChild> list = new ArrayList<>();
        for (GamePlatformChild child : childList) {
            // Ids match by exact string equality, so a child listing "1" does not match a category
            // with id "01".
            if (child.getCategoryIdList().contains(categoryId)) list.add(child);
        }
        return list;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
