/*
 * Fetches the content of one activity by actid and emits the unparsed Response from baseExecute,
 * leaving interpretation to the caller.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetActivityListContentRx extends BaseRetrofit {

    /**
     * Set through setParamActid before execute; if it is left null, Retrofit omits the actid query
     * parameter from the URL.
     */
    private String actid;

    public GetActivityListContentRx(Context context) {
        super(context);
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        GetActivityListContentRxService service = retrofit.create(GetActivityListContentRxService.class);
        Observable<Response<String>> observable = service.getActivityListContentRx(actid);
        return observable;
    }

    public void setParamActid(String actid) {
        this.actid = actid;
    }

    public Observable<Response<String>> execute () {
        return super.baseExecute();
    }

    interface GetActivityListContentRxService {
        @GET("/walletm/activityContent")
        Observable<Response<String>> getActivityListContentRx(@Query("actid") String actid);
    }
}
