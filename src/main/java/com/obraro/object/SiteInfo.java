package com.obraro.object;

import org.json.JSONObject;

/**
 * The site's own settings (name, id, logos, customer-service url) from /account/getInfo.
 */
public class SiteInfo {
	/**
	 * Each missing key gives an empty string.
	 */
	public static SiteInfo newInstance(JSONObject rootObject) {
		SiteInfo siteInfo = new SiteInfo();
		siteInfo.siteId = rootObject.optString("siteId");
		siteInfo.siteName = rootObject.optString("siteName");
		siteInfo.siteLogoB = rootObject.optString("siteLogoB");
		siteInfo.siteLogoSimple = rootObject.optString("siteLogoSimple");
		siteInfo.support = rootObject.optString("support");
		return siteInfo;
	}

	private String siteId = "";
	private String siteName = "";
	private String siteLogoB = "";
	private String siteLogoSimple = "";
	private String support = "";

	public String getSiteId() {
		return siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	/** Path of the big logo on the site, starting with "/". */
	public String getSiteLogoB() {
		return siteLogoB;
	}

	/** Path of the small logo on the site, starting with "/". */
	public String getSiteLogoSimple() {
		return siteLogoSimple;
	}

	/** Customer-service page url. */
	public String getSupport() {
		return support;
	}
}
