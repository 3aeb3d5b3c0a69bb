/*
 * Model of one game platform parsed from the game list JSON. read fills the scalar fields, the
 * play modes and the child, category and group lists, while status is attached only later through
 * setStatus. Platforms order by their sort number, and createDummyInstance yields an entry with
 * default fields and only the dummy flag set. Category filtering is handed to
 * GamePlatformCategory.filter over this platform's child list.
 */
package com.obraro.gameplatform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A game platform of the game list. Its status comes from the separate status list, matched by
 * gpid; a platform without status is not on offer.
 */
public class GamePlatform implements Comparable<GamePlatform> {

    public enum PlayStatus {
        ENABLE_WEB, ENABLE_APP;

        // "web" or "app" in the list's "playstatus" array
        String key() {
            // Drops the seven-character "ENABLE_" prefix, so ENABLE_WEB gives "web" and ENABLE_APP
            // gives "app".
            return name().substring(7).toLowerCase();
        }
    }

    /**
     * State of a platform from the status list. A Status made without JSON is an open one.
     */
    public static class Status {
        private String id = "";
        private String name = "";
        private boolean openStatus = true;

        public static Status newInstance(JSONObject rootObject) {
            Status status = new Status();
            status.id = rootObject.optString("id");
            status.name = rootObject.optString("name");
            // Only a status of exactly 1 counts as open; a missing or different value gives
            // closed.
            status.openStatus = rootObject.optInt("status") == 1;
            return status;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isOpenStatus() {
            return openStatus;
        }
    }

    private String gpid = "";
    private String gpname = "";
    private String gpename = "";
    private String gpaccountid = "";
    private String image = "";
    private String url = "";
    private int sort = 0;
    private boolean dummy = false;
    private GamePlatformType gamePlatformType;
    /**
     * Stays null until setStatus runs, because read never sets it.
     */
    private Status status;
    /**
     * Play modes in the order the JSON lists them; unknown strings are skipped, and a key listed
     * twice is added twice.
     */
    private ArrayList<PlayStatus> playStatus = new ArrayList<>();
    private ArrayList<GamePlatformChild> childArrayList = new ArrayList<>();
    private ArrayList<GamePlatformGroup> groupArrayList = new ArrayList<>();
    private ArrayList<GamePlatformCategory> categoryArrayList = new ArrayList<>();

    static GamePlatform newInstance(JSONObject rootObject, GamePlatformType type) {
        GamePlatform gamePlatform = new GamePlatform();
        gamePlatform.read(rootObject, type);
        return gamePlatform;
    }

    /**
     * Fills this instance in place and expects it to be fresh: playStatus and groupArrayList are
     * appended to, while the child and category lists are replaced.
     */
    void read(JSONObject rootObject, GamePlatformType type) {
        gamePlatformType = type;
        gpid = rootObject.optString("gpid");
        gpname = rootObject.optString("gpname");
        gpename = rootObject.optString("gpename");
        gpaccountid = rootObject.optString("gpaccountid");
        image = rootObject.optString("image");
        url = rootObject.optString("url");
        sort = rootObject.optInt("sort");
        JSONArray array = rootObject.optJSONArray("playstatus");
        // Each string is matched against every mode key; a missing "playstatus" array leaves the
        // list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            for (PlayStatus item : PlayStatus.values()) {
                if (item.key().equals(array.optString(i))) playStatus.add(item);
            }
        }
        // Children and categories come from this same object's "child" and "category" arrays.
        childArrayList = GamePlatformChild.listFrom(rootObject);
        categoryArrayList = GamePlatformCategory.listFrom(rootObject);
        array = rootObject.optJSONArray("group");
        for (int i = 0; array != null && i < array.length(); i++) {
            groupArrayList.add(GamePlatformGroup.newInstance(array.optJSONObject(i)));
        }
    }

    /**
     * A blank entry that fills a grid or wheel; it shows nothing and takes no click.
     */
    public static GamePlatform createDummyInstance() {
        GamePlatform gamePlatform = new GamePlatform();
        gamePlatform.dummy = true;
        return gamePlatform;
    }

    @Override
    public int compareTo(GamePlatform another) {
        // Compares instead of subtracting, so extreme sort values cannot overflow; for example, 3
        // against 5 gives -1, and equal values give 0.
        return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
    }

    public boolean isDummy() {
        return dummy;
    }

    public String getGpid() {
        return gpid;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }

    public String getGpname() {
        return gpname;
    }

    public String getGpename() {
        return gpename;
    }

    public String getGpaccountid() {
        return gpaccountid;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public GamePlatformType getGamePlatformType() {
        return gamePlatformType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ArrayList<PlayStatus> getPlayStatus() {
        return playStatus;
    }

    /**
     * Playable by its app only: the app is enabled and the web is not.
     */
    public boolean isAppOnly() {
        // For example, ["app"] gives true, while ["app","web"] or an empty list gives false.
        return playStatus.contains(PlayStatus.ENABLE_APP) && !playStatus.contains(PlayStatus.ENABLE_WEB);
    }

    public ArrayList<GamePlatformChild> getChildArrayList() {
        return childArrayList;
    }

    public ArrayList<GamePlatformGroup> getGroupArrayList() {
        return groupArrayList;
    }

    public ArrayList<GamePlatformCategory> getCategoryArrayList() {
        return categoryArrayList;
    }

    public ArrayList<GamePlatformChild> getChildListByCategory(GamePlatformCategory category) {
        // The result is a new list, so changing it leaves childArrayList as it was.
        return category.filter(childArrayList);
    }
}
