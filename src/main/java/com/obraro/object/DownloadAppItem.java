package com.obraro.object;

import org.json.JSONObject;

/**
 * One downloadable game app from /walletm/getDownloadAppList.
 */
public class DownloadAppItem {
	/**
	 * Each missing key gives an empty string. Nothing is checked, so an item may have an empty
	 * url.
	 */
	public static DownloadAppItem newInstance(JSONObject rootObject) {
		DownloadAppItem item = new DownloadAppItem();
		item.gpName = rootObject.optString("gpName");
		item.image = rootObject.optString("image");
		item.url = rootObject.optString("url");
		return item;
	}

	private String gpName = "";
	private String image = "";
	private String url = "";

	public String getGpName() {
		return gpName;
	}

	/** Site path of the app icon. */
	public String getImage() {
		return image;
	}

	/** Apk download url. */
	public String getUrl() {
		return url;
	}
}
