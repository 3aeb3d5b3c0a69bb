package com.obraro.gameplatform;

/**
 * Kind of a game platform. The id is the type's number; each type other than ALL is read from the
 * game list under its lower-case name ("live", "sport", "game", "lottery").
 */
public enum GamePlatformType {
    /**
     * ALL has no array in the game list and gets no container. Ids run 0 to 4 in declaration
     * order.
     */
    ALL(0, "All"),
    LIVE(1, "Live"),
    SPORT(2, "Sports"),
    GAME(3, "Games"),
    LOTTERY(4, "Lottery");

    private final int id;
    /**
     * Display name; name() still gives the constant, e.g. "SPORT", which picks the JSON key
     * "sport".
     */
    private final String name;

    GamePlatformType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
