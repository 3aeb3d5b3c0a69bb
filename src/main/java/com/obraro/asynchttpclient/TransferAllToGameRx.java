/*
 * Posts to the one-key transfer endpoint, sending the form field "toid" only when setParamToId
 * received a non-null value; otherwise it sends a POST with no form fields. The result is the base
 * class's observable of the raw string response.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class TransferAllToGameRx extends BaseRetrofit {
    private String toId;

    public TransferAllToGameRx(Context context) {
        super(context);
    }

    public void setParamToId(String toId) {
        this.toId = toId;
    }

    interface TransferAllToGameRxService {
        /**
         * The two overloads are separate Retrofit methods; only the second is form-encoded.
         */
        @POST("/kz/gp/onekeyri")
        Observable<Response<String>> transferAllToGame();

        @FormUrlEncoded
        @POST("/kz/gp/onekeyri")
        Observable<Response<String>> transferAllToGame(
                @Field("toid") String toId
        );
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        TransferAllToGameRxService service = retrofit.create(TransferAllToGameRxService.class);
        // A null toId selects the call without parameters, while an empty string still sends
        // "toid=".
        return toId == null? service.transferAllToGame() : service.transferAllToGame(toId);
    }

    public Observable<Response<String>> execute() {
        return super.baseExecute();
    }

}
