/*
 * Requests the account's base info and parses the body, a single JSON object, into an AccountInfo
 * through AccountInfo.newInstance. doRequest supplies the parameterless GET, and execute maps the
 * response that baseExecute emits.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.AccountInfo;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

public class GetBaseInfoRx extends BaseRetrofit {

    public GetBaseInfoRx(Context context) {
        super(context);
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        GetBaseInfoRxService service = retrofit.create(GetBaseInfoRxService.class);
        Observable<Response<String>> observable = service.getBaseInfoRx();
        return observable;
    }

    public Observable<AccountInfo> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, AccountInfo>() {
                    @Override
                    public AccountInfo apply(@NonNull Response<String> stringResponse) throws Exception {
                        try {
                            // A body that is not a JSON object throws JSONException. It is
                            // rethrown, so the subscriber receives an error and no default
                            // AccountInfo.
                            JSONObject rootObject = new JSONObject(stringResponse.body());

                            AccountInfo accountInfo = AccountInfo.newInstance(rootObject);
                            return accountInfo;
                        } catch (JSONException ex) {
                            throw ex;
                        }
                    }
                });
    }

    /**
     * Sends no query or form parameters.
     */
    interface GetBaseInfoRxService {
        @GET("/walletm/BaseInfo")
        Observable<Response<String>> getBaseInfoRx();
    }
}
