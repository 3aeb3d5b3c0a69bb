/*
 * Connects OkHttp's cookie callbacks to the async-http library's persistent cookie store. Saving
 * copies each cookie's name, value, domain and path into a BasicClientCookie; expiry and flags are
 * not copied. Loading ignores the request URL. It returns every stored cookie except "cf", plus a
 * fresh "cf=1" cookie scoped to the parent domain of API.domain, and returns nothing while
 * API.domain is empty.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class MyCookieJar implements CookieJar {

    private PersistentCookieStore myCookieStore;

    public MyCookieJar(Context context){
        myCookieStore = new PersistentCookieStore(context);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (myCookieStore != null) {
            for(Cookie cookie : cookies){
                String domain = cookie.domain();
                // Cookies whose value is "deleted" are skipped, so an earlier stored cookie with
                // that name stays in the store.
                if ( !cookie.value().equals("deleted") ) {
                    BasicClientCookie oldCookie = new BasicClientCookie(cookie.name(), cookie.value());
                    oldCookie.setDomain(domain);
                    oldCookie.setPath(cookie.path());
                    myCookieStore.addCookie(oldCookie);
                }
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if ( !API.domain.equals("") ) {
            String cookieDomain = API.domain.substring(API.domain.indexOf(".") + 1);
            List<Cookie> cookies = new ArrayList<>();
            boolean hasCF = false;
            if (myCookieStore != null) {
                List<cz.msebera.android.httpclient.cookie.Cookie> storedCookies = myCookieStore.getCookies();
                for (cz.msebera.android.httpclient.cookie.Cookie cookie : storedCookies) {
                    if ( cookie.getName().equals("cf") ){
                        hasCF = true;
                    }else {
                        // Every rebuilt cookie is marked httpOnly and secure, whatever its stored
                        // flags were.
                        cookies.add(new Cookie.Builder().domain(cookie.getDomain()).path(cookie.getPath()).name(cookie.getName()).value(cookie.getValue()).httpOnly().secure().build());
                    }
                }
            }
            // Persists "cf=1" for the derived domain the first time it is missing, so later loads
            // find it stored.
            if (!hasCF) {
                // 缺少cf就自行加上
                BasicClientCookie cookie = new BasicClientCookie("cf", "1");
                cookie.setVersion(0);
                cookie.setDomain(cookieDomain);
                cookie.setPath("/");
                myCookieStore.addCookie(cookie);
            }
            cookies.add(new Cookie.Builder().domain(cookieDomain).path("/").name("cf").value("1").httpOnly().secure().build());
            return cookies;
        } else {
            // No cookies are sent until API.domain is set.
            return new ArrayList<>();
        }
    }
}
