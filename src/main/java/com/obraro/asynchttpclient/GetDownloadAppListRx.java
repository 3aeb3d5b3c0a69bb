/*
 * Loads the list of downloadable apps from a JSON array and emits the items that carry a URL.
 * doRequest supplies the parameterless GET, and execute maps the response from baseExecute. Errors
 * are not replaced, so a failed request or an unparsable body reaches the subscriber.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import com.obraro.object.DownloadAppItem;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Response;
import retrofit2.http.GET;

public class GetDownloadAppListRx extends BaseRetrofit {

    public GetDownloadAppListRx(Context context) {
        super(context);
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        GetDownloadAppListRxService service = retrofit.create(GetDownloadAppListRxService.class);
        Observable<Response<String>> observable = service.getDownloadAppListRx();
        return observable;
    }

    public Observable<ArrayList<DownloadAppItem>> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, ArrayList<DownloadAppItem>>() {
                    @Override
                    public ArrayList<DownloadAppItem> apply(@NonNull Response<String> stringResponse) throws Exception {
                        ArrayList<DownloadAppItem> downloadAppItemList = new ArrayList<>();

                        try {
                            // A body that is not a JSON array throws JSONException, and the catch
                            // below rethrows it.
                            JSONArray rootObject = new JSONArray(stringResponse.body());

                            for (int index = 0; index < rootObject.length(); index++) {
                                // Each element is converted before it is filtered, and the filter
                                // keeps relative order: with URLs "x", "" and "y", the list holds
                                // the first and third items.
                                DownloadAppItem downloadAppItem = DownloadAppItem.newInstance(rootObject.optJSONObject(index));
                                // entries without a download URL are skipped
                                if (downloadAppItem.getUrl().length() > 0) {
                                    downloadAppItemList.add(downloadAppItem);
                                }

                            }

                            // Can be empty when the array is empty or no entry has a URL, and it
                            // is then emitted as a normal result.
                            return downloadAppItemList;
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                });
    }

    interface GetDownloadAppListRxService {
        @GET("/walletm/getDownloadAppList")
        Observable<Response<String>> getDownloadAppListRx();
    }
}
