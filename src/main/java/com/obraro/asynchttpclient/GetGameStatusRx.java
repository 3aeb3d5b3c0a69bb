package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.gameplatform.GamePlatform;
import com.obraro.haowin.MyApplication;
import com.obraro.util.SharePrefUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

/**
 * GetGameStatusRx is an Asynchronous class that makes retrofit call to get game status list.
 */

public class GetGameStatusRx extends BaseRetrofit {


    //constructor
    public GetGameStatusRx(Context context) {
        super(context);
    }

    /**
     * doRequest implements the abstract method from base class. It is needed and called by baseExecute()
     * in BaseRetrofit, which then will be called by execute().
     *
     * @return an Observable of the retrofit result. Note caller would need to process the result themselves
     * by subscribing it.
     */
    @Override
    protected Observable<Response<String>> doRequest() {
        GetGameStatusService getGameStatusService = retrofit.create(GetGameStatusService.class);
        Observable<Response<String>> result = getGameStatusService.getGetGameStatus();
        return result;
    }

    /**
     * This execute method will be referenced by caller.
     *
     * @return a Observable of processed result. Caller will be able to simply subscribe to this
     * result without further processing.
     */
    public Observable<ArrayList<GamePlatform.Status>> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, ArrayList<GamePlatform.Status>>() {
                    @Override
                    public ArrayList<GamePlatform.Status> apply(@NonNull Response<String> stringResponse) throws Exception {
                        try {
                            JSONObject response = new JSONObject(stringResponse.body());
                            // The parsed and re-serialised JSON is saved, not the raw body, so
                            // only bodies that parse as an object reach preferences.
                            SharePrefUtil.putString(context, "PREF_com.obraro", "PREF_GAME_PLATFORM_STATUS_JSON", response.toString());
                            // A missing or non-array "data" gives an empty list.
                            JSONArray dataArray = response.optJSONArray("data");
                            if (dataArray == null) {
                                dataArray = new JSONArray();
                            }

                            ArrayList<GamePlatform.Status> itemList = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                // optJSONObject returns null for an element that is not an object,
                                // and that null is passed to Status.newInstance.
                                GamePlatform.Status item = GamePlatform.Status.newInstance(dataArray.optJSONObject(i));
                                itemList.add(item);
                            }
                            // The global list gets its own shallow copy, so changes the subscriber
                            // makes to the returned list do not reach it.
                            MyApplication.gamePlatformStatusList = (ArrayList<GamePlatform.Status>) itemList.clone();
                            return itemList;
                        } catch (JSONException e) {
                            throw e;
                        }
                    }
                });
    }

    /**
     * GetGameStatusService is a retrofit interface for this particular api
     */
    interface GetGameStatusService {
        @GET("/kz/gp/v1/halls")
        Observable<Response<String>> getGetGameStatus();
    }

}
