package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

/**
 * GetEncryptKeyRx is an Asynchronous class that makes retrofit call to get the encrypt key.
 */
public class GetEncryptKeyRx extends BaseRetrofit {


    //constructor
    public GetEncryptKeyRx(Context context) {
        super(context);
    }

    /**
     * doRequest implements the abstract method from base class. It is needed and called by baseExecute()
     * in BaseRetrofit, which then will be called by execute().
     * @return an Observable of the retrofit result. Note caller would need to process the result themselves
     * by subscribing it.
     */
    @Override
    protected Observable<Response<String>> doRequest() {
        // The service proxy is built from the shared retrofit instance on each call, so the base
        // URL is whatever BaseRetrofit configured for this object.
        GetEncryptKeyService getEncryptKeyService = retrofit.create(GetEncryptKeyService.class);
        Observable<Response<String>> result = getEncryptKeyService.getGetEncryptKey();
        return result;
    }

    /**
     * This execute method will be referenced by caller.
     * @return a Observable of processed result. Caller will be able to simply subscribe to this
     * result without further processing.
     */
    public Observable<GetEncryptKeyResponseHolder> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, GetEncryptKeyResponseHolder>() {
                    @Override
                    public GetEncryptKeyResponseHolder apply(@NonNull Response<String> stringResponse) throws Exception {
                        try {
                            // A body that is not a JSON object makes the JSONObject constructor
                            // throw, and the exception ends the stream as an error for the
                            // subscriber.
                            return GetEncryptKeyResponseHolder.newInstance(new JSONObject(stringResponse.body()));
                        } catch (JSONException e) {
                            // Rethrowing keeps the parse failure as an onError signal; there is no
                            // fallback value for the key.
                            throw e;
                        }
                    }
                });
    }

    /**
     * GetEncryptKeyService is a retrofit interface for this particular api
     */
    interface GetEncryptKeyService {
        /**
         * The leading slash makes the path resolve from the root of the base URL, replacing any
         * path the base URL carries.
         */
        @GET("/service/vpkey")
        Observable<Response<String>> getGetEncryptKey();
    }


    /**
     * GetEncryptKeyResponseHolder holds the exponent and modulus of the key returned by the server.
     */
    public static class GetEncryptKeyResponseHolder {
        private String exponent;
        private String modulus;

        /**
         * newInstance returns this holder class with the exponent and modulus read from the response.
         * @param rootObject: is the JSONObject of the server response.
         */
        public static GetEncryptKeyResponseHolder newInstance(final JSONObject rootObject) {
            final GetEncryptKeyResponseHolder getEncryptKeyResponseHolder = new GetEncryptKeyResponseHolder();
            // optString yields an empty string rather than null when the field is missing, so a
            // holder is always returned even for an incomplete response.
            getEncryptKeyResponseHolder.setExponent(rootObject.optString("exponent"));
            getEncryptKeyResponseHolder.setModulus(rootObject.optString("modulus"));
            return getEncryptKeyResponseHolder;
        }

        public String getExponent() {
            return exponent;
        }

        public void setExponent(String exponent) {
            this.exponent = exponent;
        }

        public String getModulus() {
            return modulus;
        }

        public void setModulus(String modulus) {
            this.modulus = modulus;
        }

        @Override
        public String toString() {
            return "GetEncryptKeyResponseHolder{" +
                    "exponent='" + exponent + '\'' +
                    ", modulus='" + modulus + '\'' +
                    '}';
        }
    }

}
