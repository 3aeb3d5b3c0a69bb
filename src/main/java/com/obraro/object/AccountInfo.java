/*
 * Holds a member's profile as seven strings and carries it between screens as a Parcelable.
 * newInstance builds it from JSON, and the parcel constructor and writeToParcel rebuild it by
 * reading and writing the strings in one fixed order.
 */
package com.obraro.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The member's personal data from /walletm/BaseInfo, passed to AccountDetailActivity as a parcelable.
 */
public class AccountInfo implements Parcelable {
	/**
	 * Each key is read with optString, so a missing key gives an empty string instead of an
	 * exception, and a response with none of the keys still yields a usable object.
	 */
	public static AccountInfo newInstance(JSONObject rootObject) {
		AccountInfo info = new AccountInfo();
		info.playerName = rootObject.optString("playerName");
		info.realName = rootObject.optString("realName");
		info.regDate = rootObject.optString("regDate");
		info.birthday = rootObject.optString("birthday");
		info.email = rootObject.optString("email");
		info.phone = rootObject.optString("phone");
		info.qq = rootObject.optString("qq");
		return info;
	}

	private String playerName = "";
	private String realName = "";
	private String regDate = "";
	private String birthday = "";
	private String email = "";
	private String phone = "";
	private String qq = "";

	/**
	 * Private, so that instances come only from newInstance or from the parcel Creator.
	 */
	private AccountInfo() {
	}

	public String getPlayerName() {
		return playerName;
	}

	public String getRealName() {
		return realName;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getQq() {
		return qq;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a new field must go at the
	 * same position in both, or every later field shifts onto the wrong member.
	 */
	protected AccountInfo(Parcel in) {
		playerName = in.readString();
		realName = in.readString();
		regDate = in.readString();
		birthday = in.readString();
		email = in.readString();
		phone = in.readString();
		qq = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(playerName);
		dest.writeString(realName);
		dest.writeString(regDate);
		dest.writeString(birthday);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(qq);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field to recreate the object on the receiving side; newArray
	 * supports typed arrays of it.
	 */
	public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
		@Override
		public AccountInfo createFromParcel(Parcel in) {
			return new AccountInfo(in);
		}

		@Override
		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
	};
}
