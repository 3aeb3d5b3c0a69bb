package com.obraro.object;

import org.json.JSONObject;

/**
 * One site message from /walletm/message; the list expands one message at a time.
 */
public class Message extends ExpandableObject {
	/**
	 * Only the text fields are parsed; the expanded state is kept by ExpandableObject and never
	 * read from JSON.
	 */
	public static Message newInstance(JSONObject rootObject) {
		Message message = new Message();
		message.title = rootObject.optString("title");
		message.content = rootObject.optString("content");
		message.created = rootObject.optString("created");
		return message;
	}

	private String title = "";
	private String content = "";
	private String created = "";

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getCreated() {
		return created;
	}
}
