package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.SiteInfo;
import com.obraro.util.SharePrefUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

/**
 * GetSiteInfoRx is an Asynchronous class that makes retrofit call to get the site info.
 * The site info read from server gets saved to shared preference.
 */
public class GetSiteInfoRx extends BaseRetrofit {

    /**
     * Here are the constructors:
     * a. Constructor that takes a context.
     * b. Constructor that takes a context and a target string domain, which is passed on to
     *    BaseRetrofit.
     */
    public GetSiteInfoRx(Context context) {
        super(context);
    }

    /**
     * The second argument is passed on to BaseRetrofit, which decides how it affects the target
     * domain.
     */
    public GetSiteInfoRx(Context context, String domainForTesting) {
        super(context, domainForTesting);
    }



    /**
     * doRequest implements the abstract method from base class. It is needed and called by baseExecute()
     * in BaseRetrofit, which then will be called by execute().
     * @return an Observable of the retrofit result. Note caller would need to process the result themselves
     * by subscribing it.
     */
    @Override
    protected Observable<Response<String>> doRequest() {
        GetSiteInfoService getSiteInfoService = retrofit.create(GetSiteInfoService.class);
        Observable<Response<String>> result = getSiteInfoService.getSiteInfo();
        return result;
    }

    /**
     * This execute method will be referenced by caller.
     * @return a Observable of processed result. Caller will be able to simply subscribe to this
     * result without further processing.
     */
    public Observable<SiteInfo> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, SiteInfo>() {
                    @Override
                    public SiteInfo apply(@NonNull Response<String> stringResponse) throws Exception {
                        try {
                            // The body is saved only after SiteInfo parses, so a malformed body
                            // never replaces the last saved site info.
                            SiteInfo siteInfo = SiteInfo.newInstance(new JSONObject(stringResponse.body()));
                            SharePrefUtil.putString(context, "PREF_com.obraro",
                                    "PREF_SITE_INFO_JSON", stringResponse.body());
                            return siteInfo;
                        } catch (JSONException e) {
                            // A parse failure is rethrown and there is no onErrorReturn, so the
                            // subscriber must handle the error itself.
                            throw e;
                        }
                    }
                });
    }

    /**
     * GetSiteInfoService is a retrofit interface for this particular api
     */
    interface GetSiteInfoService {
        /**
         * This endpoint sits outside the walletm path used by the other calls.
         */
        @GET("/account/getInfo")
        Observable<Response<String>> getSiteInfo();
    }

}
