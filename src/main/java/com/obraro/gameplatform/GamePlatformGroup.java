/*
 * Game group inside a platform, read from one element of the platform's "group" array. It holds an
 * image plus its own child and category lists, parsed the same way as at platform level. A
 * category therefore filters only this group's children.
 */
package com.obraro.gameplatform;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A group of games within a platform, with its own categories.
 */
public class GamePlatformGroup {
    private String image = "";
    private ArrayList<GamePlatformChild> childArrayList = new ArrayList<>();
    private ArrayList<GamePlatformCategory> categoryArrayList = new ArrayList<>();

    static GamePlatformGroup newInstance(JSONObject rootObject) {
        GamePlatformGroup group = new GamePlatformGroup();
        group.image = rootObject.optString("image");
        group.childArrayList = GamePlatformChild.listFrom(rootObject);
        group.categoryArrayList = GamePlatformCategory.listFrom(rootObject);
        return group;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<GamePlatformChild> getChildArrayList() {
        return childArrayList;
    }

    public ArrayList<GamePlatformCategory> getCategoryArrayList() {
        return categoryArrayList;
    }

    public ArrayList<GamePlatformChild> getChildListByCategory(GamePlatformCategory category) {
        return category.filter(childArrayList);
    }
}
