/*
 * Posts one activity application to the acivityApply path, with the id as form field "id". execute
 * goes through baseExecute, so the request runs on the io scheduler, results arrive on the main
 * thread, and error codes become MyRxException. The string response is passed on without parsing.
 * Call setParamActid before execute, because doRequest reads actid as soon as execute runs.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ActivityApplyRx extends BaseRetrofit {
    private String actid;

    public ActivityApplyRx(Context context) {
        super(context);
    }

    public void setParamActid(String uuid) {
        this.actid = uuid;
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        // A service proxy is created for every request from the Retrofit instance that the
        // constructor built.
        ActivityApplyRxService service = retrofit.create(ActivityApplyRxService.class);
        final Observable<Response<String>> observable = service.activityApplyRx(actid);
        return observable;
    }

    public Observable<Response<String>> execute() {
        return super.baseExecute();
    }

    interface ActivityApplyRxService {

        @FormUrlEncoded
        @POST(API.acivityApply)
        Observable<Response<String>> activityApplyRx(
                @Field("id") String uuid);
    }
}
