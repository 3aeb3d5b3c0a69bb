/*
 * Holds one record parsed from a JSON object into five string fields. newInstance copies the keys
 * dno, gp, money, type and time through the setters, and the getters return them unchanged.
 */
package com.obraro.object;

import org.json.JSONObject;

public class BonusReturnListItem {
	public static BonusReturnListItem newInstance(JSONObject rootObject) {
		BonusReturnListItem item = new BonusReturnListItem();
		
		// optString gives an empty string for a missing key, so every field stays non-null.
		item.setDno(rootObject.optString("dno"));
		item.setGp(rootObject.optString("gp"));
		item.setMoney(rootObject.optString("money"));
		item.setType(rootObject.optString("type"));
		item.setTime(rootObject.optString("time"));

		return item;
	}

	private String dno = "";
	private String gp = "";
	private String money = "";
	private String type = "";
	private String time = "";
	
	public String getDno() {
		return dno;
	}
	
	public void setDno(String dno) {
		this.dno = dno;
	}

	public String getGp() {
		return gp;
	}
	
	public void setGp(String gp) {
		this.gp = gp;
	}

	public String getMoney() {
		return money;
	}
	
	public void setMoney(String money) {
		this.money = money;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}
