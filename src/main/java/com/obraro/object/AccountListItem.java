package com.obraro.object;

import org.json.JSONObject;

/**
 * One row of the account detail screen, read from res/raw/account_detail_list.json; the content is filled in later.
 */
public class AccountListItem {
	public enum Type {DIVIDER, ITEM, ITEM_NO_ACTION}

	/** "type" is the Type name; a row without one is ITEM_NO_ACTION. */
	public static AccountListItem newInstance(JSONObject rootObject) {
		AccountListItem item = new AccountListItem();
		// "type" must match a Type name exactly, including case. Any other value makes valueOf
		// throw IllegalArgumentException.
		item.type = Type.valueOf(rootObject.optString("type", Type.ITEM_NO_ACTION.name()));
		item.name = rootObject.optString("name");
		item.imageName = rootObject.optString("imageName");
		return item;
	}

	private Type type = Type.ITEM_NO_ACTION;
	private String name = "";
	private String imageName = "";
	/**
	 * Never read from JSON; it stays empty until setContent is called.
	 */
	private String content = "";

	public Type getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/** Drawable resource name of the row icon; empty for none. */
	public String getImageName() {
		return imageName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
