/*
 * Turns one deposit row of JSON into display strings plus a status enum chosen by the row's
 * numeric code.
 */
package com.obraro.object;

import org.json.JSONObject;

/**
 * One deposit from /walletm/dHistory; "statusCode" 0 awaiting, 1 processing, 2 success, 3 failed.
 */
public class DepositRecord {
	/**
	 * Declaration order matters: the first four constants are indexed directly by the numeric
	 * statusCode, and DEPOSIT_UNKNOWN must stay last as the fallback.
	 */
	public enum StatusCode {DEPOSIT_AWAIT, DEPOSIT_PROCESS, DEPOSIT_SUCCESS, DEPOSIT_FAIL, DEPOSIT_UNKNOWN}

	public static DepositRecord newInstance(JSONObject rootObject) {
		DepositRecord record = new DepositRecord();
		record.dno = rootObject.optString("dno");
		record.created = rootObject.optString("created");
		record.transType = rootObject.optString("transType");
		record.amount = rootObject.optString("amount");
		record.actual = rootObject.optString("actual");
		record.status = rootObject.optString("status");
		// A missing or non-numeric statusCode reads as -1, which falls through to DEPOSIT_UNKNOWN.
		int code = rootObject.optInt("statusCode", -1);
		StatusCode[] codes = StatusCode.values();
		// The index must be below length - 1, here 4, so codes 0 to 3 map directly: 2 selects
		// DEPOSIT_SUCCESS, while 4 or more gives DEPOSIT_UNKNOWN rather than indexing the
		// fallback.
		record.statusCode = code >= 0 && code < codes.length - 1 ? codes[code] : StatusCode.DEPOSIT_UNKNOWN;
		return record;
	}

	private String dno = "";
	private String created = "";
	private String transType = "";
	private String amount = "";
	private String actual = "";
	private String status = "";
	private StatusCode statusCode = StatusCode.DEPOSIT_UNKNOWN;

	public String getDno() {
		return dno;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getCreated() {
		return created;
	}

	public String getTransType() {
		return transType;
	}

	public String getAmount() {
		return amount;
	}

	public String getActual() {
		return actual;
	}

	public String getStatus() {
		return status;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
