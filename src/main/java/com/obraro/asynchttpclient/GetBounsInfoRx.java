/*
 * Fetches the latest bonus and return amounts and emits a GetBounsInfoResponseHolder in place of
 * an error. execute parses the response from baseExecute as JSON and hands the object to
 * newInstance. If parsing fails, newInstance gets null instead. onErrorReturn then covers any
 * other upstream error, including a failed request, with the same null-based holder, in which both
 * fields read "-".
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

public class GetBounsInfoRx extends BaseRetrofit {

    public GetBounsInfoRx(Context context) {
        super(context);
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        GetBounsInfoService service = retrofit.create(GetBounsInfoService.class);
        Observable<Response<String>> observable = service.getGetBounsInfo();
        return observable;
    }

    public Observable<GetBounsInfoResponseHolder> execute () {
        return super.baseExecute()
                .map(new Function<Response<String>, GetBounsInfoResponseHolder>() {
                    @Override
                    public GetBounsInfoResponseHolder apply(@NonNull Response<String> stringResponse) throws Exception {
                        GetBounsInfoResponseHolder getBounsInfoResponseHolder;

                        try {
                            JSONObject rootObject = new JSONObject(stringResponse.body());

                            getBounsInfoResponseHolder = GetBounsInfoResponseHolder.newInstance(rootObject);
                        } catch (JSONException ex) {
                            // Invalid JSON yields the placeholder holder and no error, so the
                            // subscriber sees the same "-" values as it does for a failed request.
                            getBounsInfoResponseHolder = GetBounsInfoResponseHolder.newInstance(null);
                        }
                        return getBounsInfoResponseHolder;
                    }
                }).onErrorReturn(new Function<Throwable, GetBounsInfoResponseHolder>() {
                    @Override
                    public GetBounsInfoResponseHolder apply(@NonNull Throwable throwable) throws Exception {
                        // Replaces errors raised before or inside map with the placeholder holder,
                        // so onError is not reached for them.
                        GetBounsInfoResponseHolder getBounsInfoResponseHolder = GetBounsInfoResponseHolder.newInstance(null);

                        return getBounsInfoResponseHolder;
                    }
                });
    }

    public static class GetBounsInfoResponseHolder {
        /**
         * Both fields hold the amount text as received, or the placeholder "-".
         */
        private String lastBonus;
        private String lastReturn;

        /**
         * A null rootObject, or a missing lastbonus or lastrk object, leaves the matching field at
         * "-". For {"lastbonus":{"amount":"50"}} the holder gets lastBonus "50" and lastReturn
         * "-". If an object is present but has no amount, the field becomes "", because optString
         * returns an empty string for a missing key.
         */
        public static GetBounsInfoResponseHolder newInstance(JSONObject rootObject) {
            GetBounsInfoResponseHolder getBounsInfoResponseHolder = new GetBounsInfoResponseHolder();

            String lastBonus = "-";
            String lastReturn = "-";

            if (rootObject != null) {
                JSONObject lastBonusObject = rootObject.optJSONObject("lastbonus");
                if (lastBonusObject != null) {
                    lastBonus = lastBonusObject.optString("amount");
                }

                JSONObject lastReturnObject = rootObject.optJSONObject("lastrk");
                if (lastReturnObject != null) {
                    lastReturn = lastReturnObject.optString("amount");
                }
            }

            getBounsInfoResponseHolder.setLastBonus(lastBonus);
            getBounsInfoResponseHolder.setLastReturn(lastReturn);

            return getBounsInfoResponseHolder;
        }


        public String getLastBonus() {
            return lastBonus;
        }

        public void setLastBonus(String lastBonus) {
            this.lastBonus = lastBonus;
        }

        public String getLastReturn() {
            return lastReturn;
        }

        public void setLastReturn(String lastReturn) {
            this.lastReturn = lastReturn;
        }
    }

    interface GetBounsInfoService {
        @GET("/walletm/bonusInfo")
        Observable<Response<String>> getGetBounsInfo();
    }
}
