/*
 * Holds the host and the request paths for the HTTP services. domain is a mutable static.
 * BaseRetrofit reads it when each client is constructed, so a change affects only clients built
 * afterwards. GameGridAdapter reads it whenever it builds an image URL.
 */
package com.obraro.asynchttpclient;

public final class API {
    /**
     * Combined with BaseRetrofit's protocol to form the base URL and the image URLs.
     */
    public static String domain = "m.gamesite.example";
    public static String resDomain = "";

    public static final String checkWebSite = "/website.json";
    public static final String getSiteInfo = "/account/getInfo";
    public static final String getMemberInfo = "/walletm/memberInfoUL";
    public static final String getBaseInfo = "/walletm/BaseInfo";
    public static final String getGameList = "/walletm/getgamelist";
    public static final String getWithdrawRecord = "/walletm/wHistory";
    public static final String getDepositRecord = "/walletm/dHistory";
    public static final String getTransferRecord = "/walletm/tHistory";
    public static final String enterGame = "/kz/gp/v1/enter";
    public static final String regParam = "/account/regParam";
    public static final String regVerifyCode = "/service/verifycode";
    public static final String getEncryptKey = "/service/vpkey";
    public static final String regAccount = "/kz/member/account";
    public static final String login = "/kz/member/login";
    public static final String loginD11 = "/clientsapi/member/login";
    public static final String regGame = "/kz/gp/reg";
    public static final String getGameStatus = "/kz/gp/v1/halls";
    public static final String getMessage = "/walletm/message";
    public static final String getHistoryList = "/walletm/history";
    public static final String getBonusInfo = "/walletm/bonusInfo";
    public static final String getBonusList = "/walletm/bonus";
    public static final String transferAllToGame = "/kz/gp/onekeyri";
    public static final String getActivityList = "/walletm/activity";
    public static final String getActivityListContent = "/walletm/activityContent";
    public static final String checkUpdate = "/andVersion.json";
    public static final String getDownloadAppList = "/walletm/getDownloadAppList";
    public static final String appLinkInfo = "/walletm/AppLinkInfo";
    public static final String acivityApply = "/kz/member/activity/apply";
}
