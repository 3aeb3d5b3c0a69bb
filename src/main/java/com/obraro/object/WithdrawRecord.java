/*
 * Builds a withdrawal record from JSON: order number, time, amount, fee and status text as
 * strings, and the numeric statusCode as an enum.
 */
package com.obraro.object;

import org.json.JSONObject;

/**
 * One withdrawal from /walletm/wHistory; "statusCode" 0 awaiting, 1 processing, 2 success, 3 failed, 4 complete.
 */
public class WithdrawRecord {
	/**
	 * Positions 0 to 4 are the codes newInstance accepts; WITHDRAW_UNKNOWN must remain the last
	 * constant.
	 */
	public enum StatusCode {WITHDRAW_AWAIT, WITHDRAW_PROCESS, WITHDRAW_SUCCESS, WITHDRAW_FAIL, WITHDRAW_COMPLETE, WITHDRAW_UNKNOWN}

	public static WithdrawRecord newInstance(JSONObject rootObject) {
		WithdrawRecord record = new WithdrawRecord();
		record.dno = rootObject.optString("dno");
		record.created = rootObject.optString("created");
		record.amount = rootObject.optString("amount");
		record.wfee = rootObject.optString("wfee");
		record.status = rootObject.optString("status");
		int code = rootObject.optInt("statusCode", -1);
		StatusCode[] codes = StatusCode.values();
		// Six constants give an upper bound of 5, so 4 maps to WITHDRAW_COMPLETE, while 5, any
		// larger code, or the -1 used for a missing key maps to WITHDRAW_UNKNOWN.
		record.statusCode = code >= 0 && code < codes.length - 1 ? codes[code] : StatusCode.WITHDRAW_UNKNOWN;
		return record;
	}

	private String dno = "";
	private String created = "";
	private String amount = "";
	private String wfee = "";
	private String status = "";
	private StatusCode statusCode = StatusCode.WITHDRAW_UNKNOWN;

	/** Order number. */
	public String getDno() {
		return dno;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getCreated() {
		return created;
	}

	public String getAmount() {
		return amount;
	}

	/** Withdrawal fee. */
	public String getWfee() {
		return wfee;
	}

	public String getStatus() {
		return status;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
