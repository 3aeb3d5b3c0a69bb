/*
 * Posts an enter request for one id and passes the raw response through only when the server's
 * data array reports success. Call setParamId before execute so that a non-empty id is sent;
 * doRequest puts that same value in both the form body and the query string. Domain and protocol
 * are not overridden here, so BaseRetrofit's apply. execute checks the parsed body and turns any
 * failed check into an error with an empty message.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class EnterGameRx extends BaseRetrofit {

    /**
     * Starts as an empty string, so the request never carries a null id.
     */
    private String id = "";

    public EnterGameRx(Context context) {
        super(context);
    }

    public void setParamId(String id) {
        this.id = id;
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        EnterGameRxService service = retrofit.create(EnterGameRxService.class);
        Observable<Response<String>> observable = service.enterGame(id, id);
        return observable;
    }

    public Observable<Response<String>> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, Response<String>>() {
                    @Override
                    public Response<String> apply(@NonNull Response<String> stringResponse) throws Exception {

                        // A body that is not a JSON object throws JSONException, which also ends
                        // the stream with an error.
                        JSONObject rootObject = new JSONObject(stringResponse.body());

                        JSONArray jsonArray = rootObject.optJSONArray("data");

                        // the first two entries of "data" must both report status "1"
                        if (jsonArray == null) {
                            throw new Exception("");
                        }

                        // optJSONObject returns null for a missing index or for an element that is
                        // not an object, so an array with fewer than two entries fails at one of
                        // the two null checks.
                        JSONObject gameListObject = jsonArray.optJSONObject(0);
                        if (gameListObject == null) {
                            throw new Exception("");
                        } else {
                            // The status is compared as text. A numeric 1 passes because optString
                            // renders it as "1", while "true" or a missing status (read as "")
                            // fails.
                            if (!gameListObject.optString("status").equals("1")) {
                                throw new Exception("");
                            }
                        }

                        JSONObject onObject = jsonArray.optJSONObject(1);
                        if (onObject == null) {
                            throw new Exception("");
                        } else {
                            if (!onObject.optString("status").equals("1")) {
                                throw new Exception("");
                            }
                        }

                        // On success the original Response is returned unchanged, and the
                        // subscriber does any further parsing.
                        return stringResponse;
                    }
                });
    }

    interface EnterGameRxService {
        @POST("/kz/gp/v1/enter")
        @FormUrlEncoded
        Observable<Response<String>> enterGame(@Field("id") String id, @Query("id") String query);
    }
}
