/*
 * Copies one bet row from JSON into ten string fields for the history list. Nothing is parsed or
 * converted, so amounts, times and image paths stay exactly as the server sent them, and each
 * absent key yields an empty string.
 */
package com.obraro.object;

import org.json.JSONObject;

/**
 * One bet from /walletm/history; amounts are text and may hold thousands separators.
 */
public class HistoryListItem {
	/**
	 * No key is required; a row with none of them still builds an item whose getters all return
	 * empty strings.
	 */
	public static HistoryListItem newInstance(JSONObject rootObject) {
		HistoryListItem item = new HistoryListItem();
		item.betNo = rootObject.optString("betNo");
		item.gpType = rootObject.optString("gpType");
		item.gpImage = rootObject.optString("gpImage");
		item.betContent = rootObject.optString("betContent");
		item.betAmt = rootObject.optString("betAmt");
		item.validAmt = rootObject.optString("validAmt");
		item.win = rootObject.optString("win");
		item.payout = rootObject.optString("payout");
		item.settleName = rootObject.optString("settleName");
		item.betTime = rootObject.optString("betTime");
		return item;
	}

	/**
	 * newInstance assigns every field, so these defaults are only what an instance made with the
	 * implicit public constructor reports.
	 */
	private String betNo = "";
	private String gpType = "";
	private String gpImage = "";
	private String betContent = "";
	private String betAmt = "";
	private String validAmt = "";
	private String win = "";
	private String payout = "";
	private String settleName = "";
	private String betTime = "";

	public String getBetNo() {
		return betNo;
	}

	/** Game platform name. */
	public String getGpType() {
		return gpType;
	}

	/** Site path of the platform image. */
	public String getGpImage() {
		return gpImage;
	}

	public String getBetContent() {
		return betContent;
	}

	/**
	 * Text, not a number; arithmetic needs the separators removed before parsing.
	 */
	public String getBetAmt() {
		return betAmt;
	}

	public String getValidAmt() {
		return validAmt;
	}

	/** Win or loss, signed. */
	public String getWin() {
		return win;
	}

	public String getPayout() {
		return payout;
	}

	/** Settlement status text. */
	public String getSettleName() {
		return settleName;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getBetTime() {
		return betTime;
	}
}
