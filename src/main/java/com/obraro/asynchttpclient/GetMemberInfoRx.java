package com.obraro.asynchttpclient;

import android.content.Context;
import android.widget.Toast;

import com.obraro.haowin.MyApplication;
import com.obraro.haowin.R;
import com.obraro.object.MainPageInfo;
import com.obraro.util.SharePrefUtil;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;

import timber.log.Timber;

/**
 * GetMemberInfoRx is an Asynchronous class that makes retrofit call to get member info.
 * This class updates MyApplication.mainPageInfo.
 * The member info also gets saved to shared pref, so that when member info cannot be obtained
 * from server, the member info can be retrieved by reading from shared pref.
 *
 */
public class GetMemberInfoRx extends BaseRetrofit {

    //constructor
    public GetMemberInfoRx(Context context) {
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
        GetMemberInfoService getMemberInfoService = retrofit.create(GetMemberInfoService.class);
        Observable<Response<String>> result = getMemberInfoService.getMemberInfo();
        return result;
    }

    /**
     * This execute method will be referenced by caller.
     * @return a Observable of processed result. Caller will be able to simply subscribe to this
     * result without further processing. A onErrorReturn is also included to handle possible
     * errors of this api. In that case, the member info saved previously
     * will be used and returned.
     */
    public Observable<MainPageInfo> execute() {
        return super
                .baseExecute()
                .map(new Function<Response<String>, MainPageInfo>() {
                    @Override
                    public MainPageInfo apply(@NonNull Response<String> stringResponse) throws Exception {
                        try {
                            // The global info is set before the body is saved, so a parse failure
                            // leaves both the previous global value and the saved copy unchanged.
                            MyApplication.mainPageInfo = MainPageInfo.newInstance(new JSONObject(stringResponse.body()));
                            SharePrefUtil.putString(context, "PREF_com.obraro",
                                    "PREF_MEMBER_INFO",
                                    stringResponse.body());
                            return MyApplication.mainPageInfo;
                        } catch (JSONException e) {
                            throw e;
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, MainPageInfo>() {
                    @Override
                    public MainPageInfo apply(@NonNull Throwable throwable) throws Exception {
                        Timber.e(throwable.getMessage());
                        // The default is an empty string when nothing has been saved yet, which
                        // fails to parse and goes to the catch below.
                        String mainPageInfoJsonString = SharePrefUtil.getString(context, "PREF_com.obraro", "PREF_MEMBER_INFO", "");
                        try {
                            JSONObject siteInfoJson = new JSONObject(mainPageInfoJsonString);
                            MyApplication.mainPageInfo = MainPageInfo.newInstance(siteInfoJson);
                            Timber.d(MyApplication.mainPageInfo.toString());
                            return MyApplication.mainPageInfo;
                        } catch (JSONException e) {
                            // This shows a Toast from the error path and needs a thread with a
                            // Looper; the scheduler that delivers errors is set outside this
                            // class.
                            Toast.makeText(context,context.getString(R.string.login_cannot_get_info),Toast.LENGTH_SHORT).show();
                            Timber.d("MyApplication.mainPageInfo == null" + e.getMessage());
                            // The global is cleared before rethrowing, so after this failure
                            // MyApplication.mainPageInfo is null rather than holding an older
                            // value.
                            MyApplication.mainPageInfo = null;
                            throw e;
                        }
                    }
                });
    }


    /**
     * GetMemberInfoService is a retrofit interface for this particular api
     */
    interface GetMemberInfoService {
        @GET("/walletm/memberInfoUL")
        Observable<Response<String>> getMemberInfo();
    }
}
