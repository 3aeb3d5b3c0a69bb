package com.obraro.object;

import com.obraro.asynchttpclient.API;
import com.obraro.asynchttpclient.BaseRetrofit;

import org.json.JSONObject;

/**
 * One linked page (such as a helper topic) from res/raw/game.json; a url starting with "/" is a path on the current site.
 */
public class GameSite {
	public static GameSite newInstance(JSONObject rootObject) {
		GameSite gameSite = new GameSite();
		gameSite.title = rootObject.optString("title");
		gameSite.content = rootObject.optString("content");
		gameSite.imgurl = rootObject.optString("imgurl");
		gameSite.url = rootObject.optString("url");
		return gameSite;
	}

	private String title = "";
	private String content = "";
	private String imgurl = "";
	private String url = "";

	/**
	 * For example, "/help/1.html" becomes protocol + "://" + domain + "/help/1.html". Any other
	 * url, including an empty one, is returned unchanged.
	 */
	private static String onSite(String url) {
		return url.startsWith("/") ? BaseRetrofit.getStaticProtocol() + "://" + API.domain + url : url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The url is resolved on each call, so it follows the current site.
	 */
	public String getImgurl() {
		return onSite(imgurl);
	}

	public String getUrl() {
		return onSite(url);
	}
}
