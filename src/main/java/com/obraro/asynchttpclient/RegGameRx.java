/*
 * Registers for a game by posting the form field "gpid" through the BaseRetrofit pipeline; gpid is
 * sent as "" unless setParamGpid was called first.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class RegGameRx extends BaseRetrofit {
    private String gpid = "";

    public RegGameRx(Context context) {
        super(context);
    }

    public void setParamGpid(String gpid) {
        this.gpid = gpid;
    }

    interface RegGameService {
        @FormUrlEncoded
        @POST("/kz/gp/reg")
        Observable<Response<String>> regGame(
                @Field("gpid") String gpid
        );
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        RegGameService service = retrofit.create(RegGameService.class);
        Observable<Response<String>> observable = service.regGame(gpid);
        return observable;
    }

    public Observable<Response<String>> execute() {
        return super.baseExecute();
    }

}
