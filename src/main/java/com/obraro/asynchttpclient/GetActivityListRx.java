/*
 * Loads the activity list as a JSON array and converts each element into an ActivityItem, keeping
 * the server's order. doRequest supplies the parameterless GET, and execute maps the response from
 * baseExecute. Failures reach the subscriber as errors and are not replaced with an empty list.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.ActivityItem;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Response;
import retrofit2.http.GET;

public class GetActivityListRx extends BaseRetrofit {

    public GetActivityListRx(Context context) {
        super(context);
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        GetActivityListRxService service = retrofit.create(GetActivityListRxService.class);
        Observable<Response<String>> observable = service.getActivityListRx();
        return observable;
    }

    public Observable<ArrayList<ActivityItem>> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, ArrayList<ActivityItem>>() {
                    @Override
                    public ArrayList<ActivityItem> apply(@NonNull Response<String> stringResponse) throws Exception {
                        ArrayList<ActivityItem> activityItemList = new ArrayList<>();

                        try {
                            // The body must be a top-level JSON array; an object or any other text
                            // throws JSONException, and the catch rethrows it as the stream's
                            // error.
                            JSONArray rootObject = new JSONArray(stringResponse.body());

                            for (int index = 0; index < rootObject.length(); index++) {
                                // optJSONObject returns null for an element that is not an object,
                                // and newInstance receives that null as it is.
                                activityItemList.add(ActivityItem.newInstance(rootObject.optJSONObject(index)));

                            }

                            return activityItemList;
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                });
    }

    interface GetActivityListRxService {
        @GET("/walletm/activity")
        Observable<Response<String>> getActivityListRx();
    }
}
