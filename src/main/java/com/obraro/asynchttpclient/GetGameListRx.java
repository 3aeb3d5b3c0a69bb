package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.gameplatform.GamePlatformContainer;
import com.obraro.haowin.MyApplication;
import com.obraro.util.SharePrefUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.http.GET;

public class GetGameListRx extends BaseRetrofit {


    //constructor
    public GetGameListRx(Context context) {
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
        GetGameListService getGameListService = retrofit.create(GetGameListService.class);
        Observable<Response<String>> result = getGameListService.getGameList();
        return result;
    }

    /**
     * This execute method will be referenced by caller.
     *
     * @return a Observable of processed result. Caller will be able to simply subscribe to this
     * result without further processing.
     */
    public Observable<ArrayList<GamePlatformContainer>> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, ArrayList<GamePlatformContainer>>() {
                    @Override
                    public ArrayList<GamePlatformContainer> apply(@NonNull Response<String> stringResponse) throws Exception {
                        // The global list is replaced on every successful call; readers of
                        // MyApplication.gamePlatformContainerList see the new list as soon as this
                        // runs.
                        MyApplication.gamePlatformContainerList =
                                GamePlatformContainer.intiFromJSON(stringResponse.body());
                        // The raw body is stored only once it has parsed.
                        SharePrefUtil.putString(context, "PREF_com.obraro", "PREF_GAME_PLATFORM_JSON", stringResponse.body());
                        // A shallow copy is returned so a subscriber can add or remove items
                        // without changing the global list, though the elements are shared.
                        return (ArrayList<GamePlatformContainer>) MyApplication.gamePlatformContainerList.clone();
                    }
                });
    }

    /**
     * GetGameListService is a retrofit interface for this particular api
     */
    interface GetGameListService {
        @GET("/walletm/getgamelist")
        Observable<Response<String>> getGameList();
    }
}
