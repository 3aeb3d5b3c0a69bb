/*
 * Downloads a JSON object of named site entries, caches the raw text in shared preferences and
 * emits it as a name-to-value map. doRequest issues the parameterless GET declared in
 * CheckWebSiteService, and execute maps the response from baseExecute into the map. A body that is
 * not valid JSON ends the stream with an error.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.util.SharePrefUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

public class CheckWebSiteRx extends BaseRetrofit {

    public CheckWebSiteRx(Context context) {
        super(context);
    }

    @Override
    protected String getDomain() {
        return "appsite.example";
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.http;
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        CheckWebSiteService checkWebSiteService = retrofit.create(CheckWebSiteService.class);
        Observable<Response<String>> observable = checkWebSiteService.getSiteList();
        return observable;
    }

    public Observable<HashMap<String, String>> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, HashMap<String, String>>() {
                    @Override
                    public HashMap<String, String> apply(@NonNull Response<String> stringResponse) throws Exception {
                        try {

                            // Parsing runs before caching, so a body that is not a JSON object
                            // throws here and never overwrites the copy stored earlier.
                            JSONObject rootObject = new JSONObject(stringResponse.body());
                            SharePrefUtil.putString(context, "PREF_com.obraro", "PREF_WEB_SITE_JSON", stringResponse.body());

                            HashMap<String, String> webSiteSet = new HashMap<>();
                            // Each top-level key becomes one map entry. For a body
                            // {"a":"x","b":"y"} the map holds a→x and b→y. Values that are not
                            // strings are stored as their optString text, and the HashMap does not
                            // keep key order.
                            Iterator<?> keys = rootObject.keys();

                            while (keys.hasNext()) {
                                String name = (String) keys.next();
                                String url = rootObject.optString(name);
                                webSiteSet.put(name, url);
                            }

                            return webSiteSet;
                        } catch (JSONException ex) {
                            throw ex;
                        }
                    }
                });
    }

    interface CheckWebSiteService {
        @GET("/website.json")
        Observable<Response<String>> getSiteList();
    }
}
