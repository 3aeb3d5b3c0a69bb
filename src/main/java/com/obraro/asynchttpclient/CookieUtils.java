package com.obraro.asynchttpclient;

import java.util.List;

import okhttp3.Cookie;

/** Holds the in-memory session cookies; set to null to drop them. */
public class CookieUtils {
    /**
     * Static, so one list serves the whole process; null means no cookies.
     */
    private static List<Cookie> cookies;

    public static void setCookies(List<Cookie> cookies) {
        CookieUtils.cookies = cookies;
    }
}
