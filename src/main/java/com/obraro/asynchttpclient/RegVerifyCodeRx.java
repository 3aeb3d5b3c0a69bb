/*
 * Fetches the verification image as a Bitmap. execute builds its own service on retrofit and maps
 * each response to its body, so the factory's Bitmap converter does the decoding and baseExecute
 * is not involved.
 */
package com.obraro.asynchttpclient;

import android.content.Context;
import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import retrofit2.Response;
import retrofit2.http.GET;

public class RegVerifyCodeRx extends BaseRetrofit {

    public RegVerifyCodeRx(Context context) {
        super(context);
    }

    interface RegVerifyCodeService {
        @GET("/service/verifycode")
        Observable<Response<Bitmap>> getRegVerifyCode();
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        return null;
    }

    public Observable<Bitmap> execute() {
        RegVerifyCodeService service = retrofit.create(RegVerifyCodeService.class);
        Observable<Response<Bitmap>> observable = service.getRegVerifyCode();
        return observable.map(new Function<Response<Bitmap>, Bitmap>() {
            @Override
            public Bitmap apply(@NonNull Response<Bitmap> response) throws Exception {
                // body() is null for a non-2xx response or when the bytes are not an image, and
                // RxJava 2's map rejects a null result, which ends the stream with an error.
                return response.body();
            }
        });
    }

}
