package com.obraro.object;

import org.json.JSONObject;

/**
 * One row of the wallet screen, read from res/raw/wallet_fragment_list.json.
 */
public class WalletListItem {
	/**
	 * A missing "imageName" gives an empty string, which means the row has no icon.
	 */
	public static WalletListItem newInstance(JSONObject rootObject) {
		WalletListItem item = new WalletListItem();
		item.name = rootObject.optString("name");
		item.imageName = rootObject.optString("imageName");
		return item;
	}

	private String name = "";
	private String imageName = "";

	public String getName() {
		return name;
	}

	/** Drawable resource name of the row icon; empty for none. */
	public String getImageName() {
		return imageName;
	}
}
