/*
 * Parses the member-info JSON into strings, a withdrawal-password flag and a list of ActivityItem
 * objects. Each element of the activity array is delegated to ActivityItem.newInstance, so that
 * class's redirect rules apply to every banner.
 */
package com.obraro.object;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in member's info from /walletm/memberInfoUL; an empty player id means nobody is logged in.
 */
public class MainPageInfo {
	public static MainPageInfo newInstance(JSONObject rootObject) {
		MainPageInfo mainPageInfo = new MainPageInfo();
		mainPageInfo.playerId = rootObject.optString("playerId");
		mainPageInfo.name = rootObject.optString("name");
		mainPageInfo.balance = rootObject.optString("balance");
		mainPageInfo.token = rootObject.optString("token");
		// optBoolean gives false when the key is missing, matching the field default.
		mainPageInfo.hasWdPassword = rootObject.optBoolean("hasWdPassword");
		mainPageInfo.announcement = rootObject.optString("announcement");
		// A missing or non-array activityList leaves the list empty rather than null, so callers
		// can iterate it without a check.
		JSONArray activityArray = rootObject.optJSONArray("activityList");
		if (activityArray != null) {
			for (int i = 0; i < activityArray.length(); i++) {
				mainPageInfo.activityList.add(ActivityItem.newInstance(activityArray.optJSONObject(i)));
			}
		}
		return mainPageInfo;
	}

	private String playerId = "";
	private String name = "";
	private String balance = "";
	private String token = "";
	private boolean hasWdPassword = false;
	private String announcement = "";
	/**
	 * Created with the object and only appended to by newInstance; getActivityList returns this
	 * same list, so a caller's changes are seen by every holder.
	 */
	private ArrayList<ActivityItem> activityList = new ArrayList<>();

	public String getPlayerId() {
		return playerId;
	}

	public String getName() {
		return name;
	}

	public String getBalance() {
		return balance;
	}

	public String getToken() {
		return token;
	}

	public boolean hasWdPassword() {
		return hasWdPassword;
	}

	public String getAnnouncement() {
		return announcement;
	}

	/** Activities shown as the main page banners. */
	public ArrayList<ActivityItem> getActivityList() {
		return activityList;
	}
}
