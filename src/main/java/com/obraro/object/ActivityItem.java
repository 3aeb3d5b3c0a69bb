package com.obraro.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;

import org.json.JSONObject;

/**
 * One activity (promotion); passed to ActivityDetailActivity as the "EXTRA_ACTIVITY_ITEM" parcelable.
 */
public class ActivityItem implements Parcelable {
	/** Where tapping the activity's banner leads: its detail page, a web page, or nowhere. */
	public enum RedirectType {ACTIVITY, WEB, NONE}

	/**
	 * Filled from the flat "actTypeId" and "actTypeName" keys of the activity JSON, not from a
	 * nested object.
	 */
	public static class ActivityType {
		private String actTypeId = "";
		private String actTypeName = "";

		public String getActTypeId() {
			return actTypeId;
		}

		public void setActTypeId(String actTypeId) {
			this.actTypeId = actTypeId;
		}

		public String getActTypeName() {
			return actTypeName;
		}

		public void setActTypeName(String actTypeName) {
			this.actTypeName = actTypeName;
		}
	}

	/** "redirectType" is "activity" (the default), "web" or "none"; any other value is taken as none. */
	public static ActivityItem newInstance(JSONObject rootObject) {
		ActivityItem item = new ActivityItem();
		item.actId = rootObject.optString("actId");
		item.actName = rootObject.optString("actName");
		item.actDesc = rootObject.optString("actDesc");
		item.show = rootObject.optString("show");
		item.cover = rootObject.optString("cover");
		item.activityType.setActTypeId(rootObject.optString("actTypeId"));
		item.activityType.setActTypeName(rootObject.optString("actTypeName"));
		// The match ignores case, so "WEB" and "Web" both give WEB.
		String redirect = rootObject.optString("redirectType", "activity");
		// Start at NONE so that a value matching no constant stays NONE instead of the field
		// default ACTIVITY.
		item.redirectType = RedirectType.NONE;
		for (RedirectType type : RedirectType.values()) {
			if (type.name().equalsIgnoreCase(redirect)) {
				item.redirectType = type;
			}
		}
		item.redirectUrl = rootObject.optString("redirectUrl");
		return item;
	}

	private String actId = "";
	private String actName = "";
	private String actDesc = "";
	private String show = "";
	private String cover = "";
	private ActivityType activityType = new ActivityType();
	private RedirectType redirectType = RedirectType.ACTIVITY;
	private String redirectUrl = "";

	private ActivityItem() {
	}

	/** The id that the content and apply requests send. */
	public String getActId() {
		return actId;
	}

	public String getActName() {
		return actName;
	}

	public String getActDesc() {
		return actDesc;
	}

	/** Status text shown on the list; empty when the member may apply. */
	public String getShow() {
		return show;
	}

	/** Image name under the site's /iimg/. */
	public String getCover() {
		return cover;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public RedirectType getRedirectType() {
		return redirectType;
	}

	/** The redirect url made openable: a site path gets the current site, a bare address gets http. */
	public String getSafeRedirectUrl() {
		if (redirectUrl.startsWith("http://") || redirectUrl.startsWith("https://")) {
			return redirectUrl;
		} else if (redirectUrl.startsWith("/")) {
			// Protocol and domain are read on each call, so a later change of site applies without
			// parsing again.
			return BaseRetrofit.getStaticProtocol() + "://" + API.domain + redirectUrl;
		}
		return "http://" + redirectUrl;
	}

	/**
	 * Reads in the order writeToParcel writes. The redirect type travels as its constant name, so
	 * renaming a constant breaks objects still held in a parcel.
	 */
	protected ActivityItem(Parcel in) {
		actId = in.readString();
		actName = in.readString();
		actDesc = in.readString();
		show = in.readString();
		cover = in.readString();
		activityType.setActTypeId(in.readString());
		activityType.setActTypeName(in.readString());
		redirectType = RedirectType.valueOf(in.readString());
		redirectUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(actId);
		dest.writeString(actName);
		dest.writeString(actDesc);
		dest.writeString(show);
		dest.writeString(cover);
		dest.writeString(activityType.getActTypeId());
		dest.writeString(activityType.getActTypeName());
		dest.writeString(redirectType.name());
		dest.writeString(redirectUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ActivityItem> CREATOR = new Creator<ActivityItem>() {
		@Override
		public ActivityItem createFromParcel(Parcel in) {
			return new ActivityItem(in);
		}

		@Override
		public ActivityItem[] newArray(int size) {
			return new ActivityItem[size];
		}
	};
}
