/*
 * Maps one transfer row of JSON to strings for the source and target platforms, amount and result,
 * plus a StatusCode enum. Each key is read with optString, so missing keys give empty strings, and
 * the numeric statusCode picks the enum by its position.
 */
package com.obraro.object;

import org.json.JSONObject;

/**
 * One transfer between game platforms from /walletm/tHistory; "statusCode" 0 pending, 1 success, 2 failed.
 */
public class TransferRecord {
	/**
	 * The first three constants line up with codes 0, 1 and 2 by position; STATUS_UNKNOWN must
	 * stay last, because newInstance treats the last entry as the fallback and never indexes it.
	 */
	public enum StatusCode {STATUS_PENDING, STATUS_SUCCESS, STATUS_FAIL, STATUS_UNKNOWN}

	public static TransferRecord newInstance(JSONObject rootObject) {
		TransferRecord record = new TransferRecord();
		record.dno = rootObject.optString("dno");
		record.created = rootObject.optString("created");
		record.outgpname = rootObject.optString("outgpname");
		record.outgpimage = rootObject.optString("outgpimage");
		record.ingpname = rootObject.optString("ingpname");
		record.ingpimage = rootObject.optString("ingpimage");
		record.transAmount = rootObject.optString("transAmount");
		record.finalResult = rootObject.optString("finalResult");
		// -1 stands for a missing or non-numeric code and falls through to STATUS_UNKNOWN.
		int code = rootObject.optInt("statusCode", -1);
		StatusCode[] codes = StatusCode.values();
		// With four constants the bound is 3: code 1 gives STATUS_SUCCESS, while 3, any larger
		// code or -1 gives STATUS_UNKNOWN.
		record.statusCode = code >= 0 && code < codes.length - 1 ? codes[code] : StatusCode.STATUS_UNKNOWN;
		return record;
	}

	private String dno = "";
	private String created = "";
	private String outgpname = "";
	private String outgpimage = "";
	private String ingpname = "";
	private String ingpimage = "";
	private String transAmount = "";
	private String finalResult = "";
	private StatusCode statusCode = StatusCode.STATUS_UNKNOWN;

	public String getDno() {
		return dno;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getCreated() {
		return created;
	}

	public String getOutgpname() {
		return outgpname;
	}

	/** Site path of the source platform's image. */
	public String getOutgpimage() {
		return outgpimage;
	}

	public String getIngpname() {
		return ingpname;
	}

	/** Site path of the target platform's image. */
	public String getIngpimage() {
		return ingpimage;
	}

	public String getTransAmount() {
		return transAmount;
	}

	/** Result text. */
	public String getFinalResult() {
		return finalResult;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
