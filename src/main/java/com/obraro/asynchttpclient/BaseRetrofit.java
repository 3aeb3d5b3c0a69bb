package com.obraro.asynchttpclient;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obraro.haowin.LoginActivity;
import com.obraro.haowin.MyApplication;
import com.obraro.haowin.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import timber.log.Timber;

public abstract class BaseRetrofit {
    public enum Protocol{ http, https, ftp}
    /**
     * Clients read protocol when they are built, so setProtocol affects only clients constructed
     * later. Image URLs read it each time they are built.
     */
    private static Protocol protocol = Protocol.https;

    public static void setProtocol(Protocol protocol) {
        BaseRetrofit.protocol = protocol;
    }

    public static Protocol getStaticProtocol() {
        return protocol;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    private final int RETRY_MAX = 1;
    private int retryCounter = 0;
    protected Context context;
    protected OkHttpClient client;
    protected Retrofit retrofit;
    /**
     * When true, errorHandling skips the toasts and the login redirect but still throws.
     */
    private boolean suppressError = false;

    /**
     * In seconds. Only the connect timeout is set; the read and write timeouts keep OkHttp's
     * defaults.
     */
    protected static final int DEFAULT_TIMEOUT = 10;

    public void setSuppressError(boolean suppressError) {
        this.suppressError = suppressError;
    }

    protected BaseRetrofit(Context context) {
        // An empty domain makes the other constructor fall back to getDomain().
        this(context, "");
    }

    protected BaseRetrofit(Context context, String mDomain) {
        String domain = null;
        this.context = context;
        client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(new MyCookieJar(context))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = originalRequest.newBuilder()
                                .header("User-Agent", "Unknown");

                        Request request = requestBuilder.build();

                        RequestBody requestBody = request.body();

                        Connection connection = chain.connection();
                        // An application interceptor added with addInterceptor gets a null
                        // connection, so HTTP_1_1 is logged as the default.
                        okhttp3.Protocol protocol = connection != null ? connection.protocol() : okhttp3.Protocol.HTTP_1_1;
                        Timber.d(request.method() + " " + request.url() + " " + protocol);
                        if (requestBody != null) {
                            Buffer buffer = new Buffer();
                            // The body is copied into a buffer only so it can be logged; the
                            // request is then forwarded unchanged.
                            requestBody.writeTo(buffer);
                            Charset charset = Charset.forName("UTF-8");
                            MediaType contentType = requestBody.contentType();
                            if (contentType != null) {
                                // The charset from the content type is used when it declares one;
                                // otherwise UTF-8 is used.
                                charset = contentType.charset(charset);
                            }

                            Timber.d(buffer.readString(charset));
                        }else {
                            Timber.d("requestBody == null");
                        }

                        return chain.proceed(request);
                    }
                })
                .build();

        // A non-empty domain passed in wins over getDomain.
        if (mDomain.length() > 0) {
            domain = mDomain;
        } else {
            // getDomain runs inside the constructor, so an overriding subclass's own fields are
            // not yet initialized when it runs.
            domain = getDomain();
        }
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(getProtocol() + "://" +domain)
                .addConverterFactory(ObraRoConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Subclasses override this to point at another host.
     */
    protected String getDomain() {
        return API.domain;
    }

    public Observable<retrofit2.Response<String>> baseExecute() {
        // doRequest is called as soon as baseExecute runs, not on subscribe, so request parameters
        // must already be set. Observing on the main thread lets errorHandling show toasts and
        // start activities.
        return doRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<retrofit2.Response<String>>() {
                    @Override
                    public void accept(@NonNull retrofit2.Response<String> response) throws MyRxException {
                        //log raw response
                        Timber.d("Result " + response.code() + " : " + response.toString());
                        // Only the first 1000 characters of a long body are logged.
                        Timber.d("Result body : " + (response.body() != null ? (response.body().length() > 1000 ? response.body().substring(0, 1000) : response.body()) : "null"));
                        int statusCode, obraroStatusCode;
                        statusCode = response.code();
                        obraroStatusCode = 0;
                        if (response.body() != null) {
                            try {
                                // A missing "c" counts as 0. For example, HTTP 200 with {"c":999}
                                // goes to errorHandling, while HTTP 200 with {"d":1} passes as a
                                // success.
                                obraroStatusCode = new JSONObject(response.body()).optInt("c", 0);
                            } catch (JSONException e) {
                                // body is not JSON: obraroStatusCode stays 0
                            }
                        }

                        // Throwing inside doOnNext turns the stream into onError, so downstream
                        // maps run only for accepted responses.
                        if (statusCode != HttpURLConnection.HTTP_OK || obraroStatusCode != 0) {
                            errorHandling(statusCode, obraroStatusCode, response.body());
                        }
                    }
                });
    }

    private void errorHandling(int statusCode, int obraroStatusCode, String responseStr) throws MyRxException {
        String errorStr = "onFailure : statusCode = " + statusCode + " ,  obraroStatusCode : " + obraroStatusCode + " , Response : " + responseStr;
        Timber.e(errorStr);

        if (!suppressError) {
            // A 403, or a c of 999 or 1150, shows the expired-login toast and opens LoginActivity.
            // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK removes the
            // back stack.
            if (statusCode == HttpURLConnection.HTTP_FORBIDDEN || obraroStatusCode == 999 || obraroStatusCode == 1150) {
                Toast.makeText(context, context.getString(R.string.util_login_expired), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else if (statusCode != HttpURLConnection.HTTP_BAD_METHOD) {
                // A message for the code in errorMsgMap takes priority. Otherwise a generic
                // message is shown: for example, HTTP 500 with c 0 shows "unknown error : SC = 500
                // ,  AC : 0".
                if (MyApplication.errorMsgMap.get(obraroStatusCode) != null) {
                    Toast.makeText(context, MyApplication.errorMsgMap.get(obraroStatusCode), Toast.LENGTH_SHORT).show();
                } else if ((statusCode != 0 || obraroStatusCode != -1) && statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    // no toast when offline (0 / -1) or on 404
                    String codeAndType = "SC = " + statusCode + " ,  AC : " + obraroStatusCode;
                    Toast.makeText(context, context.getString(R.string.util_unknown_error) + " : " + codeAndType, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Thrown even when errors are suppressed, so subscribers must always handle onError.
        throw new MyRxException(statusCode, obraroStatusCode);
    }

    /**
     * Must return the Retrofit call for this request. baseExecute calls it once per execution.
     */
    protected abstract Observable<retrofit2.Response<String>> doRequest();
}
